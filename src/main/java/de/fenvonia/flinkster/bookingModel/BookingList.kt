/*
 * Turns a booking list response into FlinksterBooking objects. Items that throw
 * ValidationException are logged as warnings and dropped. A missing page falls back to a default
 * Page.
 */
package de.fenvonia.flinkster.bookingModel

import de.fenvonia.flinkster.rentalModel.validate.ValidationException
import timber.log.Timber
import galrofen.de.broker.model.base.Page
import galrofen.de.broker.model.bookingList.BookingListResponse

class BookingList(bookingListResponse: BookingListResponse) {
    val bookings: List<IBooking>
    val page: Page

    init {
        // If the response has no embedded items, bookings ends up empty.
        val bookingItems = bookingListResponse.embedded?.bookingItems

        val bookings = mutableListOf<IBooking>()
        bookingItems?.forEach { value ->
            val booking = try {
                FlinksterBooking(value)
            } catch (e: ValidationException) {
                Timber.w(e)
                null
            }
            if (booking != null) {
                bookings.add(booking)
            }
        }
        this.bookings = bookings
        this.page = bookingListResponse.page ?: Page()
    }
}
