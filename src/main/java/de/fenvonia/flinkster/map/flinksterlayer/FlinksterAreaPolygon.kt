/*
 * Pairs a fetched area with its polygon options, which are null when nothing is drawn.
 */
package de.fenvonia.flinkster.map.flinksterlayer

import com.google.android.gms.maps.model.PolygonOptions

import de.fenvonia.flinkster.rentalModel.FlinksterArea

data class FlinksterAreaPolygon(
        val flinksterArea: FlinksterArea,
        val polygonOptions: PolygonOptions?
) {
        /**
         * This is the cache weight: the point count, or 1 when there are no options.
         */
        val polygonPointsSize
                get() = polygonOptions?.points?.size ?: 1
}
