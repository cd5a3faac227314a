package com.zalvanor.games.traboulet.activities.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.view.GameBoardView;
import com.zalvanor.games.traboulet.activities.main.MainActivity;
import com.zalvanor.games.traboulet.activities.options.OptionsActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the game screen: sets the options through the Options screen, starts
 * GameActivity, draws its window and waits for the controller's thread.
 */
public class GameDriver {

    public MainActivity main;
    public ActivityController<GameActivity> controller;
    public GameActivity game;

    /** Player 2's radio button on the Options screen, and the other buttons to click there. */
    public GameDriver(int... optionButtons) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        for (int id : optionButtons) {
            options.findViewById(id).performClick();
        }
        options.findViewById(R.id.optionsValidate).performClick();
    }

    public GameDriver start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        draw();
        sync();
        draw();
        return this;
    }

    public void draw() {
        View decor = game.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Waits until the controller's thread has run everything queued so far, then runs the UI posts. */
    public void sync() {
        final CountDownLatch latch = new CountDownLatch(1);
        GameController.instance().execute(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            assertTrue(latch.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View view(int id) {
        return game.findViewById(id);
    }

    /** Touches the centre of board cell (row, col) and drags one cell along direction. */
    public void push(int row, int col, EnumDirection direction) {
        double cell = GameBoardView.getCellSize();
        drag((float) ((col + 2.5) * cell), (float) ((row + 2.5) * cell), direction);
    }

    /** Touches the board layout at (x, y) and drags one cell along direction. */
    public void drag(float x, float y, EnumDirection direction) {
        View board = view(R.id.FullGameBoardLayout);
        double cell = GameBoardView.getCellSize();
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sync();
        float dx = (float) (direction.getDirX() * cell);
        float dy = (float) (direction.getDirY() * cell);
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        sync();
        draw();
    }

    public void click(int id) {
        view(id).performClick();
        sync();
        draw();
    }

    public void stop() {
        if (GameController.instance() != null) {
            GameController.instance().destroy();
        }
    }
}
