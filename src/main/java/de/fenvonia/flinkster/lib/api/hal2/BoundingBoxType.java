/*
 * BoundingBoxType is a rectangular geographic area given by two corner positions. It can be read
 * from a SOAP response or built from minimum and maximum coordinates, and createRequestObject
 * writes both corners into a request.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class BoundingBoxType extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = 1174432870171844518L;
	
	public GeoPosType geoPosWS;
	public GeoPosType geoPosEN;
	
	public BoundingBoxType(SoapObject soap)
	{
		super(soap);
	}
	
	/**
	 * Arguments come longitude first, but each corner is built latitude first: (8.0, 50.0, 9.0,
	 * 51.0) gives a WS corner at lat 50, lon 8 and an EN corner at lat 51, lon 9.
	 */
	public BoundingBoxType(double minLon, double minLat, double maxLon,
			double maxLat)
	{
		this.geoPosWS = new GeoPosType(minLat, minLon);
		this.geoPosEN = new GeoPosType(maxLat, maxLon);
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		SoapObject sub = (SoapObject) soap.getPropertyOrNull("geoPosWS");
		if (sub != null)
		{
			this.geoPosWS = new GeoPosType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("geoPosEN");
		if (sub != null)
		{
			this.geoPosEN = new GeoPosType(sub);
		}
	}
	
	@Override
	public void createRequestObject(SoapObject soap)
	{
		// Both corners must be set; a null corner throws a NullPointerException here.
		soap.addProperty("geoPosWS", this.geoPosWS.createRequestObject());
		soap.addProperty("geoPosEN", this.geoPosEN.createRequestObject());
	}
	
	@Override
	protected String getDefaultName()
	{
		return "BoundingBoxType";
	}
	
}
