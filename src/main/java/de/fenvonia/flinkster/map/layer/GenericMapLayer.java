/*
 * A map layer with no behaviour of its own: searching, caching, restoring and adding markers do
 * nothing, so it carries only the id, enabled and mandatory flags kept by MapLayer.
 */
package de.fenvonia.flinkster.map.layer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.lib.api.ILocationObject;
import de.fenvonia.flinkster.map.FlinksterMapFragment;

public class GenericMapLayer extends MapLayer {
	
	public GenericMapLayer (String id, boolean enabled) {
		super (id, enabled);
	}

	public GenericMapLayer (String id, boolean enabled, boolean mandatory) {
		super (id, enabled, mandatory);
	}

	@Override
	public void startSearch(ISearchFragment searchFragment,
			LatLng searchPosition) {
		
	}

	@Override
	public Marker addMarker(ILocationObject markerObject,
			FlinksterMapFragment mapFragment) {
		// No marker is ever created for this layer.
		return null;
	}

	@Override
	public void storeResults(ISearchFragment searchFragment) {
		
	}

	@Override
	public void restoreResults(ISearchFragment searchFragment) {
		
	}

	@Override
	public void addMarkers(ISearchFragment searchFragment) {
		
	}
}
