/*
 * Two callbacks for a position search: one gets the Location found, the other that time ran out.
 */
package com.seltetec.core.location;

import android.location.Location;

/**
 * Receives the result of a LocationFixProvider search: a fix, or the timeout.
 */
public interface LocationFixListener {
	void onLocationFixReceived(Location location);

	void onLocationFixTimedOut();
}
