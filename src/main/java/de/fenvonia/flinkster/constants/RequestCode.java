/*
 * Request codes for started activities and permission requests; code compares each constant's
 * ordinal(), as DamageActivity does, so reordering constants changes their numeric values.
 */
package de.fenvonia.flinkster.constants;

public enum  RequestCode {

    LOGIN_REQUEST_FIRST_LAUNCH,
    LOGIN_REQUEST_STATION,
    LOGIN_REQUEST_BOOKING,
    LOGIN_REQUEST_ACCOUNT,
    LOGIN_REQUEST_TO_BOOK,
    LOGIN_REQUEST_BOTTOMSHEET,
    LOGIN_REQUEST_DAMAGE_REPORT,
    PLACE_AUTOCOMPLETE,
    PLACE_AUTOCOMPLETE_DIRECT,
    DEEP_LINK,
    ACCOUNT_SELECT,
    PERMISSION_ACCESS_FINE_LOCATION,
    FILTERS,
    BOOKING_REQUEST_TIMEFRAME,
}
