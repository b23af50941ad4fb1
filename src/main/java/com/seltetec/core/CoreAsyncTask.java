/*
 * Runs the work in run on the AsyncTask worker thread and passes the outcome back on the UI
 * thread: a thrown exception goes to taskFailed, a normal result goes to taskFinished, and a
 * cancellation goes to taskCancelled. Call connect before execute. While the task is connected,
 * onPreExecute shows any attached progress dialog and calls taskStarted, and disconnect drops the
 * context and dismisses the dialog.
 */
package com.seltetec.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/*
 * AsyncTask that holds weak references to its context and an optional progress dialog.
 * Exceptions thrown by run are passed to taskFailed; results go to taskFinished
 * as long as the task is still connected to a context.
 */

public abstract class CoreAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * doInBackground sets this on the worker thread and onPostExecute reads it; once it is set,
     * taskFinished is skipped.
     */
    private Exception error;

    private WeakReference<Context> context = null;
    private WeakReference<ProgressDialog> progressDialog = null;

    protected void taskStarted() {};
    protected void taskFinished(Result result) {};
    protected void taskCancelled(Result result) {};
    protected void taskFailed(Exception e) {};

    public Result run(Params... ignore) throws Exception {
        return null;
    }

    @Override
    protected final void onPreExecute() {
        // With no live connected context, nothing is shown and taskStarted is skipped, but the
        // work still runs.
        if (context != null && context.get() != null) {
            if (progressDialog != null && progressDialog.get() != null) {
                progressDialog.get().show();
            }
            taskStarted();
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = run(params);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        return result;
    }

    @Override
    protected final void onCancelled(Result result) {
        taskCancelled(result);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // This checks only that the task is connected, not that the context is still alive; after
        // disconnect or abort neither callback fires.
        if (context != null) {
            if (error != null) {
                taskFailed(error);
            } else {
                taskFinished(result);
            }
        }
        disconnect();
    }

    public void connect(Context context) {
        this.context = new WeakReference<>(context);
    }

    public void disconnect() {
        dismissProgressDialog();
        context = null;
    }

    /**
     * cancel(false) lets a running run finish; AsyncTask then calls onCancelled instead of
     * onPostExecute, so taskCancelled still fires.
     */
    public void abort() {
        cancel(false);
        disconnect();
    }

    public void progressDialog(ProgressDialog dialog) {
        progressDialog = new WeakReference<>(dialog);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.get() != null) {
            // Any exception from dismiss is swallowed, so disconnect still clears the context.
            try {
                progressDialog.get().dismiss();
            } catch (Exception ignore) {
            }
            progressDialog = null;
        }
    }

    /**
     * context.get() needs connect to have been called first. The dialog is only returned;
     * onPreExecute shows it only if it was passed to progressDialog before execute.
     */
    public ProgressDialog createProgressDialog(String message, DialogInterface.OnDismissListener listener) {
        ProgressDialog dialog = new ProgressDialog(context.get());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(listener);
        return dialog;
    }

    public ProgressDialog createProgressDialog(String message, DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(context.get());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    public boolean isPending() {
        return getStatus().equals(Status.PENDING);
    }

    public boolean isRunning() {
        return getStatus().equals(Status.RUNNING);
    }

    public boolean isFinished() {
        return getStatus().equals(Status.FINISHED);
    }

}
