package de.fenvonia.flinkster.rentalModel

import android.os.Parcelable

import galrofen.de.broker.model.area.AreaType

/**
 * Parcelable location with provider, area data and area colors.
 */
interface ILocation : Parcelable, IWithGeoPos {
    fun getName(): String
    fun getProviderUid(): String
    fun getProviderName(): String
    fun getAreaUid(): String
    fun getReturnInfoRes(): Int
    fun getAreaType(): AreaType
    fun includedFillColor(): Int
    fun areaStrokeColor(): Int
}
