/*
 * Stores and restores the game settings in one private SharedPreferences file: player names and
 * marble colours, whether player 2 is human, local and its bot level, the timer and rotation
 * switches, and a float value under the EloClast key. The static getters and savers take any
 * Activity, so other screens can read settings without opening this one; the instance methods pass
 * this and are what OptionsView calls. Every value goes through generic helpers that open the same
 * file, supply a per-key default and commit writes synchronously. onCreate only sets the fade
 * animation and hands the layout to OptionsView.
 */
package com.zalvanor.games.traboulet.activities.options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsActivity extends Activity
{
    private static final Logger logger_ = LoggerFactory.getLogger(OptionsActivity.class);

    private OptionsView view_;

    /**
     * Every helper below opens this same file, so all keys share one namespace.
     */
    private static final String preferenceFile = "optionsPrefs";
    /**
     * The key strings are what is stored on the device; renaming one makes values saved earlier
     * unreachable, and reads then fall back to their defaults.
     */
    private static final String PLAYER1_NAME = "Player1Name";
    private static final String PLAYER2_NAME = "Player2Name";
    private static final String PLAYER1_COLOR = "Player1Color";
    private static final String PLAYER2_COLOR = "Player2Color";
    private static final String PLAYER2_HUMAN = "Player2Human";
    private static final String PLAYER2_LOCAL = "Player2Local";
    private static final String PLAYER2_LEVEL = "Player2Level";
    private static final String TIMER_ON = "TimerOn";
    private static final String ROTATION_ON = "RotationOn";
    private static final String PLAYER1_LOCAL = "Player1Local";
    private static final String PLAYER1_HUMAN = "Player1Human";
    private static final String ELO_CLAST = "EloClast";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Fade;

        view_ = new OptionsView(this);
    }

    /**
     * OptionsView calls this both after saving and on cancel.
     */
    public void quit() { finish(); }

    /**
     * Each instance wrapper passes this activity to the static method of the same name, so both
     * paths read and write the same file and keys.
     */
    public String getPlayer1Name()
    {
        return getPlayer1Name(this);
    }

    public void savePlayer1Name(String name)
    {
        savePlayer1Name(this, name);
    }

    public String getPlayer2Name()
    {
        return getPlayer2Name(this);
    }

    void savePlayer2Name(String name)
    {
        savePlayer2Name(this, name);
    }

    public EnumMarbleColor getPlayer1Color()
    {
        return getPlayer1Color(this);
    }

    public void savePlayer1Color(EnumMarbleColor color)
    {
        savePlayer1Color(this, color);
    }

    public EnumMarbleColor getPlayer2Color()
    {
        return getPlayer2Color(this);
    }

    public void savePlayer2Color(EnumMarbleColor color)
    {
        savePlayer2Color(this, color);
    }

    public void savePlayer2Human(boolean checked)
    {
        savePlayer2Human(this, checked);
    }

    public void savePlayer2Local(boolean checked)
    {
        savePlayer2Local(this, checked);
    }

    public void savePlayer2Level(int level)
    {
        savePlayer2Level(this, level);
    }

    public boolean getPlayer2Human()
    {
        return getPlayer2Human(this);
    }

    public boolean getPlayer2Local()
    {
        return getPlayer2Local(this);
    }

    public int getPlayer2Level()
    {
        return getPlayer2Level(this);
    }

    public boolean getTimerOn()
    {
        return getTimerOn(this);
    }

    public void saveTimerOn(boolean timerOn)
    {
        saveTimerOn(this, timerOn);
    }

    public boolean getRotationOn()
    {
        return getRotationOn(this);
    }

    public void saveRotationOn(boolean rotationOn)
    {
        saveRotationOn(this, rotationOn);
    }

    /**
     * Defaults when nothing is stored: player 1 human and local, player 2 a local bot at level 2.
     */
    public static boolean getPlayer1Human(Activity activity)
    {
        return getBoolean(activity, PLAYER1_HUMAN, true);
    }

    public static boolean getPlayer2Human(Activity activity)
    {
        return getBoolean(activity, PLAYER2_HUMAN, false);
    }

    public static boolean getPlayer1Local(Activity activity)
    {
        return getBoolean(activity, PLAYER1_LOCAL, true);
    }

    public static boolean getPlayer2Local(Activity activity)
    {
        return getBoolean(activity, PLAYER2_LOCAL, true);
    }

    public static int getPlayer2Level(Activity activity)
    {
        return getInt(activity, PLAYER2_LEVEL, 2);
    }

    /**
     * The default name is the localized player1 string resource, so a name that was never saved
     * follows the current locale.
     */
    public static String getPlayer1Name(Activity activity)
    {
        return getString(activity, PLAYER1_NAME, activity.getString(R.string.player1));
    }

    public static void savePlayer1Name(Activity activity, String name)
    {
        saveString(activity, PLAYER1_NAME, name);
    }

    public static String getPlayer2Name(Activity activity)
    {
        return getString(activity, PLAYER2_NAME, activity.getString(R.string.player2));
    }

    public static void savePlayer2Name(Activity activity, String name)
    {
        saveString(activity, PLAYER2_NAME, name);
    }

    public static void savePlayer2Human(Activity activity, boolean checked)
    {
        saveBoolean(activity, PLAYER2_HUMAN, checked);
    }

    public static void savePlayer2Local(Activity activity, boolean checked)
    {
        saveBoolean(activity, PLAYER2_LOCAL, checked);
    }

    public static void savePlayer2Level(Activity activity, int level)
    {
        saveInt(activity, PLAYER2_LEVEL, level);
    }

    /**
     * Returns 1500.0 until a value has been saved through saveEloClast.
     */
    public static float getEloClast(Activity activity)
    {
        return getFloat(activity, ELO_CLAST, 1500.0f);
    }

    public static void saveEloClast(Activity activity, float eloClast)
    {
        saveFloat(activity, ELO_CLAST, eloClast);
    }

    public static EnumMarbleColor getPlayer1Color(Activity activity)
    {
        return getColor(activity, PLAYER1_COLOR, EnumMarbleColor.WHITE);
    }

    public static void savePlayer1Color(Activity activity, EnumMarbleColor color)
    {
        saveColor(activity, PLAYER1_COLOR, color);
    }

    public static EnumMarbleColor getPlayer2Color(Activity activity)
    {
        return getColor(activity, PLAYER2_COLOR, EnumMarbleColor.BLACK);
    }

    /**
     * Stores the constant's text form, which getColor parses back with valueOf.
     */
    public static void savePlayer2Color(Activity activity, EnumMarbleColor color)
    {
        saveString(activity, PLAYER2_COLOR, color.toString());
    }

    /**
     * The timer is on until saved otherwise.
     */
    public static boolean getTimerOn(Activity activity)
    {
        return getBoolean(activity, TIMER_ON, true);
    }

    public static void saveTimerOn(Activity activity, boolean timerOn)
    {
        saveBoolean(activity, TIMER_ON, timerOn);
    }

    /**
     * Rotation stays off until saved otherwise.
     */
    public static boolean getRotationOn(Activity activity)
    {
        return getBoolean(activity, ROTATION_ON, false);
    }

    public static void saveRotationOn(Activity activity, boolean rotationOn)
    {
        saveBoolean(activity, ROTATION_ON, rotationOn);
    }

    // génériques

    private static void saveString(Activity activity, String key, String value)
    {
        // commit writes synchronously, so the value is stored before the caller continues, for
        // example before OptionsView finishes the activity.
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void saveColor(Activity activity, String key, EnumMarbleColor value)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreferences.edit();
        // A null colour is stored as an empty string, which getColor treats as absent and answers
        // with its default.
        editor.putString(key, (value == null) ? "" : value.toString());
        editor.commit();
    }

    private static void saveBoolean(Activity activity, String key, Boolean value)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The parameter doubles as the result: it stays the default when the key is missing, and also
     * when the key holds another type, where getBoolean throws ClassCastException and the key is
     * logged.
     */
    private static boolean getBoolean(Activity activity, String key, boolean defaultValue)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        try {
            defaultValue = customSharedPreferences.getBoolean(key, defaultValue);
        } catch(ClassCastException e) {
            logger_.error("key={}", key, e);
        }
        return (defaultValue);
    }

    /**
     * Same pattern for strings: a value of another type under the key is logged and the default
     * returned.
     */
    private static String getString(Activity activity, String key, String defaultValue)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        try {
            defaultValue = customSharedPreferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            logger_.error("key={}", key, e);
        }
        return (defaultValue);
    }

    /**
     * Reads the colour as text and converts it with valueOf: stored "BLACK" gives BLACK, while
     * missing or empty text keeps the default, e.g. WHITE for player 1. An unknown name makes
     * valueOf throw IllegalArgumentException, which the broad catch logs, again keeping the
     * default.
     */
    private static EnumMarbleColor getColor(Activity activity, String key, EnumMarbleColor defaultValue)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        try {
            String value = customSharedPreferences.getString(key, "");
            if (value != null && !value.equals(""))
                defaultValue = EnumMarbleColor.valueOf(value);
        } catch (Exception e) {
            logger_.error("key={}", key, e);
        }
        return (defaultValue);
    }

    /**
     * Same pattern for floats; only the EloClast value uses it.
     */
    private static float getFloat(Activity activity, String key, float defaultValue)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        try {
            defaultValue = customSharedPreferences.getFloat(key, defaultValue);
        } catch(ClassCastException e) {
            logger_.error("key={}", key, e);
        }
        return (defaultValue);
    }

    private static void saveFloat(Activity activity, String key, float value)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    private static void saveInt(Activity activity, String key, Integer value)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Same pattern for ints; only the player 2 level uses it.
     */
    private static int getInt(Activity activity, String key, int defaultValue)
    {
        SharedPreferences customSharedPreferences = activity.getSharedPreferences(preferenceFile, Activity.MODE_PRIVATE);
        try {
            defaultValue = customSharedPreferences.getInt(key, defaultValue);
        } catch(ClassCastException e) {
            logger_.error("key={}", key, e);
        }
        return (defaultValue);
    }
}
