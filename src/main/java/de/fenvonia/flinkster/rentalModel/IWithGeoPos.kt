/*
 * Exposes an optional map position; null means the object has none.
 */
package de.fenvonia.flinkster.rentalModel

import com.google.android.gms.maps.model.LatLng

interface IWithGeoPos {
    val geoPos: LatLng?
}
