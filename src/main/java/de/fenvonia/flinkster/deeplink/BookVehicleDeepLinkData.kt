/*
 * Holds the values from a vehicle booking deep link, and every field can be null, so a link may
 * carry any subset of them.
 */
package de.fenvonia.flinkster.deeplink

import com.google.android.gms.maps.model.LatLng

import de.fenvonia.flinkster.utils.Timeframe

data class BookVehicleDeepLinkData(
	val rentalObjectId: String?,
	val location: LatLng?,
	val timeframe: Timeframe?,
	val commissionPartner: String?
) : IDeepLinkData
