/*
 * Host a layer calls back into: it keeps cached results by layer id and places markers.
 */
package de.fenvonia.flinkster.map.layer;

import de.fenvonia.flinkster.lib.api.ILocationObject;

public interface ISearchFragment {

	public void cacheResults(String id, Object results);

	public Object retrieveResults(String id);

	public void addMarker(IMapLayer mapLayer, ILocationObject markerObject);
}
