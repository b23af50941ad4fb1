/*
 * Handles GCM callbacks for the concierge client. It supplies the sender id from resources, hands
 * new registration ids to ConciergeClient, and turns incoming messages into notifications through
 * the builder registered with ConciergeClient. After a SERVICE_NOT_AVAILABLE error it schedules a
 * retry broadcast. The growing backoff and the binary retry id used for that retry come from
 * ConciergeDataManager, reached through EnsureCurrent. runIntentInService holds a partial wake
 * lock before starting this service with the given intent.
 */
package de.calrilio.concierge.clientlib;

import de.fenvonia.flinkster.lib.R;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class ConciergeGCMIntentService extends GCMBaseIntentService {
	/**
	 * Action of the retry broadcast scheduled in onError; the retry id travels with it under
	 * RETRY_ID_ENTRY.
	 */
	private static final String INTENT_RETRY = "de.calrilio.gcm.intent.RETRY";
	private static final String RETRY_ID_ENTRY = "retry id";
	/**
	 * The class object is the monitor, so concurrent callers create only one wake lock.
	 */
	private static final Object LOCK = ConciergeGCMIntentService.class;
	/**
	 * Static and incremented for each posted notification, so each message gets its own id instead
	 * of replacing the last one; it restarts at 0 in a new process.
	 */
	private static int notificationId = 0;

	@Override
	protected String[] getSenderIds(Context ctx) {
		return new String[] { ctx.getString(R.string.concierge_app_id) };
	}

	static void runIntentInService(Context ctx, Intent intent) {
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) ctx
						.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"my_wakelock");
			}
		}
		// The lock is created once but acquired on every call.
		sWakeLock.acquire();
		ConciergeDataManager.logD("cnc", "acquired wake lock");
		// Redirects the caller's intent to this service while keeping its action and extras.
		intent.setClassName(ctx, ConciergeGCMIntentService.class.getName());
		ctx.startService(intent);
		ConciergeDataManager.logD("cnc", "ConciergeIntentService started concierge service");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		ConciergeDataManager.logD("cnc", "ConciergeIntentService error " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	private ConciergeDataManager dataManager(Context context) {
		return ConciergeDataManager.EnsureCurrent(context);
	}

	@Override
	protected void onError(Context context, String error) {
		ConciergeDataManager.logD("onError: ", error);
		// Clearing first makes the retryId() call below create and store a fresh random id for
		// every error.
		dataManager(context).resetRetryId();
		// Only this error is rescheduled; any other error is just logged.
		if ("SERVICE_NOT_AVAILABLE".equals(error)) {
			ConciergeDataManager.logD("cnc", "ConciergeIntentService Received error: " + error);
			long backoff = dataManager(context).nextBackoffTime();
			// The backoff is added to elapsedRealtime to match the ELAPSED_REALTIME alarm below.
			// The first error waits 400 ms and the next 800 ms. This alarm type does not wake the
			// device, so the retry may fire later than scheduled.
			long when = SystemClock.elapsedRealtime() + backoff;
			Intent retryIntent = new Intent(INTENT_RETRY);
			String retryId = dataManager(context).retryId();
			// Parses the binary string back to a number for logging only.
			ConciergeDataManager.logD("cnc", "ConciergeIntentService starting retry -" + Long.parseLong(retryId, 2) + "-");
			retryIntent.putExtra(RETRY_ID_ENTRY, retryId);
			PendingIntent retryPendingIntent = PendingIntent.getBroadcast(
					this.getApplicationContext(), 0, retryIntent, 0);
			AlarmManager alarmManager = (AlarmManager) this
					.getApplicationContext().getSystemService(
							Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, when,
					retryPendingIntent);
		} else {
			Log.i("cnc", "ConciergeIntentService Unrecoverable error: " + error);
		}
	}

	@Override
	protected void onMessage(Context context, Intent messageIntent) {
		ConciergeDataManager.logD("cnc", "onMessage: " + messageIntent);
		ConciergeDataManager.logD("cnc", "ConciergeIntentService handleMessage");
		String message = messageIntent.getStringExtra("message");
		ConciergeDataManager.logD("cnc", message);
		generateNotification(context, messageIntent);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ConciergeDataManager.logD("cnc", "onRegistered: " + registrationId);
		handleRegistration(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		ConciergeDataManager.logD("cnc", " onUnregistered " + registrationId);
		ConciergeDataManager.logD("cnc", "Received unregister: " + registrationId);
	}

	private static void generateNotification(Context context,
											 Intent messageIntent) {
		ConciergeDataManager.logD("cnc", "gen notification");
		IConciergeNotificationBuilder notificationBuilder = ConciergeClient
				.getNotificationBuilder();
		if (notificationBuilder != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = notificationBuilder
					.notificationForMessage(context, messageIntent);
			if (notification != null) {
				ConciergeDataManager.logD("cnc", "notify  notification " + notificationId);
				notificationManager.notify(notificationId++, notification);
			}
		}
	}

	private void handleRegistration(final Context context, String id) {
		ConciergeDataManager.logD("cnc", "ConciergeIntentService handleRegistration");
		// A null id is only logged. Otherwise the client is ensured from the base context before
		// the id is handed to it.
		if (id != null) {
			ConciergeClient.EnsureCurrent(getBaseContext());
			if (ConciergeClient.Current() != null) {
				ConciergeClient.Current().setGCMRegistrationId(id);
			} else {
				ConciergeDataManager.logD("cnc", "ConciergeIntentService registration not set, client not set up");
			}
		} else {
			ConciergeDataManager.logD("cnc", "no reg id");
		}
	}
}
