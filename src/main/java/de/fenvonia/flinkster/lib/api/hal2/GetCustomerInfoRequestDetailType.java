/*
 * Wraps a CustomerInfoDetailType as the detail section of a GetCustomerInfo request, built by hand
 * with the no-argument constructor.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GetCustomerInfoRequestDetailType
 * 
 * 
 */
public class GetCustomerInfoRequestDetailType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -2913419822464325145L;

	/**
	 * Kundendaten (optional)
	 */
	public CustomerInfoDetailType customer;

	public GetCustomerInfoRequestDetailType(SoapObject response)
	{
		super(response);
	}

	public GetCustomerInfoRequestDetailType()
	{
	}

	@Override
	public void createRequestObject(SoapObject request_object)
	{
		// customer is dereferenced without a check, so it must be set before serializing or a
		// NullPointerException follows.
		request_object.addProperty("customer", this.customer.createRequestObject());
	}

	@Override
	protected String getDefaultName()
	{
		return "GetCustomerInfoRequestDetailType";
	}
}
