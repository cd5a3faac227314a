/*
 * Binds one player's header widgets (name, conquered counts, timer and two marble icons) from the
 * game activity's layout, then keeps them updated. Which widget set is used depends on the player
 * number and, for the second player, on whether that player is a local human, in which case a
 * reversed adversary layout is shown instead of the normal one. The constructor only stores the
 * game view, and every other method reads widget fields that only init assigns, so init must run
 * before updateScore, updateTimer or getPlayerName.
 */
package com.zalvanor.games.traboulet.activities.game.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;

/**
 * Allow displaying of player values (name, marble color, colour of adversariae, score, timer)
 * 
 */
class PlayerView {

    /** The human / net flag */
    private boolean human_;

    /** The player color */
    private EnumMarbleColor color_;

    /** The local player score */
    private TextView playerRedConquered_;
    private TextView playerAdvConquered_;
    
    /** The player's name and timer */
    private TextView playerName_;
    private TextView playerTimer_;
    
    /** The views linked to each player */
    private ImageView playerColor_;
    private ImageView playerAdvColor_;
    
    /** The game view */
    private GameView gameView_;
    
    /**
     * Constructor
     */
    public PlayerView(GameView gameView) {
        gameView_ = gameView;
    }

    /**
     * Initialization of this class with the specified player number
     * 
     * @param playerNumber
     * @param local 
     * @param human
     * @param name
     * @param color
     */
    public void init(Integer playerNumber, Boolean local, Boolean human, String name, EnumMarbleColor color) {
        // The Boolean arguments are unboxed here and below, so a null human or local value throws
        // a NullPointerException.
        this.human_ = human;
        
        // Only player number 1 gets the main player widgets; any other number, such as 2 or 0,
        // takes the adversary branch.
        if (playerNumber == 1) {
            playerName_ = GameActivity.instance().findViewById(R.id.playerName);
            playerRedConquered_ = GameActivity.instance().findViewById(R.id.playerRedConquered);
            playerAdvConquered_ = GameActivity.instance().findViewById(R.id.playerAdvConquered);
            playerTimer_ = GameActivity.instance().findViewById(R.id.playerTimer);
            playerColor_ = GameActivity.instance().findViewById(R.id.playerMarble);
            playerAdvColor_ = GameActivity.instance().findViewById(R.id.playerAdvMarble);
        } else {
            // A second human on the same device gets the reversed adversary panel; a remote or
            // non-human adversary gets the normal one. Each branch shows one of the two panels and
            // hides the other, so exactly one adversary panel stays visible.
            if (human && local) {
                playerName_ = GameActivity.instance().findViewById(R.id.reverseAdvName);
                playerRedConquered_ = GameActivity.instance().findViewById(R.id.reverseAdvRedConquered);
                playerAdvConquered_ = GameActivity.instance().findViewById(R.id.reverseAdvAdvConquered);
                playerTimer_ = GameActivity.instance().findViewById(R.id.reverseAdvTimer);
                playerColor_ = GameActivity.instance().findViewById(R.id.reverseAdvMarble);
                playerAdvColor_ = GameActivity.instance().findViewById(R.id.reverseAdvAdvMarble);
                
                GameActivity.instance().findViewById(R.id.normalAdvLayout).setVisibility(View.INVISIBLE);
                GameActivity.instance().findViewById(R.id.reverseAdvLayout).setVisibility(View.VISIBLE);
            } else {
                playerName_ = GameActivity.instance().findViewById(R.id.advName);
                playerRedConquered_ = GameActivity.instance().findViewById(R.id.advRedConquered);
                playerAdvConquered_ = GameActivity.instance().findViewById(R.id.advAdvConquered);
                playerTimer_ = GameActivity.instance().findViewById(R.id.advTimer);
                playerColor_ = GameActivity.instance().findViewById(R.id.advMarble);
                playerAdvColor_ = GameActivity.instance().findViewById(R.id.advAdvMarble);
                
                GameActivity.instance().findViewById(R.id.normalAdvLayout).setVisibility(View.VISIBLE);
                GameActivity.instance().findViewById(R.id.reverseAdvLayout).setVisibility(View.INVISIBLE);
            }
        }
        playerName_.setText(name);
        color_ = color;
        
        // Any color other than WHITE, including RED, shows the black marble for this player. The
        // adversary icon always shows the opposite of the two.
        if (color == EnumMarbleColor.WHITE) {
            playerColor_.setImageResource(R.drawable.marble_white);
            playerAdvColor_.setImageResource(R.drawable.marble_black);
        } else {
            playerColor_.setImageResource(R.drawable.marble_black);
            playerAdvColor_.setImageResource(R.drawable.marble_white);
        }
        
        // Timer enabled?
        if (gameView_.isTimerOn()) {
            playerTimer_.setVisibility(View.VISIBLE);
        } else {
            playerTimer_.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Allow to update the score of this player
     * 
     * @param redConquered
     * @param advConquered
     */
    public void updateScore(Integer redConquered, Integer advConquered) {
        // String concatenation turns a null count into the text "null" instead of throwing.
        playerRedConquered_.setText("" + redConquered);
        playerAdvConquered_.setText("" + advConquered);
    }

    /**
     * @return the name
     */
    public String getPlayerName() {
        return (String) playerName_.getText();
    }

    /**
     * Allow to update the timer value
     * 
     * @param seconds
     */
    public void updateTimer(Integer seconds) {
        // For example, 3725 seconds gives h = 1, m = 125 / 60 = 2 and s = 5, which is shown as
        // "01:02:05". The %02d pattern pads only to two digits, so 100 hours or more prints three
        // or more hour digits.
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = (seconds % 60);

        playerTimer_.setText(String.format("%02d:%02d:%02d", h, m, s));
    }

    /**
     * @return the color_
     */
    public EnumMarbleColor getColor() {
        return color_;
    }

    /**
     * @return the human_
     */
    public boolean isHuman() {
        return human_;
    }
}
