/*
 * Robolectric tests of the game screen driven through GameDriver: the starting layout, pushes by
 * touch, ejection and scoring, the history tools, the abort and back dialogs, the menu, the
 * clocks, rotation, the opponent's panel and the ad banner. Most tests use startHuman, so both
 * players are humans and every move comes from a simulated drag or click. After each action the
 * driver waits for the controller's thread, idles the main looper and redraws, and only then do
 * the asserts read views and the board model held by the GameController singleton.
 */
package com.zalvanor.games.traboulet.activities.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.model.GameBoard;
import com.zalvanor.games.traboulet.activities.game.view.GameBoardView;
import com.zalvanor.games.traboulet.activities.game.view.GameView;
import com.zalvanor.games.traboulet.activities.game.view.MarbleView;
import com.zalvanor.games.traboulet.activities.rules.RulesActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Builds the driver with these Options buttons clicked and keeps it for the After hook.
     */
    private GameDriver start(int... optionButtons) {
        driver = new GameDriver(optionButtons).start();
        return driver;
    }

    /**
     * Prepends player2Human, so Options first sets a human second player and then clicks the rest;
     * startHuman(R.id.timerOffRbtn) clicks player2Human, then timerOffRbtn.
     */
    private GameDriver startHuman(int... optionButtons) {
        int[] buttons = new int[optionButtons.length + 1];
        buttons[0] = R.id.player2Human;
        System.arraycopy(optionButtons, 0, buttons, 1, optionButtons.length);
        return start(buttons);
    }

    private String text(int id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    private GameBoard board() {
        return GameController.instance().getGameBoard();
    }

    /** Each toolbar button's state, in the order validate, undo, redo, rewind, forward. */
    private void assertTools(boolean... enabled) {
        int[] ids = { R.id.gameValidate, R.id.gameUndo, R.id.gameRedo, R.id.gameRewind, R.id.gameForward };
        for (int i = 0; i < ids.length; i++) {
            ImageView tool = (ImageView) driver.view(ids[i]);
            assertEquals("tool " + i, enabled[i], tool.isEnabled());
            // An enabled tool shows at full alpha 255 and a disabled one is dimmed to 50.
            assertEquals("tool " + i, enabled[i] ? 255 : 50, tool.getImageAlpha());
        }
    }

    @Test
    public void startShowsBoardPlayersAndToolbar() {
        startHuman();
        // Checks each MarbleView child against the model: same colour, and placed at its cell
        // shifted by two, the board's margin in cells.
        RelativeLayout layout = (RelativeLayout) driver.view(R.id.FullGameBoardLayout);
        GameBoardView boardView = (GameBoardView) driver.view(R.id.gameBoardView);
        int marbles = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof MarbleView) {
                MarbleView marble = (MarbleView) layout.getChildAt(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marble.getLayoutParams();
                assertEquals(board().getMarbleOnBoardColor(marble.getRow(), marble.getCol()), marble.getColor());
                assertEquals(boardView.computePosX(marble.getCol() + 2), params.leftMargin);
                assertEquals(boardView.computePosY(marble.getRow() + 2), params.topMargin);
                marbles++;
            }
        }
        // Counts the marble views, which must match the 29 marbles of the starting board.
        assertEquals(29, marbles);
        // Without rotation, white holds the top-left corner.
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(0, 0));

        assertEquals(driver.main.getString(R.string.player1), text(R.id.playerName));
        // A human second player is shown in the reversed opponent panel.
        assertEquals(driver.main.getString(R.string.player2), text(R.id.reverseAdvName));
        assertEquals(R.drawable.marble_white, shadowOf(((ImageView) driver.view(R.id.playerMarble)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.marble_black, shadowOf(((ImageView) driver.view(R.id.reverseAdvMarble)).getDrawable()).getCreatedFromResId());
        assertEquals("0", text(R.id.playerRedConquered));
        assertEquals("0", text(R.id.reverseAdvAdvConquered));

        assertEquals(View.VISIBLE, driver.view(R.id.toolBarLayout).getVisibility());
        // Only the mover's toolbar is visible, and at the start that is white's.
        assertEquals(View.INVISIBLE, driver.view(R.id.advToolBarLayout).getVisibility());
        assertEquals("1", text(R.id.turnNumber));
        assertEquals("1", text(R.id.moveNumber));
        // All tools are off at the start: nothing to validate or undo and no history.
        assertTools(false, false, false, false, false);
    }

    @Test
    public void pushMovesOwnLineOnlyAndRejectsReversingTheLastPush() {
        startHuman();
        // The opponent's marble does not move.
        driver.push(0, 5, EnumDirection.BOTTOM);
        // The push on black's marble is ignored: the marble stays and the move counter is
        // unchanged.
        assertEquals(EnumMarbleColor.BLACK, board().getMarbleOnBoardColor(0, 5));
        assertEquals("1", text(R.id.moveNumber));

        // A touch just off the top-left marble, outside every marble, picks the nearest one: the
        // white pair of column 0 moves down.
        float beside = (float) (1.9 * GameBoardView.getCellSize());
        // Cell (0,0) has its centre at 2.5 cells, so a touch at 1.9 cells lies 0.6 cell up and
        // left of it, outside the marble.
        driver.drag(beside, beside, EnumDirection.BOTTOM);
        assertNull(board().getMarbleOnBoardColor(0, 0));
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(2, 0));
        assertEquals("2", text(R.id.moveNumber));
        // After one push, validate and undo turn on; redo and the turn tools stay off.
        assertTools(true, true, false, false, false);
        driver.click(R.id.gameValidate);
        driver.push(6, 0, EnumDirection.TOP);
        driver.click(R.id.advValidate);
        // White pushes its pair from row 1 down, then black answers from row 5.
        driver.push(1, 0, EnumDirection.BOTTOM);
        driver.click(R.id.gameValidate);
        // Black pushes its pair and the white pair up to row 1.
        driver.push(5, 0, EnumDirection.TOP);
        driver.click(R.id.advValidate);
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(1, 0));

        // White may not push the four marbles straight back.
        driver.push(1, 0, EnumDirection.BOTTOM);
        // The refused push shows the invalid-move toast and leaves the board as it was.
        assertEquals(driver.main.getString(R.string.invalid_move), ShadowToast.getTextOfLatestToast());
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(1, 0));
        assertNull(board().getMarbleOnBoardColor(5, 0));
        // The move counter stays at 1 because the push was not played.
        assertEquals("1", text(R.id.moveNumber));
        GameBoardView boardView = (GameBoardView) driver.view(R.id.gameBoardView);
        // The view of marble 0 still sits at row 1, cell 3 once the margin is added, so the view
        // did not move either.
        MarbleView pushed = GameView.findMarbleView(0);
        assertEquals(boardView.computePosY(1 + 2), ((RelativeLayout.LayoutParams) pushed.getLayoutParams()).topMargin);

        // A push toward the edge that the marble stands on has no move at all: refused the same way.
        int toasts = ShadowToast.shownToastCount();
        // Calls the controller directly; sync waits for its queue and runs the posted toast.
        GameController.instance().moveMarble(0, EnumDirection.LEFT);
        driver.sync();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(1, 0));
    }

    @Test
    public void ejectionAllowsAnotherPushAndValidateConquers() {
        startHuman();
        // Each row is {row, col, index in EnumDirection.values()}, where 0 is TOP, 1 BOTTOM, 2
        // LEFT and 3 RIGHT; {6, 6, 2} pushes (6,6) left. The six pushes alternate white and black
        // and each is followed by a gameValidate click.
        int[][] pushes = {
            { 6, 6, 2 }, { 0, 6, 1 }, { 6, 5, 2 }, { 0, 5, 1 }, { 6, 3, 0 }, { 1, 6, 1 },
        };
        EnumDirection[] directions = EnumDirection.values();
        for (int[] push : pushes) {
            driver.push(push[0], push[1], directions[push[2]]);
            driver.click(R.id.gameValidate);
        }
        assertEquals(EnumMarbleColor.RED, board().getMarbleOnBoardColor(0, 3));

        // White pushes column 3 up: the red on the edge falls off, and white may push again.
        driver.push(5, 3, EnumDirection.TOP);
        // The push moves the column up, leaving (5,3) empty.
        assertNull(board().getMarbleOnBoardColor(5, 3));
        // Move 2 shows that the ejection gave white a further push in the same turn.
        assertEquals("2", text(R.id.moveNumber));
        // The second push moves a white marble from (6,4) into (6,3).
        driver.push(6, 4, EnumDirection.LEFT);
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(6, 3));
        assertEquals("3", text(R.id.moveNumber));

        driver.click(R.id.gameValidate);
        // The red counts for white and stays 0 for black.
        assertEquals("1", text(R.id.playerRedConquered));
        assertEquals("0", text(R.id.reverseAdvRedConquered));
        // After validating, the toolbars swap to black's side.
        assertEquals(View.INVISIBLE, driver.view(R.id.toolBarLayout).getVisibility());
        assertEquals(View.VISIBLE, driver.view(R.id.advToolBarLayout).getVisibility());
        // Six validated turns plus this one make seven, so black now plays turn 8.
        assertEquals("8", text(R.id.advTurnNumber));
    }

    @Test
    public void undoRedoRewindForwardStepThroughHistory() {
        startHuman();
        driver.push(6, 6, EnumDirection.LEFT);
        driver.click(R.id.gameUndo);
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(6, 6));
        assertEquals("1", text(R.id.moveNumber));
        // After undoing the only push, just redo is on.
        assertTools(false, false, true, false, false);
        driver.click(R.id.gameRedo);
        assertNull(board().getMarbleOnBoardColor(6, 6));
        // Redo replays the push, so validate and undo come back and redo goes off.
        assertTools(true, true, false, false, false);
        driver.click(R.id.gameValidate);
        driver.push(0, 6, EnumDirection.BOTTOM);
        driver.click(R.id.advValidate);

        // Two validated turns lead to turn 3; with no move played yet, only rewind is on.
        assertEquals("3", text(R.id.turnNumber));
        assertTools(false, false, false, true, false);
        // Rewind returns to turn 1 with both pushes undone, which turns redo and forward on.
        driver.click(R.id.gameRewind);
        assertEquals("1", text(R.id.turnNumber));
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(6, 6));
        assertEquals(EnumMarbleColor.BLACK, board().getMarbleOnBoardColor(0, 6));
        assertTools(false, false, true, false, true);
        // Forward replays both turns and leaves the tools as they were at turn 3.
        driver.click(R.id.gameForward);
        assertEquals("3", text(R.id.turnNumber));
        assertNull(board().getMarbleOnBoardColor(6, 6));
        assertNull(board().getMarbleOnBoardColor(0, 6));
        assertTools(false, false, false, true, false);
    }

    /**
     * Checks the text of the latest alert, clicks the given button and idles the main looper so
     * the click's handler runs before the caller's asserts.
     */
    private AlertDialog answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void abortAndBackAskFirstAndQuitWaitsForTheRunningModelTask() throws InterruptedException {
        startHuman();
        driver.click(R.id.gameAbort);
        // The negative button cancels, and the activity stays open.
        answer("Abandonner la partie ?", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(driver.game.isFinishing());
        driver.game.onBackPressed();
        // The back key asks a different question from abort.
        answer("Quitter la partie ?", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(driver.game.isFinishing());

        // Ok while a model task runs: the model stays until that task has read it.
        final CountDownLatch running = new CountDownLatch(1);
        // A one-element array, so the anonymous Runnable can store what it read.
        final GameBoard[] seen = new GameBoard[1];
        // The task is queued on the controller's thread; the latch proves it is running before
        // back is pressed.
        GameController.instance().execute(new Runnable() {
            @Override
            public void run() {
                running.countDown();
                // Busy for 300 ms, whatever interrupts it, then reads the model.
                for (long end = System.nanoTime() + 300000000L; System.nanoTime() < end;) {
                }
                seen[0] = GameController.instance().getGameBoard();
            }
        });
        assertTrue(running.await(5, TimeUnit.SECONDS));
        driver.game.onBackPressed();
        // Ok on quit only returns after the task has read the model, because the busy loop above
        // ignores any interrupt.
        answer("Quitter la partie ?", DialogInterface.BUTTON_NEUTRAL);
        assertNotNull(seen[0]);
        assertTrue(driver.game.isFinishing());
    }

    @Test
    public void abortOkEndsTheGame() {
        startHuman();
        driver.click(R.id.gameAbort);
        answer("Abandonner la partie ?", DialogInterface.BUTTON_NEUTRAL);
        assertTrue(driver.game.isFinishing());
    }

    @Test
    public void menuOpensRulesAndAbout() {
        startHuman();
        // clickMenuItem returns true when the item is handled; the rules item must start
        // RulesActivity.
        assertTrue(shadowOf(driver.game).clickMenuItem(R.id.gameRulesOption));
        assertEquals(RulesActivity.class.getName(),
                shadowOf(driver.game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(driver.game).clickMenuItem(R.id.aboutOption));
        // The about dialog shows the version text "1.0".
        assertEquals("1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void timerCountsTheMoversSeconds() throws InterruptedException {
        startHuman();
        // Polls up to 50 times every 100 ms, about 5 s, idling the looper so the clock's posts
        // update the label.
        for (int i = 0; i < 50 && !text(R.id.playerTimer).equals("00:00:02"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("00:00:02", text(R.id.playerTimer));
        // Only the mover's clock runs, so the opponent's stays at zero.
        assertEquals("00:00:00", text(R.id.reverseAdvTimer));
        assertEquals(View.VISIBLE, driver.view(R.id.playerTimer).getVisibility());
    }

    @Test
    public void timerOffHidesTheClocks() {
        // With the timer off, both clocks are hidden.
        startHuman(R.id.timerOffRbtn);
        assertEquals(View.INVISIBLE, driver.view(R.id.playerTimer).getVisibility());
        assertEquals(View.INVISIBLE, driver.view(R.id.reverseAdvTimer).getVisibility());
    }

    @Test
    public void rotationSwapsTheCorners() {
        // With rotation on, black holds (0,0) and white holds the corners (0,6) and (6,0).
        startHuman(R.id.rotationOnRbtn);
        assertEquals(EnumMarbleColor.BLACK, board().getMarbleOnBoardColor(0, 0));
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(0, 6));
        assertEquals(EnumMarbleColor.WHITE, board().getMarbleOnBoardColor(6, 0));
    }

    @Test
    public void secondHumanGetsTheReversedPanelOthersTheNormalOne() {
        startHuman();
        // A human opponent gets the reversed panel and the normal one is hidden.
        assertEquals(View.VISIBLE, driver.view(R.id.reverseAdvLayout).getVisibility());
        assertEquals(View.INVISIBLE, driver.view(R.id.normalAdvLayout).getVisibility());
        // The first game is destroyed before the second starts, so the second builds a fresh
        // controller.
        driver.stop();

        // A network opponent gets the normal panel instead.
        start(R.id.player2Network);
        assertEquals(View.VISIBLE, driver.view(R.id.normalAdvLayout).getVisibility());
        assertEquals(View.INVISIBLE, driver.view(R.id.reverseAdvLayout).getVisibility());
    }

    @Test
    public void bannerHoldsTheAdViewWhenOnline() {
        startHuman();
        ViewGroup ads = (ViewGroup) driver.view(R.id.AdMobLayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner layout holds exactly one child, the AdView.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void bannerGoneWhenOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both Wi-Fi and mobile as disconnected before the game starts, so the screen finds
        // no network.
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        startHuman();
        // Offline, the banner layout is GONE and takes no space.
        assertEquals(View.GONE, driver.view(R.id.AdMobLayout).getVisibility());
    }
}
