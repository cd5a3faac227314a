/*
 * Main menu activity: onCreate stores itself in a static field, sets a fade window animation,
 * prepares intents for the game, options and rules screens, and builds a MainView that installs
 * the menu layout and routes its buttons back to the methods here. MainView, about and sendMail
 * all read that static instance, so it has to be set before MainView is built or their calls would
 * hit null. Static helpers also change the resource locale and show an about dialog with the
 * version from the package manager.
 */
package com.zalvanor.games.traboulet.activities.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.options.OptionsActivity;
import com.zalvanor.games.traboulet.activities.rules.RulesActivity;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends Activity
{
    private final static Logger logger_ = LoggerFactory.getLogger(MainActivity.class);

    private MainView view_ = null;
    private static MainActivity instance_ = null;

    private Intent gameIntent_ = null;
    private Intent optionsIntent_ = null;
    private Intent rulesIntent_ = null;

    public static MainActivity instance() {
        return (instance_);
    }

    private static void setInstance(MainActivity instance) {
        instance_ = instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MainActivity.setInstance(this);

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Fade;

        // The three explicit intents are built once here and reused by every later launch of their
        // screen.
        gameIntent_ = new Intent(getBaseContext(), GameActivity.class);
        optionsIntent_ = new Intent(getBaseContext(), OptionsActivity.class);
        rulesIntent_ = new Intent(getBaseContext(), RulesActivity.class);
        view_ = new MainView(this);
    }

    /**
     * Replaces the locale in the context's resource configuration with one built from the language
     * key and writes it back with updateConfiguration, so later string lookups through these
     * resources use that language.
     */
    public static void setLocale(Context context, String key_lang) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(key_lang);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails; the
     * failure is logged, not thrown.
     */
    public String getVersion()
    {
        String appVersion = "";

        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger_.error("Could not get versionName from manifest!", e);
        }
        return appVersion;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        logger_.debug("onActivityResult");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        logger_.debug("onStart");
    }

    /**
     * Shows a titleless dialog from the about layout; the version text comes from the static
     * instance, not from the activity passed in, the contact button opens the mail chooser and OK
     * dismisses.
     */
    public static void about(final Activity activity)
    {
        final Dialog dialog = new Dialog(activity);

        // requestWindowFeature has to run before setContentView, otherwise Android throws at
        // runtime.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before
        dialog.setContentView(R.layout.about);
        ((TextView) dialog.findViewById(R.id.version)).setText(MainActivity.instance().getVersion());

        dialog.findViewById(R.id.contactBtn).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    sendMail();
                }
        });

        dialog.findViewById(R.id.okBtn).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation; only the neutral Ok button finishes the activity, while Non just
     * closes the box through its null listener.
     */
    void quitRequest()
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage("Quitter le programme ?");
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertbox.setNegativeButton("Non", null);
        alertbox.show();
    }

    void startGame()
    {
        startActivity(gameIntent_);
    }

    void options()
    {
        startActivity(optionsIntent_);
    }

    public void rules()
    {
        startActivity(rulesIntent_);
    }

    /**
     * Builds a plain-text send intent with a fixed recipient and the app name as subject, then
     * lets the user pick a mail app through a chooser started from the static instance.
     */
    public static void sendMail() {
        // envoi mail
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        String subject = instance_.getResources().getString(R.string.app_name);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");
        instance_.startActivity(Intent.createChooser(sendIntent, "mail"));
    }
}
