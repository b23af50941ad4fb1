/*
 * Reads the four free-text access hints for a station from a SOAP response: the location note,
 * public transport, direct vehicle access and parking. Each is read with the OrNull accessor, so
 * any hint the response omits stays null, and callers must check a field before using it. The four
 * lookups are independent of each other.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class StationAccessInfoType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = 7754620405683933342L;
	/**
	 * Notiz zum Standort.
	 */
	public String locationNote;
	/**
	 * Hinweise fuer Reisende mit OEPNV.
	 */
	public String publicTransportation;
	/**
	 * Hinweise fuer den direkten Fahrzeugzugang.
	 */
	public String access;
	/**
	 * Hinweise zum Parken.
	 */
	public String parking;

	public StationAccessInfoType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "StationAccessInfoType";
	}

	@Override
	protected void readFromResponse( SoapObject response )
	{
		this.locationNote = response.getStringPropertyOrNull("locationNote");
		this.publicTransportation = response.getStringPropertyOrNull("publicTransportation");
		this.access = response.getStringPropertyOrNull("access");
		this.parking = response.getStringPropertyOrNull("parking");
	}

}
