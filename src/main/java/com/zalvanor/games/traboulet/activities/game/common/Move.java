package com.zalvanor.games.traboulet.activities.game.common;

import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.Collection;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Un mouvement juste avant d'être validé. Correspond à un déplacement d'une bille initiée sur une ligne et une direction
 */
public class Move {

	@SuppressWarnings("unused")
	private static final Logger	logger_	= LoggerFactory.getLogger(Move.class);

	/**
	 * Counts every Move ever constructed. Pooled instances keep their id when reused, so identity
	 * follows the object and not the move it currently describes.
	 */
	private static int					cpt_		= 0;
	private int									id_			= cpt_++;

	private Integer							marbleId_;
	private int									startingRow_;
	private int									startingCol_;
	private EnumDirection				direction_;
	private int									nbMarbles_;

	/** Bille poussée en dehors du plateau */
	private boolean							ejectedMarble_;

	/** Bille de couleur rouge poussée en dehors du plateau */
	private boolean							ejectedRed_;

	private Move() {
	}

	/**
	 * Hash and equality use only id_, so two moves with identical content stay distinct in a
	 * MoveSet.
	 */
	@Override
	public int hashCode() {
		return id_ + 31;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		if (this == obj) {
			;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			Move other = (Move) obj;
			if (id_ != other.id_) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Initialisation complète de l'objet
	 * 
	 * @param marbleId
	 * @param startingRow
	 * @param startingCol
	 * @param direction
	 * @param nbMarbles
	 * @param ejectedMarble
	 * @param ejectedRed
	 */
	public Move init(Integer marbleId, int startingRow, int startingCol, EnumDirection direction, int nbMarbles,
			boolean ejectedMarble, boolean ejectedRed) {

		marbleId_ = marbleId;
		startingRow_ = startingRow;
		startingCol_ = startingCol;
		direction_ = direction;
		nbMarbles_ = nbMarbles;
		ejectedMarble_ = ejectedMarble;
		ejectedRed_ = ejectedRed;

		return this;
	}

	/**
	 * Copies values only. The receiver keeps its own id_.
	 */
	public Move init(Move move) {
		// Profondeur d'un seul
		init(move.marbleId_, move.getStartingRow(), move.getStartingCol(), move.getDirection(), move.getNbMarbles(),
				move.isEjectedMarble(), move.isEjectedRed());
		return this;
	}

	public int getStartingRow() {
		return startingRow_;
	}

	public int getStartingCol() {
		return startingCol_;
	}

	public EnumDirection getDirection() {
		return direction_;
	}

	public int getNbMarbles() {
		return nbMarbles_;
	}

	/**
	 * True when move pushes back along this line from where this push's marbles ended. For
	 * example, this move at (2,3) going RIGHT with 2 marbles matches a LEFT move starting at (2,5)
	 * with 2 or 3 marbles.
	 */
	public boolean isOppositeThan(Move move) {
		boolean result = false;

		if ((move != null) && ((nbMarbles_ == move.nbMarbles_ || (nbMarbles_ + 1) == move.nbMarbles_))) {
			// Compensation par rapport au décalage de la précédente
			// Il faut additionner le nombre de billes précédentes à la position si et seulement si on a la même
			// orientation

			// Nouvelle position avec compensation
			int newRow = startingRow_;
			int newCol = startingCol_;

			switch (direction_) {
				case LEFT:
					if (move.direction_ == EnumDirection.RIGHT) {
						newCol -= nbMarbles_;
					} else {
						return result;
					}
					break;
				case RIGHT:
					if (move.direction_ == EnumDirection.LEFT) {
						newCol += nbMarbles_;
					} else {
						return result;
					}
					break;
				case TOP:
					if (move.direction_ == EnumDirection.BOTTOM) {
						newRow -= nbMarbles_;
					} else {
						return result;
					}
					break;
				case BOTTOM:
					if (move.direction_ == EnumDirection.TOP) {
						newRow += nbMarbles_;
					} else {
						return result;
					}
					break;
				// Any other direction compares the unshifted start position.
				default:
					break;
			}

			result = (newRow == move.startingRow_) && (newCol == move.startingCol_);
		}
		return result;
	}

	@Override
	public String toString() {
		return "Move [id_=" + id_ + ", marbleId=" + marbleId_ + ", startingPosition_=" + startingRow_ + ","
				+ startingCol_ + ", direction_=" + direction_ + ", nbMarbles_=" + nbMarbles_ + ", ejectedMarble_="
				+ ejectedMarble_ + ", ejectedRed_=" + ejectedRed_ + "]";
	}

	public boolean isEjectedMarble() {
		return ejectedMarble_;
	}

	public boolean isEjectedRed() {
		return ejectedRed_;
	}

	public static class MoveFactory {

		/**
		 * Moves are recycled through a shared pool. A released Move must not be used again by
		 * whoever held it.
		 */
		private static GenericPool<Move>	pool_	= new GenericPool<Move>(new GenericPool.IPoolBuilder<Move>() {
																					@Override
																					public Move createElement() {
																						return new Move();
																					}
																				});

		public static Move getElement() {
			return pool_.getElement();
		}

		public static void releaseElement(Move move) {
			pool_.releaseElement(move);
		}

		/**
		 * Clears the collection afterwards so it keeps no reference to released moves.
		 */
		public static void releaseCollection(Collection<Move> elements) {

			for (Move element : elements) {
				releaseElement(element);
			}

			elements.clear();
		}

		public static String dump() {
			return String.format(Locale.FRANCE, "size=%d, cpt=%d", pool_.size(), cpt_);
		}

		public static void clear() {
			pool_.clear();
		}
	}
}
