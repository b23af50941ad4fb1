/*
 * Walks the booking info items and copies each one's entry into the creation request. It returns
 * false at the first entry that fails, and entries already copied stay in the request; a null or
 * empty list returns true.
 */
package de.fenvonia.flinkster.booking.delegates;

import de.fenvonia.flinkster.api.hal3.requests.PrefillBooking;
import de.fenvonia.flinkster.booking.info.BookingInfo;

import java.util.List;

public class BookingInfoValidator {

	public boolean validateBookingInfo(List<BookingInfo> views, PrefillBooking creationRequest) {
		if ((views != null) && (views.size() > 0)) {
			for (BookingInfo v : views) {
				galrofen.de.broker.model.book.BookingInfo entry = v.infoEntry();
				if (entry == null) {
					return false;
				} else {
					creationRequest.addBookingInfoEntry(entry);
				}
			}
		}
		return true;
	}
}
