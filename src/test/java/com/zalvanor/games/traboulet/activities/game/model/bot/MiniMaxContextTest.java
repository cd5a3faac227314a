/*
 * Checks that every move sequence the bot's search lists for White can be replayed on the board.
 * The test loads a fixed position, asks MiniMaxContext for all sequences of the active player,
 * then plays each sequence move by move. Each move must be among the moves the board offers at
 * that point and must be accepted by the game. The moves are then undone, so each sequence starts
 * from the same position.
 */
package com.zalvanor.games.traboulet.activities.game.model.bot;

import static org.junit.Assert.assertTrue;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameController;
import com.zalvanor.games.traboulet.activities.game.GameDriver;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.Move;
import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;
import com.zalvanor.games.traboulet.activities.game.common.MoveSet;
import com.zalvanor.games.traboulet.activities.game.model.EndGameTest;
import com.zalvanor.games.traboulet.activities.game.model.GameBoard;
import com.zalvanor.games.traboulet.activities.game.model.TrabouletGame;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniMaxContextTest {

    private GameDriver driver = new GameDriver(R.id.player2Human).start();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void longEjectionChainsListOnlySequencesTheBoardAllows() {
        // White can push the four reds off in any order: the search lists more than 1024
        // sequences and prunes them while longer chains are still being built.
        EndGameTest.setBoard(
                "R.R.R.R",
                "W.W.W.W",
                ".......",
                ".......",
                ".W...W.",
                ".......",
                "...W...");
        GameBoard board = GameController.instance().getGameBoard();
        TrabouletGame game = TrabouletGame.instance();
        game.disableNotifs();
        List<MoveSequence> sequences = new ArrayList<>();
        // The search fills the list in place; no second argument is passed.
        new MiniMaxContext(board, game.getActivePlayer()).computeMoveSequences(sequences, null);

        // Each sequence replays from the position, every move one that the board offers then.
        for (MoveSequence sequence : sequences) {
            int played = 0;
            for (Move move : sequence.getMoves()) {
                MoveSet offered = MoveSet.MoveSetFactory.getElement();
                // The query is fixed to the move's starting cell, so only direction and marble
                // count are left to compare below.
                board.computePossibleMoves(EnumMarbleColor.WHITE, move.getStartingRow(), move.getStartingCol(), offered);
                boolean found = false;
                for (Move legal : offered) {
                    found |= legal.getDirection() == move.getDirection() && legal.getNbMarbles() == move.getNbMarbles();
                }
                // On failure, the message is the dump of the whole sequence, which shows which
                // chain went wrong.
                assertTrue(sequence.dump(), found);
                // The move is really played, so the next move of the chain is checked against the
                // board it leaves behind.
                assertTrue(game.moveMarbles(move));
                played++;
            }
            // Undoes exactly the moves played: with played at 3 the loop runs three times, so the
            // next sequence starts from the loaded position.
            while (played-- > 0) {
                game.undoLastMove();
            }
        }
    }
}
