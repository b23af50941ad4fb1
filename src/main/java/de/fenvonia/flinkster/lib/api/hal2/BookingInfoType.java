/*
 * BookingInfoType holds one booking as read from a SOAP response: its times, vehicle, stations,
 * text, prices and extension, with every nested element built only when the response contains it.
 * The accessor methods combine the vehicle and station data so callers get a name, plate, position
 * or station without checking each level for null themselves. The SOAP constructor passes the
 * response to the superclass, and readFromResponse fills the fields. hasLockControl is the only
 * field set outside that reader.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class BookingInfoType extends HAL2Object implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Three-state flag, so that an unknown lock state is kept apart from a known "No".
	 */
	public enum LockControl
	{
		Yes, No, Unknown
	}
	
	/**
	 * unique ID
	 */
	public int uid;
	
	/**
	 * date of begin of booking
	 */
	public Calendar begin;
	
	/**
	 * date of end of booking
	 */
	public Calendar end;
	
	/**
	 * date of begin of booked trip
	 */
	public Calendar beginTrip;
	
	/**
	 * date of end of booked trip
	 */
	public Calendar endTrip;
	
	/**
	 * Booked vehicle
	 */
	public VehicleInfoType vehicle;
	
	/**
	 * Booked station.
	 */
	public StationInfoType station;
	
	/**
	 * Destination station.
	 */
	public StationInfoType destination;
	
	/**
	 * Booking text
	 */
	public String bookingText;
	
	/**
	 * Pricing information
	 */
	public BookingPriceType price;
	
	/**
	 * Additional product-specific information
	 */
	public BookingExtensionType extension;
	
	public String addressString;
	
	/**
	 * set for open end bookings
	 */
	public Calendar noShowCounter;
	
	/**
	 * Starts as Unknown in the constructor and readFromResponse never assigns it, so it stays
	 * Unknown until a caller sets it.
	 */
	public LockControl hasLockControl;
	
	public BookingInfoType(SoapObject soap)
	{
		super(soap);
		this.hasLockControl = LockControl.Unknown;
	}
	
	/**
	 * A booking counts as open-ended exactly when the response carried a noShowCounter date.
	 */
	public boolean isOpenEnd()
	{
		return this.noShowCounter != null;
	}
	
	/**
	 * seconds from now until the begin of the booking, 0 if unknown
	 */
	public int timeFromNow()
	{
		if (this.begin == null)
			return 0;
		// The difference is taken in milliseconds and divided by 1000, truncating toward zero: a
		// begin 90500 ms ahead gives 90, and a begin five minutes in the past gives -300.
		long now = Calendar.getInstance().getTimeInMillis();
		long b = this.begin.getTimeInMillis();
		return (int) ((b - now) / 1000);
	}
	
	public boolean isVehicleResult()
	{
		return false;
	}
	
	public boolean isMulticity()
	{
		return (this.station != null)?this.station.isMulticity():false;
	}
	
	public String getVehicleName()
	{
		return ((this.vehicle != null) && (this.vehicle.name != null))
				?this.vehicle.name:"";
	}
	
	public String getLicense()
	{
		return ((this.vehicle != null) && (this.vehicle.licensePlate != null))
				?this.vehicle.licensePlate:"";
	}
	
	public GeoPosType getGeoPos()
	{
		// Prefers the vehicle's position and falls back to the station's; null when neither is
		// known.
		return ((this.vehicle != null) && (this.vehicle.geoPos != null))?this.vehicle.geoPos
				:((this.station != null) && (this.station.geoPos != null))?this.station.geoPos:null;
	}
	
	public StationInfoType getStation()
	{
		// Fallback chain: own station, else the vehicle's station, else the example vehicle's
		// station; null as soon as a link in the chain is missing.
		return (this.station != null)?this.station:(this.vehicle == null)?null
				:(this.vehicle.station != null)?this.vehicle.station
						:(this.vehicle.exampleVehicle == null)?null
								:(this.vehicle.exampleVehicle.station);
	}
	
	@Override
	protected void readFromResponse(SoapObject soap)
	{
		this.uid = soap.getIntProperty("uid");
		
		// The four dates are read with getStringProperty and converted only when not null, so a
		// missing date leaves the field null.
		String b = soap.getStringProperty("begin");
		if (b != null)
		{
			this.begin = readDate(b);
		}
		b = soap.getStringProperty("end");
		if (b != null)
		{
			this.end = readDate(b);
		}
		
		b = soap.getStringProperty("beginTrip");
		if (b != null)
		{
			this.beginTrip = readDate(b);
		}
		b = soap.getStringProperty("endTrip");
		if (b != null)
		{
			this.endTrip = readDate(b);
		}
		
		// Each nested element gets its own typed wrapper; an absent element leaves the field null
		// rather than empty.
		SoapObject sub = (SoapObject) soap.getPropertyOrNull("vehicle");
		if (sub != null)
		{
			this.vehicle = new VehicleInfoType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("station");
		if (sub != null)
		{
			this.station = new StationInfoType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("destination");
		if (sub != null)
		{
			this.destination = new StationInfoType(sub);
		}
		
		this.bookingText = soap.getStringPropertyOrNull("bookingText");
		
		sub = (SoapObject) soap.getPropertyOrNull("price");
		if (sub != null)
		{
			this.price = new BookingPriceType(sub);
		}
		
		sub = (SoapObject) soap.getPropertyOrNull("extension");
		if (sub != null)
		{
			this.extension = new BookingExtensionType(sub);
		}
		
		// Read with the OrNull variant because only open-ended bookings carry this value.
		b = soap.getStringPropertyOrNull("noShowCounter");
		if (b != null)
		{
			this.noShowCounter = readDate(b);
		}
	}
	
	@Override
	protected String getDefaultName()
	{
		return "BookingInfoType";
	}
}
