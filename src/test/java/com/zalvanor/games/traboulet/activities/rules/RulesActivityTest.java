/*
 * Opens the rules screen the way the main menu does and checks what it shows. The test takes the
 * intent the menu's rules button starts and launches RulesActivity with it. It gathers the text of
 * every text view in the window and looks for two rule strings. Then it checks that the close
 * button finishes the screen.
 */
package com.zalvanor.games.traboulet.activities.rules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {

    /**
     * Walks the view tree depth first. A TextView, buttons included, adds its text and is not
     * searched further. Other views that are not groups are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void rulesOpenFromMainMenuShowTheTextAndClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rulesBtn).performClick();
        // The launch intent comes from a real click, so the rules screen gets the same extras the
        // menu sends.
        Intent intent = shadowOf(main).getNextStartedActivity();

        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<String>();
        collectTexts(rules.getWindow().getDecorView(), texts);
        // contains() compares whole strings, so each rule text must fill one view exactly.
        assertTrue(texts.contains(rules.getString(R.string.rules_0)));
        assertTrue(texts.contains(rules.getString(R.string.rules_7_title)));

        rules.findViewById(R.id.rulesCloseBtn).performClick();
        assertTrue(rules.isFinishing());
    }
}
