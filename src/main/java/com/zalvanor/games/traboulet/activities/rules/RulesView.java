/*
 * Inflates the rules layout into the given activity and wires its close button to the controller
 * passed at construction, so start must run before a tap can reach close on that controller.
 */
package com.zalvanor.games.traboulet.activities.rules;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.zalvanor.games.traboulet.R;

class RulesView {

    private RulesActivity controller_;

    public RulesView(RulesActivity activity) {
        controller_ = activity;
    }

    public void start(Activity activity) {
        activity.setContentView(R.layout.rules);
        Button buttonOk = activity.findViewById(R.id.rulesCloseBtn);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller_.close();
            }
        });
    }
}
