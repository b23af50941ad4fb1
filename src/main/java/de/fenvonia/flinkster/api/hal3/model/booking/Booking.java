/*
 * Reads a booking from a streaming JSON parser: its times, vehicle, price, starting station,
 * company and a nested bookingKind object of flags. parse checks that the parser is at an object
 * start, then parseBookingObject walks the fields. Known names go to readers or nested model
 * parsers, and the rest are skipped. Identity rests on the uid alone, which both equals and
 * hashCode use.
 */
package de.fenvonia.flinkster.api.hal3.model.booking;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.CompanyInfo;
import de.fenvonia.flinkster.api.hal3.model.CostsAndFees;
import de.fenvonia.flinkster.api.hal3.model.HAL3ModelObject;
import de.fenvonia.flinkster.api.hal3.model.Station;
import de.fenvonia.flinkster.api.hal3.model.Vehicle;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.lang3.builder.HashCodeBuilder;

@Deprecated
public class Booking extends HAL3ModelObject {

	public enum LockControl {
		Yes,
		No,
		Unknown
	}
	
	private String uid;
	private Calendar begin;
	private Calendar end;
	private Calendar beginTrip;
	private Calendar endTrip;
	private Vehicle vehicle;
	private CostsAndFees costsAndFees;
	private Station startingPoint;
	private boolean ongoing;
	private boolean openEnd;
	private boolean instantAccess;
	private Calendar noShowCounter;
	private CompanyInfo company;
	private LockControl hasLockControl = LockControl.Unknown;
	private boolean requiresPin = true;
	
	public String getUid() {
		return uid;
	}

	@Override
	public void parse(JsonParser jp)  throws IOException {
		checkStartObject(jp);
		parseBookingObject(jp);
	}
	
	/**
	 * Walks the fields of an object whose START_OBJECT is already current. Each branch must leave
	 * the parser on the last token of its value. That way the nextToken at the end of the loop
	 * lands on the next field name or on END_OBJECT, which ends the loop.
	 */
	public void parseBookingObject(JsonParser jp) throws IOException {
		
		JsonToken current = jp.nextToken();
		
		while (current != JsonToken.END_OBJECT) {
			
			String name = jp.getCurrentName();
			
			if (isField("uid", name)) {
				// Moves from the field name onto its value; getValueAsString gives null for a JSON
				// null or for a non-scalar value.
				jp.nextToken();
				String uidString = jp.getValueAsString();
				// a uid of "false" means the booking has no uid
				if (uidString == null || uidString.equalsIgnoreCase("false")) {
					this.uid = null;
				} else {
					this.uid = uidString;
				}
			} else if(isField("begin", name)) {				
				begin = readDate(jp);				
			} else if(isField("end", name)) {				
				end = readDate(jp);				
			} else if(isField("beginTrip", name)) {				
				beginTrip = readDate(jp);				
			} else if(isField("endTrip", name)) {				
				endTrip = readDate(jp);				
			} else if(isField("price", name)) {				
				costsAndFees = new CostsAndFees();
				costsAndFees.parse(jp);				
			} else if(isField("vehicle", name)) {				
				vehicle = new Vehicle();
				// Vehicle and station use the split form: the start-object check happens here, and
				// the body parser then reads only the fields.
				checkStartObject(jp);
				vehicle.parseVehicleObject(jp);				
			} else if(isField("bookingKind", name)) {				
				parseBookingKind(jp);				
			} else if(isField("company", name)) {
				company = new CompanyInfo();
				company.parse(jp);				
			} else if(isField("startingPoint", name)) {
				startingPoint = new Station();
				checkStartObject(jp);
				startingPoint.parseStationObject(jp);
			} else {
				skip(jp);
			}
			
			current = jp.nextToken();
		}
	}
	
	/**
	 * Reads the nested bookingKind object into the openEnd, instantAccess, ongoing and
	 * noShowCounter fields. Fields missing from it keep their earlier values, which is false for
	 * the flags on a fresh Booking.
	 */
	protected void parseBookingKind(JsonParser jp) throws JsonParseException, IOException {
		checkStartObject(jp);
		
		JsonToken current = jp.nextToken();
		
		while (current != JsonToken.END_OBJECT) {	
			String name = jp.getCurrentName();
			
			if(isField("openEnd", name)) {				
				openEnd = readBoolean(jp);				
			} else if(isField("instantAccess", name)) {				
				instantAccess = readBoolean(jp);				
			} else if(isField("ongoing", name)) {				
				ongoing = readBoolean(jp);				
			} else if(isField("noShowCounter", name)) {				
				noShowCounter = readDate(jp);				
			} else {
				skip(jp);
			}
			
			current = jp.nextToken();
		}		
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
	
		if (!(obj instanceof Booking))
			return false;
	
		Booking other = (Booking) obj;
	
		// Two bookings without a uid count as equal; otherwise the uids compare ignoring case, so
		// "AB12" equals "ab12".
		if (this.getUid() == null)
			return other.getUid() == null;
	
		return this.getUid().equalsIgnoreCase(
				other.getUid());
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(this.getUid()).build();
	}
}
