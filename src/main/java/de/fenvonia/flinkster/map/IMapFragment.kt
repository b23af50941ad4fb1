/*
 * Contract a map screen offers to its map layers. Through it a layer adds markers and polygons,
 * focuses the map on a position, and opens a bottom sheet for a rental point. The point's area
 * polygon is supplied as an Observable, so it may arrive after the sheet opens.
 */
package de.fenvonia.flinkster.map

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterAreaPolygon
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint
import rx.Observable

interface IMapFragment {
    fun addMarker(markerOptions: MarkerOptions): Marker
    fun addPolygon(polygonOptions: PolygonOptions): Polygon
    fun focusMap(position: LatLng)
    fun openBottomSheet(rentalPoint: FlinksterRentalPoint, observableArea: Observable<FlinksterAreaPolygon>, marker: Marker)
}
