package com.seltetec.core;

/**
 * Declares the same setupFinished as ISetupMonitor, without showProgress.
 */
public interface IActivityWithSetup {

    /**
     * an additional activity completion method
     */
    public void setupFinished();

}
