/*
 * Operations the search screen calls on a map layer: start a search at a position, cache or
 * restore results through the search fragment, and turn results into markers.
 */
package de.fenvonia.flinkster.map.layer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.lib.api.ILocationObject;
import de.fenvonia.flinkster.map.FlinksterMapFragment;

public interface IMapLayer {
	public void startSearch (ISearchFragment searchFragment, 
			LatLng searchPosition);
	public Marker addMarker (ILocationObject markerObject, 
			FlinksterMapFragment mapFragment);
	public void storeResults (ISearchFragment searchFragment);
	public void restoreResults (ISearchFragment searchFragment);
	public void addMarkers (ISearchFragment searchFragment);
}
