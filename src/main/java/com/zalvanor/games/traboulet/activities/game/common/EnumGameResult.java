/*
 * Enumerates the three results WIN, LOSE and DRAW as plain constants.
 */
package com.zalvanor.games.traboulet.activities.game.common;

public enum EnumGameResult {
	WIN, LOSE, DRAW
}
