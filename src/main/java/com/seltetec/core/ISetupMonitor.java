package com.seltetec.core;

/**
 * Implementations passed to ensureInitialSetup must be Activities, since it casts the monitor.
 */
public interface ISetupMonitor {

    /**
     * called when initial setup has been completed
     */
    public void setupFinished();

    /**
     * receives progress messages published during initial setup
     */
    public void showProgress(String progress);

}
