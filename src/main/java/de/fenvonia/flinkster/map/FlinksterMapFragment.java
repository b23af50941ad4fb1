/*
 * Wraps a Google Map inside a fragment and gives the rest of the app marker, camera and projection
 * helpers on top of it. On each resume it polls until the underlying map exists, caches it in map
 * and applies any pending info window adapter. It then tells an activity implementing
 * IMapFragmentActivity that the map is ready; most helpers dereference map directly, so they may
 * be called only after that callback. The fragment also keeps a separate user-location marker that
 * updatedMarkers restores after clearMarkers, and on stop it saves the camera target and zoom to
 * the application.
 */
package de.fenvonia.flinkster.map;

import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockMapFragment;
import com.seltetec.core.location.IMapFragmentActivity;
import com.seltetec.core.logging.TraceLog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import de.fenvonia.flinkster.FlinksterCoreApplication;
import de.fenvonia.flinkster.core.R;

import java.util.ArrayList;

public class FlinksterMapFragment extends SherlockMapFragment {
	
	/**
	 * Held so that an adapter set before the map exists can be applied in initMap.
	 */
	private GoogleMap.InfoWindowAdapter infoWindowAdapter;
	
	protected GoogleMap map;
	/**
	 * Last requested user position, kept even when the marker itself is hidden or cleared, so the
	 * marker can be re-added.
	 */
	protected LatLng locationMarkerLocation;
	protected Marker locationMarker;
	
	protected boolean showLocationMarker = true;
	protected boolean shouldCenterViewOnMarker = false;
	
	/**
	 * Zoom used when no map exists and by zoomToDefault; it is also the minimum zoom after fitting
	 * markers.
	 */
	private static float DefaultZoomLevel = 10f;
	
	public FlinksterMapFragment() {
		super();
		TraceLog.Log("map", "create map fragment");
	}
	
	protected final FlinksterCoreApplication getFlinksterApplication() {
		return (FlinksterCoreApplication)(getActivity().getApplication());
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);

