/*
 * Builds Calendar instants relative to the current time in the default time zone, shifted by
 * minutes, days or months or snapped to the first or last second of a day. It also converts
 * Calendars to and from ISO 8601 strings with a +hh:mm offset. The day-boundary helpers set hour,
 * minute and second but keep the milliseconds of the call.
 */
package com.seltetec.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    /**
     * Calendar.add clamps the day to the length of the target month, so adding one month from a
     * 31st lands on the last day of a shorter month; negative counts go back in time.
     */
    public static Calendar monthsFromNow(int nrOfMonths) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, nrOfMonths);
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        return date;
    }

    public static Calendar endOfYesterday() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -1);
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        return date;
    }

    public static Calendar startOfTomorrow() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        return date;
    }

    public static Calendar justPassed() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, -1);
        return date;
    }

    public static Calendar aboutToBegin() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, 1);
        return date;
    }

    public static Calendar startOfToday() {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        return date;
    }

    public static Calendar endOfToday() {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        return date;
    }

    /*
     * formats as yyyy-MM-dd'T'HH:mm:ss with a colon inside the zone offset (+hh:mm)
     */

    public static String toISO8601(Calendar calendar){

        Date date = calendar.getTime();
        String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
        // The pattern yields 19 characters of date and time plus an offset such as +0130, 24 in
        // all; inserting a colon after index 22 gives +01:30.
        return formatted.substring(0,22) + ":" + formatted.substring(22);
    }

    public static Calendar fromISO8601(String iso8601string) throws ParseException {

        Calendar calendar = GregorianCalendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // A trailing UTC designator becomes an explicit +00:00 offset, so the length checks below
        // see the same shape.
        String s = iso8601string.replace("Z", "+00:00");

        // pick the format by length; strings without fractional seconds are normalized
        try {
            // 29 is 19 characters plus .SSS plus +hh:mm; 28 is the same with two fraction digits.
            if (s.length() == 29) {
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            } else if (s.length() == 28) {
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ");
            } else if (s.length() == 21) {
                // 21 characters is date, hours and minutes plus a colon-free offset; inserting :00
                // as seconds gives the 24-character form the default pattern reads.
                s = s.substring(0, 16)  + ":00" + s.substring(16);
            } else {
                // A 25-character input ending 10:15:30+01:00 loses the colon at index 22 and
                // becomes +0100; inputs shorter than 23 characters land in the catch.
                s = s.substring(0, 22)  + s.substring(23);
            }

        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Invalid length", 0);
        }

        Date date = format.parse(s);
        calendar.setTime(date);
        return calendar;
    }
}
