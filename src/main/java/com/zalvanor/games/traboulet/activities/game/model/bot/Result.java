/*
 * Holds a score and the move sequence that reached it, as returned by each level of the search.
 * The static nbTries_ counts every init call across all instances. Instances come only from the
 * ResultFactory pool, since the constructor is private.
 */
package com.zalvanor.games.traboulet.activities.game.model.bot;

import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;
import com.zalvanor.games.traboulet.tools.GenericPool;

public class Result {
    int score_;
    MoveSequence sequence_;
    static int nbTries_;
    /**
     * Constructor of Result
     */
    private Result() {
    }

    public Result init(int score, MoveSequence moveSequence) {
        nbTries_++;
        this.score_ = score;
        this.sequence_ = moveSequence;
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Result [score=" + this.score_ + ", moveSequence=" + this.sequence_
                + ", nbTries=" + nbTries_
                + "]";
    }

    public static class ResultFactory {
        private static GenericPool<Result> pool_ = new GenericPool<Result>(
                new GenericPool.IPoolBuilder<Result>() {

                    @Override
                    public Result createElement() {
                        return new Result();
                    }

                }
                );
        public static Result getElement() {
            return pool_.getElement();
        }

        /**
         * The fields are reset before the object returns to the pool, so a reused Result never
         * carries an old sequence.
         */
        public static void releaseElement(Result result) {
            result.sequence_ = null;
            result.score_ = 0;
            pool_.releaseElement(result);
        }

        public static void clear() {
            pool_.clear();
        }

    }
}
