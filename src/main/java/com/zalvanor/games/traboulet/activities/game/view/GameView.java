/*
 * Turns game notifications into Android UI changes on the game screen. The constructor loads the
 * layout and wires the board, two toolbars, two player panels, an ad banner and a hidden main-menu
 * button. Each notification is posted onto the UI thread and handled by its kind, with positional
 * arguments. The marble-view map and the active player view are static, so they are shared by
 * every instance; the constructor clears the map. Player id 1 is shown at the bottom and 2 at the
 * top. A player or marble must be created before later notifications refer to its id; otherwise
 * the lookup yields null and the resulting error is caught and logged.
 */
package com.zalvanor.games.traboulet.activities.game.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.game.GameController;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumEndReason;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleStatus;
import com.zalvanor.games.traboulet.activities.game.common.EnumNotif;
import com.zalvanor.games.traboulet.activities.game.common.ITrabouletObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameView implements ITrabouletObserver {
    
    /**
     * Set only through changeActivePlayer and read through the static getter; null while no player
     * is active, for example after endGame.
     */
    private static PlayerView activePlayerView_;
    
    private static final Logger logger_ = LoggerFactory.getLogger(GameView.class);
    
    private GameController controller_;
    
    private AdsBanner adsBanner_ = null;
    
    private SparseArray<PlayerView> players_ = new SparseArray<PlayerView>();
    /**
     * Keyed by marble id and static so findMarbleView works without an instance; the constructor
     * clears it so a new game starts with no stale views.
     */
    private static SparseArray<MarbleView> marbleViews_ = new SparseArray<MarbleView>();
    
    /**
     * Keyed by player id: 1 holds the bottom toolbar and 2 the top one, filled in the constructor.
     */
    private SparseArray<ToolBarView> toolBars_ = new SparseArray<ToolBarView>();
    
    /**
     * Written only by the TIMER_STATUS notification and false until then.
     */
    private boolean timerOn_;
    
    private PlayerView topPlayerView_;
    private PlayerView bottomPlayerView_;
    
    private ToolBarView topToolBarView_;
    private ToolBarView bottomToolBarView_;

    protected GameBoardView gameBoardView_;
    
    private LinearLayout mainMenuBtnLayout_;
    
    /**
     * Created on first show and reused afterwards; the progress bar below is handled the same way.
     */
    private ProgressDialog progressDialog_ = null;
    private ProgressBar progressBar_ = null;
    
    public GameView(GameController controller) {
        super();
        controller_ = controller;
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        GameActivity.instance().setContentView(R.layout.game);
        players_.clear();
        toolBars_.clear();
        marbleViews_.clear();
        topToolBarView_ = new ToolBarView(controller_);
        bottomToolBarView_ = new ToolBarView(controller_);
        topPlayerView_ = new PlayerView(this);
        bottomPlayerView_ = new PlayerView(this);
        adsBanner_ = new AdsBanner();
        gameBoardView_ = GameActivity.instance().findViewById(R.id.gameBoardView);
        
        // The controller receives the board view before the board is initialised with that
        // controller.
        controller_.setGameBoardView(gameBoardView_);
        gameBoardView_.initGameBoard(controller_);
        
        // The toolbar number matches the player id used as its key in toolBars_.
        bottomToolBarView_.init(1);
        toolBars_.put(1, bottomToolBarView_);

        topToolBarView_.init(2);
        toolBars_.put(2, topToolBarView_);

        mainMenuBtnLayout_ = GameActivity.instance().findViewById(R.id.mainMenuButtonLayout);
        
        Button mainMenuBtn = GameActivity.instance().findViewById(R.id.mainMenuBtn);
        mainMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before quitting so it cannot be pressed twice.
                mainMenuBtnLayout_.setVisibility(LinearLayout.INVISIBLE);
                controller_.quitGame();
            }
        });

        // Stays hidden until the OK button of the end-game dialog reveals it.
        mainMenuBtnLayout_.setVisibility(LinearLayout.INVISIBLE);

        adsBanner_.adsRequestFreshAd();
    }

    @Override
    public void update(final EnumNotif notif, final Object[] args) {
        // Notifications may come from any thread, so all view work is deferred to the UI thread;
        // the args array is read when the runnable runs, not when update is called.
        GameActivity.instance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Timer ticks are left out of the debug log; every other notification is
                    // logged with its arguments.
                    if (notif != EnumNotif.PLAYER_TIME) {
                        logger_.debug("notif={}, args={}", notif, args);
                    }
                    switch (notif) {
                    case MARBLE_CREATION:
                        // Arguments are marble id, row, column and colour.
                        createMarbleView((Integer)args[0], (Integer)args[1], (Integer)args[2], (EnumMarbleColor)args[3]);
                        break;
                    case MARBLE_UPDATE_POSITION:
                        gameBoardView_.updateMarbleView((Integer)args[0], (Integer)args[1], (Integer)args[2]);
                        break;
                    case MARBLE_MOVEABLE:
                        gameBoardView_.updateMarbleMoveable((Integer)args[0], (Integer)args[1], (Integer)args[2], (Integer)args[3], (Integer)args[4]);
                        break;
                    case MARBLE_STATUS_EJECTED:
                        // Ejected marble: args are marble id, then the row and column it is moved
                        // to.
                        gameBoardView_.updateMarbleStatus((Integer)args[0], EnumMarbleStatus.EJECTED);
                        gameBoardView_.updateMarbleView((Integer)args[0], (Integer)args[1], (Integer)args[2]);
                        break;
                    case MARBLE_STATUS_CONQUERED:
                        gameBoardView_.updateMarbleStatus((Integer)args[0], (EnumMarbleStatus)args[1]);
                        // A conquered marble gets -1 for both row and column instead of board
                        // coordinates.
                        gameBoardView_.updateMarbleView((Integer)args[0], -1, -1);
                        break;
                    case PLAYER_SCORE:
                        // Arguments are player id, then two integers passed to the score display;
                        // an unknown id gives null and lands in the catch below.
                        players_.get((Integer)args[0]).updateScore((Integer)args[1], (Integer)args[2]);
                        break;
                    case PLAYER_CREATE:
                        createPlayer((Integer)args[0], (Boolean)args[1], (Boolean)args[2], (String)args[3], (EnumMarbleColor)args[4]);
                        break;
                    case PLAYER_ACTIVE:
                        changeActivePlayer((Integer)args[0]);
                        break;
                    case PLAYER_TIME: {
                        PlayerView pv = players_.get((Integer)args[0]);
                        pv.updateTimer((Integer)args[1]);
                        break;
                    }
                    case END_TURN:
                        gameBoardView_.clearEjectionLanes();
                        break;
                    case END_GAME:
                        // The first argument is the player id whose name is shown as winner.
                        endGame(players_.get((Integer)args[0]).getPlayerName(), (EnumEndReason)args[1]);
                        break;
                    case INVALID_MOVE:
                        Toast.makeText(GameActivity.instance(), R.string.invalid_move, Toast.LENGTH_SHORT).show();
                        // Arguments are marble id, direction and an integer; the marble view is
                        // resolved through the static map.
                        gameBoardView_.invalidSlide(findMarbleView((Integer)args[0]), (EnumDirection)args[1], (Integer)args[2]);
                        break;
                    case TIMER_STATUS:
                        timerOn_ = (Boolean)args[0];
                        break;
                    case GAME_BOARD:
                        gameBoardView_.updateGameBoard((Object[][])args[0]);
                        logger_.trace("DUMP GameBoardView: {}", gameBoardView_.dumpMarbles());
                        break;
                    case ACTIONS_STATUS:
                        // Ten arguments: player id, move, move count, turn, turn count, then five
                        // flags for validate, undo, redo, rewind and forward.
                        updateStatus((Integer)args[0], (Integer)args[1], (Integer)args[2], (Integer)args[3], (Integer)args[4], (Boolean)args[5], (Boolean)args[6], (Boolean)args[7], (Boolean)args[8], (Boolean)args[9]);
                        break;
                    case PROGRESS_DIALOG_SHOW:
                        showProgressDialog((Runnable)args[0]);
                        break;
                    case PROGRESS_DIALOG_DISMISS:
                        dismissProgressDialog();
                        break;
                    case PROGRESS_BAR_SHOW:
                        showProgressBar();
                        break;
                    case PROGRESS_BAR_DISMISS:
                        dismissProgressBar();
                        break;
                    default:
                        logger_.error("Unmanaged notif: {}", notif);
                    }
                } catch (Throwable t) {
                    logger_.error("", t);
                    logger_.error("ERROR: notif={}, args={}", notif, args);
                    logger_.error("DUMP: {}", gameBoardView_.dumpMarbles());
                }
            }
        });
    }

    protected void createMarbleView(Integer marbleId, Integer row, Integer col, EnumMarbleColor color) {
        logger_.debug("createMarble {}", marbleId, row, col, color);
        MarbleView marbleView = new MarbleView(GameActivity.instance());
        // A second creation with the same id replaces the earlier view in the map.
        marbleViews_.put(marbleId, marbleView);
        
        marbleView.setController(controller_);
        marbleView.setMarble(marbleId, row, col, color);
        
        gameBoardView_.addMarbleView(marbleView);
    }

    protected void endGame(String winner, EnumEndReason reason) {
        // Clears the active player and turns both toolbars off before the result dialog appears.
        changeActivePlayer(null);
        final Dialog dialog = new Dialog(GameActivity.instance());
        // A transparent window background lets the end_game layout set the dialog's look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.end_game);
        
        TextView winnerTextView = dialog.findViewById(R.id.winnerName);
        winnerTextView.setText(winner);
        
        TextView reasonTextView = dialog.findViewById(R.id.reason);
        // Only the two known reasons get a text; any other leaves the field empty and is logged as
        // an error.
        switch (reason) {
        case RED_MARBLES:
            reasonTextView.setText(R.string.reason_red_marbles);
            break;
        case PLAYER_BLOCKED:
            reasonTextView.setText(R.string.reason_player_blocked);
            break;
        default:
            reasonTextView.setText("");
            logger_.error("Unexpected reason: {}", reason);
        }
        
        // Closing the dialog reveals the main-menu button, which is the way back out of the game.
        dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showMainMenuButton();
            }
        });
        
        // Cette boite de dialog s'affiche avec le bouton retour, on inhibe l'effet
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void showMainMenuButton() {
        mainMenuBtnLayout_.setVisibility(LinearLayout.VISIBLE);
    }

    protected void changeActivePlayer(Integer playerId) {
        // Null means no player is active, so both toolbars are turned off.
        if (playerId == null) {
            setActivePlayerView(null);
            topToolBarView_.setActive(false);
            bottomToolBarView_.setActive(false);
        } else {
            setActivePlayerView(players_.get(playerId));
            // For example, player 2 maps to the top toolbar: the top toolbar is active only if
            // that player is human and the bottom one is off. Any id other than 2, including one
            // with no toolbar, falls to the else branch and drives the bottom toolbar.
            ToolBarView tb = toolBars_.get(playerId);
            if (tb == topToolBarView_) {
                topToolBarView_.setActive(getActivePlayerView().isHuman());
                bottomToolBarView_.setActive(false);
            } else {
                topToolBarView_.setActive(false);
                bottomToolBarView_.setActive(getActivePlayerView().isHuman());
            }
        }
    }

    /**
     * Id 1 fills the bottom panel and any other id the top one; the same two PlayerView objects
     * are reused, so creating a player again re-initialises its panel.
     */
    protected void createPlayer(Integer id, Boolean isLocal, Boolean isHuman, String name, EnumMarbleColor color) {
        players_.remove(id);
        if (id == 1) {
            bottomPlayerView_.init(id, isLocal, isHuman, name, color);
            players_.put(id, bottomPlayerView_);
        } else {
            topPlayerView_.init(id, isLocal, isHuman, name, color);
            players_.put(id, topPlayerView_);
        }
    }
    
    /**
     * SparseArray returns null for an id with no view. If the lookup throws, every stored view is
     * logged and null is returned.
     */
    public static MarbleView findMarbleView(Integer marbleId) {
        try {
            return marbleViews_.get(marbleId);
        } catch (Exception e) {
            logger_.error("{} not found", marbleId, e);
            for (int i = 0; i < marbleViews_.size(); i++) {
                logger_.error("Found {}", marbleViews_.get(marbleViews_.keyAt(i)));
            }
            return null;
        }
    }

    protected void updateStatus(Integer playerId, Integer move, Integer nbMoves, Integer turn, Integer nbTurns, Boolean validate, Boolean undo, Boolean redo, Boolean rewind, Boolean forward) {
        // The toolbar is looked up by player id, so only ids 1 and 2 have one.
        toolBars_.get(playerId).updateIcons(move, nbMoves, turn, nbTurns, validate, undo, redo, rewind, forward);
    }

    /**
     * Only the ad banner is released; the views belong to the activity layout.
     */
    public void destroy() {
        if (adsBanner_ != null) {
            adsBanner_.destroy();
        }
    }
    
    public EnumMarbleColor getAdvColor(Integer playerId) {
        // Uses getAdvId to pick the other player; that player must already have been created.
        return players_.get(getAdvId(playerId)).getColor();
    }

    public Integer getAdvId(Integer playerId) {
        // For example, 1 gives 2, while 2 or any other value gives 1.
        return playerId == 1 ? 2 : 1;
    }

    public void showAbortDialog() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(GameActivity.instance());
        alertbox.setMessage("Abandonner la partie ?");
        // Ok quits the game through the controller; Non has no listener and only closes the box.
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                controller_.quitGame();
            }
        });
        alertbox.setNegativeButton("Non", null);
        alertbox.show();
    }

    protected void showProgressBar() {
        // The bar is built once, centred at the top of the main layout, and later calls only make
        // it visible again.
        if (progressBar_ == null) {
            progressBar_ = new ProgressBar(GameActivity.instance());
            progressBar_.setIndeterminate(true);
            RelativeLayout mainLayout = GameActivity.instance().findViewById(R.id.mainLayout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mainLayout.addView(progressBar_, params);
        }
        progressBar_.setVisibility(View.VISIBLE);
    }
    
    protected void dismissProgressBar() {
        if (progressBar_ != null) {
            // Dismissing hides the bar with GONE; the view stays in the layout for reuse.
            progressBar_.setVisibility(View.GONE);
        }
    }
    
    protected void showProgressDialog(final Runnable cancelAction) {
        if (progressDialog_ == null) {
            progressDialog_ = new ProgressDialog(GameActivity.instance());
            // Not cancellable, so Back cannot close it; only the Cancel button or
            // dismissProgressDialog can.
            progressDialog_.setCancelable(false);
            progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog_.setIndeterminate(true);
        }
        // The button is set again on each show, so the Cancel press runs the latest cancelAction,
        // and a null action only closes the dialog.
        progressDialog_.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if (cancelAction != null) {
                    cancelAction.run();
                }
            }
        });
        progressDialog_.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog_ != null) {
            progressDialog_.dismiss();
        }
    }

    public boolean isTimerOn() {
        return timerOn_;
    }

    public static PlayerView getActivePlayerView() {
        return activePlayerView_;
    }

    private static void setActivePlayerView(PlayerView playerView) {
        activePlayerView_ = playerView;
    }
}
