/*
 * A fixed set of five route label constants, one of them named EMPTY.
 */
package de.fenvonia.flinkster.analytics;

public enum RouteLabel {
    VEHICLE_BOTTOMSHEET,
    VEHICLE_MY_STATION,
    VEHICLE_CURRENT_BOOKINGS,
    STATION_CURRENT_BOOKINGS,
    EMPTY
}
