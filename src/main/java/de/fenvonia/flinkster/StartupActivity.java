/*
 * Chooses the first screen after launch. onCreate migrates any stored user and sets the app mode.
 * It then starts a login for a stored account that needs no user input and listens on the event
 * bus for the login result. checkWaitToAct shares one pending runnable and the creation time, so
 * the action scheduled last replaces the one before it. That action is either the three-second
 * fallback to login, or, after a login event, the main or login screen, shown no sooner than 1.5
 * seconds after creation.
 */
package de.fenvonia.flinkster;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import javax.inject.Inject;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.AccountMigrator;
import de.fenvonia.flinkster.auth.LoginCompletionEvent;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.error.GAExceptionHandler;
import de.melbevan.carsharing.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity which is shown on app start. Determines the next activity (Login or Main). The StartupActivity should be only shown for max three seconds.
 */
public class StartupActivity extends Activity {

    /**
     * The one delayed action still pending, kept so that a newer action can cancel it through
     * removeCallbacks.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Wall-clock time of onCreate; checkWaitToAct measures every delay from this moment, not from
     * when it is called.
     */
    private long createdTime;

    @Inject AccountManager accountManager;
    @Inject SharedPreferences preferences;
    @Inject DatabaseManager databaseManager;
    @Inject AppMode appMode;

    /**
     * The fields are injected in the constructor, so they are set before onCreate reads them.
     */
    public StartupActivity() {
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUncaughtExceptionHandler();

        createdTime = System.currentTimeMillis();

        // Migration runs before getCurrent, so the account read next already reflects any migrated
        // user.
        new AccountMigrator(preferences, databaseManager).migrateUserIfAny();

        Account account = accountManager.getCurrent();

        AppMode.Mode mode = AppMode.Mode.STANDARD;
        String prefApp = preferences.getString(PrefKeys.APP_MODE_CHOICE, null);

        // Any one of three sources selects test mode. The saved preference counts only if it
        // equals the enum name exactly, so a missing (null) preference leaves STANDARD.
        if (getIntent().getBooleanExtra("testmode", false) || getResources().getBoolean(R.bool.stress_test_flavor)
                || AppMode.Mode.TEST_MODE.name().equals(prefApp)) {
            mode = AppMode.Mode.TEST_MODE;
        }

        appMode.changeAppModeAndConcierge(mode, account);

        setContentView(R.layout.activity_startup);
        handler = new Handler();

        // Registered before the login starts, so a LoginCompletionEvent posted after this point
        // can reach onEventMainThread.
        EventBus.getDefault().register(this);

        // Only an account needing no user input is logged in here; with no account, or one that
        // needs input, no event comes and the three-second fallback opens the login screen.
        if (account != null) {
            if (!account.isUserInputRequired()) {
                accountManager.login(account);
            }
        }

        //Fall back to the login screen if no login result arrives within three seconds
        checkWaitToAct(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putBoolean(IntentKeys.FLAG_WAIT_LOGIN.name(), true);
                IntentStarter.startLoginActivity(StartupActivity.this, b);
                finish();
            }
        }, 3 * 1000);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LoginCompletionEvent event) {
        //Show the startup screen for at least 1.5 seconds before moving on
        checkWaitToAct(new Runnable() {
            @Override
            public void run() {
                // Every event other than LoginSuccessEvent opens the login screen, and without the
                // wait flag the fallback passes.
                if (event instanceof LoginCompletionEvent.LoginSuccessEvent) {
                    IntentStarter.startMainActivity(StartupActivity.this);
                } else {
                    IntentStarter.startLoginActivity(StartupActivity.this);
                }
                finish();
            }
        }, 1500);
    }

    /**
     * Runs the action at createdTime + delay, or at once if that moment has passed. Example: an
     * event 400 ms after creation with delay 1500 is posted for 1100 ms and replaces the pending
     * 3000 ms fallback. Needs the handler created in onCreate.
     */
    private void checkWaitToAct(Runnable action, long delay) {
        long diff = System.currentTimeMillis() - createdTime;

        if (diff < delay) {
            if (runnable != null) {
                //remove the previously scheduled action
                handler.removeCallbacks(runnable);
            }
            runnable = action;
            handler.postDelayed(runnable, delay - diff);
        } else {
            action.run();
        }
    }

    /**
     * Only constructs the handler object; any effect lies in the GAExceptionHandler constructor.
     */
    private void initUncaughtExceptionHandler() {
        new GAExceptionHandler();
    }
}
