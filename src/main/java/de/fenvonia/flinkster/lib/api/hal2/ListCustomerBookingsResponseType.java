/*
 * Parses a customer's bookings response. readFromResponse reads an optional customer element,
 * every booking element directly under the response, and optional warnings.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListCustomerBookingsResponseType extends HAL2Object implements
		Serializable {
	private static final long serialVersionUID = -3612320084594065604L;

	public ArrayList<BookingInfoType> bookings;

	public CustomerInfoType customer;

	public HalWarningListType warnings;

	public ListCustomerBookingsResponseType(SoapObject o) {
		super(o);
	}

	public ListCustomerBookingsResponseType() {
	}

	@Override
	protected String getDefaultName() {
		return "ListCustomerBookingsResponseType";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject customerObject = (SoapObject) response
				.getPropertyOrNull("customer");
		// customer stays null when the element is absent; warnings below behaves the same.
		if (customerObject != null) {
			this.customer = new CustomerInfoType(customerObject);
		}
		// bookings is rebuilt on each read, so it is empty, not null, when no booking elements
		// arrive. Unlike ListBookingsResponseType, there is no wrapper element and no split by
		// booking status.
		this.bookings = new ArrayList<BookingInfoType>(0);
		for (SoapObject bookingObject : response.getPropertyList("booking")) {
			this.bookings.add((new BookingInfoType(bookingObject)));
		}
		SoapObject warningsObject = (SoapObject) response
				.getPropertyOrNull("warnings");
		if (warningsObject != null) {
			this.warnings = new HalWarningListType(warningsObject);
		}
	}

}
