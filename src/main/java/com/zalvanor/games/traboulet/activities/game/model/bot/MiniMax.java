/*
 * Picks a move sequence for the active player by negamax search with alpha-beta pruning over the
 * shared game board. Each level gets candidate sequences from MiniMaxContext, sorts them
 * best-first, plays each one, recurses and then undoes it, so the board is back in its starting
 * state whenever a call returns. Boards already reached at the same depth parity are skipped, and
 * weak candidates are dropped once the top score is known. MoveSequence, Result and GameBoardId
 * objects come from pools and are handed back as soon as a level no longer needs them.
 */
package com.zalvanor.games.traboulet.activities.game.model.bot;

import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;
import com.zalvanor.games.traboulet.activities.game.model.GameBoard;
import com.zalvanor.games.traboulet.activities.game.model.GameBoardId;
import com.zalvanor.games.traboulet.activities.game.model.memento.MementoCareTaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MiniMax class
 */
class MiniMax {


    /** Logger for this class. */
    private static final Logger logger_ = LoggerFactory.getLogger(MiniMax.class);

    private static final boolean HEU_MAX_SEQ_SCORE = true;

    /**
     * Orders sequences by descending score: for scores 5 and 9 it returns 9 - 5 = 4, so 9 is
     * placed first.
     */
    static Comparator<MoveSequence> sequencesComparator_ = new Comparator<MoveSequence>() {

        @Override
        public int compare(MoveSequence lhs, MoveSequence rhs) {
            return rhs.getScore() - lhs.getScore();
        }
    };
    /**
     * Each duration adds up nanoseconds by subtracting System.nanoTime() before a step and adding
     * it after; the totals are only logged.
     */
    private long computeMoveSequencesDuration;
    private long sortDuration;
    private long computeNewTurnDuration;
    private long undoLastTurnDuration;
    private long stateListDuration;
    private long evaluatePositionDuration;
    private MiniMaxContext ctxt_;

    /**
     * Holds one candidate list per depth, reused by every call at that depth. A call's list stays
     * untouched while its deeper levels run, because those levels use the lists of greater depths.
     */
    List<ArrayList<MoveSequence>> sequences_ = new ArrayList<ArrayList<MoveSequence>>();

    /**
     * Board snapshots reached at odd and at even depths during one search. A snapshot already in
     * the set for its parity marks a position seen before, and the candidate that led there is
     * skipped.
     */
    private Set<GameBoardId> oddStateList = new HashSet<GameBoardId>();
    private Set<GameBoardId> evenStateList = new HashSet<GameBoardId>();
    private int depthMax_;

    MiniMax(int level) {
        // Level 1 searches to depth 1, level 2 to depth 3 and any other level to depth 5. With
        // depth 1 the root scores each candidate directly without playing it.
        this.depthMax_ = level == 1 ? 1 : (level == 2 ? 3 : 5);
        logger_.debug("level={} => depthMax={}", level, this.depthMax_);

        this.sequences_.clear();

        for (int depth = 0; depth < this.depthMax_; depth++) {
            this.sequences_.add(new ArrayList<MoveSequence>());
        }

    }

