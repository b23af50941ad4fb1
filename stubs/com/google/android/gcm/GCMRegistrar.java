/*
 * Stand-in for the old GCM client library's GCMRegistrar (gcm-client is not served, and the GCM
 * push service is gone). It keeps the registration id in the app's SharedPreferences; register()
 * has no push service to ask, so no id ever arrives.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public final class GCMRegistrar {
    private static final String PREFERENCES = "gcm_stand_in";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException where the device has no Google services framework. */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        // nothing to check for a service that cannot deliver
    }

    public static String getRegistrationId(Context context) {
        // Returns whatever setRegistrationId stored, with no app-version check, whereas the real
        // registrar returns an empty string once the app has been updated.
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Log.w("GCMRegistrar", "no push service to register with");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
