/*
 * Time picker dialog fragment that returns the chosen time to a listener. setArguments must run
 * before the dialog is shown, because onCreateDialog reads the initial time, destination tag and
 * request id from the bundle. It then opens a TimeGritPickerDialog in the device's 12- or 24-hour
 * format. onTimeSet copies the initial Calendar and applies hour and minute. It sends the result
 * with the request id to the parent fragment when a tag was given and that fragment implements
 * OnTimePickedListener, and otherwise to the activity if it does.
 */
package com.seltetec.core.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private static final String ARG_TIME = "arg_time";
    private static final String ARG_DEST_TAG = "arg_dest_tag";
    private static final String ARG_REQUEST_ID = "arg_request_id";

    private Calendar date;
    private String destTag;
    private int requestId;

    public void setArguments(Calendar time, int requestId) {
        setArguments(time, null, requestId);
    }

    public void setArguments(Calendar time, String destTag, int requestId) {
        Bundle args = new Bundle();
        if (time != null) args.putSerializable(ARG_TIME, time);
        if (destTag != null) args.putString(ARG_DEST_TAG, destTag);
        args.putInt(ARG_REQUEST_ID, requestId);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        date = (Calendar) getArguments().getSerializable(ARG_TIME);
        // When no time was given, the picker starts at the current time.
        if (date == null) {
            date = Calendar.getInstance();
        }
        destTag = getArguments().getString(ARG_DEST_TAG);
        requestId = getArguments().getInt(ARG_REQUEST_ID);

        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);

        return new TimeGritPickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Cloning keeps the date, seconds and time zone of the initial Calendar, so only hour and
        // minute change.
        Calendar newDate = (Calendar) date.clone();
        newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        newDate.set(Calendar.MINUTE, minute);

        // Only whether destTag is set matters; its text is not used to find the fragment.
        if (destTag != null) {
            Fragment destFragment = getParentFragment();
            if (destFragment != null) {
                if (destFragment instanceof OnTimePickedListener) {
                    ((OnTimePickedListener) destFragment).onTimePicked(newDate, requestId);
                    return;
                }
            }
        }
        if (getActivity() instanceof OnTimePickedListener) {
            ((OnTimePickedListener) getActivity()).onTimePicked(newDate, requestId);
        }
    }
}
