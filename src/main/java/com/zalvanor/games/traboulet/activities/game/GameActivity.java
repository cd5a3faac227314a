package com.zalvanor.games.traboulet.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.main.MainActivity;
import com.zalvanor.games.traboulet.activities.rules.RulesActivity;

public class GameActivity extends Activity {

	/** Le contrôleur propre à l'activité */
	protected GameController		controller_;

	/**
	 * Holds the activity last created so the controller can build dialogs and finish it. Each
	 * onCreate overwrites it and nothing here clears it.
	 */
	private static GameActivity	instance_	= null;

	public static GameActivity instance() {
		return instance_;
	}

	private static void setInstance(GameActivity instance) {
		instance_ = instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enregistrement de l'instance unique
		setInstance(this);

		// Animation au démarrage
		getWindow().getAttributes().windowAnimations = R.style.Fade;

		// Création du controleur
		controller_ = new GameController();

		// Demande de démarrage de la partie
		controller_.startGame();
	}

	@Override
	public void onBackPressed() {

		// Back does not finish the activity directly. The controller first asks the player to
		// confirm.
		controller_.quitRequest();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.gameRulesOption:
				startActivity(new Intent(getBaseContext(), RulesActivity.class));
				break;
			case R.id.aboutOption:
				MainActivity.about(this);
				break;
			// Unknown items return false so the platform can still handle them.
			default:
				result = false;
		}
		return result;
	}

	@Override
	public void onDestroy() {

		// Safe to reach after quitGame has already destroyed the controller, because its destroy
		// checks for null.
		controller_.destroy();

		super.onDestroy();
	}
}
