/*
 * Binds one of two toolbars (player one's or the adversary's) from the game activity's layout and
 * wires each button to a GameController action. init picks the widget ids, then attaches click
 * listeners that forward validate, undo, redo, rewind, forward and abort to the controller passed
 * to the constructor. After that, updateIcons refreshes the move and turn labels and each button's
 * enabled and faded state, and setActive shows or hides the whole toolbar. Every method after the
 * constructor uses fields that only init assigns, so init must be called first.
 */
package com.zalvanor.games.traboulet.activities.game.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.game.GameController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view of the tool bar
 */
class ToolBarView {

    /** Logger */
    private static final Logger logger_ = LoggerFactory.getLogger(ToolBarView.class);

    /** The controller */
    private GameController controller_;
    
    /** The tools views */
    private ImageView validateView_;
    private ImageView undoView_;
    private ImageView redoView_;
    private ImageView rewindView_;
    private ImageView forwardView_;
    private ImageView abortView_;
    
    /** The turn and move views */
    private TextView turnNumber_;
    private TextView moveNumber_;
    
    /** The layout representing the current toolbar */
    private LinearLayout layout_;
    
    /**
     * Constructor
     * 
     * @param controller
     */
    public ToolBarView(GameController controller) {
        controller_ = controller;
    }

    /**
     * Init this view for the given player number
     */
    public void init(int playerNumber) {
        // Only player number 1 gets the main toolbar ids; any other value selects the adversary
        // toolbar.
        if (playerNumber == 1) {
            layout_ = GameActivity.instance().findViewById(R.id.toolBarLayout);
            validateView_ = GameActivity.instance().findViewById(R.id.gameValidate);
            undoView_ = GameActivity.instance().findViewById(R.id.gameUndo);
            moveNumber_ = GameActivity.instance().findViewById(R.id.moveNumber);
            redoView_ = GameActivity.instance().findViewById(R.id.gameRedo);
            rewindView_ = GameActivity.instance().findViewById(R.id.gameRewind);
            forwardView_ = GameActivity.instance().findViewById(R.id.gameForward);
            turnNumber_ = GameActivity.instance().findViewById(R.id.turnNumber);
            abortView_ = GameActivity.instance().findViewById(R.id.gameAbort);
        } else {
            layout_ = GameActivity.instance().findViewById(R.id.advToolBarLayout);
            validateView_ = GameActivity.instance().findViewById(R.id.advValidate);
            undoView_ = GameActivity.instance().findViewById(R.id.advUndo);
            moveNumber_ = GameActivity.instance().findViewById(R.id.advMoveNumber);
            redoView_ = GameActivity.instance().findViewById(R.id.advRedo);
            rewindView_ = GameActivity.instance().findViewById(R.id.advRewind);
            forwardView_ = GameActivity.instance().findViewById(R.id.advForward);
            turnNumber_ = GameActivity.instance().findViewById(R.id.advTurnNumber);
            abortView_ = GameActivity.instance().findViewById(R.id.advAbort);
        }
        
        // Set the listeners
        
        validateView_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller_.validateTurn();
            }
        });
        
        undoView_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller_.undoMove();
            }
        });
        
        redoView_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller_.redoMove();
            }
        });

        rewindView_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller_.rewindTurn();
            }
        });

        forwardView_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller_.forwardTurn();
            }
        });
        
        abortView_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller_.abortRequest();
            }
        });
    }
    
    /**
     * Allow to update all tool bar icons
     * 
     * @param move 
     * @param nbMoves 
     * @param turn 
     * @param nbTurns 
     * @param validable
     * @param cancelable
     * @param returnable
     * @param rewindable
     * @param forwardable
     */
    public void updateIcons(Integer move, Integer nbMoves, Integer turn, Integer nbTurns, 
            Boolean validable, Boolean cancelable, Boolean returnable, Boolean rewindable, Boolean forwardable) {

        // set the current turn and move icon
        moveNumber_.setText("" + move);
        turnNumber_.setText("" + turn);
        
        // The debug line logs the move and four of the five flags, leaving out validable and the
        // totals.
        logger_.debug("move={}, undo={}, redo={}, rewind={}, forward={}", move, cancelable, returnable, rewindable, forwardable);
        // activate button and show button
        validateView_.setEnabled(validable);
        // ImageView.setAlpha(int) takes a value from 0 to 255, so an enabled button is drawn fully
        // opaque and a disabled one at about a fifth of full opacity. The five Boolean flags are
        // unboxed here, so a null flag throws a NullPointerException. The abort button is not
        // touched in this method and keeps whatever state it already had.
        validateView_.setAlpha(validable ? 255 : 50);
        undoView_.setEnabled(cancelable);
        undoView_.setAlpha(cancelable ? 255 : 50);
        redoView_.setEnabled(returnable);
        redoView_.setAlpha(returnable ? 255 : 50);
        rewindView_.setEnabled(rewindable);
        rewindView_.setAlpha(rewindable ? 255 : 50);
        forwardView_.setEnabled(forwardable);
        forwardView_.setAlpha(forwardable ? 255 : 50);
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        if (active) {
            layout_.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the toolbar's space, so switching which toolbar is
            // active does not move the rest of the screen.
            layout_.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * @return the layout related to this view
     */
    public View getLayout() {
        // The layout is the container whose visibility setActive toggles. It is null until init
        // has run.
        return layout_;
    }
}
