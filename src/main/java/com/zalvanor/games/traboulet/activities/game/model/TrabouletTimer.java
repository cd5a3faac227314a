/*
 * A timer task that calls the game's tick() on each run to advance the thinking player's clock.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import java.util.TimerTask;

public class TrabouletTimer extends TimerTask {

	private TrabouletGame game_;

	public TrabouletTimer(TrabouletGame trabouletGame) {
		game_ = trabouletGame;
	}

	@Override
	public void run() {
		game_.tick();
	}
}
