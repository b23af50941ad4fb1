/*
 * Turns money amounts, durations and dates into display text, using string resources from the
 * stored Context. Instance methods delegate to static versions or to FormattingUtils and
 * DateUtils, so dates are shown in Berlin time.
 */
package de.fenvonia.flinkster.utils;

import android.content.Context;

import de.fenvonia.flinkster.api.hal3.model.Amount;
import de.melbevan.carsharing.R;

import java.util.Calendar;
import java.util.Formatter;

public class FormattingHelper {

    @SuppressWarnings("unused")
    Context context;

    @SuppressWarnings("unused")
    private FormattingHelper() {
    }

    public FormattingHelper(Context ctx) {
        context = ctx;
    }

    public String formatAmount(Amount a) {
        // A missing amount shows as "-", and a null cent value is treated as 0.
        if (a == null) return "-";
        Integer cents = a.getAmount();
        if (cents == null) {
            cents = 0;
        }
        return formatAmount(cents, a.getCurrency());
    }

    public String formatAmount(int cents, String currency) {
        // Cents become a float of the main unit, so 1250 gives 12.5.
        return formatAmountLast(cents / 100.f, currency);
    }

    public String formatAmountLast(double amount, String curr) {
        return formatAmountLast(context, amount, curr);
    }

    public static String formatAmountLast(Context context, double amount, String curr) {
        // EUR in any letter case is shown as the euro sign. An empty currency with a zero amount
        // gives empty text instead of a formatted zero.
        if (curr.equalsIgnoreCase("EUR")) {
            curr = "€";
        }
        if (curr.isEmpty() && amount == 0) {
            return "";
        }
        return String.format(context.getString(R.string.format_amount), amount, curr);
    }

    public String durationString(long millis) {
        return durationString(context, millis);
    }

    public static String durationString(Context context, long millis) {
        // min holds whole minutes and sec whole seconds. Leftover seconds add a minute: 90,500 ms
        // gives min 1 and sec 90, so 2 minutes.
        int min = (int) (millis / 1000 / 60);
        int sec = (int) (millis / 1000);
        // round up started minutes
        if (sec - min * 60 > 0) {
            min++;
        }
        String result = "";
        int hours = min / 60;
        int hmin = min % 60;
        Formatter f = new Formatter();
        String str;
        // Hours above one use the plural resource and exactly one uses the singular. Zero hours
        // add no text, but the joining space is still written, so 0 ms gives a single space.
        if (hours > 1) {
            str = f.format(context.getString(R.string.duration_hours), hours).toString();
        } else if(hours>0) {
            str = f.format(context.getString(R.string.duration_hour), hours).toString();
        } else {
            str = "";
        }
        result += str + " ";

        f = new Formatter();
        if (hmin == 1) {
            str = f.format(context.getString(R.string.duration_minute), hmin).toString();
        } else if(hmin>0) {
            str = f.format(context.getString(R.string.duration_minutes), hmin).toString();
        } else {
            str = "";
        }
        result += str;
        f.close();
        return result;
    }

    public String durationString(Calendar from, Calendar to) {
        if (from != null && to != null) {
            long diff = to.getTimeInMillis() - from.getTimeInMillis();
            return durationString(diff);
        }
        return "";
    }

    public String dateString(Calendar c) {
        return FormattingUtils.dateString(c);
    }

    public String shortDateString(Calendar c) {
        // For today's date, a label from resources is shown instead of the date.
        if (DateUtils.isToday(c)) {
            return getString(R.string.date_today);
        }
        return DateUtils.format("dd.MM.yyyy", c.getTime());
    }

    public String timeString(Calendar c) {
        return FormattingUtils.timeString(c);
    }

    public String getString(int id) {
        return context.getString(id);
    }
}
