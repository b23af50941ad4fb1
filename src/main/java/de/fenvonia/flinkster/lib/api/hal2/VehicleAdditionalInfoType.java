/*
 * Reads extra vehicle facts from a SOAP response: seat and door counts, colour, fuel type and
 * charge level. Colour and fuel type are optional and may stay null. isElectric derives the kind
 * of drive from the fuel type text.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class VehicleAdditionalInfoType extends HAL2Object implements Serializable
{
	
    private static final long serialVersionUID = -6994169734479208823L;
	/**
	 * Anzahl der Sitze.
	 */
	public int seats;
	/**
	 * Anzahl der Türen.
	 */
	public int doors;
	public String colour;
	public String fuelType;
	/**
	 * Ladestand, -1 falls nicht angegeben.
	 */
	public int chargeLevel;

	public VehicleAdditionalInfoType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "VehicleAdditionalInfoType";
	}

	@Override
	protected void readFromResponse(SoapObject response)
	{
		seats = response.getIntProperty("seats");
		doors = response.getIntProperty("doors");
		colour = response.getStringPropertyOrNull("colour");
		fuelType = response.getStringPropertyOrNull("fuelType");
		chargeLevel = response.getIntProperty("chargeLevel", -1);
}

	/**
	 * Elektrisch angetriebenes Fahrzeug
	 */
	public boolean isElectric()
	{
		// Matches the fuel type text "strom" in any letter case; a null fuel type gives false.
		return (fuelType != null && fuelType.equalsIgnoreCase("strom"));
	}

}
