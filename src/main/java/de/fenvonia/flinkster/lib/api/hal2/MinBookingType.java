/*
 * Holds the minimum-booking figures read from a SOAP response: a minimum range, the end time of
 * the shortest booking and its cost. Nested parts are read only when present, so minEnd and
 * minBookingCost stay null when the response lacks them.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class MinBookingType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = 2734155117052970334L;
    /**
     * Minimale Reichweite bei minimaler Buchungsdauer
     */
    public int minRange;
    /**
     * Ende der minimalen Buchungsdauer
     */
    public Calendar minEnd;
    /**
     * Minimale Kosten einer Buchung
     */
    public PriceType minBookingCost;
	
	public MinBookingType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "MinBookingType";
	}

	@Override
	protected void readFromResponse( SoapObject response )
	{
		SoapObject obj = (SoapObject) response.getPropertyOrNull("minBookingCost");
		if (obj != null)
			this.minBookingCost = new PriceType(obj);
			
		String minEndString = response.getStringPropertyOrNull("minEnd");
		if (minEndString != null)
			this.minEnd = readDate(minEndString);
		
		// minRange is read unconditionally as an int, unlike the two optional fields above.
		this.minRange = response.getIntProperty("minRange");
	}
	
}
