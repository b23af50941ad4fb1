package de.fenvonia.flinkster.map.genericlayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.google.android.gms.maps.model.Marker

import de.fenvonia.flinkster.map.IMapFragment
import de.fenvonia.flinkster.rentalModel.IWithGeoPos
import de.fenvonia.flinkster.utils.getData

/**
 * Like a [GenericMarkerMapLayer], but with info windows.
 */
abstract class GenericInfoMarkerMapLayer<D : IWithGeoPos>
protected constructor(context: Context, id: Int) : GenericMarkerMapLayer<D>(context, id) {

    /**
     * Get an info window [View] for a given [marker].
     *
     * @param inflater [LayoutInflater] to inflate layout XML
     */
    abstract fun getInfoWindow(inflater: LayoutInflater, marker: Marker): View

    open fun onInfoWindowClick(marker: Marker) {}

    override fun onMarkerClick(mapFragment: IMapFragment, marker: Marker): Boolean {
        // Only markers whose data is present are handled here; for a null value the click is
        // declined so default handling applies.
        marker.getData() as IWithGeoPos? ?: return false
        // Returning true after showing the info window and focusing the map consumes the click.
        marker.showInfoWindow()
        mapFragment.focusMap(marker.position)
        return true
    }

}
