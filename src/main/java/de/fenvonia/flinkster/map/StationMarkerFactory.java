/*
 * Chooses the marker icon for each kind of station and adds that marker through a
 * FlinksterMapFragment. Car-sharing stations get an icon based on whether
 * MapLayerManager.matchesCompany accepts them and whether they are virtual. Multicity stations get
 * one by their subtype and, for charging stations, by free capacity. stationMarkerDrawable and
 * mcMarkerDrawable are protected, so a subclass can override the choice.
 */
package de.fenvonia.flinkster.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.multicity.ChargingStation;
import de.fenvonia.flinkster.multicity.MulticityStation;
import de.fenvonia.flinkster.multicity.RegistrationStation;

public class StationMarkerFactory {


	protected int carDrawableNotMatched() {
		return R.drawable.marker_car_not_matched;
	}

	protected int carDrawableMatched() {
		return R.drawable.marker_car_matched;
	}

	protected int carDrawableNotMatchedPreferred() {
		return R.drawable.marker_car_not_matched_preferred;
	}

	protected int carDrawableMatchedPreferred() {
		return R.drawable.marker_car_matched_preferred;
	}

	protected int stationDrawableNotMatched() {
		return R.drawable.marker_station_not_matched;
	}

	protected int stationDrawableMatched() {
		return R.drawable.marker_station_matched;
	}

	protected int stationDrawableNotMatchedPreferred() {
		return R.drawable.marker_station_not_matched_preferred;
	}

	protected int stationDrawableMatchedPreferred() {
		return R.drawable.marker_station_matched_preferred;
	}

	protected int stationDrawableVirtualNotMatched() {
		return R.drawable.marker_station_virtual_not_matched;
	}

	protected int stationDrawableVirtualMatched() {
		return R.drawable.marker_station_virtual_matched;
	}

	protected int stationDrawableVirtualMatchedNotPreferred() {
		return R.drawable.marker_station_virtual_not_matched_preferred;
	}

	protected int stationDrawableVirtualMatchedPreferred() {
		return R.drawable.marker_station_virtual_matched_preferred;
	}
	
	protected int stationMarkerDrawable(StationInfoType station, MapLayerManager layerManager) {
		// The initial value is overwritten in both branches: a company match picks a preferred
		// variant, otherwise the plain one is used, and each is split by isVirtual.
		int drawableId = R.drawable.marker_station_not_matched;

		if (layerManager.matchesCompany(station)) {
			drawableId = station.isVirtual() ? R.drawable.marker_station_virtual_not_matched_preferred : R.drawable.marker_station_not_matched_preferred;
		} else {
			drawableId = station.isVirtual() ? R.drawable.marker_station_virtual_not_matched : R.drawable.marker_station_not_matched;
		}
		
		return drawableId;
	}
	
	public Marker addMarker(StationInfoType station, FlinksterMapFragment mapFragment, MapLayerManager layerManager) {
		// Returns null when the station's geoPos lies near zero latitude or longitude, since
		// FlinksterMapFragment.addMarker skips such points.
		return mapFragment.addMarker(new LatLng(station.geoPos.lat, station.geoPos.lon), station.name, "", stationMarkerDrawable(station, layerManager));
	}
	
	protected int mcMarkerDrawable(MulticityStation station, MapLayerManager layerManager) {
		// Any station that is neither a charging nor a registration station keeps this default
		// icon.
		int drawableId = R.drawable.marker_station_not_matched;
		
		if (station instanceof ChargingStation) {
			ChargingStation chargeStation = (ChargingStation)station;
			// A charging station with at least one free place, for example free 1 of capacity 4,
			// gets the free icon; free 0 gets the plain one.
			drawableId = chargeStation.free > 0 ? R.drawable.marker_charge_free : R.drawable.marker_charge;
		}
		else if (station instanceof RegistrationStation) {
			drawableId = R.drawable.marker_registration;
		}
		
		return drawableId;
	}

	public Marker addMarker(MulticityStation station, FlinksterMapFragment mapFragment, MapLayerManager layerManager) {
		// Uses the latitude and longitude fields of the multicity station, with the same near-zero
		// skip and null result.
		return mapFragment.addMarker(new LatLng(station.latitude, station.longitude), station.name, "", mcMarkerDrawable(station, layerManager));
	}
}
