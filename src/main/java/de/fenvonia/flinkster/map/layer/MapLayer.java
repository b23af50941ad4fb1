/*
 * Base for map layers, keeping the layer's id, enabled and mandatory flags and a
 * search-in-progress flag. Subclasses call startProgress and endProgress around their searches,
 * and callers read the state through the getters.
 */
package de.fenvonia.flinkster.map.layer;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.Iterator;

public abstract class MapLayer implements IMapLayer {
	/**
	 * Not assigned in this class, so a subclass must set it before using it for broadcasts or
	 * service calls.
	 */
	protected Context context;
	private boolean enabled;
	private String id;
	private boolean mandatory;
	private boolean searchInProgress;

	public MapLayer(String id, boolean enabled) {
		this (id, enabled, false);
	}

	public MapLayer(String id, boolean enabled, boolean mandatory) {
		this.id = id;
		this.enabled = enabled;
		this.mandatory = mandatory;
	}
	
	protected void startProgress () {
		this.searchInProgress = true;
	}


	protected void endProgress () {
		this.searchInProgress = false;
	}
	
	public boolean isSearchInProgress () {
		return searchInProgress;
	}
	
	public String getId () {
		return id;
	}
	
	public boolean isEnabled () {
		return enabled;
	}
	
	public boolean isMandatory () {
		return mandatory;
	}
	
	public void enable(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Same lazy double[] to LatLng conversion as the marker factory: index 0 is latitude, index 1
	 * longitude, and the source iterator can be walked once.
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
}
