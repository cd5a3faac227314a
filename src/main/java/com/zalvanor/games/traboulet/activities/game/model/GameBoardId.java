/*
 * Holds a seven-slot int array of per-row values and hands out instances through a static pool.
 * Equality and hashing use a per-instance counter id, not the array, so two objects holding
 * identical values stay distinct in hash collections; callers take instances with
 * GameBoardIdFactory.getElement and return them with releaseElement or releaseCollection.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.Arrays;
import java.util.Collection;

public class GameBoardId
{
	/**
	 * Shared counter; each constructor call takes the next value, so ids run 0, 1, 2 in creation
	 * order.
	 */
	private static int cptId_ = 0;
	int[] array = new int[7];
	private int id_;

	public GameBoardId()
	{
		super();
		id_ = cptId_++;
	}

	@Override
	public String toString()
	{
		return "GameBoardId [" + Arrays.toString(array) + "]";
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
				final GameBoardId other = (GameBoardId) obj;
				if (id_ != other.id_) {
					result = false;
				}
			}
		}
		return result;
	}

	public static class GameBoardIdFactory
	{
		private static GenericPool<GameBoardId> pool_ = new GenericPool<GameBoardId>(
				new GenericPool.IPoolBuilder<GameBoardId>()
				{

					@Override
					public GameBoardId createElement()
					{
						return new GameBoardId();
					}
				});

		public static GameBoardId getElement()
		{
			return pool_.getElement();
		}

		public static void releaseElement(final GameBoardId element)
		{
			pool_.releaseElement(element);
		}

		public static void releaseCollection(final Collection<GameBoardId> list)
		{
			for (final GameBoardId element : list) {
				releaseElement(element);
			}
			// Emptied after the release so the caller keeps no references to pooled objects.
			list.clear();
		}

		public static void clear()
		{
			pool_.clear();
		}
	}

	public void setValue(final int row, final int value)
	{
		// Valid rows are 0 to 6; setValue(2, 5) stores 5 in slot 2, while row 7 throws
		// ArrayIndexOutOfBoundsException.
		array[row] = value;
	}
}
