/*
 * Hosts the login fragment and reports the outcome to whoever started this screen through the
 * activity result. The ILoginActivity callbacks drive it. A user login request shows a status
 * line. Success returns RESULT_OK and failure returns RESULT_CANCELED, each with the launching
 * intent, and then closes the screen. The status view is looked up in onPostSetupCreate, so
 * requestUserLogin expects that hook to have run.
 */
package de.fenvonia.flinkster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.ILoginActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.fragments.LoginFragment;

public class LoginActivity extends FlinksterBaseActivity implements
		ILoginActivity {
	// UI-Objekte
	private LoginFragment loginFragment;
	/**
	 * Holds null until onPostSetupCreate finds it, and stays hidden until a user login is
	 * requested.
	 */
	private TextView loginStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout contains login_fragment and text_status, which onPostSetupCreate looks up by
		// id.
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void onPostSetupCreate(Bundle savedInstanceState) {
		super.onPostSetupCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.activity_login);

		loginFragment = (LoginFragment) getSupportFragmentManager()
				.findFragmentById(R.id.login_fragment);
		loginStatus = (TextView) findViewById(R.id.text_status);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_login, menu);
		return true;
	}

	public void requestUserLogin(String name) {
		loginStatus.setVisibility(View.VISIBLE);
		loginStatus.setText("logging in");
	}

	public void requestServerLogin(String name) {
		// ignore
	}

	public void loginSucessful(String name) {
		Intent data = getIntent();
		// Hands back the intent that started this activity, so the caller receives its own extras
		// again.
		setResult(RESULT_OK, data);
		finish();
	}

	public void loginFailed(String name) {
		Intent data = getIntent();
		setResult(RESULT_CANCELED, data);
		hideKeyboard();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.menu_logout) {
			// Logs out, then closes without calling setResult, so the caller sees the default
			// RESULT_CANCELED.
			DataManager.EnsureCurrent(this).logout();
			hideKeyboard();
			finish();
		} else if (itemId == android.R.id.home) {
			hideKeyboard();
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
