/*
 * Holds an ordered list of Move objects plus running counts of ejected marbles and ejected reds,
 * which every add path updates together. Instances come only from MoveSequenceFactory's pool,
 * since the constructor is private. init and addAndDuplicateSequence copy moves into fresh pooled
 * Move objects, so a copy holds its own moves, and releaseElement hands those moves back before
 * recycling the sequence.
 */
package com.zalvanor.games.traboulet.activities.game.common;

import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Une succession de mouvements de billes considérée comme légale
 */
public class MoveSequence {

	private static int	cptId_	= 0;
	/**
	 * Identity for equals and hashCode, taken from a static counter, so two sequences holding the
	 * same moves are still unequal.
	 */
	private int					id_			= cptId_++;

	private List<Move>	moves_							= new ArrayList<Move>();
	private int					nbEjectedMarbles_		= 0;
	private int					nbEjectedReds_			= 0;

	private MoveSequence() {
	}

	/**
	 * Appends rather than replaces: a reused pooled sequence is empty only because releaseElement
	 * cleared its moves and counters. A null argument leaves it unchanged.
	 */
	public MoveSequence init(MoveSequence moveSequence) {

		if (moveSequence != null) {
			addAndDuplicateSequence(moveSequence);
		}

		return this;
	}

	public List<Move> getMoves() {
		return moves_;
	}

	public void addMove(Move move) {
		addMove(moves_.size(), move);
	}

	public void addMove(int index, Move move) {

		moves_.add(index, move);

		nbEjectedMarbles_ += (move.isEjectedMarble()) ? 1 : 0;
		nbEjectedReds_ += (move.isEjectedRed()) ? 1 : 0;
	}

	@Override
	public String toString() {
		return "MoveSequence [id_=" + id_ + ", moves_=" + Arrays.toString(moves_.toArray())
				+ ", nbEjectedMarbles_=" + nbEjectedMarbles_ + ", nbEjectedReds_=" + nbEjectedReds_ + ", score="
				+ getScore() + "]";
	}

	public String dump() {
		StringBuffer sb = new StringBuffer();

		for (Move move : moves_) {
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(String.format("(%d,%d,%s)", move.getStartingRow(), move.getStartingCol(), move.getDirection()));
		}

		return sb.toString();
	}

	/**
	 * Each source move is copied into a new pooled Move instead of being shared, and the source's
	 * totals are added to the counters rather than recounted.
	 */
	public void addAndDuplicateSequence(MoveSequence sequence) {

		for (Move move : sequence.getMoves()) {
			moves_.add(Move.MoveFactory.getElement().init(move));
		}

		nbEjectedMarbles_ += sequence.getNbEjectedMarbles();
		nbEjectedReds_ += sequence.getNbEjectedReds();
	}

	public int getNbEjectedMarbles() {
		return nbEjectedMarbles_;
	}

	public int getNbEjectedReds() {
		return nbEjectedReds_;
	}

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
			MoveSequence other = (MoveSequence) obj;
			if (id_ != other.id_) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Reds count three and other ejections one: with 3 ejections of which 1 is red, 1*3 + (3-1) =
	 * 5.
	 */
	public int getScore() {
		return getNbEjectedReds() * 3 + (getNbEjectedMarbles() - getNbEjectedReds());
	}

	public Integer getId() {
		return id_;
	}

	public static class MoveSequenceFactory {

		private static GenericPool<MoveSequence>	pool_	= new GenericPool<MoveSequence>(new GenericPool.IPoolBuilder<MoveSequence>() {
																									@Override
																									public MoveSequence createElement() {
																										return new MoveSequence();
																									}
																								});

		public static MoveSequence getElement() {
			return pool_.getElement();
		}

		/**
		 * The moves go back to the Move pool and the list is cleared, then the counters reset, so
		 * the next init starts from an empty sequence.
		 */
		public static void releaseElement(MoveSequence element) {
			Move.MoveFactory.releaseCollection(element.getMoves());

			pool_.releaseElement(element);

			element.nbEjectedMarbles_ = 0;
			element.nbEjectedReds_ = 0;
		}

		public static void releaseCollection(Collection<MoveSequence> elements) {

			for (MoveSequence element : elements) {
				releaseElement(element);
			}

			elements.clear();
		}

		public static String dump() {
			return String.format(Locale.FRANCE, "size=%d, cpt=%d", pool_.size(), cptId_);
		}

		public static void clear() {
			pool_.clear();
		}
	}

}
