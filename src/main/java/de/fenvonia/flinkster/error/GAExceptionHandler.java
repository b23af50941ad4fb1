package de.fenvonia.flinkster.error;

import javax.inject.Inject;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;

/**
 * Reports each uncaught exception to analytics, then passes it on to whichever handler was the
 * default before this one was built.
 */
public class GAExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Inject
    AnalyticManager analyticManager;
    private final Thread.UncaughtExceptionHandler rootHandler;


    public GAExceptionHandler() {
        // Injection runs first, so analyticManager is set before this becomes the default handler.
        BaseApp.getAppComponent().inject(this);
        // we should store the current exception handler -- to invoke it for all not handled exceptions ...
        rootHandler = Thread.getDefaultUncaughtExceptionHandler();
        // we replace the exception handler now with us -- we will properly dispatch the exceptions ...
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        analyticManager.sendException(exception);

        // invoke the default exception handler ...
        rootHandler.uncaughtException(thread, exception);
    }
}
