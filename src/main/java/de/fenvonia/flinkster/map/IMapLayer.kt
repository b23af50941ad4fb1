/*
 * Contract every map layer fulfils so that MapLayerManager can start, cancel and clear its
 * searches and route map clicks to it.
 */
package de.fenvonia.flinkster.map

import com.google.android.gms.maps.model.LatLng

interface IMapLayer {

    fun startSearch(mapFragment: IMapFragment)
    fun cancelSearch()
    val isSearchInProgress: Boolean
    fun clear()
    fun clearFocus()
    val id: Int
    fun clearCache()
    fun onMapClick(mapFragment: IMapFragment, latLng: LatLng)
}
