/*
 * Orders rental objects for display, comparing each key only when all earlier keys tie: price,
 * then category name, then object name, then license plate.
 */
package de.fenvonia.flinkster.bottomsheet

import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject

import java.util.Comparator

class FlinksterRentalObjectComparator : Comparator<FlinksterRentalObject> {
  override fun compare(first: FlinksterRentalObject, second: FlinksterRentalObject): Int {
    // A missing time price becomes positive infinity, so unpriced objects sort after every priced
    // one.
    val firstPrice = first.getTimePrice()?.grossAmount ?: Double.POSITIVE_INFINITY
    val secondPrice = second.getTimePrice()?.grossAmount ?: Double.POSITIVE_INFINITY
    return (firstPrice.compareTo(secondPrice)).takeIf { it != 0 }
      ?: (first.category?.name ?: "").compareTo(second.category?.name ?: "", true).takeIf { it != 0 }
      ?: (first.name.compareTo(second.name)).takeIf { it != 0 }
      ?: (first.attributes.licensePlate.compareTo(second.attributes.licensePlate))
  }
}
