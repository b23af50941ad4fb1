/*
 * Builds the listBookings request from public fields set by the caller, and createRequestObject
 * writes them into the outgoing SoapObject in a fixed order. technicalUser must be set, since it
 * is written without a null check. customer, the three dates and detail are written only when
 * non-null.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class ListBookingsRequestType extends HAL2Object implements Serializable {
	private static final long serialVersionUID = 9188186710195375142L;
	public boolean canceledBookings;

	public ListCustomerBookingsRequestDetailType detail = null;
	public Calendar dateEnd = null;
	public Calendar dateStart = null;
	/**
	 * Together with maxEntries, the defaults ask for the first page of five entries: firstEntry 0,
	 * maxEntries 5.
	 */
	public int firstEntry = 0;
	public boolean oldBookings;
	public boolean openBookings;
	public int maxEntries = 5;
	public Calendar referenceDate = null;
	public UserAuthentificationType technicalUser;

	public ListBookingsRequestType() {
	}

	public ListBookingsRequestType(SoapObject in) {
		super(in);
	}

	@Override
	public void createRequestObject(SoapObject out) {
		out.addProperty("technicalUser",
				this.technicalUser.createRequestObject());
		if (this.customer != null) {
			out.addProperty("customer", this.customer.createRequestObject());
		}
		// A negative value leaves the element out entirely; for example maxEntries -1 omits the
		// limit, while 0 is still sent as "0".
		if (this.firstEntry > -1) {
			out.addProperty("firstEntry", Integer.toString(this.firstEntry));
		}
		if (this.maxEntries > -1) {
			out.addProperty("maxEntries", Integer.toString(this.maxEntries));
		}
		if (this.dateStart != null) {
			out.addProperty("dateStart", dateRequestString(this.dateStart));
		}
		if (this.dateEnd != null) {
			out.addProperty("dateEnd", dateRequestString(this.dateEnd));
		}
		// customerUID is always sent as "0", whatever customer holds.
		out.addProperty("customerUID", "0");
		// The three flags are always sent as the literal strings true or false, so booleans never
		// set by the caller go out as false.
		out.addProperty("openBookings", this.openBookings ? "true" : "false");
		out.addProperty("oldBookings", this.oldBookings ? "true" : "false");
		out.addProperty("canceledBookings",
				this.canceledBookings ? "true" : "false");
		if (this.referenceDate != null) {
			out.addProperty("referenceDate",
					dateRequestString(this.referenceDate));
		}
		if (this.detail != null) {
			out.addProperty("detail", this.detail.createRequestObject());
		}
	}

	@Override
	protected String getDefaultName() {
		return "listBookings";
	}

}
