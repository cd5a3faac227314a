package com.zalvanor.games.traboulet.activities.game.common;

/**
 * Interface entre la Vue et le modèle pour le jeu
 */
public enum EnumNotif {
	/**
	 * Notifications the model sends to its observers. The layout of each one's arguments is agreed
	 * between sender and receiver.
	 */
	MARBLE_CREATION, MARBLE_UPDATE_POSITION, MARBLE_MOVEABLE, MARBLE_STATUS_EJECTED, MARBLE_STATUS_CONQUERED,

	PLAYER_SCORE, PLAYER_CREATE, PLAYER_ACTIVE, PLAYER_TIME,

	END_TURN,

	END_GAME,

	INVALID_MOVE,

	TIMER_STATUS,

	GAME_BOARD,

	ACTIONS_STATUS,

	PROGRESS_DIALOG_SHOW, PROGRESS_DIALOG_DISMISS,

	PROGRESS_BAR_SHOW, PROGRESS_BAR_DISMISS,
}
