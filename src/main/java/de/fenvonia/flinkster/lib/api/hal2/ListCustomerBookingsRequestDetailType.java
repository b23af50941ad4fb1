/*
 * Holds an optional detail block for a bookings request, letting the caller ask for customer or
 * booking details. createRequestObject writes customer and, under the element name booking,
 * bookingDetail. Each is written only when set, so an empty instance produces no child elements.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ListCustomerBookingsRequestDetailType extends HAL2Object
		implements Serializable {
	private static final long serialVersionUID = -3203779485045127564L;
	public BookingInfoDetailType bookingDetail;
	public CustomerInfoDetailType customer;

	public ListCustomerBookingsRequestDetailType(SoapObject in) {
		super(in);
	}

	public ListCustomerBookingsRequestDetailType() {

	}

	@Override
	protected String getDefaultName() {
		return "ListCustomerBookingsRequestDetailType";
	}

	@Override
	public void createRequestObject(SoapObject out) {
		if (this.customer != null) {
			out.addProperty("customer", customer.createRequestObject());
		}
		if (this.bookingDetail != null) {
			out.addProperty("booking", this.bookingDetail.createRequestObject());
		}
	}

}
