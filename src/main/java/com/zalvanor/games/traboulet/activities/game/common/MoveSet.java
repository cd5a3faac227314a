/*
 * A HashSet of Move objects, obtained from and returned to a static pool through MoveSetFactory;
 * the private constructor blocks any other creation.
 */
package com.zalvanor.games.traboulet.activities.game.common;

import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.HashSet;

/**
 * Un ensemble de mouvements
 */
public class MoveSet extends HashSet<Move> {

	private static final long	serialVersionUID				= 1L;

	private static int				cptId_									= 0;
	/**
	 * Per-instance id from a static counter; equals needs both equal contents and the same id, so
	 * two distinct sets are never equal.
	 */
	private int								id_											= cptId_++;

	private MoveSet() {
	}

	@Override
	public int hashCode() {
		// Mixes the element hashes with the id, so the hash changes whenever moves are added or
		// removed.
		return super.hashCode() * 31 + id_;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		if (this == obj) {
			result = true;
		} else if (!super.equals(obj)) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			MoveSet other = (MoveSet) obj;
			if (id_ != other.id_) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return "MoveSet [id_=" + id_ + "]";
	}

	public static class MoveSetFactory {

		private static GenericPool<MoveSet>	pool_	= new GenericPool<MoveSet>(new GenericPool.IPoolBuilder<MoveSet>() {
																									@Override
																									public MoveSet createElement() {
																										return new MoveSet();
																									}
																								});

		public static MoveSet getElement() {
			return pool_.getElement();
		}

		public static void releaseElement(MoveSet element) {
			// Cleared before pooling so a reused set starts empty.
			element.clear();
			pool_.releaseElement(element);
		}

		public static void clear() {
			pool_.clear();
		}
	}
}
