/*
 * Holds a vehicle's fuel, seat, door, fill-level, transmission and licence-plate details.
 * transform builds it from a broker Attributes map keyed by strings, and the Parcelable members
 * copy it across a Parcel. Enums travel as ordinals. Strings missing from either source become
 * empty, except the licence plate, which falls back to DEFAULT_LICENSE.
 */
package de.fenvonia.flinkster.rentalModel

import android.os.Parcel
import android.os.Parcelable
import galrofen.de.broker.model.proposal.Attributes

data class FlinksterAttributes(
    val fuelType: FuelType,
    val fuelDescription: String,
    val seatNumber: String,
    val doorNumber: String,
    val fillLevel: String,
    val transmissionType: TransmissionType,
    val licensePlate: String
) : Parcelable {

    /**
     * Reads in writeToParcel's order. The enum ordinals index values(), so a reordered enum would
     * decode to the wrong constant.
     */
    constructor(parcel: Parcel) : this(
        FuelType.values()[parcel.readInt()],
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        TransmissionType.values()[parcel.readInt()],
        parcel.readString() ?: DEFAULT_LICENSE
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fuelType.ordinal)
        parcel.writeString(fuelDescription)
        parcel.writeString(seatNumber)
        parcel.writeString(doorNumber)
        parcel.writeString(fillLevel)
        parcel.writeInt(transmissionType.ordinal)
        parcel.writeString(licensePlate)
    }

    /**
     * The constant order is part of the parcel format, because writeToParcel stores ordinals.
     */
    enum class TransmissionType {
        AUTOMATIC,
        MANUAL,
        UNKNOWN
    }

    enum class FuelType {
        ELECTRIC,
        DIESEL,
        PETROL,
        UNKNOWN
    }

    companion object CREATOR : Parcelable.Creator<FlinksterAttributes> {
        private const val DEFAULT_LICENSE = "noch nicht zugewiesen"

        override fun createFromParcel(parcel: Parcel): FlinksterAttributes = FlinksterAttributes(parcel)

        override fun newArray(size: Int): Array<FlinksterAttributes?> = arrayOfNulls(size)

        fun transform(source: Attributes): FlinksterAttributes = FlinksterAttributes(
            source.attributes["fuel"]?.run {
                when (value) {
                    "electric" -> FuelType.ELECTRIC
                    "diesel" -> FuelType.DIESEL
                    "petrol" -> FuelType.PETROL
                    else -> FuelType.UNKNOWN
                }
            } ?: FuelType.UNKNOWN,
            source.attributes["fuel"]?.description.orEmpty(),
            source.attributes["seats"]?.value.orEmpty(),
            source.attributes["doors"]?.value.orEmpty(),
            source.attributes["fillLevel"]?.value.orEmpty(),
            source.attributes["transmissionType"]?.run {
                // Matching is exact and case-sensitive, so "Manual" maps to UNKNOWN, as does a
                // missing "transmissionType" key.
                when (value) {
                    "manual" -> TransmissionType.MANUAL
                    "automatic" -> TransmissionType.AUTOMATIC
                    else -> TransmissionType.UNKNOWN
                }
            } ?: TransmissionType.UNKNOWN,
            source.attributes["licenseplate"]?.value ?: DEFAULT_LICENSE
        )
    }
}
