/*
 * Callback for a date picker; requestId lets one listener tell several pickers apart.
 */
package com.seltetec.core.ui.dialog;

import java.util.Calendar;

/**
 * Receives the date chosen in a DatePickerFragment, with the request id it was opened with.
 */
public interface OnDatePickedListener {
	void onDatePicked(Calendar date, int requestId);
}
