/*
 * Time picker dialog whose minute snaps to quarter hours. onTimeChanged compares each new minute
 * with the last snapped value. It rounds up when the minute moves forward, and down when it moves
 * back or wraps to 59. It then resets the spinner and reports the snapped value to the superclass.
 */
package com.seltetec.core.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class TimeGritPickerDialog extends TimePickerDialog {
    public TimeGritPickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    public TimeGritPickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, callBack, hourOfDay, minute, is24HourView);
    }

    int prevMinute;

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Example starting from 0: scrolling to 1 gives 15, then 14 gives 0, then 59 gives 45, and
        // 46 after 45 rounds up to 0.
        if (minute < prevMinute || minute == 59) {
            prevMinute = roundedMinute(minute);
        } else if (minute > prevMinute) {
            prevMinute = roundedUpMinute(minute);
        }
        if (minute != prevMinute) {
            view.setCurrentMinute(prevMinute);
        }
        super.onTimeChanged(view, hourOfDay, prevMinute);
    }

    protected int roundedMinute(int minute) {
        return minute < 15 ? 0 : minute < 30 ? 15 : minute < 45 ? 30 : 45;
    }

    protected int roundedUpMinute(int minute) {
        return minute < 15 ? 15 : minute < 30 ? 30 : minute < 45 ? 45 : 0;
    }
}
