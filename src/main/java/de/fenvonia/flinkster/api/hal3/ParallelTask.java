/*
 * Adds executeParallel, which passes THREAD_POOL_EXECUTOR where plain execute() would queue tasks
 * one after another on the serial executor.
 */
package de.fenvonia.flinkster.api.hal3;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the shared thread pool, so several tasks run at the same time.
 */
public abstract class ParallelTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
