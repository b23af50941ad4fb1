package com.seltetec.core.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.seltetec.core.CoreApplication;
import com.seltetec.core.ISetupMonitor;
import com.seltetec.core.R;

/**
 * Provides a basic startup activity that can optionally defer initialisation until after the UI is displayed.
 * 
 * For more complicated startup requirements, user should consider providing their own startup activity class.
 * A typical usage would be to override onCreate() (remember to call super.onCreate()) and then launch the
 * main application activity.
 *
 */
public class StartupActivity extends AppCompatActivity implements ISetupMonitor {
	private CoreApplication.SetupTask setupTask = null;
	private TextView progressView = null;
	
	/**
	 * Finishing after the hand-off stops the back button from returning to the startup screen.
	 */
	protected void startApplication() {
		//start the main activity
		((CoreApplication)getApplication()).startApplication(this);
		// Must follow the launch so that it replaces the transition for that activity start.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}
	
	@Override
	public void setupFinished() {
		// Cleared before startApplication, so onPause does not abort a task that has already
		// completed.
		setupTask = null;
		startApplication();
	}
	
	/**
	 * Overridable method to return the layout to be used, hopefully containing a large image to fill the screen.
	 * By default, R.layout.startup_screen is used.
	 * @return the id of the layout to be displayed when the application is started
	 */
	protected int getStartupLayout() {
		return R.layout.startup_screen;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!((CoreApplication)getApplication()).showActionBarAtStartup()) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		setContentView(getStartupLayout());
		progressView = (TextView)findViewById(R.id.progress_view);
		// application setup is started in onStart()
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// if there is already a task running, then a new task is not created so there is no risk of being
		// started twice (although first task may be receiving events)
		if (setupTask == null) {
			// onPause aborts and clears the task, so returning to this activity starts setup again
			// here.
			setupTask = ((CoreApplication)getApplication()).ensureInitialSetup(this);
		}
	}
	
	@Override
	protected void onPause() {
		if (setupTask != null) {
			// Leaving the screen stops setup; it restarts in onResume.
			setupTask.abort();
			setupTask = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (setupTask == null) {
			setupTask = ((CoreApplication)getApplication()).ensureInitialSetup(this);
		}
	}

	@Override
	public void showProgress(final String progressMessage) {
		// The layout from getStartupLayout may lack progress_view, in which case messages are
		// dropped.
		if (progressView != null) {
			progressView.setText(progressMessage);
		}
	}
}
