/*
 * Lets the app supply its own notification for an incoming message intent, with a Context to build
 * it.
 */
package de.calrilio.concierge.clientlib;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the notification shown for a pushed concierge message; null shows none.
 */
public interface IConciergeNotificationBuilder {
	Notification notificationForMessage(Context context, Intent messageIntent);
}
