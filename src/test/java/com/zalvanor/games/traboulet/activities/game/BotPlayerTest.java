/*
 * Robolectric tests of a bot as player 2. Each test sets the options through GameDriver, usually
 * has the human push and validate, then polls the turn counter while idling the main looper until
 * the bot's turn is over, and checks the board, the progress bar, the toolbar and the scores. The
 * last test quits while the bot's search is still running and checks that nothing reaches the
 * default uncaught-exception handler. The After hook destroys the shared controller, so each test
 * starts a fresh one.
 */
package com.zalvanor.games.traboulet.activities.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.model.bot.BotPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BotPlayerTest {

    /**
     * Assigned by each test before its first action, so stop() can always destroy what that test
     * started.
     */
    private GameDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Returns the 7x7 board as a 49-character string, row by row, with 'x' where a marble of the
     * given colour stands and '.' elsewhere. Comparing two snapshots shows whether that colour
     * moved; a board holding the colour only at (0,0) gives "x" and 48 dots.
     */
    private String cells(EnumMarbleColor color) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                sb.append(GameController.instance().getGameBoard().getMarbleOnBoardColor(row, col) == color ? 'x' : '.');
            }
        }
        return sb.toString();
    }

    /**
     * Polls up to 1200 times every 50 ms, about 60 s in all, idling the main looper each time so
     * the bot's posts reach the views. sync then drains the controller's queue, and the assert
     * fails the test if the text never matched.
     */
    private void waitForTurn(int turnId, String turn) throws InterruptedException {
        for (int i = 0; i < 1200 && !((TextView) driver.view(turnId)).getText().toString().equals(turn); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        driver.sync();
        assertEquals(turn, ((TextView) driver.view(turnId)).getText().toString());
    }

    /**
     * The progress bar is found as the first ProgressBar child of mainLayout, not by id; the test
     * fails if there is none.
     */
    private ProgressBar progressBar() {
        ViewGroup main = (ViewGroup) driver.view(R.id.mainLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof ProgressBar) {
                return (ProgressBar) main.getChildAt(i);
            }
        }
        throw new AssertionError("no progress bar");
    }

    @Test
    public void botPlaysItsTurnAfterPlayerOneValidates() throws InterruptedException {
        driver = new GameDriver(R.id.player2Bot, R.id.rbBotLevel1).start();
        // Black's snapshot is taken before white's push, so the later comparison only changes if
        // the bot moved.
        String blacks = cells(EnumMarbleColor.BLACK);
        driver.push(6, 6, EnumDirection.LEFT);
        driver.click(R.id.gameValidate);

        // Turn 3 means the bot has finished turn 2 and control is back with the human.
        waitForTurn(R.id.turnNumber, "3");
        assertNotEquals(blacks, cells(EnumMarbleColor.BLACK));
        // The bar is hidden and the toolbar is shown again once the bot has played.
        assertEquals(View.GONE, progressBar().getVisibility());
        assertEquals(View.VISIBLE, driver.view(R.id.toolBarLayout).getVisibility());
        assertEquals("Android", ((TextView) driver.view(R.id.advName)).getText().toString());
    }

    @Test
    public void botAtLevelThreeSearchesDeeperAndLeavesTheBoardAsItPlays() throws InterruptedException {
        driver = new GameDriver(R.id.player2Bot, R.id.rbBotLevel3).start();
        driver.push(6, 6, EnumDirection.LEFT);
        driver.click(R.id.gameValidate);
        // Here the snapshot is taken after validating; the bot's move must still differ from it
        // once turn 3 is reached.
        String blacks = cells(EnumMarbleColor.BLACK);

        waitForTurn(R.id.turnNumber, "3");
        assertNotEquals(blacks, cells(EnumMarbleColor.BLACK));
        // The move counter is back at 1 at the start of the human's new turn.
        assertEquals("1", ((TextView) driver.view(R.id.moveNumber)).getText().toString());
        // The search plays and undoes whole turns on the game itself: every marble is on the board
        // or in a score.
        int count = 0;
        for (EnumMarbleColor color : EnumMarbleColor.values()) {
            count += cells(color).replace(".", "").length();
        }
        // Adds the four scoreboard counts of conquered marbles to the marbles still on the board.
        for (int id : new int[] { R.id.playerRedConquered, R.id.playerAdvConquered, R.id.advRedConquered, R.id.advAdvConquered }) {
            count += Integer.parseInt(((TextView) driver.view(id)).getText().toString());
        }
        // 29 is the number of marbles on the starting board, as the game-screen test counts them.
        assertEquals(29, count);
    }

    @Test
    public void botWithWhiteOpensTheGame() throws InterruptedException {
        // With white given to player 2, the bot opens, so turn 2 must arrive without any human
        // move.
        driver = new GameDriver(R.id.player2Bot, R.id.rbBotLevel1, R.id.player2WhiteRbtn).start();
        String whites = cells(EnumMarbleColor.WHITE);

        waitForTurn(R.id.turnNumber, "2");
        assertNotEquals(whites, cells(EnumMarbleColor.WHITE));
        assertEquals(View.VISIBLE, driver.view(R.id.toolBarLayout).getVisibility());
    }

    /**
     * Reports the bot as busy while any live thread has a BotPlayer frame on its stack; the quit
     * test uses it to know the search has started and later that it has ended.
     */
    private boolean botBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(BotPlayer.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void quittingWhileTheBotThinksStopsItWithoutAnyUncaughtException() throws InterruptedException {
        // Collects every throwable that reaches the default handler; the previous handler is saved
        // and restored in finally so later tests keep it.
        final List<Throwable> uncaught = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                uncaught.add(e);
            }
        });
        try {
            driver = new GameDriver(R.id.player2Bot, R.id.rbBotLevel3).start();
            driver.push(6, 6, EnumDirection.LEFT);
            driver.click(R.id.gameValidate);
            // Waits up to about 2 s for the level-3 search to begin, so that the quit really
            // happens mid-search.
            for (int i = 0; i < 100 && !botBusy(); i++) {
                Thread.sleep(20);
            }
            assertTrue(botBusy());

            // Aborts, then presses the neutral button, which is Ok in the confirm dialog.
            driver.click(R.id.gameAbort);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(driver.game.isFinishing());
            // Waits up to 12 s for the bot's frames to leave every stack, then 200 ms more so a
            // late exception still gets recorded before the check.
            for (int i = 0; i < 120 && botBusy(); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(200);
            assertEquals(new ArrayList<Throwable>(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
