/*
 * Contract for writing search criteria into a request body: the timeframe, geo search and vehicle
 * class fields are each written to a JsonGenerator, and searchLocation supplies the centre point.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

public interface ISearchSettings {
	
	void generateTimeframe(JsonGenerator generator, boolean isOpenEnd) throws IOException;
	
	void generateGeoSearch(JsonGenerator generator, double lat, double lng, int radius) throws IOException;
	
	void generateClassIds(JsonGenerator generator) throws IOException;

	LatLng searchLocation();

}
