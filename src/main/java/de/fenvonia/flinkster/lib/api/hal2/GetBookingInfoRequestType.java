package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GetBookingInfoRequestType
 * 
 * 
 */
public class GetBookingInfoRequestType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= 4186039210515404145L;

	/**
	 * Anwenderdaten (obligatorisch)
	 */
	public UserAuthentificationType technicalUser;
	/**
	 * UIDs der gesuchten Buchungen (obligatorisch)
	 */
	public ArrayList<Integer> bookingUID;
	/**
	 * Detaildaten die zur√ºckgeliefert werden sollen (obligatorisch)
	 */
	public GetBookingInfoDetailType detail;

	public GetBookingInfoRequestType(SoapObject response)
	{
		super(response);
	}

	/**
	 * technicalUser, customer, bookingUID and detail are dereferenced without checks, so all four must be set
	 * before calling or a NullPointerException results.
	 */
	@Override
	public void createRequestObject(SoapObject request_object)
	{
		request_object.addProperty("technicalUser", this.technicalUser.createRequestObject());
		request_object.addProperty("customer", this.customer.createRequestObject());
		for (Integer uid : this.bookingUID)
		{
			request_object.addProperty("bookingUID", uid);
		}
		request_object.addProperty("detail", this.detail.createRequestObject());
	}

	@Override
	protected String getDefaultName()
	{
		return "GetBookingInfoRequestType";
	}
}
