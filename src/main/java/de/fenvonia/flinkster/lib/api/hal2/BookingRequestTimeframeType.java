/*
 * BookingRequestTimeframeType carries the begin and end of a requested booking period, each with a
 * flag saying whether that time is binding. createRequestObject writes the four values into an
 * outgoing SOAP object.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class BookingRequestTimeframeType extends HAL2Object implements
		Serializable
{
	
	private static final long serialVersionUID = 4255948646590663409L;
	
	public Calendar begin;
	/**
	 * Both binding flags default to true, so a timeframe is binding unless a caller clears them.
	 */
	public boolean isBeginBinding = true;
	
	public Calendar end;
	public boolean isEndBinding = true;
	
	public BookingRequestTimeframeType()
	{
	}
	
	public BookingRequestTimeframeType(SoapObject soap)
	{
		super(soap);
	}
	
	@Override
	public void createRequestObject(SoapObject object)
	{
		object.addProperty("begin", dateRequestString(this.begin));
		// Booleans are sent as the strings "true" or "false" via Boolean.toString.
		object.addProperty("isBeginBinding", Boolean.toString(this.isBeginBinding));
		object.addProperty("end", dateRequestString(this.end));
		object.addProperty("isEndBinding", Boolean.toString(this.isEndBinding));
	}
	
	@Override
	protected String getDefaultName()
	{
		return "BookingRequestTimeframeType";
	}
	
}
