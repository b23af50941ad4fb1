/*
 * Rounds the current time to the nearest quarter hour and uses it to move a begin/end pair forward
 * when the begin lies before it. The gap between begin and end stays the same. The Context is only
 * needed for getString.
 */
package de.fenvonia.flinkster.utils;

import android.content.Context;

import java.util.Calendar;

public class DateTimeUtils {

    private Context context;

    public DateTimeUtils(Context context) {
        this.context = context;
    }

    public DateTimeUtils() {
    }

    //returns Calendar.
    //Hours:Minutes are rounded to the nearest quarter of an hour
    //seconds and milliseconds are set to 0
    public static Calendar getStartTime() {
        Calendar calendarInstance = Calendar.getInstance();
        int minutes = calendarInstance.get(Calendar.MINUTE);
        // For example, minute 37 leaves 7, which is below 8, so the time rounds down to :30;
        // minute 38 leaves 8 and adds 7 to reach :45. Rounding down can give a time slightly in
        // the past.
        int minutes_rest = (minutes % 15);
	    if (minutes_rest < 8)
		    minutes_rest = -minutes_rest;
	    else
		    minutes_rest = 15 - minutes_rest;
        calendarInstance.add(Calendar.MINUTE, minutes_rest);
        calendarInstance.set(Calendar.SECOND, 0);
        calendarInstance.set(Calendar.MILLISECOND, 0);

        return calendarInstance;
    }
	
	/**
	 * Changes both calendars in place. For example, begin 10:00, end 11:00 and start time 10:30
	 * give a 30-minute shift, so the result is 10:30 to 11:30 and the method returns true.
	 */
	public boolean adjustTimeframe(Calendar beginDate, Calendar endDate) {
		boolean adjustedTimeFrame = false;
		Calendar startTime = getStartTime();
		if (beginDate.before(startTime)) {
			long difference = startTime.getTimeInMillis() - beginDate.getTimeInMillis();
			beginDate.setTimeInMillis(startTime.getTimeInMillis());

			long newEndTime = endDate.getTimeInMillis() + difference; 
			endDate.setTimeInMillis(newEndTime);
			
			adjustedTimeFrame = true;
		}
		
		return adjustedTimeFrame;
	}	
	
    private String getString(int resourceId){
        // Requires the Context constructor; the no-argument constructor leaves the context null.
        return this.context.getString(resourceId);
    }
}
