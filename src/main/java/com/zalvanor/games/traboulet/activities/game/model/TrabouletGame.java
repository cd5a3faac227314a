/*
 * Runs one two-player game: it reads player and option settings, resets the board and alternates
 * turns. Every turn start and every move saves a board memento keyed by turn and move number, so
 * moves can be undone or redone and turns rewound or forwarded. Observers hear about the board,
 * the scores, the active player and which actions are available, and can be muted except for
 * player-time events. A non-human active player runs on a single-thread executor. validateTurn
 * advances the turn, rescores and checks for the end of the game. A one-second timer ticks the
 * clock of the thinking player, and destroy stops both the bot and the timer.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumEndReason;
import com.zalvanor.games.traboulet.activities.game.common.EnumGameResult;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumNotif;
import com.zalvanor.games.traboulet.activities.game.common.Move;
import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;
import com.zalvanor.games.traboulet.activities.game.common.MoveSet;
import com.zalvanor.games.traboulet.activities.game.common.TrabouletObservable;
import com.zalvanor.games.traboulet.activities.game.model.bot.BotPlayer;
import com.zalvanor.games.traboulet.activities.game.model.bot.Result;
import com.zalvanor.games.traboulet.activities.game.model.memento.IMemento;
import com.zalvanor.games.traboulet.activities.game.model.memento.MementoCareTaker;
import com.zalvanor.games.traboulet.activities.game.model.memento.MementoList;
import com.zalvanor.games.traboulet.activities.options.OptionsActivity;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrabouletGame extends TrabouletObservable {

	private static final Logger logger = LoggerFactory.getLogger(TrabouletGame.class);

	/**
	 * Set by each constructor call, so instance() returns the most recently built game, or null
	 * before any is built.
	 */
	private static TrabouletGame instance_;
	/**
	 * Index 0 holds id 1 and index 1 holds id 2; nextPlayer(Player) relies on the index being id -
	 * 1.
	 */
	private Player players_[] = new Player[2];
	private int currentTurn_;
	/**
	 * Starts at 1 in each turn, meaning no move has been made yet; after n moves in a turn it is n
	 * + 1.
	 */
	private int currentMoveInTurn_;
	private boolean rotationOn_;

	/**
	 * Its mementos are looked up by (turn, move in turn); the one at (t, m) is the board after m -
	 * 1 moves of turn t.
	 */
	private MementoCareTaker gameBoardCareTaker = new MementoCareTaker();

	private Timer timer_ = null;

	private BotPlayer botPlayer;
	private ExecutorService botPool;
	/**
	 * When false, only PLAYER_TIME notifications reach observers.
	 */
	private boolean notifOn_ = true;

	private boolean timerOn_;

	/**
	 * The player whose clock tick() advances; it changes only in notifyActivePlayer.
	 */
	private Player thinkingPlayer_ = null;

	private GameBoard gameBoard_;

	public static TrabouletGame instance() {
		return instance_;
	}

	public TrabouletGame() {
		setInstance(this);
		botPool = Executors.newSingleThreadExecutor();
		// Clears the shared factories so nothing left by an earlier game carries over.
		clearFactories();
		players_[0] = new Player(1);
		players_[1] = new Player(2);
		botPlayer = new BotPlayer();

		timer_ = new Timer();
		gameBoard_ = new GameBoard();
	}

	private static void setInstance(TrabouletGame instance) {
		instance_ = instance;
	}

	public void initParameters() {
		GameActivity context = GameActivity.instance();

		String player1 = OptionsActivity.getPlayer1Name(context);
		boolean player1Human = OptionsActivity.getPlayer1Human(context);
		boolean player1Local = OptionsActivity.getPlayer1Local(context);
		float eloClast = OptionsActivity.getEloClast(context);
		EnumMarbleColor player1Color = OptionsActivity.getPlayer1Color(context);
		players_[0].init(player1, player1Human, player1Local, player1Color, eloClast);

		String player2 = OptionsActivity.getPlayer2Name(context);
		boolean player2Human = OptionsActivity.getPlayer2Human(context);
		boolean player2Local = OptionsActivity.getPlayer2Local(context);
		int player2Level = OptionsActivity.getPlayer2Level(context);
		EnumMarbleColor player2Color = OptionsActivity.getPlayer2Color(context);
		players_[1].init(player2, player2Human, player2Local, player2Color, player2Level);

		timerOn_ = OptionsActivity.getTimerOn(context);
		notifyObservers(EnumNotif.TIMER_STATUS, timerOn_);
		rotationOn_ = OptionsActivity.getRotationOn(context);
	}

	public static void sleep(int t) {
		try {
			Thread.sleep(t);
		}
		catch(InterruptedException ie) {
			// Once Thread.sleep throws, the thread's interrupt flag is cleared: it is set again so
			// that callers see the interrupt.
			logger.error("delay={}", t, ie);
			Thread.currentThread().interrupt();
		}
	}

	public void start() {
		// Parameters must be read first, because the players' colours decide getActivePlayer.
		initParameters();

		for(Player player : players_) {
			player.notifyCreation();
			player.restart();
		}

		gameBoard_.computeAndNotifyScores();

		initBoard();

		// When a bot plays first, this waits one second before its search is started.
		if(!getActivePlayer().isHuman())
			sleep(1000);

		playTurn();
	}

	private void initBoard() {
		// Resets to turn 1, move 1 before the board is reset and the first memento is stored at
		// that key.
		updateMove(1, 1);
		gameBoard_.reset(rotationOn_);
		// The flag is true only where a turn begins (here and in nextTurn); moves inside a turn
		// pass false.
		gameBoardCareTaker.addMemento(gameBoard_.createMemento(), true);
		notifyActivePlayer();
		notifyWholeBoard();

		// Runs TrabouletTimer every 1000 ms, starting at once, on the timer made in the
		// constructor.
		timer_.schedule(new TrabouletTimer(this), 0, 1000);
	}

	@Override
	public void notifyObservers(EnumNotif notif, Object... context) {
		// PLAYER_TIME is let through even when muted, so clock updates still reach observers.
		if(notifOn_ || (notif == EnumNotif.PLAYER_TIME))
			super.notifyObservers(notif, context);
	}

	public boolean isNotifOn() {
		return notifOn_;
	}

	public void disableNotifs() {
		notifOn_ = false;
		logger.info("=> notifOn={}", notifOn_);
	}

	public void enableNotifs() {
		notifOn_ = true;
		logger.info("=> notifOn={}", notifOn_);
	}

	private void notifyBoardStatus() {
		if(notifOn_) {
			int totalMove = gameBoardCareTaker.getNbMovesInTurn(currentTurn_);
			notifyObservers(EnumNotif.ACTIONS_STATUS,
							getActivePlayer().getId(), gameBoard_.getMoveInTurn(), totalMove,
							gameBoard_.getTurn(), computeNbTurns(),
							checkValidate(),
							checkUndoLastMove(),
							checkRedoNextMove(),
							checkRewindTurn(),
							checkForwardTurn());
		}
	}

	public void selectMarble(Integer marbleId) {
		gameBoard_.selectMarble(getActivePlayer(), marbleId);
	}

	public void pushMarble(Integer marbleId, EnumDirection direction) {
		gameBoard_.pushMarble(getActivePlayer(), marbleId, direction);
	}

	/**
	 * Only the first move of a turn is checked with isMoveAllowed; later moves in the same turn
	 * are applied as given. Returns whether the move was applied. For example, at move 1 an
	 * allowed move is applied, the counter becomes 2 and the memento (turn, 2) is stored.
	 */
	public boolean moveMarbles(Move move) {
		boolean moved = false;
		if(currentMoveInTurn_ == 1) {
			if(!gameBoard_.isMoveAllowed(move)) {
				logger.warn("Coup invalide! => {}", move);
			}
			else
				moved = true;
		}
		else
			moved = true;

		if(moved) {
			gameBoard_.internalMoveMarbles(move);
			// Drops any stored redo history past the current position before the new move's
			// memento is added, so the new move replaces it.
			clearNextHistory();
			updateMove(currentTurn_, currentMoveInTurn_ + 1);
			gameBoardCareTaker.addMemento(gameBoard_.createMemento(), false);
			notifyBoardStatus();
		}

		return moved;
	}

	/**
	 * Keeps the board's turn and move counters equal to the game's.
	 */
	public void updateMove(int turn, int move) {
		currentTurn_ = turn;
		currentMoveInTurn_ = move;
		gameBoard_.setMoveInTurn(currentMoveInTurn_);
		gameBoard_.setTurn(currentTurn_);
	}

	public void validateTurn() {
		logger.debug("validateTurn {");

		// A turn can be validated only after at least one move has been made in it.
		if(checkValidate()) {
			clearNextHistory();
			nextTurn();

			gameBoard_.computeAndNotifyScores();
			boolean endGame = checkEndGame();
			if(!endGame) {
				notifyActivePlayer();
				notifyBoardStatus();
				notifyObservers(EnumNotif.END_TURN);
				playTurn();
			}
		}
		logger.debug("validateTurn }");
	}

	public void nextTurn() {
		// Ejected marbles are conquered before the new turn's first memento is stored, so that
		// memento includes the result.
		gameBoard_.conquerEjectedMarbles();
		updateMove(currentTurn_ + 1, 1);
		gameBoardCareTaker.addMemento(gameBoard_.createMemento(), true);
	}

	private synchronized void playTurn() {
		logger.debug("activePlayer={}, isHuman={}", getActivePlayer(), getActivePlayer().isHuman());

		// The bot runs on the single-thread pool, so bot searches run one at a time and never on
		// the caller's thread. Once stopBot has shut the pool down, no bot starts; the lock that
		// stopBot shares keeps the check and the start together.
		if(!getActivePlayer().isHuman() && !botPool.isShutdown())
			botPool.execute(botPlayer);
	}

	/**
	 * Runs after the turn has advanced, so the active player is the one due to move next. The
	 * opponent wins if they hold at least 7 red marbles or the active player is blocked, and both
	 * ratings are then updated.
	 */
	private boolean checkEndGame() {
		boolean end = true;
		EnumEndReason reason = null;

		Player activePlayer = getActivePlayer();
		Player advActivePlayer = getOpponentActivePlayer();

		if(advActivePlayer.getNbRedMarbles() >= 7)
			reason = EnumEndReason.RED_MARBLES;
		else if(gameBoard_.isPlayerBlocked(activePlayer))
			reason = EnumEndReason.PLAYER_BLOCKED;

		if(reason != null) {
			float eloClastPlayer = activePlayer.getEloClast();
			float eloClastAdv = advActivePlayer.getEloClast();
			activePlayer.setEloClast(computeEloScore(eloClastPlayer, eloClastAdv, EnumGameResult.LOSE));
			advActivePlayer.setEloClast(computeEloScore(eloClastAdv, eloClastPlayer, EnumGameResult.WIN));
			// Player 1's rating is kept for the next game.
			OptionsActivity.saveEloClast(GameActivity.instance(), players_[0].getEloClast());
			notifyObservers(EnumNotif.END_GAME, advActivePlayer.getId(), reason);
		}
		else
			end = false;
		return end;
	}

	/**
	 * Elo update: the rating gap D is clamped to ±400, K is 32, 24 or 16 by rating band, and Pd is
	 * the expected score. Example: 1500 against 1500 with a win gives D = 0, Pd = 0.5 and 1500 +
	 * 32 × 0.5 = 1516. 2200 against 1800 with a loss gives D = 400, Pd ≈ 0.909, K = 24 and about
	 * 2178.2.
	 */
	private float computeEloScore(float eloClastA, float eloClastB, EnumGameResult gameResult) {
		// eloA = le classement que je veux calculer
		// eloB = le classement adverse
		double Ra = eloClastA;
		double Rb = eloClastB;
		double D = Ra - Rb;
		if(D < -400) {
			D = -400;
		}
		else if(D > 400) {
			D = 400;
		}

		double K;

		if(Ra < 2100) {
			K = 32;
		}
		else if(Ra < 2400) {
			K = 24;
		}
		else {
			K = 16;
		}

		double d;
		if(gameResult == EnumGameResult.WIN)
			d = 1.0;
		else if(gameResult == EnumGameResult.LOSE)
			d = 0.0;
		else
			d = 0.5;

		double F = 400;
		double Pd = 1 / (1 + Math.pow(10, -D / F));
		double Rad = K * (d - Pd);
		double Ra1 = Ra + Rad;

		return (float) Ra1;
	}

	private int nextPlayer(int player) {
		// Maps index 0 to 1 and index 1 to 0.
		return 1 - player;
	}

	public Player nextPlayer(Player player) {
		try {
			// If the lookup throws, for example because the id is not 1 or 2, the error is logged
			// and the player passed in is returned.
			player = players_[nextPlayer(player.getId() - 1)];
		}
		catch (Exception e) {
			logger.error("", e);
		}
		return player;
	}

	private void notifyActivePlayer() {
		setThinkingPlayer(getActivePlayer());
		notifyObservers(EnumNotif.PLAYER_ACTIVE, getActivePlayer().getId());
	}

	private void setThinkingPlayer(Player player) {
		thinkingPlayer_ = player;
	}

	private void notifyWholeBoard() {
		if(notifOn_) {
			gameBoard_.notifyBoard();
			gameBoard_.computeAndNotifyScores();
			notifyBoardStatus();
		}
	}

	/**
	 * Steps back one move within the current turn and restores the board stored for that position.
	 */
	public void undoLastMove() {
		if(checkUndoLastMove()) {
			updateMove(currentTurn_, currentMoveInTurn_ - 1);
			IMemento boardMemento = gameBoardCareTaker.getMemento(currentTurn_, currentMoveInTurn_);
			gameBoard_.initFromMemento(boardMemento);
			notifyWholeBoard();
		}
	}

	public void redoNextMove() {
		if(checkRedoNextMove()) {
			updateMove(currentTurn_, currentMoveInTurn_ + 1);
			IMemento boardMemento = gameBoardCareTaker.getMemento(currentTurn_, currentMoveInTurn_);
			gameBoard_.initFromMemento(boardMemento);
			notifyWholeBoard();
		}
	}

	/**
	 * Goes back one turn, to that turn's starting board.
	 */
	public void undoLastTurn() {
		if(checkUndoLastTurn()) {
			updateMove(currentTurn_ - 1, 1);
			IMemento boardMemento = gameBoardCareTaker.getMemento(currentTurn_, currentMoveInTurn_);
			gameBoard_.initFromMemento(boardMemento);
			notifyWholeBoard();
		}
	}

	public void rewindTurn() {
		if(checkRewindTurn()) {
			// Moving two turns back keeps the same turn parity, so the same player is active
			// again.
			updateMove(currentTurn_ - 2, 1);
			IMemento boardMemento = gameBoardCareTaker.getMemento(currentTurn_, currentMoveInTurn_);
			gameBoard_.initFromMemento(boardMemento);
			notifyWholeBoard();
		}
	}

	public void forwardTurn() {
		if(checkForwardTurn()) {
			updateMove(currentTurn_ + 2, 1);
			IMemento boardMemento = gameBoardCareTaker.getMemento(currentTurn_, currentMoveInTurn_);
			gameBoard_.initFromMemento(boardMemento);
			notifyWholeBoard();
		}
	}

	/**
	 * Returns -1 for an unknown id, which getPlayerFromId turns into null.
	 */
	public int getPlayerIdxFromId(int id) {
		int idx = 0;
		if(players_[0].getId() == id)
			idx = 0;
		else if(players_[1].getId() == id)
			idx = 1;
		else {
			logger.error("Invalid id: " + id);
			idx = -1;
		}
		return idx;
	}

	public Player getPlayerFromId(int id) {
		int idx = getPlayerIdxFromId(id);
		return idx < 0 ? null : players_[idx];
	}

	/**
	 * The active player is chosen by turn parity. If player 1 is white, turn 1 gives (1 + 1) % 2 =
	 * 0, so player 1 plays every odd turn.
	 */
	public Player getActivePlayer() {
		int playerOffset = 0;
		if(players_[0].getColor() == EnumMarbleColor.WHITE)
			playerOffset = 1;

		return players_[(currentTurn_ + playerOffset) % 2];
	}

	public Player getThinkingPlayer() {
		return thinkingPlayer_;
	}

	public Player getOpponentActivePlayer() {
		// Uses the opposite offset to getActivePlayer, so it always returns the other array slot.
		int playerOffset = (players_[0].getColor() == EnumMarbleColor.WHITE) ? 0 : 1;
		return players_[(currentTurn_ + playerOffset) % 2];
	}

	private boolean checkValidate() {
		return currentMoveInTurn_ > 1;
	}

	public boolean checkUndoLastMove() {
		return currentMoveInTurn_ > 1;
	}

	/**
	 * True when moves after the current one are still stored for this turn; for example, with 3
	 * stored and the counter at 2, redo is possible.
	 */
	public boolean checkRedoNextMove() {
		boolean redoable = false;
		int nbMovesInTurn = gameBoardCareTaker.getNbMovesInTurn(currentTurn_);
		if(currentMoveInTurn_ < nbMovesInTurn)
			redoable = true;
		return redoable;
	}

	public boolean checkUndoLastTurn() {
		return currentTurn_ > 1;
	}

	public boolean checkRewindTurn() {
		return currentTurn_ > 2;
	}

	private boolean checkForwardTurn() {
		// Requires the care taker to count at least currentTurn_ + 2 turns, so that forwardTurn's
		// target exists.
		return currentTurn_ + 1 < computeNbTurns();
	}

	private int computeNbTurns() {
		return gameBoardCareTaker.getNbTotalTurns();
	}

	/**
	 * shutdownNow interrupts a bot that is still thinking or playing. The bot then stops at once,
	 * and is waited for, so that it no longer calls the controller or the game.
	 */
	public void stopBot() {
		synchronized(this) {
			botPool.shutdownNow();
		}
		try {
			// Waits up to 5 seconds for the bot to end, then goes on whether or not it has.
			botPool.awaitTermination(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void destroy() {
		stopBot();
		// cancel stops later timer runs and purge removes the cancelled task from the timer's
		// queue.
		timer_.cancel();
		timer_.purge();

		clearFactories();
	}

	private void clearFactories() {
		Marble.MarbleFactory.clear();
		Move.MoveFactory.clear();
		MoveSequence.MoveSequenceFactory.clear();
		MoveSet.MoveSetFactory.clear();
		Result.ResultFactory.clear();

		MementoList.MementoListFactory.clear();
		GameBoardId.GameBoardIdFactory.clear();
		GameBoardState.GameBoardStateFactory.clear();
	}

	/**
	 * Called by TrabouletTimer every second; it does nothing while the timer option is off or
	 * before any player has become active.
	 */
	public void tick() {
		if(timerOn_ && (getThinkingPlayer() != null))
			getThinkingPlayer().tick();
	}

	public int getCurrentMoveInTurn() {
		return currentMoveInTurn_;
	}

	public int getCurrentTurn() {
		return currentTurn_;
	}

	/**
	 * Removes the stored mementos after the current turn and move.
	 */
	public void clearNextHistory() {
		gameBoardCareTaker.clearHistoryAfter(currentTurn_, currentMoveInTurn_);
	}

	public GameBoard getGameBoard() {
		return gameBoard_;
	}

	/**
	 * Returns the internal array, so changes made through it affect the game.
	 */
	public Player[] getPlayers() {
		return players_;
	}
}
