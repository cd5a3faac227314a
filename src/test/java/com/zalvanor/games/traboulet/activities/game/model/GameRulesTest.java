/*
 * Rule tests that call GameBoard, Move and TrabouletGame directly instead of going through
 * touches. They cover which pushes checkMoveable allows, when a move counts as the last push
 * reversed, how a new push drops the redo history, and that the evaluation scores mirrored
 * positions the same for both colours. Before each test a two-human game is started through
 * GameDriver.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameController;
import com.zalvanor.games.traboulet.activities.game.GameDriver;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleStatus;
import com.zalvanor.games.traboulet.activities.game.common.Move;
import com.zalvanor.games.traboulet.activities.game.common.MoveSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private GameDriver driver;
    private TrabouletGame game;
    private GameBoard board;

    @Before
    public void start() {
        driver = new GameDriver(R.id.player2Human).start();
        game = TrabouletGame.instance();
        board = GameController.instance().getGameBoard();
    }

    @After
    public void stop() {
        driver.stop();
    }

    private static Move move(int row, int col, EnumDirection direction, int nbMarbles) {
        // Builds a Move from the factory with the given cell, direction and marble count; the
        // other arguments are fixed at 0 and false.
        return Move.MoveFactory.getElement().init(0, row, col, direction, nbMarbles, false, false);
    }

    @Test
    public void pushStartsFromTheRearAndNeverDropsAnOwnMarble() {
        // (1,1) has a white marble behind it on its row, so it cannot push right; (1,0) pushes both.
        assertNull(board.checkMoveable(EnumMarbleColor.WHITE, 1, 1, EnumDirection.RIGHT));
        // From (1,0) the line of two whites moves right with no ejection.
        Move move = board.checkMoveable(EnumMarbleColor.WHITE, 1, 0, EnumDirection.RIGHT);
        assertEquals(2, move.getNbMarbles());
        assertFalse(move.isEjectedMarble());
        // A marble on the edge cannot push toward it, and a line may not push off its own colour.
        assertNull(board.checkMoveable(EnumMarbleColor.WHITE, 0, 0, EnumDirection.LEFT));
        assertNull(board.checkMoveable(EnumMarbleColor.WHITE, 0, 1, EnumDirection.LEFT));
        // Nor may a player push the other colour.
        assertNull(board.checkMoveable(EnumMarbleColor.WHITE, 0, 5, EnumDirection.BOTTOM));

        // After a push that ejects nothing, the turn has no further push.
        assertTrue(game.moveMarbles(move));
        MoveSet moves = MoveSet.MoveSetFactory.getElement();
        // After the push, the search for more white pushes fills no move.
        board.computePossibleMoves(EnumMarbleColor.WHITE, 0, 0, moves);
        assertEquals(0, moves.size());
    }

    @Test
    public void oppositeMoveIsTheLastPushReversed() {
        // Pushing 2 marbles right from (2,3) moves the line so it ends at (2,5) = (2,3) + 2 *
        // RIGHT. So a left push starting at (2,5) with 2 or 3 marbles counts as reversed, but 4
        // marbles, a start at (2,6), the same direction, or null do not.
        Move right = move(2, 3, EnumDirection.RIGHT, 2);
        assertTrue(right.isOppositeThan(move(2, 5, EnumDirection.LEFT, 2)));
        assertTrue(right.isOppositeThan(move(2, 5, EnumDirection.LEFT, 3)));
        assertFalse(right.isOppositeThan(move(2, 5, EnumDirection.LEFT, 4)));
        assertFalse(right.isOppositeThan(move(2, 6, EnumDirection.LEFT, 2)));
        assertFalse(right.isOppositeThan(move(2, 5, EnumDirection.RIGHT, 2)));
        assertFalse(right.isOppositeThan(null));
        // The same rule going up: (4,3) + 1 * TOP is (3,3), and the reversed push starts there.
        assertTrue(move(4, 3, EnumDirection.TOP, 1).isOppositeThan(move(3, 3, EnumDirection.BOTTOM, 1)));
        assertTrue(move(2, 3, EnumDirection.BOTTOM, 1).isOppositeThan(move(3, 3, EnumDirection.TOP, 2)));
        // (3,4) + 2 * LEFT is (3,2), where the reversed right push starts.
        assertTrue(move(3, 4, EnumDirection.LEFT, 2).isOppositeThan(move(3, 2, EnumDirection.RIGHT, 2)));
    }

    @Test
    public void newPushClearsTheRedoHistory() {
        // Push and undo: redo becomes possible and (6,6) is white again.
        assertTrue(game.moveMarbles(board.checkMoveable(EnumMarbleColor.WHITE, 6, 6, EnumDirection.LEFT)));
        game.undoLastMove();
        assertTrue(game.checkRedoNextMove());
        assertEquals(EnumMarbleColor.WHITE, board.getMarbleOnBoardColor(6, 6));

        // A new push, even of another marble, makes redo impossible.
        assertTrue(game.moveMarbles(board.checkMoveable(EnumMarbleColor.WHITE, 0, 0, EnumDirection.BOTTOM)));
        assertFalse(game.checkRedoNextMove());
        // Undo then redo replays only the new push, and the undone (6,6) push stays undone.
        game.undoLastMove();
        game.redoNextMove();
        assertNull(board.getMarbleOnBoardColor(0, 0));
        assertEquals(EnumMarbleColor.WHITE, board.getMarbleOnBoardColor(6, 6));
    }

    @Test
    public void mirroredPositionsScoreTheSameForWhiteAndBlack() {
        Player white = game.getPlayers()[0];
        Player black = game.getPlayers()[1];
        // Reds at (3,1) and (3,5) are mirror images across the middle column, as the two colours are.
        EndGameTest.setStatus(EnumMarbleStatus.CONQUERED_BY_WHITE, new int[][] { { 3, 1 }, { 3, 5 } });
        EndGameTest.setStatus(EnumMarbleStatus.CONQUERED_BY_BLACK, new int[][] { { 1, 3 } });
        int whiteScore = board.evaluationPosition(white, null, true);

        // Swaps the two conquered statuses, so black now holds exactly what white held.
        for (Marble marble : board.getGameBoardState().getMarbles()) {
            if (marble.getStatus() == EnumMarbleStatus.CONQUERED_BY_WHITE) {
                marble.setStatus(EnumMarbleStatus.CONQUERED_BY_BLACK);
            } else if (marble.getStatus() == EnumMarbleStatus.CONQUERED_BY_BLACK) {
                marble.setStatus(EnumMarbleStatus.CONQUERED_BY_WHITE);
            }
        }
        // Black's score for the swapped position equals white's; the argument values match the
        // first call.
        assertEquals(whiteScore, board.evaluationPosition(black, null, true));
        // The expected score for this position is 3000.
        assertEquals(3000, whiteScore);
    }
}
