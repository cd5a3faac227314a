/*
 * Snapshot of a game position: turn number, move index within the turn, the marbles on the board
 * and a copy of the last move, with instances drawn from a static pool. initFromElement copies
 * another snapshot into this one: it returns its old marbles and move to their pools and refills
 * itself with fresh pooled copies, so the two snapshots share no Marble or Move objects. Equality
 * follows the creation id, not the contents.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import com.zalvanor.games.traboulet.activities.game.common.Move;
import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameBoardState
{
	private static final Logger logger_ = LoggerFactory.getLogger(GameBoardState.class);

	private static int cptId_ = 0;

	private int turn_;
	private int moveInTurn_;
	private List<Marble> marbles_ = new ArrayList<Marble>();

	private Move lastTurnMove_ = null;

	private int id_;

	/**
	 * Private so that instances are made only by the factory's builder.
	 */
	private GameBoardState()
	{
		super();
		id_ = cptId_++;
	}

	@Override
	public int hashCode()
	{
		return id_ + 31;
	}

	@Override
	public boolean equals(final Object obj)
	{
		boolean result = true;
		if (this != obj) {
			if (obj == null) {
				result = false;
			}
			else if (getClass() != obj.getClass()) {
				result = false;
			}
			else {
				final GameBoardState other = (GameBoardState) obj;
				if (id_ != other.id_) {
					result = false;
				}
			}
		}
		return result;
	}

	public GameBoardState initFromElement(final GameBoardState element)
	{
		turn_ = element.getTurn();
		moveInTurn_ = element.getMoveInTurn();
		// Returns the current marbles to the marble pool and empties the list before refilling it,
		// so repeated copies do not grow the list.
		Marble.MarbleFactory.releaseCollection(marbles_);
		for (final Marble marble : element.getMarbles()) {
			final Marble newMarble = Marble.MarbleFactory.getElement().initFrom(marble);
			marbles_.add(newMarble);
		}
		setLastTurnMove(element.getLastTurnMove());

		return this;
	}

	public int getTurn()
	{
		return turn_;
	}

	public void setTurn(final int turn)
	{
		turn_ = turn;
	}

	public int getMoveInTurn()
	{
		return moveInTurn_;
	}

	public void setMoveInTurn(final int moveInTurn)
	{
		moveInTurn_ = moveInTurn;
	}

	public Collection<Marble> getMarbles()
	{
		return marbles_;
	}

	public Marble findMarble(final Integer marbleId)
	{
		final Iterator<Marble> iterator = marbles_.iterator();
		while (iterator.hasNext()) {
			final Marble marble = iterator.next();
			// Returns the first marble in list order whose marbleId matches, since marbleIds need
			// not be unique; a null or unknown id logs an error and yields null.
			if (marble.getMarbleId().equals(marbleId)) {
				return marble;
			}
		}
		logger_.error("MarbleId {} not found!!!", marbleId);
		return null;
	}

	/**
	 * Keeps the given list itself, not a copy; a later initFromElement releases its marbles to the
	 * pool and clears it.
	 */
	public void setMarbles(final List<Marble> marbles)
	{
		marbles_ = marbles;
	}

	@Override
	public String toString()
	{
		return "GameBoardState [id_=" + id_ + ", turn_=" + turn_ + ", moveInTurn_=" + moveInTurn_ + ", marbles_="
				+ marbles_ + ", lastTurnMove_=" + lastTurnMove_ + "]";
	}

	public Move getLastTurnMove()
	{
		return lastTurnMove_;
	}

	public void setLastTurnMove(final Move lastTurnMove)
	{
		// The old copy goes back to the pool first, then the argument is copied into a newly taken
		// pooled Move, so this state owns its own instance and the caller keeps the argument.
		if (lastTurnMove_ != null) {
			Move.MoveFactory.releaseElement(lastTurnMove_);
		}
		if (lastTurnMove != null) {
			lastTurnMove_ = Move.MoveFactory.getElement().init(lastTurnMove);
		}
		else {
			lastTurnMove_ = null;
		}
	}

	public static class GameBoardStateFactory
	{
		private static GenericPool<GameBoardState> pool_ = new GenericPool<GameBoardState>(
				new GenericPool.IPoolBuilder<GameBoardState>()
				{

					@Override
					public GameBoardState createElement()
					{
						return new GameBoardState();
					}
				});

		public static GameBoardState getElement()
		{
			return pool_.getElement();
		}

		public static void releaseElement(final GameBoardState element)
		{
			pool_.releaseElement(element);
		}

		public static void clear()
		{
			pool_.clear();
		}
	}
}
