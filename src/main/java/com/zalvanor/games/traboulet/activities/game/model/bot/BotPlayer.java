/*
 * Runs one bot turn on its own thread. It searches for a move sequence within a time limit, then
 * animates and plays each move through the game controller, and finally validates the turn. Both a
 * Timer and the progress bar's runnable can stop the shared MiniMaxContext; the search then
 * returns the best sequence it holds at that moment. Controller notifications stay disabled for
 * the length of the search and are restored before any move is shown.
 */
package com.zalvanor.games.traboulet.activities.game.model.bot;

import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.game.GameController;
import com.zalvanor.games.traboulet.activities.game.common.EnumNotif;
import com.zalvanor.games.traboulet.activities.game.common.Move;
import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;
import com.zalvanor.games.traboulet.activities.game.model.TrabouletGame;
import com.zalvanor.games.traboulet.activities.game.view.GameBoardView;
import com.zalvanor.games.traboulet.activities.options.OptionsActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BotPlayer class
 */
public class BotPlayer implements Runnable {



    /** Logger for this class. */
    private static final Logger logger_ = LoggerFactory.getLogger(BotPlayer.class);
    private MiniMax minMax_;
    private int maxDelay_;

    /**
     * Constructor of BotPlayer
     */
    public BotPlayer() {
        int level = OptionsActivity.getPlayer2Level(GameActivity.instance());
        this.minMax_ = new MiniMax(level);
        // The player-2 level also sets the search depth inside MiniMax. Here it sets the time
        // budget: level 0 gives 2 seconds, level 1 gives 5 and any other level gives 10.
        this.maxDelay_ = level == 0 ? 2 : level == 1 ? 5 : 10;
    }

    /* --- Overridden methods of Runnable --- */

    /**
     * Thread body
     *
     * @see Runnable#run()
     */
    @Override
    public void run() {
        // The context takes the controller's board and the player who is active when the thread
        // starts, and it passes that player to the board when scoring positions.
        final MiniMaxContext ctxt = new MiniMaxContext(GameController.instance().getGameBoard(), TrabouletGame.instance().getActivePlayer());

        final Timer timer = new Timer();
        // Fires after maxDelay_ seconds, raises the stop flag and cancels its own timer, so the
        // very long period never leads to a second run.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                ctxt.stop();
                timer.cancel();

            }
        };

        TrabouletGame.instance().notifyObservers(EnumNotif.PROGRESS_BAR_SHOW, new Runnable() {
            @Override
            public void run() {
                ctxt.stop();
            }
        });
        GameController.instance().disableNotifs();
        // The delay is in milliseconds, so at level 1 the search is stopped after 5000 ms.
        timer.schedule(task, maxDelay_ * 1000, 1000000000L);
        MoveSequence bestMoveSequence = this.minMax_.getBestMoveSequence(ctxt);
        // Cancelling here covers a search that ends before the deadline, so the timer thread does
        // not outlive the search.
        timer.cancel();

        GameController.instance().enableNotifs();
        TrabouletGame.instance().notifyObservers(EnumNotif.PROGRESS_BAR_DISMISS);

        // Quitting the game interrupts this thread. The search has then stopped, and nothing of it
        // is played, here or below.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // A null result means no candidate sequence was scored; the turn is then validated without
        // any move.
        if (bestMoveSequence != null) {
            // An empty sequence logs an error and quits the game, and the loop below then has
            // nothing to play.
            if (bestMoveSequence.getMoves().size() == 0) {
                logger_.error("Erreur interne", new Throwable("Aucun coup trouvé pour le bot!!!"));
                GameController.instance().quitGame();
            }
            for (final Move move : bestMoveSequence.getMoves()) {
                logger_.debug("move: {}", move);
                int offsetX = 0;
                int offsetY = 0;
                int cpt = 10;
                // Each move is shown in 10 steps of one tenth of a cell, 50 ms apart. With a cell
                // size of 80 a step is 8 units, and the direction decides which offset is nonzero
                // and its sign.
                int size = (int) (GameBoardView.getCellSize() / cpt);
                switch (move.getDirection()) {
                    case TOP:
                        offsetY = -size;
                        break;
                    case LEFT:
                        offsetX = -size;
                        break;
                    case RIGHT:
                        offsetX = size;
                        break;
                    case BOTTOM:
                        offsetY = size;
                        break;
                    default:
                        break;
                }

                for (int i = 0 ; i < cpt ; i++) {
                    GameController.instance().slideMarbles(move.getStartingRow(), move.getStartingCol(), move.getDirection(), offsetX, offsetY, move.getNbMarbles());
                    TrabouletGame.sleep(50);

                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // The board change itself is handed to the controller's execute after the slide
                // animation, rather than made inline on this thread.
                GameController.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        TrabouletGame.instance().moveMarbles(move);
                    }
                });
                // Pauses 500 ms between the moves of one sequence.
                TrabouletGame.sleep(500);
            }

            // MiniMax does not release the sequence it returns, so it goes back to the pool here
            // once its moves are played.
            MoveSequence.MoveSequenceFactory.releaseElement(bestMoveSequence);
            logger_.debug("Dump sequences: {}", MoveSequence.MoveSequenceFactory.dump());
            logger_.debug("Dump moves: {}", Move.MoveFactory.dump());
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            GameController.instance().validateTurn();
        } else {
            logger_.error("Aucun coup possible pour le bot => partie perdue: {}", ctxt.getBoard().dumpMarbles());
            GameController.instance().validateTurn();

        }
    }


}
