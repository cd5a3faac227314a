package com.zalvanor.games.traboulet.activities.rules;

import android.app.Activity;
import android.os.Bundle;

import com.zalvanor.games.traboulet.R;

/**
 * Rules screen, opened from the main menu and from the game's menu.
 */
public class RulesActivity extends Activity
{
    private RulesView view_;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Fade;

        view_ = new RulesView(this);
        view_.start(this);
    }

    public void close() { finish(); }
}
