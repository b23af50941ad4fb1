/*
 * Tracks whether the app runs in standard or test mode, starting in standard. Switching the mode
 * replaces the data provider for the given account, then calls each registered listener in the
 * order it was added.
 */
package de.fenvonia.flinkster.api;

import android.content.Context;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.DataProviderHolder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This class is there for managing the current app mode
 */
public class AppMode {

    @Inject
    Context context;

    private Mode appMode = Mode.STANDARD;

    List<AppModeChangeListener> changeListeners = new ArrayList<>();

    public AppMode() {
        BaseApp.getAppComponent().inject(this);
    }

    public boolean isTestMode() {
        return appMode == Mode.TEST_MODE;
    }

    /**
     * The field is set first so that isTestMode() hands the new mode to the data provider, and
     * listeners run only after the provider is swapped.
     */
    public void changeAppModeAndConcierge(Mode mode, Account activeAccount) {
        this.appMode = mode;
        DataProviderHolder.changeDataProvider(context, activeAccount, isTestMode());
        for (AppModeChangeListener listener : changeListeners) {
            listener.onModeChanged(mode);
        }
    }

    public void addChangeListener(AppModeChangeListener listener) {
        changeListeners.add(listener);
    }

    public Mode getAppMode() {
        return appMode;
    }

    public enum Mode {
        STANDARD, TEST_MODE;
    }
}
