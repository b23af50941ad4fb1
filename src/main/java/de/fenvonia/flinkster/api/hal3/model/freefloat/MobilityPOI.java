/*
 * Abstract Jackson-bound base for a point of interest whose location comes from the "location"
 * property. getGeoPos turns the coordinate list into a LatLng, and equality compares those
 * positions.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.api.hal3.HAL3JSONObject;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class MobilityPOI extends HAL3JSONObject {

	@JsonProperty("location")
	private MobilityLocation location;
	
	@JsonCreator
	public MobilityPOI() {
	}
	
	// coordinates are stored as [longitude, latitude]
	public LatLng getGeoPos() {
		// Needs a non-null location with at least two coordinates; for example, [13.4, 52.5]
		// yields LatLng(52.5, 13.4).
		double lng = this.location.getCoordinates().get(0);
		double lat = this.location.getCoordinates().get(1);

		return new LatLng(lat, lng);
	}
	
	@JsonProperty("location")
	public MobilityLocation getLocation() {
		return location;
	}
	
	@JsonProperty("location")
	public void setLocation(MobilityLocation location) {
		this.location = location;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
	
		if (!(obj instanceof MobilityPOI))
			return false;
	
		MobilityPOI other = (MobilityPOI) obj;
	
		// Only the position counts, so two POIs of different subclasses at the same coordinates
		// are equal.
		return this.getGeoPos().equals(other.getGeoPos());
		
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(this.getLocation())
				.build();
	}
}
