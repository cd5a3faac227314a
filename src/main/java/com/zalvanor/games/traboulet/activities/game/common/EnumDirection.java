package com.zalvanor.games.traboulet.activities.game.common;

/**
 * Direction of a push: getDirX is the column step and getDirY the row step.
 */
public enum EnumDirection {
	TOP(0, -1), BOTTOM(0, 1), LEFT(-1, 0), RIGHT(1, 0);

	private final int dirX_;
	private final int dirY_;

	EnumDirection(int dirX, int dirY) {
		dirX_ = dirX;
		dirY_ = dirY;
	}

	public int getDirX() {
		return dirX_;
	}

	public int getDirY() {
		return dirY_;
	}
}
