/*
 * Holds one bookable vehicle offer with position, price, vehicle and charge data, shown on the map
 * through Viewable. It is filled in one of two ways. The BookProposalType constructor copies
 * fields out of a booking proposal and keeps that proposal. The no-argument constructor is
 * followed by parse, which reads one JSON object through the read helpers, each looping to its
 * object's END_OBJECT. getBounds and vehiclePosition come from the stored latitude and longitude,
 * which stay 0 until a position is set.
 */
package de.fenvonia.flinkster.multicity;

import android.graphics.RectF;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.lib.api.Viewable;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosType;
import de.fenvonia.flinkster.lib.api.hal2.MinBookingType;
import de.fenvonia.flinkster.lib.api.hal2.PriceType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;

import java.io.IOException;
import java.util.Calendar;

public class MulticityProposal extends BookProposalType implements Viewable {
	private static final long serialVersionUID = 3460797277571027299L;
	private Calendar created;
	private String uuid;
	private float cost;
	private String unit;
	private String currency;
	private int minimum;
	private String license;
	private String stationUid;
	private String address;
	private String vehicleName;
	private int vehicleUid;
	private int chargeLevel;
	private BookProposalType proposal;
	private double latitude;
	private double longitude;
	private String minBookingPriceString;
	private boolean isElectric;

	public MulticityProposal() {
		super();
	}

	/**
	 * All fields are read from under booking, so with a null booking only proposal is set. cost is
	 * the hourly amount divided by 60 and then by 100; for example, amount 1200 gives 1200/60/100
	 * = 0.2. currency comes from the same rate.
	 */
	public MulticityProposal(BookProposalType proposal) {
		super();
		this.proposal = proposal;
		BookingInfoType booking = proposal.booking;
		if (booking != null) {
			MinBookingType minBooking = proposal.minBooking;
			if (minBooking != null) {
				PriceType price = minBooking.minBookingCost;
				minBookingPriceString = price.toString();
			}
			VehicleInfoType vehicle = booking.vehicle;
			if (vehicle != null) {
				if (vehicle.geoPos != null) {
					latitude = vehicle.geoPos.lat;
					longitude = vehicle.geoPos.lon;
				}
				// chargeLevel and isElectric are set only for vehicles whose additional info
				// reports electric, so other vehicles keep level 0 and false.
				if (vehicle.additionalInfo.isElectric()) {
					chargeLevel = vehicle.additionalInfo.chargeLevel;
					isElectric = true;
				}
				vehicleName = vehicle.name;
				vehicleUid = vehicle.vehicleUID;
				license = vehicle.licensePlate;
				PriceType price = vehicle.hourlyRate;
				if (price != null) {
					int hourlyPrice = price.amount;
					this.cost = (float) hourlyPrice / 60 / 100;
					this.currency = price.currency;
				}
			}
		}
	}

	public boolean isElectric() {
		return isElectric;
	}

	/**
	 * Marks every proposal read from JSON as electric. It works when positioned on the START_ARRAY
	 * before the first element or on an element's START_OBJECT. The first nextToken lands on that
	 * START_OBJECT, whose name is null, or on the first field. The loop stops at the END_OBJECT
	 * that follows once the helpers have consumed their nested objects.
	 */
	public void parse(JsonParser parser) throws JsonParseException, IOException {
		isElectric = true;
		
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("location".equals(name)) {
				readLocationInfo(parser);
			} else if ("value".equals(name)) {
				readProposalInfo(parser);
			} else if ("uuid".equals(name)) {
				parser.nextToken();
				uuid = parser.getText();
			}
		}
	}

	/**
	 * The extra nextToken moves from the "value" field name onto its START_OBJECT, so the loop
	 * sees only that object's fields and stops at its END_OBJECT.
	 */
	private void readProposalInfo(JsonParser parser) throws IOException {
		parser.nextToken();
		
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("bookingInfo".equals(name))
				readBookingInfo(parser);
			else if ("vehicle".equals(name))
				readVehicleInfo(parser);
		}
	}

	/**
	 * Without an extra step, the loop first meets the START_OBJECT itself, whose reported name is
	 * "location" and matches no key.
	 */
	private void readLocationInfo(JsonParser parser) throws IOException {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("latitude".equals(name)) {
				parser.nextToken();
				latitude = parser.getFloatValue();
			} else if ("longitude".equals(name)) {
				parser.nextToken();
				longitude = parser.getFloatValue();
			}
		}
	}

	/**
	 * These values replace any cost and currency set by the constructor; unit and minimum come
	 * only from here.
	 */
	private void readBookingInfo(JsonParser parser) throws IOException {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("cost".equals(name)) {
				parser.nextToken();
				cost = parser.getFloatValue();
			} else if ("unit".equals(name)) {
				parser.nextToken();
				unit = parser.getText();
			} else if ("currency".equals(name)) {
				parser.nextToken();
				currency = parser.getText();
			} else if ("minimum".equals(name)) {
				parser.nextToken();
				minimum = parser.getIntValue();
			}
		}
	}

	private void readVehicleInfo(JsonParser parser) throws IOException {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("license".equals(name)) {
				parser.nextToken();
				license = parser.getText();
			} else if ("stationUid".equals(name)) {
				parser.nextToken();
				stationUid = parser.getText();
			} else if ("name".equals(name)) {
				parser.nextToken();
				vehicleName = parser.getText();
			} else if ("uid".equals(name)) {
				parser.nextToken();
				// uid arrives as text; non-numeric text makes Integer.parseInt throw
				// NumberFormatException out of parse.
				String uidString = parser.getText();
				vehicleUid = Integer.parseInt(uidString);
			} else if ("chargeLevel".equals(name)) {
				parser.nextToken();
				chargeLevel = parser.getIntValue();
			}
		}
	}

	@Override
	protected String getDefaultName() {
		return null;
	}

	public String getRateString() {
		// Two decimals with the default locale's decimal mark, always followed by the euro sign
		// rather than the currency field. For example, cost 0.2 gives " 0.20 €" under an English
		// locale.
		return String.format(" %.2f %s", cost, "\u20ac");
	}

	@Override
	public GeoPosType vehiclePosition() {
		return new GeoPosType(latitude, longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Calendar getCreated() {
		return created;
	}

	public String getUuid() {
		return uuid;
	}

	public float getCost() {
		return cost;
	}

	public String getUnit() {
		return unit;
	}

	public String getCurrency() {
		return currency;
	}

	public int getMinimum() {
		return minimum;
	}

	@Override
	public String getLicense() {
		return license;
	}

	public String getStationUid() {
		return stationUid;
	}

	@Override
	public String getVehicleName() {
		return vehicleName;
	}

	public int getVehicleUid() {
		return vehicleUid;
	}

	public int getChargeLevel() {
		return chargeLevel;
	}

	/**
	 * The minimum price for the booking.
	 */
	public String getMinBooking() {
		return minBookingPriceString;
	}

	public BookProposalType getProposal() {
		return proposal;
	}

	@Override
	public RectF getBounds() {
		// x is longitude and y is latitude, 0.001 degrees each way. For example, latitude 52.5 and
		// longitude 13.4 give left 13.399, top 52.499, right 13.401, bottom 52.501.
		return new RectF((float)longitude - 0.001f, (float)latitude - 0.001f, (float)longitude + 0.001f, (float)latitude + 0.001f);
	}

	@Override
	public String shortAddressString() {
		return address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
