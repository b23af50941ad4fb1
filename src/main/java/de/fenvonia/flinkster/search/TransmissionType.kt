/*
 * Transmission filter values with label resources, matched against rental attribute transmission
 * types.
 */
package de.fenvonia.flinkster.search

import de.fenvonia.flinkster.rentalModel.FlinksterAttributes
import de.melbevan.carsharing.R

enum class TransmissionType(val stringId: Int) : Filter {
    AUTOMATIC(R.string.label_transmission_automatic),
    MANUAL(R.string.label_transmission_manual);

    /**
     * Returns true only for the same-named AUTOMATIC or MANUAL pair; any other combination gives
     * false.
     */
    fun isType(otherType: FlinksterAttributes.TransmissionType): Boolean {
        return (this == AUTOMATIC && otherType == FlinksterAttributes.TransmissionType.AUTOMATIC)
                || (this == MANUAL && otherType == FlinksterAttributes.TransmissionType.MANUAL)
    }
}
