/*
 * Enumerates four marble states: ON_BOARD, EJECTED and two CONQUERED_BY values.
 */
package com.zalvanor.games.traboulet.activities.game.common;

public enum EnumMarbleStatus {
	ON_BOARD, EJECTED, CONQUERED_BY_WHITE, CONQUERED_BY_BLACK
}
