/*
 * Holds the request parsed from the latest deep-link URI and answers questions about it for the
 * rest of the app. Init puts a shared instance in the static current field. checkRemoteControl
 * replaces the held request, or sets it to null when the URI can't be parsed, and
 * resetRemoteControl drops it. Every query returns false while nothing is held, and
 * bookingCallback builds the URI that reports a booking.
 */
package de.fenvonia.flinkster.remote;

import android.net.Uri;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.FlinksterCoreApplication;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RemoteController {

	public static RemoteController current = null;

	public static boolean remoteInvocation = false;
	
	public static void Init(FlinksterCoreApplication app) {
		current = new RemoteController(app);		
	}
	
	private RemoteControl remoteControl;

	public RemoteController() {
		
	}
	
	RemoteController(FlinksterCoreApplication app) {
		
	}


	public boolean checkRemoteControl(Uri uri) {
		if (uri == null)
			return false;
		if (uri.getHost() == null)
			return false;
		
		
		remoteControl = RemoteControl.extractRemoteControl(uri);	
		
		if (remoteControl == null)
			return false;
		
		return true;
	}

	
	public void resetRemoteControl() {
		remoteControl = null;
	}
	
	
	public boolean hasCredentials() {
		if (remoteControl == null)
			return false;
		return remoteControl.hasCredentials();
	}

	private String dateString(Calendar c) {
		if (c == null)
			return "---";
		// Unset dates print as "---". Set dates use a 12-hour clock with an AM/PM marker and the
		// default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EE dd/MM/yy hh:mm a");
		return dateFormat.format(c.getTime());
	}
	
	
	public Uri bookingCallback(BookProposalType bookProposal) {
		BookingInfoType booking = bookProposal.booking;
		// With no booking or no vehicle there is nothing to report, so null is returned.
		if (booking == null)
			return null;
		VehicleInfoType vi = booking.vehicle;
		if (vi == null)
			return null;
		StringBuilder sb = new StringBuilder();
		
		sb.append("Gebucht: ").append(vi.name).append(", ");
		sb.append(vi.licensePlate).append("Von: ").append(dateString(booking.begin)).append(", Bis: ").append(dateString(booking.end));
		String text = sb.toString();
		// The text is URI-encoded so it travels as one path segment after text/.
		text = Uri.encode(text);
		String uri = "navigator://flinkster/success/true/text/" + text;
		TraceLog.Log("uri", uri);
	    Uri originUri = Uri.parse(uri);
	    return originUri;
	}
	
	public RemoteControl getRemoteControl() {
		return remoteControl;
	}


	public boolean remoteControlled() {
		if (remoteControl != null) {
			return true;
		}
		return false;
	}

	public boolean needsLogin() {
		if (remoteControl != null)
			return remoteControl.needsLogin();
		return false;
	}
	
	public boolean remoteControlledSearch() {
		if (remoteControl != null)
			return remoteControl.isSearch();
		return false;
	}

	public boolean remoteControlledBooking() {
		if (remoteControl != null)
			return remoteControl.isBooking();
		return false;
	}
	
	public boolean remoteControlledBookingList() {
		if (remoteControl != null)
			return remoteControl.isBookingList();
		return false;
	}
}
