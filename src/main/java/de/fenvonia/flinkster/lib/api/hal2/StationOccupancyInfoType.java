/*
 * Reads one occupancy interval of a station from a SOAP response: its begin and end times and the
 * kind of occupancy.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class StationOccupancyInfoType extends HAL2Object implements Serializable
{

    private static final long serialVersionUID = -1999559536722181702L;

    public Calendar begin;
    public Calendar end;
    public OccupancyKindType occupancyKind;
    
	

	public StationOccupancyInfoType(SoapObject response)
	{
		super(response);
	}

	@Override
	protected String getDefaultName()
	{
		return "StationOccupancyInfoType";
	}

	@Override
	protected void readFromResponse( SoapObject response )
	{
		// Dates are parsed with the inherited readDate only when text is returned.
		String dateString = response.getStringProperty("begin");
		if (dateString != null)
			this.begin = readDate(dateString);
		dateString = response.getStringProperty("end");
		if (dateString != null)
			this.end = readDate(dateString);
		String kind = response.getStringPropertyOrNull("occupancyKind");
		// The text must equal a constant name exactly, e.g. "gap"; any other value makes valueOf
		// throw IllegalArgumentException.
		if (kind != null)
			this.occupancyKind = OccupancyKindType.valueOf(kind);
	}


}
