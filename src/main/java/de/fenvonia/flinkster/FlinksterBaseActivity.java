/*
 * Base activity that holds each screen's post-setup work until the application's initial setup has
 * completed, and routes login and service errors. If setup is pending, onCreate shows a
 * SetupProgressFragment and asks CoreApplication to run setup. setupFinished later removes that
 * fragment and runs onPostSetupCreate; if setup was already done, onStart runs it instead.
 * postCreateDidRun limits this to one call per instance. checkLoginState remembers an action id
 * and either opens LoginActivity or replays the action, and handleErrorCases turns negative
 * service result codes into messages or that login path.
 */
package de.fenvonia.flinkster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import com.seltetec.core.CoreApplication;
import com.seltetec.core.IActivityWithSetup;
import com.seltetec.core.logging.TraceLog;
import com.seltetec.core.ui.SetupProgressFragment;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.ui.LoginActivity;

import org.ksoap2.SoapFault;

public abstract class FlinksterBaseActivity extends AppCompatActivity implements ILoginActivity, IActivityWithSetup {

	/**
	 * This is the task returned by ensureInitialSetup; once it is set, later startSetup calls do
	 * not ask the application again.
	 */
	private CoreApplication.SetupTask setupTask = null;

	public final static String FRAG_TAG_SEARCH = "search";
	protected final static String FRAG_TAG_BOOKINGS = "bookings";
	protected final static String FRAG_TAG_ACCOUNT = "account";
	protected final static String FRAG_TAG_STATION = "mystation";
	protected final static String FRAG_TAG_LOGIN = "login";
	protected final static String FRAG_TAG_INFO = "info";
	protected final static String FRAG_TAG_SETTINGS = "settings";
	protected final static String FRAG_TAG_INBOX = "inbox";
	
	protected final FlinksterCoreApplication getFlinksterApplication() {
		return (FlinksterCoreApplication) getApplication();
	}

	/**
	 * Holds the bundle from onCreate until onPostSetupCreate receives it, after which it is set to
	 * null.
	 */
	Bundle savedInstanceState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceLog.Log("base activity", "onCreate " + this.getClass().getSimpleName());
		super.onCreate(savedInstanceState);

