/*
 * Exercises the options screen: its default values, how choosing a bot or a human for player two
 * changes the name field and level buttons, and what validating or cancelling saves. The
 * activity's getters report the saved settings rather than what the fields show. This is why a
 * cancel or a rejected name leaves them at their defaults. Calling open() again builds a new
 * activity, which must show the settings saved by the one before.
 */
package com.zalvanor.games.traboulet.activities.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private OptionsActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
    }

    /**
     * The EditText return type is inferred by the generic findViewById, so no cast is needed;
     * radio() does the same for RadioButton.
     */
    private EditText text(int id) {
        return activity.findViewById(id);
    }

    private RadioButton radio(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void defaultsShownAndBotOrHumanSwitchesNameAndLevels() {
        assertEquals(activity.getString(R.string.player1), text(R.id.player1Name).getText().toString());
        assertTrue(radio(R.id.player1WhiteRbtn).isChecked());
        assertTrue(radio(R.id.player2Bot).isChecked());
        // With a bot selected, player two's name is fixed to the bot's name and cannot be edited.
        assertEquals("Android", text(R.id.player2Name).getText().toString());
        assertFalse(text(R.id.player2Name).isEnabled());
        assertTrue(radio(R.id.rbBotLevel2).isChecked());
        assertTrue(radio(R.id.rbBotLevel1).isEnabled());
        assertTrue(radio(R.id.timerOnRbtn).isChecked());
        assertTrue(radio(R.id.rotationOffRbtn).isChecked());

        // Choosing a human restores the default player-two name, enables the field and disables
        // the level buttons. Choosing the bot again reverses all three.
        radio(R.id.player2Human).performClick();
        assertEquals(activity.getString(R.string.player2), text(R.id.player2Name).getText().toString());
        assertTrue(text(R.id.player2Name).isEnabled());
        assertFalse(radio(R.id.rbBotLevel3).isEnabled());

        radio(R.id.player2Bot).performClick();
        assertEquals("Android", text(R.id.player2Name).getText().toString());
        assertTrue(radio(R.id.rbBotLevel3).isEnabled());
    }

    @Test
    public void validateSavesEverySettingAndReopenShowsThem() {
        text(R.id.player1Name).setText("Alice");
        // Giving player two white must leave player one with black, as asserted below.
        radio(R.id.player2WhiteRbtn).performClick();
        radio(R.id.rbBotLevel3).performClick();
        radio(R.id.timerOffRbtn).performClick();
        radio(R.id.rotationOnRbtn).performClick();
        activity.findViewById(R.id.optionsValidate).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("Alice", activity.getPlayer1Name());
        // The player-two name stays the bot's name because a bot is still selected.
        assertEquals("Android", activity.getPlayer2Name());
        assertEquals(EnumMarbleColor.BLACK, activity.getPlayer1Color());
        assertEquals(EnumMarbleColor.WHITE, activity.getPlayer2Color());
        assertFalse(activity.getPlayer2Human());
        assertTrue(activity.getPlayer2Local());
        assertEquals(3, activity.getPlayer2Level());
        assertFalse(activity.getTimerOn());
        assertTrue(activity.getRotationOn());

        // A second activity reads back what the first one saved.
        open();
        assertEquals("Alice", text(R.id.player1Name).getText().toString());
        assertTrue(radio(R.id.player2WhiteRbtn).isChecked());
        assertTrue(radio(R.id.rbBotLevel3).isChecked());
        assertTrue(radio(R.id.timerOffRbtn).isChecked());
        assertTrue(radio(R.id.rotationOnRbtn).isChecked());

        // A network opponent is saved as neither local nor human.
        radio(R.id.player2Network).performClick();
        activity.findViewById(R.id.optionsValidate).performClick();
        assertFalse(activity.getPlayer2Local());
        assertFalse(activity.getPlayer2Human());
    }

    @Test
    public void shortNameShowsToastAndSavesNothing() {
        // A one-letter name is rejected. The toast appears, the activity stays open, and the other
        // changed setting, the timer, is not saved either.
        text(R.id.player1Name).setText("A");
        radio(R.id.timerOffRbtn).performClick();
        activity.findViewById(R.id.optionsValidate).performClick();

        assertEquals(activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.player1), activity.getPlayer1Name());
        assertTrue(activity.getTimerOn());
    }

    @Test
    public void cancelClosesAndSavesNothing() {
        // Text typed before cancelling must not reach the saved name.
        text(R.id.player1Name).setText("Alice");
        activity.findViewById(R.id.optionsCancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.player1), activity.getPlayer1Name());
    }
}
