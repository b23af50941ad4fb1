/*
 * Callback for a time picker; the time arrives as a Calendar, and requestId tells pickers apart.
 */
package com.seltetec.core.ui.dialog;

import java.util.Calendar;

/**
 * Receives the time chosen in a TimePickerFragment, with the request id it was opened with.
 */
public interface OnTimePickedListener {
	void onTimePicked(Calendar date, int requestId);
}
