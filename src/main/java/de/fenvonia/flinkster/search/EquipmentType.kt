/*
 * Builds the equipment search filters from Android resources: a config typed array lists
 * typed-array resource ids, and each referenced array gives a key at index 0 and a display string
 * at index 1.
 */
package de.fenvonia.flinkster.search

import android.annotation.SuppressLint
import android.content.Context

import de.melbevan.carsharing.R

data class EquipmentType(val key: String, val displayString: String) : Filter {
    companion object {
        // Each config entry references a typed array holding the key and the display string
        @SuppressLint("ResourceType")
        fun getFlavorEquipmentTypes(context: Context): Set<EquipmentType> =
            HashSet<EquipmentType>().apply {
                // Entries that are equal in both key and display string collapse into one, since
                // EquipmentType is a data class held in a HashSet.
                context.resources.obtainTypedArray(R.array.equipment_filters_config).also { config ->
                    (0 until config.length()).forEach { index ->
                        val resourceId = config.getResourceId(index, 0)
                        context.resources.obtainTypedArray(resourceId).let { settings ->
                            val key = settings.getString(0)!!
                            val displayString = settings.getString(1)!!
                            // Each inner array is recycled once it has been read, and the outer
                            // config array is recycled after the loop.
                            settings.recycle()
                            add(EquipmentType(key, displayString))
                        }
                    }
                    config.recycle()
                }
            }

    }
}
