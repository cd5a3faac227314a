/*
 * Enumerates the end reasons RED_MARBLES and PLAYER_BLOCKED as plain constants.
 */
package com.zalvanor.games.traboulet.activities.game.common;

public enum EnumEndReason {
	RED_MARBLES, PLAYER_BLOCKED
}
