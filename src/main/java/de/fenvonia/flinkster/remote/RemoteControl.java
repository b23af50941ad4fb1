/*
 * Parses a deep-link URI into a request object. The host picks the subclass, and extractParameters
 * then reads the path in a fixed order: the callback, the subclass's own segments from
 * extractSpecificParameters, then the credential type, id and password. All readers share one
 * ListIterator, so a subclass that reads more or fewer segments shifts every position after it.
 */
package de.fenvonia.flinkster.remote;

import android.net.Uri;

import com.seltetec.core.DateUtils;
import com.seltetec.core.logging.TraceLog;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

public class RemoteControl {

	protected String cardNr;
	protected String accountNr;
	protected String password;
	protected String callback;
	
	
	public static RemoteControl extractRemoteControl(Uri uri) {
		List<String> segs = uri.getPathSegments();
		ListIterator<String> i = segs.listIterator();
		// A URI without any path segment yields no request, even when its host is known.
		if (!i.hasNext())
			return null;
		
		RemoteControl rc;
		String h = uri.getHost();
		if (h.equalsIgnoreCase("search")) {
			rc = new RemoteSearch();
		} else if (h.equalsIgnoreCase("book")) {
			rc = new RemoteBooking();
		} else if (h.equalsIgnoreCase("bookings")) {
			rc = new RemoteBookingList();
		} else {
			return null;
		}
		rc.extractParameters(i);
		return rc;
	}
	
	
	protected RemoteControl() {
		
	}

	protected RemoteControl(Uri uri) {
		
	}

	public String cardNr() {
		return cardNr;
	}
	
	public String accountNr() {
		return accountNr;
	}
	
	public String password() {
		return password;
	}
	
	public boolean hasCredentials() {
		if (accountNr == null && cardNr == null)
			return false;
		if (password == null)
			return false;
		return true;
	}
	
	/**
	 * Returns null for an exhausted iterator, a "-" or an empty segment, so "-" keeps a slot open
	 * while later segments keep their positions.
	 */
	protected String nextSegment(ListIterator<String> i) {
		String s;
		if (!i.hasNext())
			return null;
		s = i.next();
		if (s.equals("-"))
			return null;
		if (s.length() == 0)
			return null;
		return s;
	}
	
	protected void extractSpecificParameters(ListIterator<String> i) {
		
	}

	protected void extractParameters(ListIterator<String> i) {
		if (!i.hasNext())
			return;
		
		callback = i.next();
		extractSpecificParameters(i);
		extractCredentials(i);	
	}


	protected void extractCredentials(ListIterator<String> i) {
		if (!i.hasNext())
			return;
		String s = nextSegment(i);
		if (s == null)
			return;
		String type = s;
		s = nextSegment(i);
		String id = s;
		
		// Example: .../userid/4711/x sets accountNr to 4711 and password to x. An unknown type is
		// logged, and its id is taken as a card number.
		if (type.equalsIgnoreCase("userid")) 
			accountNr = id;
		else if (type.equalsIgnoreCase("cardid"))
			cardNr= id;
		else {
			TraceLog.Log("auth", "no valid key type -" + type + "-");
			cardNr = id;
		}
		
		s = nextSegment(i);
		password = s;
		
	}

	
	/**
	 * Returns null unless both segments are present and parse as doubles. The second segment is
	 * read only when the first is non-null.
	 */
	protected LatLng extractLocation(ListIterator<String> i) {
		String s;
		double lat, lng;
		LatLng ll = null;
		s = nextSegment(i);
		if (s != null) {
			String latString = s;
			s = nextSegment(i);
			if (s != null) {
				try {
					lat = Double.parseDouble(latString);
					lng = Double.parseDouble(s);
					ll = new LatLng(lat, lng);
				} catch (NumberFormatException e) {
					ll = null;
				}
			}
		}
		return ll;
	}

	protected Calendar parseDate(String s) {
		Calendar searchTime = null;
		if (s.length() == 0)
			return null;
		try {
			searchTime = DateUtils.fromISO8601(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return searchTime;
	}
	
	public boolean needsLogin() {
		return false;
	}

	public boolean isSearch() {
		return false;
	}

	public boolean isBooking() {
		return false;
	}

	public boolean isBookingList() {
		return false;
	}
}