	    TraceLog.Log("map", "attached " + (map == null));
	}

	@Override
	public void onResume() {
		
		super.onResume();
		TraceLog.Log("map", "resume " + getClass().getSimpleName());

		mapFragmentReady();
	}

	private void mapFragmentReady() {
		

	    boolean activityHasCallback = (getActivity() instanceof IMapFragmentActivity);
	    // getMap can return null while the map view is still being set up. In that case the check
	    // repeats every 500 ms until it succeeds, and the activity callback fires only after
	    // initMap has cached the map.
	    if (getMap() != null) {
	    	
	    	initMap();
	    	
	    	if (activityHasCallback) {
	    		((IMapFragmentActivity)getActivity()).mapFragmentReady(this);
	    	}
	    }
	    else {
	    	// wait a bit please
	    	
	    	Handler handler = new Handler();
	    	
	    	handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// try again
					mapFragmentReady();
				}
			}, 500);
	    }
	}

	@Override
	public void onStop() {
		if (map != null) {
			CameraPosition pos = map.getCameraPosition();
			if (pos != null) {
				LatLng target = new LatLng(pos.target.latitude, pos.target.longitude);
				
				// store last map location and zoom level
				getFlinksterApplication().storeLastUserLocation(target, pos.zoom);
			}
		}
		
		
		super.onStop();
	}

	public boolean mapReady() {
		// Ready means the map exists and its visible region is usable, that is, visibleBounds did
		// not discard it.
		return (map != null) && (visibleBounds() != null);
	}

	private void initMap() {
		
	    // The map is cached once; later resumes log and keep the first instance.
	    if (map ==null){
	    	TraceLog.Log("map", "init map");
	        map=getMap();
	        

			if (map != null) {
				
				try {
					if (infoWindowAdapter != null) {
						map.setInfoWindowAdapter(infoWindowAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			else {
				TraceLog.Log("map", "init map, map null");
			}
	    }
	    else {
	    	TraceLog.Log("map", "init map, already there, skipping");
	    }	
	}

	public void placeLocationMarker(LatLng location) {
		locationMarkerLocation = location;

		// With showLocationMarker false, only the position is remembered, so a later
		// updatedMarkers can still draw it if the flag changes.
		if (showLocationMarker) {
			if (locationMarker != null) {
				locationMarker.remove();
			}
			locationMarker = addMarker(locationMarkerLocation,
					getString(R.string.location_marker_label), "", R.drawable.marker_location);
		}
        
	}
	
	public void clearLocationMarker() {
		if (locationMarker != null) {
			locationMarker.remove();
			locationMarker = null;
		}
	}
	
	/**
	 * After markers are rebuilt, this redraws the location marker only when none exists, the
	 * marker should be shown and a position is known.
	 */
	protected void updatedMarkers() {
		
		// re-add location marker, if needed
		if (locationMarker == null && showLocationMarker && locationMarkerLocation != null) {
			locationMarker = addMarker(locationMarkerLocation,
					getString(R.string.location_marker_label), "", R.drawable.marker_location);
		}
	}
	
	public void clearMarkers() {
		// Clearing removes every marker and polygon, including the location marker, so the
		// reference is dropped to let updatedMarkers redraw it.
		map.clear();
		locationMarker = null;
	}
	
	public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
		map.setOnCameraChangeListener(listener);
	}
	
	public void setMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
		map.setOnMarkerClickListener(listener);
	}
	
	public void setInfoClickListener(GoogleMap.OnInfoWindowClickListener listener) {
		map.setOnInfoWindowClickListener(listener);
	}
	
	public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		if (map != null) {
			map.setInfoWindowAdapter(adapter);
		}
	}
	
	public LatLngBounds visibleBounds() {
		LatLngBounds visibleBounds = null;
		
		VisibleRegion region = map.getProjection().getVisibleRegion();
		
		// fix weird zero reporting error
		if (region != null) {
			visibleBounds = region.latLngBounds;
			// A region whose northeast latitude lies within 0.01 degrees of zero is treated as not
			// yet laid out and reported as null.
			if (Math.abs(visibleBounds.northeast.latitude) < 0.01) {
				visibleBounds = null;
			}
		}
		
		return visibleBounds;
	}
	
	public Point toScreenLocation(LatLng gLocation) {
		return map.getProjection().toScreenLocation(gLocation);
	}
	
	public LatLng currentCameraPosition() {
		// Null before the map is cached, just as currentZoomLevel falls back to DefaultZoomLevel.
		return map == null ? null : map.getCameraPosition().target;
	}

	public float currentZoomLevel() {
		return map == null ? DefaultZoomLevel : map.getCameraPosition().zoom;
	}

	public void zoomToDefault() {
		TraceLog.Log("map", "zoom to default");
		
		zoomTo(defaultMapCenter(), DefaultZoomLevel);
	}

	public void zoomTo(LatLng location) {
		zoomTo(location, currentZoomLevel());
	}

	public void zoomTo(LatLng location, float zoom) {
		TraceLog.Log("map", "zoom " + zoom + " to " + location.toString());

        // animateCamera moves smoothly while moveTo jumps at once; the one-argument forms of both
        // keep the current zoom.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
	}

	public void moveTo(LatLng location) {
		moveTo(location, currentZoomLevel());
	}

	public void moveTo(LatLng location, float zoom) {
		TraceLog.Log("map", "move " + zoom + " to " + location.toString());

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
	}

	public Marker addMarker(LatLng location, String title, String snippet, int drawableId) {
		
		Marker marker = null;
		
		// Positions within 0.001 degrees of zero latitude or longitude are treated as missing: no
		// marker is added and null is returned, so (0.0005, 8.6) gives null.
		if (location != null &&
				Math.abs(location.latitude) > 0.001 &&
				Math.abs(location.longitude) > 0.001) {
			MarkerOptions options = new MarkerOptions().position(location)
					.title(title)
					.snippet(snippet);

			options.icon(BitmapDescriptorFactory
					.fromResource(drawableId));

			marker = map.addMarker(options);
		}
		
		return marker;
	}
	
	public Polygon addPolygon(PolygonOptions options) {
		return map.addPolygon(options);
	}

	public float distance(LatLng start, LatLng end) {
		float[] result = {0};
		
		// distanceBetween writes the distance in meters into result[0].
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, result);
		
		return result[0];
	}
	
	public void fitViewToMarkers(ArrayList<Marker> markers) {
		fitViewToMarkers(markers, markers.size());
	}
	
	public void fitViewToMarkers(ArrayList<Marker> markers, int maxCount) {
		fitViewToMarkers(markers, maxCount, true);
	}

	private void padViewFit(LatLngBounds.Builder boundsBuilder, Marker marker) {
		LatLng center = marker.getPosition();
		// Including points 0.007 degrees to each side makes the bounds at least 0.014 degrees
		// wide, so a single marker does not zoom the camera to its maximum.
		double padValue = 0.007;
		
		boundsBuilder.include(new LatLng(center.latitude - padValue, center.longitude - padValue));
		boundsBuilder.include(new LatLng(center.latitude + padValue, center.longitude + padValue));		
	}
	
	public void fitViewToMarkers(ArrayList<Marker> markers, int maxCount, boolean markersAreSorted) {
		if (!mapReady() || markers.size() == 0) return;
		
		TraceLog.Log("map", "fit view to " + markers.size());
		
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		
		int idx = 0;
		for (Marker m : markers) {
			// The check runs before adding, so indexes 0 to maxCount are included; with maxCount
			// 3, up to four markers are included.
			if (idx > maxCount) break;
			boundsBuilder.include(m.getPosition());
			idx++;
		}
		
		// include current location
		if (locationMarkerLocation != null) {
			boundsBuilder.include(locationMarkerLocation);
			
			if (locationMarker != null) {
				padViewFit(boundsBuilder, locationMarker);
			}
		}
		else if (markers.size() == 1) {
			// pad field a bit
			padViewFit(boundsBuilder, markers.get(0));
		}
	       
        // Bounds are fitted to the full display size with 50 pixels of padding. Zoom is then
        // raised to DefaultZoomLevel if the fit left the camera farther out than that.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                        getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels, 50));
		
        if (map.getCameraPosition().zoom < DefaultZoomLevel) {
        	map.moveCamera(CameraUpdateFactory.zoomTo(DefaultZoomLevel));
        }
	}
	
	protected LatLng defaultMapCenter() {
		LatLng position = null;
		
		try {
			// Coordinates come from string resources; a missing or unparseable value falls back to
			// a fixed position.
			double lat = Double.parseDouble(getString(R.string.default_map_center_latitude));
			double lon = Double.parseDouble(getString(R.string.default_map_center_longitude));
			position = new LatLng(lat, lon);
		}
		catch (Exception e) {
			position = null;
		}
		
		if (position == null) {
			position = new LatLng(50.123456, 6.901234);
		}
		
		TraceLog.Log("map", "default center " + position.toString());
		
		
		return position;
	}
}
