/*
 * Enumerates the three marble colors RED, BLACK and WHITE as constants.
 */
package com.zalvanor.games.traboulet.activities.game.common;

public enum EnumMarbleColor {
	RED, BLACK, WHITE
}
