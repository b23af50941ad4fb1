/*
 * Lists the ways to access the car-sharing service: app, card or REST.
 */
package de.fenvonia.flinkster.rentalModel

enum class FlinksterAccess {
    APP,
    CARD,
    REST
}
