package com.zalvanor.games.traboulet.activities.game.model.memento;

/**
 * Interface which describe a game component which can record it's state.
 * This state will be store in a Memento.
 * @see IMemento
 */
public interface IMementoOriginator
{
	/** Initialize the game component with the value provided in the memento parameter */
	public void initFromMemento(IMemento memento);
	/** return an instance of an IMemento which describe the current state of the game component. */
	public IMemento createMemento();
}
