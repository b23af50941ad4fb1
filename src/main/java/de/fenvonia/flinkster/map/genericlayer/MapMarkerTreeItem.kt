/*
 * Holds one map marker together with its fixed position and current icon, serving as the
 * positioned entry of the marker tree. overwrite attaches new data to the marker and changes the
 * icon only when it differs. If setIcon throws, the marker reference is dropped.
 */
package de.fenvonia.flinkster.map.genericlayer

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import de.fenvonia.flinkster.rentalModel.IWithGeoPos
import de.fenvonia.flinkster.utils.setData

import timber.log.Timber

data class MapMarkerTreeItem(
    var marker: Marker? = null,
    private val latLng: LatLng,
    var icon: BitmapDescriptor? = null,
) : IWithGeoPos {
    override val geoPos: LatLng
        get() = latLng

    fun overwrite(newValue: Any, newIcon: BitmapDescriptor) {
        marker?.setData(newValue)
        if (newIcon != icon) {
            icon = newIcon
            try {
                marker?.setIcon(newIcon)
            } catch (e: Exception) {
                Timber.w(e)
                marker = null
            }
        }
    }
}
