/*
 * Turns booking, proposal, multicity and station-result data into Google Maps markers and zone
 * polygons on a FlinksterMapFragment. Each addMarker overload reads a position from its input and
 * passes it to the fragment with a drawable, returning null when a needed booking, station or
 * position is absent. carMarkerDrawable and stationMarkerDrawable pick the icon from whether the
 * layer manager matches the proposal's company, and shouldShowCarMarker gates car markers on the
 * booking start time.
 */
package de.fenvonia.flinkster.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.StationResultType;
import de.fenvonia.flinkster.lib.api.hal2.StationZone;
import de.fenvonia.flinkster.multicity.MulticityProposal;

import java.util.Calendar;
import java.util.Iterator;

public class StationResultMarkerFactory extends
		StationMarkerFactory {

	public int areaFillColor() {
		return R.color.area_fill;
	}

	public int areaStrokeColor() {
		return R.color.area_stroke;
	}

	public int businessZoneFillColor() {
		return R.color.area_fill;
	}

	public int businessZoneStrokeColor() {
		return R.color.area_stroke;
	}

	/**
	 * Feeds the polygon lazily, converting each double[] to a LatLng with index 0 as latitude and
	 * index 1 as longitude. Every iterator handed out shares the one source iterator, so the
	 * points can be walked only once, and remove does nothing.
	 */
	private void addCoordinates (
			PolygonOptions polygonOptions, final Iterator<double[]> coordinates) {
		polygonOptions.addAll(new Iterable<LatLng>() {
			@Override
			public Iterator<LatLng> iterator() {
				return new Iterator<LatLng>() {
					
					@Override
					public boolean hasNext() {
						return coordinates.hasNext();
					}

					@Override
					public void remove() {						
					}

					@Override
					public LatLng next() {
						double[] coordinate = coordinates.next();
						return new LatLng (coordinate[0], coordinate[1]);
					}
				};
			}
		});
	}
	
	/**
	 * Draws the zone outline with a stroke width of 1.5, colours resolved from the area colour
	 * resources, and returns the polygon the fragment added.
	 */
	public Polygon addStationZone(StationZone stationZone, FlinksterMapFragment mapFragment) {		
		PolygonOptions polygonOptions = new PolygonOptions();
		polygonOptions.strokeColor (
				mapFragment.getResources().getColor(areaStrokeColor()));
		polygonOptions.strokeWidth(1.5f);
		polygonOptions.fillColor(
				mapFragment.getResources().getColor(areaFillColor()));
		addCoordinates (polygonOptions, stationZone.coordinates());
		return mapFragment.addPolygon(polygonOptions);
	}

	/**
	 * Builds the polygon exactly as addStationZone does, including the area stroke and fill
	 * colours.
	 */
	public Polygon addBusinessZone(
			StationZone stationZone, FlinksterMapFragment mapFragment) {
		PolygonOptions polygonOptions = new PolygonOptions();
		polygonOptions.strokeColor (
				mapFragment.getResources().getColor(areaStrokeColor()));
		polygonOptions.strokeWidth(1.5f);
		polygonOptions.fillColor(
				mapFragment.getResources().getColor(areaFillColor()));
		addCoordinates (polygonOptions, stationZone.coordinates());
		return mapFragment.addPolygon(polygonOptions);
	}
	
	/**
	 * Chooses the preferred car icon when the layer manager matches the proposal's company,
	 * otherwise the plain matched icon.
	 */
	protected int carMarkerDrawable (BookProposalType proposal, 
			StationInfoType station, MapLayerManager layerManager) {
		return layerManager.matchesCompany(proposal)
				? R.drawable.marker_car_matched_preferred 
						: R.drawable.marker_car_matched;
	}

	/**
	 * Selects one of four icons on two tests: a company match gives the preferred variants, and a
	 * virtual station gives the virtual variants.
	 */
	protected int stationMarkerDrawable (BookProposalType proposal, 
			StationInfoType station, MapLayerManager layerManager) {
		return layerManager.matchesCompany(proposal)
				? station.isVirtual ()
						? R.drawable.marker_station_virtual_matched_preferred 
						: R.drawable.marker_station_matched_preferred
				: station.isVirtual ()	
						? R.drawable.marker_station_virtual_matched
						: R.drawable.marker_station_matched;
	}

	/**
	 * True when the booking begins less than 30 minutes (1,800,000 ms) from now. A start 20
	 * minutes ahead gives 1,200,000 and shows the car; a start already past gives a negative gap
	 * and also shows it; a missing begin gives false.
	 */
	protected boolean shouldShowCarMarker (BookingInfoType bookingInfo) {
		return bookingInfo.begin != null 
				? bookingInfo.begin.getTimeInMillis () 
						- Calendar.getInstance ().getTimeInMillis () < 30 * 60 * 1000 
				: false;
	}

	/**
	 * Places the allocated-preferred icon at the booking's position, with empty title and snippet.
	 */
	public Marker addMarker(BookingInfoType booking, 
			FlinksterMapFragment mapFragment, MapLayerManager layerManager) {
		Marker marker = null;
		if (booking != null) {
			GeoPosType geoPos = booking.getGeoPos();
			if (geoPos != null) {
				marker = mapFragment.addMarker(
					new LatLng (geoPos.lat, geoPos.lon), 
							"", "", R.drawable.marker_preferred_allocated);
			}
		}
		return marker;
	}

	/**
	 * Always adds a marker at the proposal's coordinates with the preferred car icon; there is no
	 * null check.
	 */
	public Marker addMarker(MulticityProposal proposal, 
			FlinksterMapFragment mapFragment, MapLayerManager layerManager) {
		return mapFragment.addMarker (
				new LatLng (proposal.getLatitude(), proposal.getLongitude()), 
						"", "", R.drawable.marker_car_matched_preferred);
	}
	
	/**
	 * Needs a booking with a station, a vehicle position and a start within 30 minutes; if any is
	 * missing, no marker is added and null is returned.
	 */
	public Marker addMarker(BookProposalType proposal, 
			FlinksterMapFragment mapFragment, MapLayerManager layerManager) {
		Marker marker = null;
		BookingInfoType bookingInfo = proposal.booking;
		if (bookingInfo != null) {
			StationInfoType station = bookingInfo.getStation();
			if (station != null) {
				GeoPosType vehiclePosition = proposal.vehiclePosition();
				if (vehiclePosition != null && shouldShowCarMarker (bookingInfo)) {
					marker = mapFragment.addMarker(
							new LatLng (vehiclePosition.lat, vehiclePosition.lon), 
									"", "", carMarkerDrawable (
											proposal, station, layerManager));
				}
			}
		}
		return marker;
	}

	/**
	 * The top proposal is used without a check, so the result must have one. The marker sits at
	 * the station, titled with its name.
	 */
	public Marker addMarker(StationResultType result, 
			FlinksterMapFragment mapFragment, MapLayerManager layerManager) {
		Marker marker = null;
		BookProposalType proposal = result.getTopProposal();
		BookingInfoType bookingInfo = proposal.booking;
		if (bookingInfo != null) {
			StationInfoType station = bookingInfo.getStation();
			if (station != null) {
				marker = mapFragment.addMarker(
						new LatLng (
								station.geoPos.lat, station.geoPos.lon), 
						station.name, "", 
						stationMarkerDrawable (proposal, station, layerManager));
			}
		}
		return marker;
	}
}
