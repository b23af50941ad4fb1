/*
 * Serializable latitude/longitude pair that can be stored where LatLng is not; latLng builds a new
 * Maps LatLng from the stored values on each call.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

@Deprecated
public class FLatLng implements Serializable {

	private double lat;
	private double lng;

	public FLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
	
	public LatLng latLng() {
		return new LatLng(this.lat, this.lng);
	}
}
