/*
 * Static text helpers: null-tolerant date and time strings in Berlin time, and two deprecated
 * builders that pick one user-facing message for a HAL3Error. Both builders make their choices in
 * the same order and differ only in whether the fallback is a resource id or a ready string.
 */
package de.fenvonia.flinkster.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import de.fenvonia.flinkster.api.hal3.error.CustomFaultCode;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.melbevan.carsharing.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class FormattingUtils {

    public static String timeString(Calendar c) {
        if (c == null)
            return "";

        return DateUtils.format("HH:mm", c.getTime());
    }

    public static String dateString(Calendar c) {
        if (c == null)
            return "";

        // DAY_OF_WEEK (1 for Sunday through 7) indexes the locale's short weekday names directly,
        // because that array leaves index 0 unused.
        String weekday = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays()[c.get(Calendar.DAY_OF_WEEK)];
        // A name of one character or less is dropped, leaving only a leading space before the
        // date.
        if (weekday.length() <= 1)
            weekday = "";

        return weekday + " " + DateUtils.format("dd.MM.yyyy", c.getTime());
    }

    @Deprecated
    public static String buildHALErrorString(Context context, HAL3Error error, @StringRes int fallbackMessageResourceId) {
        StringBuilder sb = new StringBuilder();

        // Order of choice: a null error gives the fallback. The server-unavailable fault code,
        // compared ignoring case, gives the timeout text. Otherwise the error's non-zero resource
        // id is used, then its non-empty fault string, then the fallback.
        if (error == null) {
            sb.append(context.getString(fallbackMessageResourceId));
        } else if (CustomFaultCode.SERVER_UNAVAILABLE.getValue().equalsIgnoreCase(error.getFaultCode())) {
            sb.append(context.getString(R.string.error_request_timeout));
        } else {
            int stringResId = error.getUserErrorTextId();
            if (stringResId != 0) {
                sb.append(context.getString(stringResId));
            } else if (!TextUtils.isEmpty(error.getFaultString())) {
                sb.append(error.getFaultString());
            } else {
                sb.append(context.getString(fallbackMessageResourceId));
            }
        }
        return sb.toString();
    }

    @Deprecated
    public static String buildHALErrorString(Context context, HAL3Error error, String fallbackMessage) {
        StringBuilder sb = new StringBuilder();

        if (error == null) {
            sb.append(fallbackMessage);
        } else if (CustomFaultCode.SERVER_UNAVAILABLE.getValue().equalsIgnoreCase(error.getFaultCode())) {
            sb.append(context.getString(R.string.error_request_timeout));
        } else {
            int stringResId = error.getUserErrorTextId();
            if (stringResId != 0) {
                sb.append(context.getString(stringResId));
            } else if (!TextUtils.isEmpty(error.getFaultString())) {
                sb.append(error.getFaultString());
            } else {
                sb.append(fallbackMessage);
            }
        }
        return sb.toString();
    }
}
