/*
 * Serializable set of search settings with defaults, holding the location as two doubles and the
 * time range as Calendars.
 */
package de.fenvonia.flinkster.remote;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Calendar;

public class RemoteSearchParameter implements Serializable {

	private static final long serialVersionUID = 7302363264962223199L;
	

	public int searchId;
	

	public int maxDuration = 1;
    
    public Calendar beginDate;
    public Calendar endDate;
    
    public boolean flinkster;
    
    public boolean multicity = true;
    
    public boolean charge = true;
    
    public boolean core = true;
    
    public boolean register = true;
    
    private double latitude;
    
    private double longitude;
    
    public long carClassId;
    
    public RemoteSearchParameter() {
    }
    
    public RemoteSearchParameter(
    		Calendar beginTime, 
    		Calendar endTime,
    		long carClassId) {
    	this.carClassId = carClassId;
    	this.beginDate = beginTime;
    	this.endDate = endTime;
    }

	public LatLng getLocation() {
		// Builds a new LatLng on each call, and it reads 0, 0 until setLocation is called.
		return new LatLng(latitude, longitude);
	}

	public void setLocation(LatLng latLng) {
		latitude = latLng.latitude;
		longitude = latLng.longitude;
	}


	
	/**
	 * Sets a default search interval of the given number of hours,
	 * starting at the next quarter hour.
	 */

	public void setDefaultSearchInterval(int i) {
		// Example: 2 hours at 9:40 gives a begin of 9:45 and an end of 11:45. The end is a clone,
		// so changing it leaves the begin alone.
		Calendar time = beginDate(Calendar.getInstance());
		Calendar toTime = (Calendar)time.clone();
		toTime.add(Calendar.HOUR_OF_DAY, i);
		endDate(toTime);
		maxDuration = i;
	}

	public Calendar beginDate(Calendar time) {
		beginDate = time;
		
		int m = beginDate.get(Calendar.MINUTE);
		// Always moves forward to the next quarter: minute 7 gives 15 (plus 8), minute 15 gives
		// 30, and minute 50 gives 60, which add rolls into the next hour. The passed Calendar
		// itself is changed.
		m = m - (m % 15) + 15;
		beginDate.add(Calendar.MINUTE, m - beginDate.get(Calendar.MINUTE));
		return beginDate;

	}

	public Calendar endDate(Calendar time) {
		endDate = time;
		return endDate;
	}



 
}
