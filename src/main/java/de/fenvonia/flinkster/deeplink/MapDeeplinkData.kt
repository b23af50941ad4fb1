package de.fenvonia.flinkster.deeplink

import com.google.android.gms.maps.model.LatLng

/**
 * Built by MapDeeplinkParser only when both coordinates were read.
 */
data class MapDeeplinkData(
        val location: LatLng
) : IDeepLinkData
