/*
 * A rental station read from JSON. parse expects an outer object holding a station array, reads
 * the first station object through parseStationObject, then fills in a default name. Company,
 * address and access data are parsed by their own model objects, and equals and hashCode identify
 * a station by its uid.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Station extends HAL3ModelObject {

	private String uid;
	private String shorthand;
	private boolean hasFixedParkings;
	private String name;
	private FLatLng geoPos;
	private String kmlLink;
	private CompanyInfo company;

	private AddressInfo address;

	private StationAccess accessInfo;

	@Override
	public boolean equals(Object o) {
		// Checking the type first also rejects null before the cast.
		if (!(o instanceof Station)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		Station oStation = (Station) o;
		// Uids are compared ignoring case, so "ab1" equals "AB1".
		return oStation.getUid().equalsIgnoreCase(getUid());
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(getUid()).build();
	}

	public String getUid() {
		return uid;
	}

	public LatLng getGeoPos() {
		return geoPos == null ? null : geoPos.latLng();
	}

	public boolean isVirtual() {
		// A station whose JSON lacks hasFixedParking keeps the default false and so counts as
		// virtual.
		return !hasFixedParkings;
	}

	@Override
	public void parse(JsonParser parser) throws JsonParseException, IOException {
		checkStartObject(parser); // outer object
		parser.nextToken();
		// Any other first field stops parsing with a JsonParseException at the current location.
		if (!isField("station", parser.getCurrentName())) {
			throw new JsonParseException("Expected station field", parser.getCurrentLocation());
		}
		checkStartArray(parser); // array of stations
		// Only the first station in the array is read; parse returns without advancing past the
		// rest.
		checkStartObject(parser); // single station object
		parseStationObject(parser); // inner object	
		postParseTransform();
	}

	public void parseStationObject(JsonParser parser)
			throws JsonParseException, IOException {
		JsonToken current = parser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if (isField("uid", name)) {
				this.uid = readString(parser);
			} else if (isField("name", name)) {
				this.name = readString(parser);
			} else if (isField("shorthand", name)) {
				this.shorthand = readString(parser);
			} else if (isField("hasFixedParking", name)) {
				this.hasFixedParkings = readBoolean(parser);
			} else if (isField("geoPos", name)) {
				this.geoPos = parseGeoPos(parser);
			} else if (isField("kml", name)) {
				parseKML(parser);
			} else if (isField("company", name)) {
				this.company = new CompanyInfo();
				this.company.parse(parser);
			} else if (isField("address", name)) {
				this.address = new AddressInfo();
				this.address.parse(parser);
			} else if (isField("access", name)) {
				this.accessInfo = new StationAccess();
				this.accessInfo.parse(parser);
			} else {
				skip(parser);
			}
			current = parser.nextToken();
		}
	}

	private void parseKML(JsonParser parser) throws JsonParseException, IOException {
		checkStartObject(parser);
		JsonToken current = parser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if (isField("kmlLink", name)) {
				this.kmlLink = readStringOrNull(parser);
			} else if (isField("noPenaltyKmlLink", name)) {
				// Only the value token is consumed, so the loop's next step lands on the following
				// field.
				parser.nextToken(); // value is skipped
			}
			current = parser.nextToken();
		}
	}

	private void postParseTransform() {
		// A default name is set only when name is still null and the uid equals the company id
		// constant, ignoring case.
		if (CompanyID.FLINKSTER.getId().equalsIgnoreCase(uid) && name == null) {
			this.name = "Flinkster Station";
		}
	}
}
