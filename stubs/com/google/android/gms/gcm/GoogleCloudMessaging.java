/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served, and the
 * GCM push service itself is gone). register() fails the way the real client does when no push
 * service answers, so callers take their error path.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Makes a new instance on every call, whereas the real getInstance returns one shared
        // instance.
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
