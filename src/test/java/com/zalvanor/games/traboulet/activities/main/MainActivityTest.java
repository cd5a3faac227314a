/*
 * Drives the main menu through Robolectric. Each test builds a fresh, set-up MainActivity, clicks
 * its buttons and checks the outcome: the activities started, the about dialog's contents and mail
 * intent, and the quit confirmation. Started activities are read back from the activity's shadow,
 * and dialogs from the latest one shown.
 */
package com.zalvanor.games.traboulet.activities.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.options.OptionsActivity;
import com.zalvanor.games.traboulet.activities.rules.RulesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        // setup() carries the activity through creation to a resumed state, so its views exist and
        // respond to clicks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchShowsMenuWithManifestVersion() {
        TextView version = activity.findViewById(R.id.mainMenuLayout).findViewById(R.id.version);
        // The expected text is the version name; it must match what the menu reads.
        assertEquals("1.0", version.getText().toString());
        assertEquals(activity.getString(R.string.caps_start_game),
                ((TextView) activity.findViewById(R.id.startGameBtn)).getText().toString());
    }

    @Test
    public void menuButtonsStartTheirActivities() {
        // The two arrays are parallel: button i must start the activity class at index i.
        int[] buttons = { R.id.startGameBtn, R.id.optionsMenuBtn, R.id.rulesBtn };
        Class<?>[] targets = { GameActivity.class, OptionsActivity.class, RulesActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Reading the next started activity consumes it, so each pass of the loop sees only
            // the intent its own click produced.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsVersionSendsMailAndCloses() {
        activity.findViewById(R.id.aboutBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        // Runs the pending layout work, without which the contact button would have no measured
        // width to compare.
        ShadowLooper.idleMainLooper();
        TextView contact = dialog.findViewById(R.id.contactBtn);
        // The button must be wider than its padding plus the measured width of its text, which
        // means the label fits without being cut off.
        assertTrue(contact.getWidth() > contact.getTotalPaddingLeft() + contact.getTotalPaddingRight()
                + contact.getPaint().measureText(contact.getText().toString()));

        contact.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Exactly one recipient address is expected.
        assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        dialog.findViewById(R.id.okBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quitAsksThenFinishesOnlyOnOk() {
        activity.findViewById(R.id.quitBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must be the fixed quit question.
        assertEquals("Quitter le programme ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Click handlers of the dialog run through the main looper, so it is idled before
        // finishing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.quitBtn).performClick();
        // The neutral button is the one that confirms quitting; after it the activity must be
        // finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
