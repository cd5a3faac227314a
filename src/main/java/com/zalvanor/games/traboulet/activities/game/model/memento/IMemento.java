package com.zalvanor.games.traboulet.activities.game.model.memento;

/**
 * Interface which describe a Memento of a state of a game component.
 */
public interface IMemento
{
}