    /**
     * Compute the best move sequence for the current player
     *
     * @param ctxt
     *            the context
     * @return the best move sequence
     */
    public MoveSequence getBestMoveSequence(MiniMaxContext ctxt) {
        Graph.start();
        this.ctxt_ = ctxt;

        this.oddStateList.clear();
        this.evenStateList.clear();
        // Result.nbTries_ counts every Result.init call, so resetting it here makes the logged
        // count cover this search only.
        Result.nbTries_ = 0;
        this.computeMoveSequencesDuration = this.computeNewTurnDuration = this.sortDuration = this.undoLastTurnDuration = this.ctxt_.undoLastTurnDuration = this.ctxt_.clearNextHistoryDuration = this.stateListDuration = this.evaluatePositionDuration = 0;
        long duration = -System.nanoTime();
        // The window is ±SCORE_MAX. A score of SCORE_MAX or more always triggers a cut.
        Result res = getNegaMaxAlphaBeta(0, -GameBoard.SCORE_MAX, GameBoard.SCORE_MAX);
        duration += System.nanoTime();
        float unit = 1000000000;
        logger_.debug("final result minimax: {}s, score={}, nbTries={}, evaluatePosition: {}s, computeMoveSequences: {}s, sort={}s, computeNewTurn: {}s, undoLastTurn: {}s(undo={}, clear={}), stateList: {}s, nb appels addMemento: {}",
                (float) duration / 1E9, res.score_, Result.nbTries_,
                this.evaluatePositionDuration / unit, this.computeMoveSequencesDuration / unit, this.sortDuration / unit, this.computeNewTurnDuration / unit, this.undoLastTurnDuration / unit, this.ctxt_.undoLastTurnDuration / unit, this.ctxt_.clearNextHistoryDuration / unit, this.stateListDuration / unit, MementoCareTaker.cpt);

        Graph.end();
        // The snapshots kept in both sets go back to the pool only here, at the end of the whole
        // search.
        GameBoardId.GameBoardIdFactory.releaseCollection(this.oddStateList);
        GameBoardId.GameBoardIdFactory.releaseCollection(this.evenStateList);
        for (ArrayList<MoveSequence> seq : this.sequences_) {
            seq.clear();
        }
        // The sequence is read before the Result is released, because releaseElement sets
        // sequence_ to null.
        MoveSequence sequence = res.sequence_;
        Result.ResultFactory.releaseElement(res);

        logger_.debug("final sequence={}", sequence);
        return sequence;
    }


