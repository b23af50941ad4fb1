package com.seltetec.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import com.seltetec.core.logging.TraceLog;

// initialSetup runs asynchronously in a SetupTask; the activity passed as ISetupMonitor
// receives progress messages and is notified through setupFinished when setup completes.

public class CoreApplication extends Application {

    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static Context CurrentApplicationContext = null;

    /**
     * Set only in initialSetupComplete, which runs on the UI thread, either from onPostExecute or
     * through runOnUiThread.
     */
    private boolean initialSetupCompleted = false;
    private SetupTask setupTask = null;
    private WeakReference<ISetupMonitor> setupMonitor = null;

    /*
     * providing access to shared preferences
     */

    private SharedPreferences preferences;
    /**
     * A single editor is shared; it is created together with preferences.
     */
    private SharedPreferences.Editor preferenceEditor;

    /*
     * on create / start activity / start setup
     */

    @Override
    public void onCreate() {
        TraceLog.Log("core app", "onCreate");

        super.onCreate();

        CurrentApplicationContext = getApplicationContext();
    }

    private void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .build());
    }

    /**
     * starts the launch intent, if one is configured
     *
     * @param activity the starting activity
     */
    public void startApplication(Activity activity) {
        String startIntent = getString(R.string.intent_launch);
        // An empty intent_launch string means no activity is started.
        if (startIntent.length() > 0) {
            Intent intent = new Intent(startIntent);
            activity.startActivity(intent);
        }
    }

    /**
     * whether the action bar is shown at startup
     */
    public boolean showActionBarAtStartup() {
        return false;
    }

    /**
     * override to execute additional code at startup
     * you must call super to load preferences
     * @param setupTask declare a possible task to notify progress
     * @param activity declare a possible activity to notify progress
     */
    protected void initialSetup(CoreStartupTask setupTask, ISetupMonitor activity) throws Exception {
        TraceLog.Log("core app", "initialSetup");
        // This runs on the task's background thread, so the default preferences are loaded off the
        // UI thread.
        preferences();
    }

    public boolean initialSetupCompleted() {
        return initialSetupCompleted;
    }

    /*
     * preferences
     */

    protected SharedPreferences.Editor preferenceEditor() {
        if (preferenceEditor == null) {
            preferenceEditor = preferences().edit();
        }
        return preferenceEditor;
    }

    protected SharedPreferences preferences() {
        if (preferences == null) {
            // preferences must be assigned before preferenceEditor() is called, because
            // preferenceEditor() calls preferences() again; the field is no longer null, so the
            // calls do not recurse.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferenceEditor();
        }
        return preferences;
    }

    /*
     * provide a public method so the activity can start initial setup
     */

    public SetupTask ensureInitialSetup(final ISetupMonitor activity) {
        TraceLog.Log("core app", "ensure initialSetup");
        // setupFinished is still delivered when setup already ran, posted to the UI thread. The
        // monitor must be an Activity because of the cast. Returns null in this case.
        if (initialSetupCompleted) {
            if (activity != null) {
                ((Activity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initialSetupComplete(activity);
                    }
                });
            }
            return null;
        }
        else {
            // A call made while setup is running reuses the running task; the latest monitor
            // receives setupFinished.
            setupMonitor = new WeakReference<ISetupMonitor>(activity);
            if (setupTask == null || setupTask.isCancelled()) {
                runInitialSetupTask(activity);
            }
            return setupTask;
        }
    }

    private void initialSetupComplete(ISetupMonitor activity) {
        TraceLog.Log("core app", "initialSetup complete");
        initialSetupCompleted = true;
        if (activity != null) {
            activity.setupFinished();
        }
        if (setupTask != null) {
            // Dismisses any progress dialog and drops the context reference.
            setupTask.disconnect();
            setupTask = null;
        }
    }

    private void runInitialSetupTask(ISetupMonitor activity) {
        setupTask = new SetupTask(activity);
        // Without connect, onPostExecute skips taskFinished, and setup would never be marked
        // complete.
        setupTask.connect(getApplicationContext());
        setupTask.execute();
    }

    public class SetupTask extends CoreStartupTask {

        public SetupTask(ISetupMonitor activity) {
            super(activity);
        }

        @Override
        protected void taskFinished(Void ignore) {
            // The monitor may have been collected. initialSetupComplete accepts null and still
            // marks setup complete.
            initialSetupComplete(setupMonitor.get());
        }

        @Override
        public Void run(Object... ignore) throws Exception {
            // Runs on the background thread. Subclass overrides of initialSetup must not touch
            // views.
            CoreApplication.this.initialSetup(this, activity.get());
            return null;
        }
    }
}
