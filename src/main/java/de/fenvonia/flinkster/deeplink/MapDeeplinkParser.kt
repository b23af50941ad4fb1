/*
 * Reads lat and lon from a URI query string into a LatLng. It returns null when either value is
 * absent or is not a number.
 */
package de.fenvonia.flinkster.deeplink

import android.net.Uri
import com.google.android.gms.maps.model.LatLng

class MapDeeplinkParser : IDeepLinkParser<MapDeeplinkData> {
    private val LAT_KEY = "lat"
    private val LON_KEY = "lon"

    override fun parserQuery(data: Uri?): MapDeeplinkData? {
        var lat: String? = null
        var lon: String? = null
        // Each &-separated parameter is matched by prefix, and a later match overwrites an earlier
        // one. Example: "lat=52.5&lon=13.4" gives lat "52.5" and lon "13.4", then LatLng(52.5,
        // 13.4).
        data?.query?.split("&")?.let { parameters ->
            for(parameter in parameters) {
                if(parameter.startsWith(LAT_KEY)) {
                    lat = parameter.replace("$LAT_KEY=","")
                } else if(parameter.startsWith(LON_KEY)) {
                    lon = parameter.replace("$LON_KEY=", "")
                }
            }
        }

        if (lat == null || lon == null) {
            return null
        }

        // Malformed coordinates are treated like missing ones
        val latitude = lat!!.toDoubleOrNull() ?: return null
        val longitude = lon!!.toDoubleOrNull() ?: return null

        val location = LatLng(latitude, longitude)
        return MapDeeplinkData(location)
    }
}
