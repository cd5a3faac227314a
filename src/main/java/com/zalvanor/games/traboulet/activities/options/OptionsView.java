/*
 * Binds the options layout to the stored settings: the constructor fills each field from
 * OptionsActivity, keeps the player 2 name field and bot level buttons in step with the human/bot
 * choice, and wires Validate and Cancel. Validate writes the edited settings back and closes the
 * screen, but only when both names have at least two characters; Cancel closes without saving.
 * Widgets are final locals captured by the listeners, so no state lives outside the constructor
 * besides the activity.
 */
package com.zalvanor.games.traboulet.activities.options;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;

public class OptionsView
{
    private OptionsActivity controller_ = null;

    public OptionsView(OptionsActivity activity)
    {
        controller_ = activity;

        controller_.setContentView(R.layout.options);

        final EditText player1Name = controller_.findViewById(R.id.player1Name);
        player1Name.setText(controller_.getPlayer1Name());

        final EditText player2Name = controller_.findViewById(R.id.player2Name);
        player2Name.setText(controller_.getPlayer2Name());

        final RadioButton player1White = controller_.findViewById(R.id.player1WhiteRbtn);
        player1White.setChecked(controller_.getPlayer1Color() == EnumMarbleColor.WHITE);

        final RadioButton player2White = controller_.findViewById(R.id.player2WhiteRbtn);
        player2White.setChecked(controller_.getPlayer2Color() == EnumMarbleColor.WHITE);

        final RadioButton rbBotLevel1 = controller_.findViewById(R.id.rbBotLevel1);
        final RadioButton rbBotLevel2 = controller_.findViewById(R.id.rbBotLevel2);
        final RadioButton rbBotLevel3 = controller_.findViewById(R.id.rbBotLevel3);

        final RadioButton player2Human = controller_.findViewById(R.id.player2Human);
        player2Human.setChecked(controller_.getPlayer2Human());

        final RadioButton player2Bot = controller_.findViewById(R.id.player2Bot);
        // setChecked calls this listener only when the checked state actually changes, so the call
        // below runs it when it flips the button, e.g. from unchecked to checked for a stored bot.
        player2Bot.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Bot: the name is forced to a fixed text and locked, and the level
                        // choices become selectable. Human: the stored player 2 name comes back,
                        // not whatever was typed before.
                        if (player2Bot.isChecked()) {
                            player2Name.setText("Android");
                            player2Name.setEnabled(false);
                            rbBotLevel1.setEnabled(true);
                            rbBotLevel2.setEnabled(true);
                            rbBotLevel3.setEnabled(true);
                        }
                        else {
                            player2Name.setText(controller_.getPlayer2Name());
                            player2Name.setEnabled(true);
                            rbBotLevel1.setEnabled(false);
                            rbBotLevel2.setEnabled(false);
                            rbBotLevel3.setEnabled(false);
                        }
                    }
                });
        player2Bot.setChecked(!controller_.getPlayer2Human());

        // One level button is checked for a stored level of 1 to 3; any other level leaves all
        // three unchecked, which Validate then saves as 3.
        rbBotLevel1.setChecked(controller_.getPlayer2Level() == 1);
        rbBotLevel2.setChecked(controller_.getPlayer2Level() == 2);
        rbBotLevel3.setChecked(controller_.getPlayer2Level() == 3);

        final RadioButton player2Network = controller_.findViewById(R.id.player2Network);
        // Network is shown as the inverse of the stored local flag, and Validate saves local as
        // the negation again, so the round trip stays consistent.
        player2Network.setChecked(!controller_.getPlayer2Local());

        final RadioButton timerOn = controller_.findViewById(R.id.timerOnRbtn);
        timerOn.setChecked(controller_.getTimerOn());

        final RadioButton timerOff = controller_.findViewById(R.id.timerOffRbtn);
        timerOff.setChecked(!controller_.getTimerOn());

        final RadioButton rotationOn = controller_.findViewById(R.id.rotationOnRbtn);
        rotationOn.setChecked(controller_.getRotationOn());

        final RadioButton rotationOff = controller_.findViewById(R.id.rotationOffRbtn);
        rotationOff.setChecked(!controller_.getRotationOn());

        controller_.findViewById(R.id.optionsValidate).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // length()>1 means at least two characters: "Al" passes, while "A" or an empty
                    // field shows the invalid-name toast and nothing is saved.
                    if (player1Name.getText().length()>1 && player2Name.getText().length()>1) {
                        controller_.savePlayer1Name(player1Name.getText().toString());
                        controller_.savePlayer2Name(player2Name.getText().toString());
                        controller_.savePlayer1Color(player1White.isChecked() ? EnumMarbleColor.WHITE : EnumMarbleColor.BLACK);
                        // Player 2 always gets the opposite colour of player 1, whatever player
                        // 2's white button shows.
                        controller_.savePlayer2Color(player1White.isChecked() ? EnumMarbleColor.BLACK : EnumMarbleColor.WHITE);
                        controller_.savePlayer2Human(player2Human.isChecked());
                        controller_.savePlayer2Local(!player2Network.isChecked());
                        controller_.savePlayer2Level(rbBotLevel1.isChecked() ? 1 : (rbBotLevel2.isChecked() ? 2 : 3));
                        controller_.saveTimerOn(timerOn.isChecked());
                        controller_.saveRotationOn(rotationOn.isChecked());
                        // Every save has already committed by the time quit finishes the activity.
                        controller_.quit();
                    }
                    else
                        Toast.makeText(controller_, R.string.invalid_name, Toast.LENGTH_SHORT).show();
                }
        });

        // Leaves without writing anything, so edits made on this screen are lost.
        controller_.findViewById(R.id.optionsCancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        controller_.quit();
                    }
                });
    }
}
