/*
 * Describes a parcelable map location tied to a provider and an area, with a position from
 * IWithGeoPos and colors for drawing it.
 */
package de.fenvonia.flinkster.rentalModel

import android.os.Parcelable

import galrofen.de.broker.model.area.AreaType

interface ILocation : Parcelable, IWithGeoPos {
    val name: String
    val providerUid: String
    val providerName: String
    val areaUid: String
    val returnInfoRes: Int
    val areaType: AreaType
    fun includedFillColor(): Int
    fun areaStrokeColor(): Int
}
