/*
 * Sort direction for bookings: ascending or descending.
 */
package de.fenvonia.flinkster.bookingModel

enum class BookingSort {
    ASC,
    DESC
}
