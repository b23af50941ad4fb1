/*
 * Builds the input for GetCustomerInfo from the technical user, the customer to look up, an
 * optional reference date and an optional detail selector. All of them are written into a request
 * SoapObject.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

/**
 * Eingabedaten für GetCustomerInfo
 * 
 * 
 */
public class GetCustomerInfoRequestType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -2641536424339452923L;

	/**
	 * Anwenderdaten (obligatorisch)
	 */
	public UserAuthentificationType technicalUser;
	/**
	 * Letztes Verarbeitungsdatum (optional)
	 */
	public Calendar referenceDate;
	/**
	 * Detaildaten die zurückgeliefert werden sollen (optional)
	 */
	public GetCustomerInfoRequestDetailType detail;

	public GetCustomerInfoRequestType(SoapObject response)
	{
		super(response);
	}

	public GetCustomerInfoRequestType()
	{
	}

	@Override
	public void createRequestObject(SoapObject request_object)
	{
		// technicalUser and customer are dereferenced without checks, so both must be set first.
		// referenceDate and detail are added only when non-null, with the date formatted by the
		// inherited dateRequestString.
		request_object.addProperty("technicalUser", this.technicalUser.createRequestObject());
		request_object.addProperty("customer", this.customer.createRequestObject());
		if(this.referenceDate != null)
		{
			request_object.addProperty("referenceDate", dateRequestString(this.referenceDate));
		}
		if(this.detail != null)
		{
			request_object.addProperty("detail", this.detail.createRequestObject());
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "GetCustomerInfoRequestType";
	}
}
