/*
 * Search request from a remote URI. After the callback it reads latitude, longitude, start time
 * and end time, and setupSearchParameters copies only the times that were given into a
 * RemoteSearchParameter.
 */
package de.fenvonia.flinkster.remote;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.ListIterator;

public class RemoteSearch extends RemoteControl {

	protected LatLng location;
	protected Calendar startTime;
	protected Calendar endTime;


	public RemoteSearch() {
	}
	
	
	
	public RemoteSearch(Uri uri) {
		super(uri);
		
	}
	
	public LatLng getLocation() {
		return location;
	}

	public void setupSearchParameters(RemoteSearchParameter searchParameters) {
		if (startTime != null)
			searchParameters.beginDate = startTime;
		if (endTime != null)
			searchParameters.endDate = endTime;
	}


	@Override
	public boolean isSearch() {
		return true;
	}
	
	
	@Override
	protected void extractSpecificParameters(ListIterator<String> i) {
		super.extractSpecificParameters(i);
		location = extractLocation(i);
		// Times are ISO 8601 text, and a "-" leaves the time null.
		String s = nextSegment(i);
		if (s != null) {
			startTime = parseDate(s);
		}
		s = nextSegment(i);
		if (s != null) {
			endTime = parseDate(s);
		}
	}



}
