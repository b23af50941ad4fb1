/*
 * Read-only holder that Jackson fills from JSON; it has no setter.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * GeoJSON-style location of a mobility POI; coordinates are [longitude, latitude].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobilityLocation implements Serializable {

	/**
	 * Index 0 is longitude and index 1 latitude, the reverse of the usual lat/lng order. The list
	 * is null if the key is missing.
	 */
	@JsonProperty("coordinates")
	private List<Double> coordinates;

	@JsonProperty("coordinates")
	public List<Double> getCoordinates() {
		return coordinates;
	}
}
