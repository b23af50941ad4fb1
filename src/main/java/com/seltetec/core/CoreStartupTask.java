package com.seltetec.core;

import com.seltetec.core.logging.TraceLog;

import java.lang.ref.WeakReference;

public class CoreStartupTask extends CoreAsyncTask<Object, String, Void> {

    /**
     * Set only by the one-argument constructor. It is a weak reference, so the monitor can be
     * collected while the task runs.
     */
    protected WeakReference<ISetupMonitor> activity;

    public CoreStartupTask() {
    }

    public CoreStartupTask(ISetupMonitor activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    protected void taskFailed(Exception e) {
        e.printStackTrace();
    }

    @Override
    // override to execute code in the background, call showProgress to alert the ui
    public Void run(Object... ignore) throws Exception {
        return null;
    }

    /*
    * show messages sent to the progress bar during startup
    */

    public void showProgress(String progressMessage) {
        TraceLog.Log("setup " + progressMessage);
        // publishProgress delivers the message to onProgressUpdate on the UI thread.
        publishProgress(progressMessage);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (activity.get() != null) {
            // Only the first message of each update is forwarded.
            activity.get().showProgress(progress[0]);
        }
    }

}
