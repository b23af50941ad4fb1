/*
 * Holds the car id that CarDeeplinkParser reads from a car deep link.
 */
package de.fenvonia.flinkster.deeplink

data class CarDeeplinkData(
        val carId: String
) : IDeepLinkData
