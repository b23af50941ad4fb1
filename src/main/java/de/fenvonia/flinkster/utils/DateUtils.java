/*
 * Date and time helpers pinned to the Europe/Berlin zone. Formatting and parsing go through
 * getFormat, and new calendars come from now(), so results do not follow the device's zone. The
 * remaining helpers round a start time to the quarter hour, derive end times from a begin plus
 * minutes, and move chosen times forward when they fall before those limits.
 */
package de.fenvonia.flinkster.utils;

import de.fenvonia.flinkster.api.DataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

  private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

  private static SimpleDateFormat getFormat(String fmt) {
    SimpleDateFormat df = new SimpleDateFormat(fmt);
    df.setTimeZone(BERLIN);
    return df;
  }

  public static String format(String fmt, Date date) {
    return getFormat(fmt).format(date);
  }

  public static String format(String fmt, Calendar c) {
    return getFormat(fmt).format(c.getTime());
  }

  public static Calendar now() {
    return GregorianCalendar.getInstance(BERLIN);
  }

  public static boolean isPast(Calendar date) {
    // True for null and for any instant at or before now, so a date exactly equal to now counts as
    // past.
    return date == null || (now().compareTo(date) < 0 ? false : true);
  }

  public static Calendar daysFrom(Calendar base, int days) {
    Calendar c = (Calendar) base.clone();
    c.add(Calendar.DAY_OF_MONTH, days);
    return c;
  }

  public static Calendar startOfDay(Calendar from) {
    Calendar c = (Calendar) from.clone();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c;
  }

  public static Calendar startOfToday() {
    Calendar c = now();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c;
  }

  public static boolean isToday(Calendar d) {
    Calendar n = now();
    return d.get(Calendar.YEAR) == n.get(Calendar.YEAR)
        && d.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR);
  }

  public static String toISO8601(Calendar c) {
    Date d = c.getTime();
    // The Z pattern gives an offset like +0200, as in 2004-04-10T10:00:00+0200 (24 chars).
    // Splitting after index 22 gives ...:00+02 and 00, which are joined into +02:00.
    String s = getFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(d);
    return s.substring(0, 22) + ":" + s.substring(22);
  }

  public static Calendar fromISO8601(String dtStart) throws ParseException {
    Calendar c = now();
    SimpleDateFormat df = getFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    // A trailing Z becomes an explicit +00:00 before the length checks, so it counts as six
    // characters.
    dtStart = dtStart.replace("Z", "+00:00");
    try {
      // Lengths 29 and 28 keep the text and switch to patterns with three- and two-digit
      // fractions. Length 21 is a minute-precision value like 2004-04-10T10:00+0200, which gets
      // :00 seconds inserted. Any other length loses the character at index 22, such as the offset
      // colon in 2004-04-10T10:00:00+02:00.
      if (dtStart.length() == 29) {
        df = getFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
      } else if (dtStart.length() == 28) {
        df = getFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ");
      } else if (dtStart.length() == 21) {
        dtStart = dtStart.substring(0, 16) + ":00" + dtStart.substring(16);
      } else {
        dtStart = dtStart.substring(0, 22) + dtStart.substring(23);
      }
    } catch (IndexOutOfBoundsException ex) {
      throw new ParseException("Invalid length", 0);
    }
    Date d = df.parse(dtStart);
    c.setTime(d);
    return c;
  }

  /**
   * {@code dtStart} must be formatted as yyyy-MM-dd, e.g. 2004-04-10
   */
  public static Calendar fromHAL(String dtStart) throws ParseException {
    return parseCalendar("yyyy-MM-dd", dtStart);
  }

  public static Date parseDate(String format, String dateStr) throws ParseException {
    SimpleDateFormat df = getFormat(format);
    return df.parse(dateStr);
  }

  public static Calendar parseCalendar(String format, String dateStr) throws ParseException {
    Date d = parseDate(format,dateStr);
    Calendar c = now();
    c.setTime(d);
    return c;
  }

  public static Calendar getStartTime() {
    Calendar dtStart = now();
    // Rounds to the nearest quarter hour. Minute 37 gives rem 7 and moves back to :30, while
    // minute 38 gives rem 8 and moves on to :45. add() carries into the next hour.
    int rem = dtStart.get(Calendar.MINUTE) % 15;
    dtStart.add(Calendar.MINUTE, rem < 8 ? -rem : 15 - rem);
    dtStart.set(Calendar.SECOND, 0);
    dtStart.set(Calendar.MILLISECOND, 0);
    return dtStart;
  }

  public static Calendar defaultEndTime(Calendar begin, int duration) {
    long timeInMillis = begin.getTimeInMillis() + (duration * 60 * 1000);
    Calendar endTime = DateUtils.now();
    endTime.setTimeInMillis(timeInMillis);
    return endTime;
  }

  public static Calendar minimalEndTime(Calendar begin) {
    // 15 minutes after begin
    long timeInMillis = begin.getTimeInMillis() + 15 * 60 * 1000L;
    Calendar endTime = now();
    endTime.setTimeInMillis(timeInMillis);
    return endTime;
  }

  public static Calendar defaultEndTime(Calendar begin, DataManager dm) {
    long timeInMillis = begin.getTimeInMillis() + dm.getDuration() * 60 * 1000;
    Calendar endTime = now();
    endTime.setTimeInMillis(timeInMillis);
    return endTime;
  }

  public static Calendar adjustEarliestBegin(Calendar from) {
    Calendar earliest = getStartTime();
    return from.before(earliest) ? earliest : from;
  }

  public static Calendar adjustBegin(Calendar current, Calendar from) {
    Calendar c = (Calendar) current.clone();
    // If the new end is at or before the current begin, the begin moves to 15 minutes before that
    // end, so an end of 10:00 gives a begin of 09:45. Otherwise a copy of the current begin is
    // kept.
    if (from.getTimeInMillis() <= current.getTimeInMillis()) {
      c = (Calendar) from.clone();
      c.add(Calendar.MINUTE, -15);
    }
    return c;
  }

  public static Calendar adjustEarliestEnd(Calendar dtStart, Calendar from, int duration) {
    Calendar earliest = defaultEndTime(dtStart, duration);
    return from.before(earliest) ? earliest : from;
  }

  public static Calendar adjustEndMinimal(Calendar dtStart, Calendar from, DataManager dm) {
    Calendar earliest = minimalEndTime(dtStart);
    // With a DataManager, the fallback end is begin plus its duration in minutes; without one it
    // is the 15-minute minimum. The fallback is used only when from is earlier than begin plus 15
    // minutes.
    Calendar defaultEnd = (dm != null) ? defaultEndTime(dtStart, dm) : earliest;
    return from.before(earliest) ? defaultEnd : from;
  }

  public static Calendar adjustEnd(Calendar currentBegin, Calendar from, Calendar active, int duration) {
    // Shifts the end by the begin's move, then enforces at least duration minutes after from.
    return adjustEarliestEnd(from, adjustEnd(currentBegin, from, active), duration);
  }

  public static Calendar adjustEnd(Calendar currentBegin, Calendar from, Calendar active) {
    // The end keeps its distance to the begin: moving the begin from 10:00 to 10:30 moves an
    // active end of 12:00 to 12:30.
    long delta = from.getTimeInMillis() - currentBegin.getTimeInMillis();
    long next = active.getTimeInMillis() + delta;
    Calendar c = now();
    c.setTimeInMillis(next);
    return c;
  }

  public static String getMMMMyyyyString(Date date) {
    SimpleDateFormat sdf = getFormat("MMMM yyyy");
    return sdf.format(date);
  }

  public static int timeDiffInDays(Calendar startDate, Calendar endDate) {
   // Counts whole days, truncated toward zero: 47 hours gives 1, and an end before the start gives
   // a negative count.
   return (int) TimeUnit.MILLISECONDS.toDays
            (endDate.getTimeInMillis() - startDate.getTimeInMillis());

  }
}
