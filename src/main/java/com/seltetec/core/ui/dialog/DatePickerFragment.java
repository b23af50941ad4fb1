/*
 * Date picker dialog fragment that returns the chosen date to a listener. setArguments must run
 * before the dialog is shown, because onCreateDialog reads the initial date, destination tag and
 * request id back from the bundle. onDateSet copies the initial Calendar and applies the picked
 * day. It sends the result with the request id to the parent fragment when a tag was given and
 * that fragment implements OnDatePickedListener, and otherwise to the activity if it does.
 */
package com.seltetec.core.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_DATE = "arg_date";
    private static final String ARG_DEST_TAG = "arg_dest_tag";
    private static final String ARG_REQUEST_ID = "arg_request_id";

    private Calendar date;
    private String destTag;
    private int requestId;

    public void setArguments(Calendar date, int requestId) {
        setArguments(date, null, requestId);
    }

    public void setArguments(Calendar date, String destTag, int requestId) {
        Bundle args = new Bundle();
        if (date != null) args.putSerializable(ARG_DATE, date);
        if (destTag != null) args.putString(ARG_DEST_TAG, destTag);
        args.putInt(ARG_REQUEST_ID, requestId);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        date = (Calendar) getArguments().getSerializable(ARG_DATE);
        // When no date was given, the picker starts at the current date and time.
        if (date == null) {
            date = Calendar.getInstance();
        }
        destTag = getArguments().getString(ARG_DEST_TAG);
        requestId = getArguments().getInt(ARG_REQUEST_ID);

        int year = date.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes through
        // unchanged; for example, March is 2.
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Cloning keeps the time of day and time zone of the initial Calendar, so only year, month
        // and day change.
        Calendar newDate = (Calendar) date.clone();
        newDate.set(Calendar.YEAR, year);
        newDate.set(Calendar.MONTH, month);
        newDate.set(Calendar.DAY_OF_MONTH, day);

        // Only whether destTag is set matters; its text is not used to find the fragment.
        if (destTag != null) {
            Fragment destFragment = getParentFragment();
            if (destFragment != null) {
                if (destFragment instanceof OnDatePickedListener) {
                    ((OnDatePickedListener) destFragment).onDatePicked(newDate, requestId);
                    return;
                }
            }
        }
        if (getActivity() instanceof OnDatePickedListener) {
            ((OnDatePickedListener) getActivity()).onDatePicked(newDate, requestId);
        }
    }
}
