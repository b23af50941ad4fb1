/*
 * Stores a position as longitude and latitude doubles, parsed from the SOAP elements lon and lat
 * and written back to them as strings.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * The geographic position in WGS 84 format defined by the given longitude and latitude
 * 
 * 
 */
public class GeoPosType extends HAL2Object implements Serializable
{
	private static final long	serialVersionUID	= -6441115398663484584L;

	public double lon;
	public double lat;

	public GeoPosType(SoapObject response)
	{
		super(response);
		
	}

	/**
	 * Takes latitude first, then longitude, which is the reverse of the field and element order.
	 */
	public GeoPosType(double lat, double lon)
	{
		this.lat = lat;
		this.lon = lon;
	}
	
	public boolean validPos()
	{
		// A position counts as valid only when both coordinates exceed 0.1 in magnitude. For
		// example, 0.05, 13.4 fails while 52.5, 13.4 passes.
		return (Math.abs(lat) > 0.1 && Math.abs(lon) > 0.1);
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		lon = response.getDoubleProperty("lon");
		lat = response.getDoubleProperty("lat");
	}

	@Override
	public void createRequestObject(SoapObject request_object)
	{
		request_object.addProperty("lon", String.valueOf(lon));
		request_object.addProperty("lat", String.valueOf(lat));
	}

	@Override
	protected String getDefaultName()
	{
		return "GeoPosType";
	}
}
