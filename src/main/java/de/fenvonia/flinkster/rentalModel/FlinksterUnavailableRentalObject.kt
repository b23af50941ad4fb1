/*
 * Marks a rental object as unavailable by its type alone. It adds no fields and parcels exactly
 * like its parent, but its own CREATOR makes unparcelling return this subclass, so the type
 * survives a round trip.
 */
package de.fenvonia.flinkster.rentalModel

import android.os.Parcel
import android.os.Parcelable

import galrofen.de.broker.model.base.KeyNamePair
import galrofen.de.broker.model.proposal.RentalObject

class FlinksterUnavailableRentalObject : FlinksterRentalObject {

    constructor(rentalObject: RentalObject, attributes: FlinksterAttributes, provider: KeyNamePair?) : super(rentalObject, attributes, provider)

    constructor(`in`: Parcel) : super(`in`)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Without this companion, reading the object back from a Parcel would yield a plain
     * FlinksterRentalObject.
     */
    companion object CREATOR : Parcelable.Creator<FlinksterUnavailableRentalObject> {
        override fun createFromParcel(parcel: Parcel): FlinksterUnavailableRentalObject {
            return FlinksterUnavailableRentalObject(parcel)
        }

        override fun newArray(size: Int): Array<FlinksterUnavailableRentalObject?> {
            return arrayOfNulls(size)
        }
    }
}
