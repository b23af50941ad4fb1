/*
 * Booking request from a remote URI. It takes the search fields of RemoteSearch plus a selector
 * segment and a numeric id, and matchesSearchResult compares that id with the car or pool id of a
 * proposal's vehicle.
 */
package de.fenvonia.flinkster.remote;

import android.net.Uri;

import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;

import java.util.ListIterator;

public class RemoteBooking extends RemoteSearch {

	protected IdSelector idSelector;
	protected long id;

	public enum IdSelector {
		CarId,
		PoolId
	};

	public RemoteBooking() {
		
	}

	public RemoteBooking(Uri uri) {
		super(uri);

	}

	public boolean matchesSearchResult(BookProposalType proposal) {
		BookingInfoType booking = proposal.booking;
		if (booking == null)
			return false;
		VehicleInfoType vi = booking.vehicle;
		if (vi == null)
			return false;
		
		int carId = vi.vehicleUID;
		int poolId = vi.vehiclePoolUID;
		// If no selector segment was given, idSelector stays null and the pool id is compared.
		if (idSelector == IdSelector.CarId)
			return carId == id;
		else
			return poolId == id;
	}	
	

	@Override
	public boolean needsLogin() {
		return true;
	}

	@Override
	public boolean isSearch() {
		return true;
	}

	@Override
	public boolean isBooking() {
		return true;
	}

	@Override
	protected void extractSpecificParameters(ListIterator<String> segs) {
		super.extractSpecificParameters(segs);
		
		String s = nextSegment(segs);
		if (s != null) {
			if (s.equalsIgnoreCase("poolid"))
				idSelector = IdSelector.PoolId;
			else 
				idSelector = IdSelector.CarId;
		}
		s = nextSegment(segs);
		try {
			// A missing, "-" or non-numeric segment reaches parseLong as null or bad text, throws
			// NumberFormatException and leaves id at 0.
			id = Long.parseLong(s);
		} catch (NumberFormatException e) {
			id = 0;
		}
	}

}
