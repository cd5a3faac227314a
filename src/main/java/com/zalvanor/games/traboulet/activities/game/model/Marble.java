/*
 * Board marble with position, color, status and a game-level marbleId, pooled through
 * MarbleFactory and filled through init or initFrom after getElement. Each instance also gets a
 * unique id_ from a static counter; equals and hashCode use only that id_, so a copy made with
 * initFrom holds the same values and marbleId but is not equal to its source.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleStatus;
import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.Collection;
import java.util.Locale;

class Marble
{
	private static int cptId_ = 0;

	private int				id_;		// unique identifier, also the initial marbleId_
	private int				marbleId_; 	// not unique, can be changed by init()
	private EnumMarbleColor color_;
	private int row_;
	private int col_;
	private EnumMarbleStatus status_;

	private Marble()
	{
		super();
		id_ = cptId_++;
		marbleId_ = id_;
	}

	/**
	 * Overwrites every field except id_, so a recycled instance keeps its unique id while taking a
	 * new marbleId.
	 */
	public Marble init(final int row, final int col, final EnumMarbleColor color, final EnumMarbleStatus status, final int marbleId)
	{
		row_ = row;
		col_ = col;
		color_ = color;
		status_ = status;
		marbleId_ = marbleId;
		return this;
	}

	public Marble initFrom(final Marble marble)
	{
		init(marble.row_, marble.col_, marble.color_, marble.status_, marble.marbleId_);
		return this;
	}

	/**
	 * @return the row
	 */
	public int getRow() {
		return row_;
	}

	/**
	 * @param row the row to set
	 */
	public void setRow(final int row) {
		row_ = row;
	}

	/**
	 * @return the col
	 */
	public int getCol() {
		return col_;
	}

	/**
	 * @param col the col to set
	 */
	public void setCol(final int col) {
		col_ = col;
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
				final Marble other = (Marble) obj;
				if (id_ != other.id_) {
					result = false;
				}
			}
		}
		return result;
	}

	static public class MarbleFactory
	{
		private static GenericPool<Marble> pool_ = new GenericPool<Marble>(
				new GenericPool.IPoolBuilder<Marble>()
				{

					@Override
					public Marble createElement()
					{
						return new Marble();
					}
				});

		public static Marble getElement()
		{
			return pool_.getElement();
		}

		public static void releaseElement(final Marble element)
		{
			pool_.releaseElement(element);
		}

		/**
		 * Clears the collection after release so it holds no pooled marbles; the collection must
		 * support clear, and a null one throws NullPointerException.
		 */
		public static void releaseCollection(final Collection<Marble> collection)
		{
			for (final Marble element : collection) {
				releaseElement(element);
			}
			collection.clear();
		}

		public static String dump()
		{
			// Reports the pool's size against the total Marble objects ever constructed; with a
			// size of 4 and 10 created it gives size=4 / 10.
			return String.format(Locale.FRANCE, "size=%d / %d", pool_.size(), cptId_);
		}

		public static void clear()
		{
			pool_.clear();
		}
	}

	@Override
	public String toString()
	{
		return "Marble [id_=" + id_ + ", marbleId_=" + marbleId_ + ", color_=" + color_ + ", row_=" + row_ + ", col_="
				+ col_ + ", status_=" + status_ + "]";
	}

	public EnumMarbleColor getColor()
	{
		return color_;
	}

	public void setColor(final EnumMarbleColor color)
	{
		color_ = color;
	}

	public EnumMarbleStatus getStatus()
	{
		return status_;
	}

	public void setStatus(final EnumMarbleStatus status)
	{
		status_ = status;
	}

	/**
	 * Autoboxes the int, so callers such as findMarble compare with equals.
	 */
	public Integer getMarbleId()
	{
		return marbleId_;
	}
}
