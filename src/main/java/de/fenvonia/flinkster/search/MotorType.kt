/*
 * Motor-type search filter whose canRun checks a vehicle's fuel type: ELECTRIC matches only
 * electric, THERMIC matches diesel or petrol, and other fuel types match neither.
 */
package de.fenvonia.flinkster.search

import de.fenvonia.flinkster.rentalModel.FlinksterAttributes.FuelType
import de.melbevan.carsharing.R

enum class MotorType(val stringId: Int) : Filter {
    ELECTRIC(R.string.label_electric_vehicle),
    THERMIC(R.string.label_thermic_vehicle);

    fun canRun(fuelType: FuelType): Boolean {
        return when (this) {
            ELECTRIC -> fuelType == FuelType.ELECTRIC
            THERMIC -> fuelType == FuelType.DIESEL || fuelType == FuelType.PETROL
        }
    }
}
