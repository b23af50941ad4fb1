/*
 * Declares what the booking detail presenter needs from its screen: a context and the station
 * header.
 */
package de.fenvonia.flinkster.booking

import android.content.Context

import de.fenvonia.flinkster.FlinksterMVPView
import de.fenvonia.flinkster.rentalModel.FlinksterArea

interface BookingDetailView : FlinksterMVPView<BookingDetails> {
    fun getContext(): Context

    fun setStation(flinksterArea: FlinksterArea)
}