    /**
     * Get the best score for a turn using min-max algorithm
     *
     * @param depth
     *            the depth of recurrence of the algorithm
     * @param alpha
     *            the alpha value
     * @param beta
     *            the beta value
     * @return the score for a turn
     */
    private Result getNegaMaxAlphaBeta(int depth, int alpha, int beta) {
        Graph.GraphNode graphNode = Graph.pushGraphNode(depth, alpha, beta);
        int newAlpha = alpha;

        Set<GameBoardId> stateSet;
        // Even depths are the active player's turns and odd depths are the opponent's.
        if ((depth & 1) == 0) {
            stateSet = this.evenStateList;
        } else {
            stateSet = this.oddStateList;
        }

        Result bestResult = Result.ResultFactory.getElement();
        this.computeMoveSequencesDuration -= System.nanoTime();

        // Clearing drops the sequences left by an earlier call at the same depth; that call
        // already released them to the pool.
        this.sequences_.get(depth).clear();
        this.ctxt_.computeMoveSequences(this.sequences_.get(depth), null);
        this.computeMoveSequencesDuration += System.nanoTime();

        this.sortDuration -= System.nanoTime();
        Collections.sort(this.sequences_.get(depth), sequencesComparator_);
        this.sortDuration += System.nanoTime();
        // Any real score beats this start value, so the first scored candidate always becomes the
        // best.
        bestResult.init(-Integer.MAX_VALUE, null);

        int maxSequenceScore = -1;
        for (MoveSequence sequence : this.sequences_.get(depth)) {
            // Stopping waits until a best sequence exists, so a timed-out search still returns a
            // move as long as one candidate was scored.
            if (this.ctxt_.isStopped() && bestResult.sequence_ != null) {
                logger_.info("timeout...");
                break;
            }
            Result childResult;

            if (MiniMax.HEU_MAX_SEQ_SCORE) {
                // Heuristic: we limit the number of sequences study to the the very good one
                if (maxSequenceScore < 0) {
                    maxSequenceScore = sequence.getScore();
                } else {
                    if (sequence.getScore() < maxSequenceScore * 3 / 4  && maxSequenceScore > 1) {
                        break;
                    }
                }
            }

            Graph.setSequence(sequence);

            // At the last depth the candidate is scored without being played. The two negations
            // keep the evaluation as it is at even depths and flip it at odd ones, so an
            // evaluation of 7 gives 7 for the player and -7 for the opponent.
            if (depth+1 >= this.depthMax_) {
                Graph.GraphNode graphNode2 = Graph.pushGraphNode(depth + 1, -beta, alpha);
                boolean isPlayer = ((depth & 1) == 0);
                this.evaluatePositionDuration -= System.nanoTime();
                int score = -this.ctxt_.evaluatePosition(sequence,  isPlayer);
                this.evaluatePositionDuration += System.nanoTime();

                // Invert score if we study the ennemy feeling
                if (isPlayer) score = -score;
                childResult = Result.ResultFactory.getElement().init(score, null);
                Graph.popGraphNode(graphNode2, childResult);

            } else {
                // Play the sequence, and compute the score for the new board
                this.computeNewTurnDuration -= System.nanoTime();
                // computeNewTurn plays every move and then advances the turn. A failed move is
                // logged only after the undo below.
                boolean ok = this.ctxt_.computeNewTurn(sequence);
                this.computeNewTurnDuration += System.nanoTime();

                this.stateListDuration -= System.nanoTime();
                GameBoardId newState = GameBoardId.GameBoardIdFactory.getElement();
                this.ctxt_.getBoard().dumpLight(newState);
                // A duplicate position is undone at once and its snapshot released. The snapshot
                // of a new position stays in the set until the search ends.
                if (!stateSet.add(newState)) {
                    this.stateListDuration += System.nanoTime();
                    this.undoLastTurnDuration -= System.nanoTime();
                    this.ctxt_.undoLastTurn();
                    this.undoLastTurnDuration += System.nanoTime();
                    GameBoardId.GameBoardIdFactory.releaseElement(newState);

                    continue;
                }
                this.stateListDuration += System.nanoTime();

                // For the opponent the window is negated and swapped, and the child's score is
                // negated back, as negamax requires.
                childResult = getNegaMaxAlphaBeta(depth+1, -beta, -newAlpha);

                childResult.score_ = -childResult.score_;

                this.undoLastTurnDuration -= System.nanoTime();
                this.ctxt_.undoLastTurn();
                this.undoLastTurnDuration += System.nanoTime();

                if (!ok) logger_.error("Invalide: board au début: {}", this.ctxt_.getBoard().dumpMarbles());

                // Only this level's sequence is kept in bestResult, so the child's chosen sequence
                // goes back to the pool.
                if (childResult.sequence_ != null) MoveSequence.MoveSequenceFactory.releaseElement(childResult.sequence_);
            }

            // The strict comparison keeps the earliest of equally scored candidates, which is the
            // one sorted first.
            if (childResult.score_ > bestResult.score_) {
                bestResult.score_ = childResult.score_;
                bestResult.sequence_ = sequence;
                Graph.markPath(graphNode);
                if (childResult.score_>newAlpha) {
                    newAlpha = childResult.score_;
                    // The loop breaks when the score passes beta or reaches the win bound of
                    // SCORE_MAX.
                    if (newAlpha > beta || newAlpha >= GameBoard.SCORE_MAX) {
                        //alpha beta cut
                        Graph.cut(graphNode);
                        break;

                    }
                }
            }
            // childResult is released only after its score has been copied. bestResult is released
            // later by the caller.
            Result.ResultFactory.releaseElement(childResult);

        }

        // Release unused objects
        for (MoveSequence sequence : this.sequences_.get(depth)) {
            // Every candidate except the best returns to the pool, including those never reached
            // after a break. The best one goes to the caller, which releases it or, at the root,
            // returns it.
            if (!sequence.equals(bestResult.sequence_)) {
                MoveSequence.MoveSequenceFactory.releaseElement(sequence);
            }
        }

        Graph.popGraphNode(graphNode, bestResult);
        return bestResult;
    }

}
