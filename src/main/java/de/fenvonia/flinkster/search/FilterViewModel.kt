/*
 * Turns a Filter into a display item with a label, the original filter as its tag, and an optional
 * icon resource id. The label comes from the category name, a string resource, or the equipment
 * display string, depending on the filter's concrete type.
 */
package de.fenvonia.flinkster.search

import android.content.Context

import de.fenvonia.flinkster.rentalModel.FlinksterCategory

data class FilterViewModel(val name: String, val tag: Any, val iconId: Int = 0) {
    companion object Factory {
        fun create(context: Context, filter: Filter): FilterViewModel {
            // iconId stays 0 except for ServiceType, and a Filter type with no branch here throws
            // IllegalStateException.
            return when (filter) {
                is FlinksterCategory -> FilterViewModel(filter.name, filter)
                is MotorType -> FilterViewModel(context.resources.getString(filter.stringId), filter)
                is TransmissionType -> FilterViewModel(context.resources.getString(filter.stringId), filter)
                is ServiceType -> FilterViewModel(context.resources.getString(filter.stringId), filter, filter.iconId)
                is EquipmentType -> FilterViewModel(filter.displayString, filter)
                else -> throw IllegalStateException("The FilterViewModel construction has not been specified for this Filter")
            }
        }
    }
}
