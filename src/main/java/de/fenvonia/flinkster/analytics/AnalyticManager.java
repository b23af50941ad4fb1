/*
 * Gates analytics and crash reporting. Analytics calls pass only when the resource flag enables
 * analytics, the app is not in test mode, and usage data is allowed in the settings. If analytics
 * is available at construction, the constructor builds the controller and subscribes to app-mode
 * and usage-data changes. Crash collection is switched on in every case, but exceptions are
 * recorded only under the resource flag.
 */
package de.fenvonia.flinkster.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import javax.inject.Inject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.AppModeChangeListener;
import de.fenvonia.flinkster.api.DataManager;
import de.melbevan.carsharing.R;

public final class AnalyticManager implements DataManager.OnUsageDataSettingsChange {

    @Inject AppMode appMode;
    @Inject DataManager dataManager;

    /**
     * Read once from resources. Unlike isAnalyticAvailable, it ignores test mode, so exception
     * reporting still works in test mode.
     */
    private boolean isAnalyticEnable;

    /**
     * Null when analytics was unavailable at construction. Each use checks for null, and nothing
     * creates the controller later.
     */
    private IAnalyticsController analytics;

    /* Whether usage data collection is enabled in the settings. */
    private boolean isUsageDataChecked;

    public AnalyticManager(Context context) {
        BaseApp.getAppComponent().inject(this);

        isAnalyticEnable = context.getResources().getBoolean(R.bool.analytics_enabled);

        if (isAnalyticAvailable()) {
            setUp(context);
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * Evaluated on every call, so a later switch into test mode stops sending even though the
     * controller already exists.
     */
    public boolean isAnalyticAvailable() {
        return isAnalyticEnable && !appMode.isTestMode();
    }

    private void setUp(final Context context) {
        // The cast throws ClassCastException unless the context passed to the constructor is the
        // Application itself.
        analytics = new AdobeAnalyticsController((Application) context, appMode.getAppMode());
        analytics.setAppMode(context, appMode.getAppMode());

        appMode.addChangeListener(new AppModeChangeListener() {
            @Override
            public void onModeChanged(AppMode.Mode mode) {
                changeAppMode(context, mode);
            }
        });

        // Applies the stored setting before listening, so the controller starts with the current
        // choice and not a default.
        setUsageDataChecked(dataManager.isUsageDataEnabled());
        dataManager.setUsageDataListener(this);
    }

    public void sendScreen(Activity activity, final String screenName) {
        // A null activity or missing controller silently drops the screen call.
        if (!isAnalyticAvailable() || !isUsageDataChecked || analytics == null || activity == null) {
           return;
        }

        analytics.setCurrentScreen(activity, screenName);
    }

    public void sendEvent(final String category, final String action) {
        sendEvent(category, action, null);
    }

    public void sendEvent(final String category, final String action, final String label) {
        if (!isAnalyticAvailable() || !isUsageDataChecked) {
            return;
        }

        // The bundle always carries the action and adds the label only when it is non-null.
        Bundle parameters = new Bundle();
        parameters.putString("action", action);
        if (label != null) {
            parameters.putString("label", label);
        }

        if (analytics != null) {
            analytics.logEvent(category, parameters);
        }
    }

    private void changeAppMode(final Context context, AppMode.Mode mode) {
        if (analytics != null) {
            analytics.setAppMode(context, mode);
        }
    }

    public void sendException(Throwable th) {
        if (isAnalyticEnable) {
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    public void sendNonFatalException(Throwable throwable) {
        if (isAnalyticEnable) {
           	FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    @Override
    public void onUsageDataChange(boolean checked) {
        // On opt-out, collected data is reset before collection is disabled; opting in resets
        // nothing.
        if (!checked && analytics != null) {
            analytics.resetAnalyticsData();
        }

        setUsageDataChecked(checked);
    }

    /**
     * The flag is stored even without a controller, because sendEvent and sendScreen check it on
     * their own.
     */
    private void setUsageDataChecked(final boolean checked) {
        if (analytics != null) {
            analytics.setAnalyticsCollectionEnabled(checked);
        }
        isUsageDataChecked = checked;
    }

    public void logLifecycleResume(Application application) {
        if (analytics != null) {
            analytics.logLifecycleResume(application);
        }
    }

    public void logLifecyclePaused() {
        if (analytics != null) {
            analytics.logLifecyclePaused();
        }
    }

    /**
     * Falls back to a plain loadUrl, so the page loads whether or not tracking is available.
     */
    public void loadTrackedWebView(WebView webView, String uri) {
        if (isAnalyticAvailable() && analytics != null) {
            analytics.loadTrackedWebView(webView, uri);
        } else {
            webView.loadUrl(uri);
        }
    }
}
