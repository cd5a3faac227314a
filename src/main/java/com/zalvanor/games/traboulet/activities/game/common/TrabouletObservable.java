package com.zalvanor.games.traboulet.activities.game.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Le jeu envoie des notifications à ses observateurs, idéalement uniquement à une vue
 */
public class TrabouletObservable {

	/**
	 * Kept in registration order. Duplicates are not filtered.
	 */
	List<ITrabouletObserver> observers_ = new ArrayList<ITrabouletObserver>();

	public void addObserver(ITrabouletObserver observer) {
		observers_.add(observer);
	}

	public void deleteObservers() {
		observers_.clear();
	}

	/**
	 * Calls each observer in turn on the caller's thread, here the controller's pool thread.
	 */
	public void notifyObservers(EnumNotif notif, Object... args) {

		for (ITrabouletObserver observer : observers_) {
			observer.update(notif, args);
		}
	}
}
