/*
 * Lists the booking states CREATED through CANCELLED, plus UNKNOWN.
 */
package de.fenvonia.flinkster.booking;

public enum BookingStatus {
    CREATED,
    CONFIRMED,
    REJECTED,
    FINISHED,
    CANCELLED,
    /**
     * Unknown status.
     */
    UNKNOWN
}
