/*
 * End-of-game tests. Helpers change marble statuses straight on the model and rebuild the grid
 * from a memento. Each test plays one white push, ejects chosen marbles, validates, and checks the
 * result dialog, the toolbars and the winner. The seven-reds test also follows the main-menu
 * button and the rating that is saved in the options and read back by a new game.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameController;
import com.zalvanor.games.traboulet.activities.game.GameDriver;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleStatus;
import com.zalvanor.games.traboulet.activities.options.OptionsActivity;

import java.util.Iterator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EndGameTest {

    /**
     * Created anew for each test with a human player 2; the game itself starts only in
     * endAfterWhiteTurn.
     */
    private GameDriver driver = new GameDriver(R.id.player2Human);

    @After
    public void stop() {
        driver.stop();
    }

    /** Sets the marbles at the given cells to a status, as pushes would have, and rebuilds the grid. */
    static void setStatus(final EnumMarbleStatus status, final int[]... cells) {
        // Only the marble objects change here; the memento round trip at the end rebuilds the
        // board's grid from their statuses.
        GameBoard board = GameController.instance().getGameBoard();
        for (int[] cell : cells) {
            board.getMarbleOnBoard(cell[0], cell[1]).setStatus(status);
        }
        board.initFromMemento(board.createMemento());
    }

    /**
     * Lays the marbles out as the rows show (W, B, R, or . for empty); the marbles left over count
     * as conquered. Two turns pass, so white moves next from this board and undo comes back to it.
     */
    public static void setBoard(String... rows) {
        // Hands marbles out in iteration order to the non-dot cells, row by row; rows with more
        // marbles than the game holds make next() throw NoSuchElementException.
        GameBoard board = GameController.instance().getGameBoard();
        Iterator<Marble> marbles = board.getGameBoardState().getMarbles().iterator();
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                char cell = rows[row].charAt(col);
                if (cell != '.') {
                    Marble marble = marbles.next();
                    // Any character other than W or B becomes red.
                    EnumMarbleColor color = cell == 'W' ? EnumMarbleColor.WHITE : cell == 'B' ? EnumMarbleColor.BLACK : EnumMarbleColor.RED;
                    // The marble keeps its own id while taking the new cell, colour and status.
                    marble.init(row, col, color, EnumMarbleStatus.ON_BOARD, marble.getMarbleId());
                }
            }
        }
        // Marbles not placed on any cell are counted as conquered by white.
        while (marbles.hasNext()) {
            marbles.next().setStatus(EnumMarbleStatus.CONQUERED_BY_WHITE);
        }
        board.initFromMemento(board.createMemento());
        TrabouletGame.instance().nextTurn();
        TrabouletGame.instance().nextTurn();
    }

    /**
     * Starts the game, plays white's push from (6,6), flags the given marbles as ejected during
     * that turn, then validates so the end check sees them. The dialog must be showing and name
     * player 1 as the winner.
     */
    private Dialog endAfterWhiteTurn(int[]... ejected) {
        driver.start();
        driver.push(6, 6, EnumDirection.LEFT);
        setStatus(EnumMarbleStatus.EJECTED, ejected);
        driver.click(R.id.gameValidate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(driver.main.getString(R.string.player1), ((TextView) dialog.findViewById(R.id.winnerName)).getText().toString());
        return dialog;
    }

    @Test
    public void sevenRedsWinShowsTheResultThenTheMainMenuButton() {
        // Seven ejected marbles during white's turn end the game with the red-marble reason.
        Dialog dialog = endAfterWhiteTurn(new int[][] { { 1, 3 }, { 2, 2 }, { 2, 3 }, { 2, 4 }, { 3, 1 }, { 3, 2 }, { 3, 3 } });
        assertEquals(driver.main.getString(R.string.reason_red_marbles), ((TextView) dialog.findViewById(R.id.reason)).getText().toString());
        // Once the game is over, both toolbars are hidden.
        assertEquals(View.INVISIBLE, driver.view(R.id.toolBarLayout).getVisibility());
        assertEquals(View.INVISIBLE, driver.view(R.id.advToolBarLayout).getVisibility());

        // Ok closes the dialog and shows the main-menu button, which finishes the activity.
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals(View.VISIBLE, driver.view(R.id.mainMenuButtonLayout).getVisibility());
        driver.view(R.id.mainMenuBtn).performClick();
        assertTrue(driver.game.isFinishing());

        // Player 1 beat a rating of 2 (the gap counts as 400): 1500 + 32 * (1 - 1 / 1.1).
        float elo = OptionsActivity.getEloClast(driver.main);
        assertEquals(1502.909f, elo, 0.001f);
        // A fresh game reads white's rating back exactly as it was stored.
        driver.stop();
        driver.start();
        assertEquals(elo, TrabouletGame.instance().getPlayers()[0].getEloClast(), 0.0f);
    }

    @Test
    public void playerWithNoPushLoses() {
        // Ejects eight marbles from the two corners at (0,5) to (1,6) and (5,0) to (6,1), leaving
        // the other side with no push.
        Dialog dialog = endAfterWhiteTurn(new int[][] { { 0, 5 }, { 0, 6 }, { 1, 5 }, { 1, 6 }, { 5, 0 }, { 5, 1 }, { 6, 0 }, { 6, 1 } });
        assertEquals(driver.main.getString(R.string.reason_player_blocked), ((TextView) dialog.findViewById(R.id.reason)).getText().toString());
        // After validation the opponent of the active player is white, the winner.
        assertEquals(EnumMarbleColor.WHITE, TrabouletGame.instance().getOpponentActivePlayer().getColor());
    }
}
