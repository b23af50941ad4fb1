/*
 * Splits the URI query on & and keeps the last parameter starting with carId, with carId= removed,
 * so carId=42&x=1 gives 42. A missing query or parameter gives null.
 */
package de.fenvonia.flinkster.deeplink

import android.net.Uri

class CarDeeplinkParser : IDeepLinkParser<CarDeeplinkData> {
    private val CAR_ID = "carId"
    override fun parserQuery(data: Uri?): CarDeeplinkData? {
        data?.query?.split("&")?.run {
            var carId: String? = null
            forEach {
                if (it.startsWith(CAR_ID)) {
                    carId = it.replace(CAR_ID + "=", "")
                }
            }
            return if (carId != null) CarDeeplinkData(carId!!) else null
        }
        return null
    }
}
