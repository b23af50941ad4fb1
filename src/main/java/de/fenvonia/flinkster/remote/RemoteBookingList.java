/*
 * Remote request for the booking list: it reads only the callback and credential segments, and it
 * requires login.
 */
package de.fenvonia.flinkster.remote;

import android.net.Uri;

public class RemoteBookingList extends RemoteControl {

	public RemoteBookingList() {
		
	}
	
	public RemoteBookingList(Uri uri) {
		super(uri);
	}

	
	@Override
	public boolean needsLogin() {
		return true;
	}
	
	@Override
	public boolean isBookingList() {
		return true;
	}


}
