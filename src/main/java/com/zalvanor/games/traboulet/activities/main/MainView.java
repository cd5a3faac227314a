/*
 * Builds the main menu: it sets the main_menu layout on the activity, shows the version string,
 * and attaches click listeners that forward the five buttons to the matching MainActivity actions.
 * Only the activity reference is kept, and all the work happens in the constructor.
 */
package com.zalvanor.games.traboulet.activities.main;

import android.view.View;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;

public class MainView
{
    private MainActivity controller_ = null;

    public MainView(MainActivity mainActivity)
    {
        controller_ = mainActivity;

        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null.
        MainActivity.instance().setContentView(R.layout.main_menu);
        ((TextView) controller_.findViewById(R.id.mainMenuLayout).findViewById(R.id.version)).setText(controller_.getVersion());

        MainActivity.instance().findViewById(R.id.startGameBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        controller_.startGame();
                    }
                });

        MainActivity.instance().findViewById(R.id.optionsMenuBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        controller_.options();
                    }
                });

        MainActivity.instance().findViewById(R.id.rulesBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        controller_.rules();
                    }
                });

        // about is static and takes the activity as an argument, so it is reached through the
        // shared instance rather than controller_.
        MainActivity.instance().findViewById(R.id.aboutBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.about(MainActivity.instance());
                    }
                });

        MainActivity.instance().findViewById(R.id.quitBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        controller_.quitRequest();
                    }
                });
    }
}
