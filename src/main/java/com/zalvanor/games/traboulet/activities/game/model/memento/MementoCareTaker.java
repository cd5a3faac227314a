package com.zalvanor.games.traboulet.activities.game.model.memento;

import com.zalvanor.games.traboulet.activities.game.model.GameBoard;
import com.zalvanor.games.traboulet.activities.game.model.TrabouletGame;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Define an object which can control all the Memento stored for an history and for undo and redo
 * functionalities.
 * 
 */
public class MementoCareTaker
{
	/**
	 * Logger shared by all instances of this class.
	 */
	private static final Logger logger_ = LoggerFactory.getLogger(MementoCareTaker.class);
	/**
	 * Counts every call to addMemento across all instances; nothing shown ever resets it.
	 */
	public static int cpt = 0;
	
	private List<MementoList> savedMementos_ = new ArrayList<MementoList>();
	
	/**
	 * Add a new memento to the CareTaker.
	 * @param memento the memento to store in the history.
	 * @param newTurn if true the memento will be added at the end of the history as a new turn, else it
	 * will be added to the last turn.
	 */
	public void addMemento(IMemento memento, boolean newTurn)
	{
		cpt++;
		MementoList mementoList;
		
		if(newTurn)
		{
			mementoList = MementoList.MementoListFactory.getElement();
			savedMementos_.add(mementoList);
		}
		else
		{
			mementoList = savedMementos_.get(savedMementos_.size()-1);
		}
		
		mementoList.add(memento);
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		int idx=0;
		for(MementoList list : this.savedMementos_)
		{
			if(sb.length()>0) sb.append(", ");
			sb.append(idx + ": " + list.size());
			idx++;
		}
		return "MementoCareTaker [savedMementos_=" + sb.toString() + "]";
	}

	/**
	 * Retrieve a memento for the provided turn and moveInTurn.
	 * @param turn the turn index
	 * @param moveInTurn the move index in the turn.
	 * @return then memento corresponding to the provided turn and move indexes, or null if those indexes are invalids
	 */
	public IMemento getMemento(int turn, int moveInTurn)
	{
		// Turn and move indexes are 1-based: getMemento(2, 1) returns the first memento of the
		// second turn; 0 or an index past the end gives null.
		if(turn>0 && turn<=savedMementos_.size())
		{
			MementoList list = savedMementos_.get(turn-1);
			if(moveInTurn>0 && moveInTurn<=list.size())
			{
				return list.get(moveInTurn-1);
			}
		}
		
		return null;
	}
	
	/**
	 * The number of registered mementos for the provided turn index.
	 * @param turn the turn index.
	 * @return the number of registered movements in the turn or 0 if the turn index is invalid.
	 */
	public int getNbMovesInTurn(int turn)
	{
		int nb = 0;
		if(turn>0 && turn<=savedMementos_.size())
		{
			MementoList list = savedMementos_.get(turn-1);
			nb = list.size();
		}
		return nb;
	}
	
	
	/**
	 * Erase all the mementos after the given turn and move index.
	 * @param turn the given first turn index to erase.
	 * @param moveInTurn the given first move index to erase in the given turn.
	 */
	public void clearHistoryAfter(int turn, int moveInTurn)
	{
		GameBoard game = TrabouletGame.instance().getGameBoard();
		
		MementoList mementoList;
		IMemento memento;
		
		// firstly delete all turns after the given turn index.
		for(int idxTurn= savedMementos_.size() - 1; idxTurn>=turn; idxTurn--)
		{
			mementoList = savedMementos_.get(idxTurn);
			for(IMemento mem : mementoList) 
				game.releaseMemento(mem);
			MementoList.MementoListFactory.releaseElement(mementoList);
			savedMementos_.remove(idxTurn);
		}
		
		// now delete all the moves after the given moveInTurn at the given turn
		mementoList = savedMementos_.get(turn-1);
		for(int idxMove = mementoList.size() - 1; idxMove>=moveInTurn; idxMove--)
		{
			memento = mementoList.get(idxMove);
			game.releaseMemento(memento);
			mementoList.remove(idxMove);
		}
	}
	
	public int getNbTotalTurns()
	{
		return savedMementos_.size();
	}

}
