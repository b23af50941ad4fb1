/*
 * Sets up the map's two switchable layers, Flinkster and Ford, each named by a string resource,
 * and ties the timeframe control to whether either is on.
 */
package de.melbevan.carsharing;

import android.content.Context;

import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.layer.GenericMapLayer;

public class FordMapLayerManager extends MapLayerManager {

	public FordMapLayerManager() {
		super();
	}

	public FordMapLayerManager(Context context) {
		super(context);
	}
	
	@Override
	public boolean shouldShowLayerSelection() {
		return true;
	}

	@Override
	protected void initLayers(Context context) {
		// The layer's label string also serves as its lookup key, which shouldShowTimeframe reuses
		// with layerEnabled.
		addLayer(new GenericMapLayer(context.getString(R.string.checked_flinkster), getLayerState(context, R.string.checked_flinkster, true)));
		addLayer(new GenericMapLayer(context.getString(R.string.checked_ford), getLayerState(context, R.string.checked_ford, true)));
	}

	@Override
	public boolean shouldShowTimeframe() {
		// False only when both layers are switched off.
		return layerEnabled(context.getString(R.string.checked_flinkster)) || layerEnabled(context.getString(R.string.checked_ford));
	}
	
}
