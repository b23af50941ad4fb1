/*
 * Stand-in for the old GCM client library's GCMBaseIntentService (gcm-client is not served). It
 * dispatches the GCM registration and message intents to the subclass's callbacks and releases the
 * wake lock that the subclass takes before starting it.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    protected static PowerManager.WakeLock sWakeLock;

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected String[] getSenderIds(Context context) {
        throw new IllegalStateException("sender id(s) not set");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /** Returns true to retry; the default does. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            String action = intent.getAction();
            if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
                String regId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                String unregistered = intent.getStringExtra("unregistered");
                if (regId != null) {
                    GCMRegistrar.setRegistrationId(context, regId);
                    onRegistered(context, regId);
                } else if (unregistered != null) {
                    String old = GCMRegistrar.getRegistrationId(context);
                    GCMRegistrar.setRegistrationId(context, "");
                    onUnregistered(context, old);
                } else if (error != null) {
                    // When onRecoverableError returns true, the error is dropped with no retry,
                    // unlike gcm.jar, which schedules a registration retry with backoff.
                    if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(context, error)) {
                        onError(context, error);
                    }
                }
            } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
                if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    String total = intent.getStringExtra("total_deleted");
                    onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
                } else {
                    onMessage(context, intent);
                }
            }
        } finally {
            synchronized (GCMBaseIntentService.class) {
                if (sWakeLock != null && sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
            }
        }
    }
}
