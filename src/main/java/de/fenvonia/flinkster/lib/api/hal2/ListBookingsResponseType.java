/*
 * Parses the listBookings response into customer data and three booking lists. readFromResponse
 * looks for a customerAndBookings element, then inside it for customer, openBookings, oldBookings
 * and canceledBookings. Each of the three booking wrappers holds repeated booking elements, each
 * wrapped in a BookingInfoType. Open bookings are stored in the field named bookings.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ListBookingsResponseType extends HAL2Object implements
		Serializable {
	private static final long serialVersionUID = -3612320084594065604L;

	public ArrayList<BookingInfoType> bookings;

	public ArrayList<BookingInfoType> canceledBookings;

	public CustomerInfoType customer;

	public ArrayList<BookingInfoType> oldBookings;
	public HalWarningListType warnings;

	public ListBookingsResponseType(SoapObject o) {
		super(o);
	}

	public ListBookingsResponseType() {
	}

	@Override
	protected String getDefaultName() {
		return "customerAndBookings";
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		SoapObject customerAndBookingsObject = (SoapObject) response
				.getPropertyOrNull("customerAndBookings");
		// When customerAndBookings is missing, nothing is assigned: customer, warnings and all
		// three lists stay null.
		if (customerAndBookingsObject != null) {
			SoapObject customerObject = (SoapObject) customerAndBookingsObject
					.getPropertyOrNull("customer");
			if (customerObject != null) {
				this.customer = new CustomerInfoType(customerObject);
			}
			SoapObject openBookingsObject = (SoapObject) customerAndBookingsObject
					.getPropertyOrNull("openBookings");
			// Each list is created before its wrapper is checked, so a present customerAndBookings
			// without an openBookings, oldBookings or canceledBookings wrapper yields an empty
			// list rather than null.
			this.bookings = new ArrayList<BookingInfoType>(0);
			if (openBookingsObject != null) {
				for (SoapObject bookingObject : openBookingsObject
						.getPropertyList("booking")) {
					this.bookings.add((new BookingInfoType(bookingObject)));
				}
			}
			SoapObject oldBookingsObject = (SoapObject) customerAndBookingsObject
					.getPropertyOrNull("oldBookings");
			this.oldBookings = new ArrayList<BookingInfoType>(0);
			if (oldBookingsObject != null) {
				for (SoapObject bookingObject : oldBookingsObject
						.getPropertyList("booking")) {
					this.oldBookings.add((new BookingInfoType(bookingObject)));
				}
			}
			SoapObject canceledBookingsObject = (SoapObject) customerAndBookingsObject
					.getPropertyOrNull("canceledBookings");
			this.canceledBookings = new ArrayList<BookingInfoType>(0);
			if (canceledBookingsObject != null) {
				for (SoapObject bookingObject : canceledBookingsObject
						.getPropertyList("booking")) {
					this.canceledBookings
							.add((new BookingInfoType(bookingObject)));
				}
			}
			// warnings is read from the top-level response, not from inside customerAndBookings,
			// yet only when customerAndBookings exists; otherwise it stays null.
			SoapObject warningsObject = (SoapObject) response
					.getPropertyOrNull("warnings");
			if (warningsObject != null) {
				this.warnings = new HalWarningListType(warningsObject);
			}
		}
	}

}
