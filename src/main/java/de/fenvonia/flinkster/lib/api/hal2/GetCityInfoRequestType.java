package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Web Service Element GetCityInfoRequestType
 * 
 * 
 */
public class GetCityInfoRequestType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= 1497188701557958950L;

	/**
	 * Anwenderdaten (obligatorisch)
	 */
	public UserAuthentificationType technicalUser;
	/**
	 * UIDs der gesuchten St√§dte (obligatorisch)
	 */
	public ArrayList<Integer> cityUID;
	/**
	 * Detaildaten die zur√ºckgeliefert werden sollen (obligatorisch)
	 */
	public GetCityInfoDetailType detail;

	public GetCityInfoRequestType(SoapObject response)
	{
		super(response);
	}

	/**
	 * technicalUser, customer, cityUID and detail are dereferenced without checks, so all four must be set
	 * before calling or a NullPointerException results.
	 */
	@Override
	public void createRequestObject(SoapObject request_object)
	{
		request_object.addProperty("technicalUser", this.technicalUser.createRequestObject());
		request_object.addProperty("customer", this.customer.createRequestObject());
		for (Integer uid : this.cityUID)
		{
			request_object.addProperty("cityUID", uid);
		}
		request_object.addProperty("detail", this.detail.createRequestObject());
	}

	@Override
	protected String getDefaultName()
	{
		return "GetCityInfoRequestType";
	}
}
