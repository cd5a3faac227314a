package com.zalvanor.games.traboulet.activities.game.model.bot;

import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.Move;
import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;
import com.zalvanor.games.traboulet.activities.game.common.MoveSet;
import com.zalvanor.games.traboulet.activities.game.model.GameBoard;
import com.zalvanor.games.traboulet.activities.game.model.GameBoardId;
import com.zalvanor.games.traboulet.activities.game.model.Player;
import com.zalvanor.games.traboulet.activities.game.model.TrabouletGame;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MiniMaxContext class
 */
class MiniMaxContext {

    /**
     * The context links the search to the shared game. The stopped_ flag is set from the timer or
     * progress bar and polled by the search, which also stops when the game is quit, since that
     * interrupts the bot's thread.
     */
    private static final boolean DBG = false;

    /** Logger for this class. */
    private static final Logger logger_ = LoggerFactory.getLogger(MiniMaxContext.class);
    private GameBoard board_;
    private volatile boolean stopped_;
    private Player player_;
    long undoLastTurnDuration=0;
    long clearNextHistoryDuration=0;

    /**
     * Constructor of MiniMaxContext
     */
    public MiniMaxContext(GameBoard board, Player player) {
        this.board_ = board;
        this.player_ = player;
        this.stopped_ = false;
    }

    /**
     * @param list the list of move sequences
     * @param firstMoves the first moves of the sequence (for recurrent algorithm only)
     */
    public void computeMoveSequences(List<MoveSequence> list, MoveSequence firstMoves) {
        MoveSet moves = MoveSet.MoveSetFactory.getElement();
        // Moves are generated for the game's current active player. This is not player_, and it
        // changes each time computeNewTurn calls nextTurn.
        Player activePlayer =  TrabouletGame.instance().getActivePlayer();
        EnumMarbleColor activeColor = activePlayer.getColor();

        // Scans every cell of the 7x7 board for marbles of the active color.
        for (int row = 0 ; row < 7 ; row++) {
            for (int col = 0 ; col < 7 ; col++) {
                EnumMarbleColor color = this.board_.getMarbleOnBoardColor(row, col);

                if (color == activeColor) {
                    moves.clear();
                    this.board_.computePossibleMoves(activeColor, row, col, moves);
                    for (Move move: moves) {
                        // On a stop this returns at once, and the list keeps what has been
                        // gathered so far.
                        if (isStopped()) {
                            return;
                        }

                        if (this.board_.isMoveAllowed(move)) {
                            MoveSequence newSequence = MoveSequence.MoveSequenceFactory.getElement();
                            // When extending, the earlier moves are copied in front of the new
                            // move.
                            if (firstMoves != null) newSequence.addAndDuplicateSequence(firstMoves);
                            newSequence.addMove(move);
                            list.add(newSequence);
                            // A move that ejects a marble can be followed by more moves. Both the
                            // short sequence and its longer versions are listed. The move is
                            // played, extended recursively from a copy of the sequence, then
                            // undone. The copy is not in the list, so a deeper prune cannot release
                            // the prefix that a caller still extends.
                            if (move.isEjectedMarble()) {
                                GameBoardId id1 = new GameBoardId();
                                TrabouletGame.instance().getGameBoard().dumpLight(id1);
                                boolean ok = TrabouletGame.instance().moveMarbles(move);
                                if (!ok) logger_.error("Bug moveMarbles: {}", move);
                                MoveSequence prefix = MoveSequence.MoveSequenceFactory.getElement().init(newSequence);
                                computeMoveSequences(list, prefix);
                                MoveSequence.MoveSequenceFactory.releaseElement(prefix);
                                TrabouletGame.instance().undoLastMove();
                                TrabouletGame.instance().clearNextHistory();
                                GameBoardId id2 = new GameBoardId();
                                TrabouletGame.instance().getGameBoard().dumpLight(id2);
                                // A board snapshot taken before and after checks that the undo
                                // restored the board. On a mismatch, generation stops.
                                if (ok && !id1.toString().equals(id2.toString())) {
                                    logger_.error("Bug moveMarbles/undoLastMove: {}", move);
                                    return;
                                }
                            }
                        } else {
                            // Only moves that are not allowed go back to the pool here.
                            Move.MoveFactory.releaseElement(move);
                        }

                    }
                }
            }
        }

        MoveSet.MoveSetFactory.releaseElement(moves);

        // Above 1024 sequences only the 200 best are kept, so 1500 entries lose 1300. Each
        // recursive call checks the same shared list.
        if (list.size() > 1024) {
            Collections.sort(list, MiniMax.sequencesComparator_);
            Iterator<MoveSequence> iter = list.iterator();
            // The list has more than 1024 entries, so 200 calls to next cannot run past the end.
            for (int i = 0 ; i < 200 ; i++) iter.next();
            while (iter.hasNext()) {
                MoveSequence.MoveSequenceFactory.releaseElement(iter.next());
                iter.remove();

            }
        }

    }



    /**
     * Do the move sequence
     *
     * @param moveSequence
     *            a move sequence
     */
    public boolean computeNewTurn(MoveSequence moveSequence) {
        if (DBG) logger_.debug("computeNewTurn({})", moveSequence);
        TrabouletGame game = TrabouletGame.instance();
        boolean ok = true;

        // Playing stops at the first move that fails, and false is returned.
        for (Move move : moveSequence.getMoves()) {
            if (DBG) logger_.debug("Play move: {}", move);
            if (game.moveMarbles(move)) {
                if (DBG) logger_.debug("Move is ok: -> {}", game.getGameBoard().dumpMarbles());

            } else {
                logger_.error("Coup invalide: {}", move);
                logger_.error("DUMP: {}", this.board_.dumpMarbles());
                ok = false;
                break;
            }
        }
        if (!ok) {
            logger_.error("Séquence invalide: ");
            for (Move move : moveSequence.getMoves()) {
                logger_.error(" {}", move);
            }

        }
        // nextTurn runs even after a failure, so undoLastTurn always has a turn to undo.
        game.nextTurn();
        return ok;
    }



    /**
     * This undoes the turn played by computeNewTurn and clears the next-history. Each call is
     * timed separately into the counters MiniMax logs.
     */
    public void undoLastTurn() {
        TrabouletGame game = TrabouletGame.instance();
        this.undoLastTurnDuration -= System.nanoTime();
        game.undoLastTurn();
        this.undoLastTurnDuration += System.nanoTime();
        this.clearNextHistoryDuration -= System.nanoTime();
        game.clearNextHistory();
        this.clearNextHistoryDuration += System.nanoTime();
    }



    /* --- Overridden methods of Object --- */


    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return "MiniMaxContext [board_=" + this.board_ + ", stopped_=" + this.stopped_ + "]";
    }

    /**
     * @param sequence last move sequence (only used for incremental algorithm)
     * @param isPlayer whether the position is evaluated for the player
     * @return the score of the number of balls weighted by their position in the board
     */
    public int evaluatePosition(MoveSequence sequence, boolean isPlayer) {
        // Scores are always for player_, which is fixed at construction, whichever side is to
        // move.
        return this.board_.evaluationPosition(this.player_, sequence, isPlayer);
    }

    /**
     * @return the board_
     */
    public GameBoard getBoard() {
        return this.board_;
    }

    public void stop() {
        logger_.debug("stop");
        this.stopped_ = true;

    }

    /**
     * @return whether the search is stopped, or the bot's thread interrupted
     */
    public boolean isStopped() {
        return this.stopped_ || Thread.currentThread().isInterrupted();
    }

}
