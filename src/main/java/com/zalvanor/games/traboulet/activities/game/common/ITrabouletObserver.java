/*
 * Single callback that TrabouletObservable.notifyObservers calls with each notification and its
 * arguments.
 */
package com.zalvanor.games.traboulet.activities.game.common;

public interface ITrabouletObserver {
	void update(EnumNotif notif, Object[] oArgs);
}
