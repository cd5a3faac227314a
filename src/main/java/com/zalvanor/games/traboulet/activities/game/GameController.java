package com.zalvanor.games.traboulet.activities.game;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.model.GameBoard;
import com.zalvanor.games.traboulet.activities.game.model.TrabouletGame;
import com.zalvanor.games.traboulet.activities.game.view.GameBoardView;
import com.zalvanor.games.traboulet.activities.game.view.GameView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Every call that changes the model is queued on one single-thread executor. Model changes
 * therefore run one at a time, in call order, off the UI thread.
 */
public class GameController {

	/**
	 * Each new controller replaces this static reference.
	 */
	private static GameController		instance_	= null;

	/** Tous les traitements sont passés dans ce pool de threads */
	private ExecutorService					pool_			= Executors.newSingleThreadExecutor();

	private TrabouletGame						model_;
	private GameView								view_;
	private GameBoardView						gameBoardView_;

	public static GameController instance() {
		return instance_;
	}

	private static void setInstance(GameController instance) {
		instance_ = instance;
	}

	public GameController() {
		setInstance(this);
	}

	public void startGame() {

		pool_ = Executors.newSingleThreadExecutor();

		model_ = new TrabouletGame();
		view_ = new GameView(this);
	}

	public void viewIsReady() {

		// Traitement transféré dans le pool
		pool_.execute(new Runnable() {

			@Override
			public void run() {

				// Observers are cleared first so that calling viewIsReady again does not register
				// the view twice and double every notification.
				model_.deleteObservers();
				model_.addObserver(view_);

				// On démarre le jeu
				model_.start();
			}
		});
	}

	public void selectMarble(final Integer marbleId) {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				model_.selectMarble(marbleId);
			}
		});
	}

	public void moveMarble(final Integer marbleId, final EnumDirection direction) {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				model_.pushMarble(marbleId, direction);
			}
		});
	}

	public void slideMarbles(int row, int col, EnumDirection direction, float deltaX, float deltaY, int nbMarbles) {
		// Runs on the caller's thread, not through the pool. setGameBoardView must have been
		// called first.
		gameBoardView_.slideMarbles(row, col, direction, deltaY, deltaX, nbMarbles);
	}

	/**
	 * Demande d'abandon de la partie pour le joueur en cours
	 */
	public void abortRequest() {
		view_.showAbortDialog();
	}

	public void validateTurn() {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				model_.validateTurn();
			}
		});
	}

	public void undoMove() {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				model_.undoLastMove();
			}
		});
	}

	public void redoMove() {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				model_.redoNextMove();
			}
		});
	}

	public void rewindTurn() {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				model_.rewindTurn();
			}
		});
	}

	public void forwardTurn() {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				model_.forwardTurn();
			}
		});
	}

	/**
	 * Can run twice, from quitGame and then onDestroy. The null checks make the second call only
	 * shut down the pool again. The bot stops first, while the pool and the model that it calls
	 * are still there. The pool stops next so queued tasks are dropped, and the task already
	 * running ends, before the model and view go.
	 */
	public void destroy() {

		if (model_ != null) {
			model_.stopBot();
		}

		// On arrête tous les traitements
		pool_.shutdownNow();
		try {
			pool_.awaitTermination(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		if (model_ != null) {
			model_.destroy();
			model_ = null;
		}
		if (view_ != null) {
			view_.destroy();
			view_ = null;
		}
	}

	public EnumMarbleColor getAdvColor(final Integer playerId) {
		return view_.getAdvColor(playerId);
	}

	public void setGameBoardView(GameBoardView gameBoardView) {
		gameBoardView_ = gameBoardView;
	}

	public void quitRequest() {
		// Depends on GameActivity.instance() being the activity currently on screen.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(GameActivity.instance());

		alertbox.setMessage("Quitter la partie ?");

		// Choix Oui.
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				quitGame();
			}
		});

		// Choix Non.
		alertbox.setNegativeButton("Non", null);

		alertbox.show();
	}

	public void quitGame() {
		// On détruit le jeu
		destroy();

		// Fin d'activité
		GameActivity.instance().finish();
	}

	/**
	 * Reads the model on the caller's thread and fails once destroy has nulled it.
	 */
	public GameBoard getGameBoard() {
		return model_.getGameBoard();
	}

	public void disableNotifs() {
		model_.disableNotifs();
	}

	public void enableNotifs() {
		model_.enableNotifs();
	}

	/**
	 * Lets other work share the model's single thread so it stays ordered with queued moves.
	 */
	public void execute(final Runnable runnable) {

		pool_.execute(new Runnable() {

			@Override
			public void run() {
				runnable.run();
			}
		});
	}
}