		// The saved state is kept for onPostSetupCreate on both paths.
		this.savedInstanceState = savedInstanceState;
		// When setup is done, onPostSetupCreate waits for onStart; otherwise setupFinished will
		// call it.
		if (getFlinksterApplication().initialSetupCompleted()) {
			TraceLog.Log("base activity", "setup already completed");
		} else {
			// postpone onPostSetupCreate() call until setup is finished
			this.savedInstanceState = savedInstanceState;
			startSetup();
		}
	}

	@Override
	protected void onResume() {
		TraceLog.Log("base activity", "onResume " + this.getClass().getSimpleName());
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		TraceLog.Log("base activity", "onStop " + this.getClass().getSimpleName());
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		TraceLog.Log("base activity", "onStart " + this.getClass().getSimpleName());
		super.onStart();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(shouldEnableHomeAsUp());
		
		if (getFlinksterApplication().initialSetupCompleted()) {
			TraceLog.Log("base activity", "setup already completed");

			// This guard is shared with setupFinished, so onPostSetupCreate runs once even though
			// onStart repeats after every stop.
			if (!postCreateDidRun) {
				postCreateDidRun = true;
				onPostSetupCreate(savedInstanceState);
				savedInstanceState = null;
			}
		}
	}

	protected boolean shouldEnableHomeAsUp() {
		return true;
	}

	private boolean postCreateDidRun = false;

	/**
	 * to be implemented by activites if they want to do some work in onCreate
	 * after all data have been initialized. Will be called, when activity
	 * becomes visible.
	 * 
	 * @param savedInstanceState
	 */
	protected void onPostSetupCreate(Bundle savedInstanceState) {
		TraceLog.Log("base activity", "onPostSetupCreate " + this.getClass().getSimpleName());
	}

	void startSetup() {
		SetupProgressFragment progressFragment = new SetupProgressFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The activity's layout must provide R.id.container to host the progress fragment.
        ft.add(R.id.container, progressFragment, "setupprogress");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The back-stack entry lets setupFinished remove the progress fragment with popBackStack.
		ft.addToBackStack(null);
		ft.commit();
		
		if (setupTask == null) {
			setupTask = ((CoreApplication)getApplication()).ensureInitialSetup(progressFragment);
		}
	}

	@Override
	public void setupFinished() {
		// Pops the transaction added by startSetup, then runs the deferred onPostSetupCreate with
		// the bundle saved in onCreate.
		getSupportFragmentManager().popBackStack();
		
		if (!postCreateDidRun) {
			postCreateDidRun = true;
			onPostSetupCreate(savedInstanceState);
			savedInstanceState = null;
		}
	}

	@Override
	public void requestUserLogin(String fragmentKey) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void requestServerLogin(String fragmentKey) {
		Intent intent = new Intent(this, LoginActivity.class);
		// This extra, with value 2, is the only difference from requestUserLogin; both ignore
		// fragmentKey.
		intent.putExtra("login request key", 2);
		startActivity(intent);
	}

	@Override
	public void loginSucessful(String fragmentKey) {
		// notify fragment, that login was successful
		if (fragmentKey != null) {
			// The fragment found under the key must implement ILoginFragment for the cast to
			// succeed. A null key or no matching fragment does nothing.
			Fragment fragment = (Fragment) getSupportFragmentManager()
					.findFragmentByTag(fragmentKey);
			if (fragment != null)
				((ILoginFragment) fragment).loginSuccessful();
		}
	}

	@Override
	public void loginFailed(String fragmentKey) {
		// notify fragment, that login was unsuccessful
		if (fragmentKey != null) {
			Fragment fragment = (Fragment) getSupportFragmentManager()
					.findFragmentByTag(fragmentKey);
			if (fragment != null)
				((ILoginFragment) fragment).loginFailed();
		}
	}

	/**
	 * Action to replay after a successful login, set by checkLoginState; -1 means there is none.
	 */
	private int postLoginActionId = -1;

	// run after login finished to redo the operation, that invoked if before
	private void runPostLoginAction() {
		if (postLoginActionId != -1) {
			// runPostLoginAction must run on UI thread
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					runPostLoginAction(postLoginActionId);					
				}
			});
		}
	}

	protected void runPostLoginAction(int id) {
		// implement by descendants to rerun that action
	}

	/**
	 * This no-argument variant is the one checkLoginState calls, and it replays the pending
	 * action; the String variant only notifies a fragment.
	 */
	public void loginSuccessful() {
		runPostLoginAction();
	}

	public void loginFailed() {
		// implement by descendants, if they want to react
	}

	protected void checkLoginState(int postLoginAction) {
		this.postLoginActionId = postLoginAction;

		// Example: checkLoginState(3) while verified or loggedIn calls runPostLoginAction(3) at
		// once. While unverified it opens LoginActivity first, and any other state does nothing.
		switch (DataManager.EnsureCurrent(this).getLoginState()) {
		case unverified:
			requestUserLogin("");
			break;
		case verified:
			loginSuccessful();
			break;
		case loggedIn:
			loginSuccessful();
			break;
		default:
			break;
		}
	}

	protected void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED in place. The decor view
		// supplies the window token whichever view has focus.
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Home finishes the activity instead of navigating up; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	protected void showProgress() {
		// may be called by subclass
		View progressView = findViewById(R.id.progressBar);
		// Layouts without R.id.progressBar make showProgress and hideProgress do nothing.
		if (progressView != null)
			((ProgressBar) progressView).setVisibility(View.VISIBLE);
	}

	protected void hideProgress() {
		// may be called by subclass
		View progressView = findViewById(R.id.progressBar);
		if (progressView != null)
			((ProgressBar) progressView).setVisibility(View.GONE);
	}
	
	/**
	 * Hook run after codes -2, -3 and -6. Subclasses can override it to reset their own state.
	 */
	protected void abortAfterError() {
		hideProgress();		
	}

	protected void handleErrorCases(int result, Intent intent,
                                    int proceedAfterLogin) {
		hideProgress();		
		// Example: result -4 with proceedAfterLogin 5 sets postLoginActionId to 5, so once login
		// is verified, runPostLoginAction(5) repeats the request. Codes not listed only hide
		// progress.
		switch (result) {
		case -2:
			TraceLog.Log("hal", "soap fault");
			Bundle resultBundle = intent
					.getBundleExtra(HAL2ServiceHelper.RESULT);
			// The fault arrives as a serialized SoapFault inside the result bundle, so the intent
			// must carry that bundle.
			SoapFault fault = (SoapFault) resultBundle
					.getSerializable(HAL2ServiceHelper.RESULT_ERROR);
			getFlinksterApplication().indicateSOAPError(fault);
			abortAfterError();
			break;
		case -4:
			TraceLog.Log("hal", "login failed");
			checkLoginState(proceedAfterLogin);
			break;		
		case -3:
			TraceLog.Log("hal", "request error");
			abortAfterError();
			getFlinksterApplication().indicateErrorMessage(getString(R.string.error_request));			
			break;
		case -6:
			TraceLog.Log("hal", "server overload");
			abortAfterError();
			getFlinksterApplication().indicateErrorMessage(getString(R.string.error_server_overload));			
			break; 
		}
	}

}
