// Stand-in for the Adobe Experience Platform mobile SDK core (com.adobe.marketing.mobile.MobileCore),
// which is not served. Analytics are not rebuilt: configuration, states, actions and lifecycle
// calls go to the Android log.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class MobileCore {

    private static final String TAG = "AdobeMobile";

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        Log.d(TAG, "setApplication " + app.getPackageName());
    }

    /** Runs the callback once the registered extensions are started; here that is at once. */
    public static void start(AdobeCallback<?> completionCallback) {
        Log.d(TAG, "start, extensions: " + Extensions.registered());
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    public static void configureWithAppID(String id) {
        Log.d(TAG, "configureWithAppID " + id);
    }

    public static void updateConfiguration(Map<String, Object> config) {
        Log.d(TAG, "updateConfiguration " + config);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        Log.d(TAG, "trackState " + state + " " + contextData);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        Log.d(TAG, "trackAction " + action + " " + contextData);
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        Log.d(TAG, "lifecycleStart " + additionalContextData);
    }

    public static void lifecyclePause() {
        Log.d(TAG, "lifecyclePause");
    }
}
