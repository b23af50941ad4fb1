/*
 * Wraps one Int so it can travel through a Parcel. writeToParcel writes the value and the Parcel
 * constructor, used by CREATOR, reads it back, so both must keep the same order.
 */
package de.fenvonia.flinkster.utils

import android.os.Parcel
import android.os.Parcelable

data class ParcelableInt(val value: Int) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableInt> = object : Parcelable.Creator<ParcelableInt> {
            override fun createFromParcel(source: Parcel): ParcelableInt = ParcelableInt(source)
            override fun newArray(size: Int): Array<ParcelableInt?> = arrayOfNulls(size)
        }
    }
}
