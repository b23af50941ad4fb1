/*
 * Keys for Intent extras; code uses each constant's name() as the extra key, as DamageActivity
 * does with RENTAL_OBJECT.
 */
package de.fenvonia.flinkster.constants;

public enum IntentKeys {

    DEEP_LINK_LOCATION,
    DEEP_LINK_ENTRY,
    STATION_UID,
    RENTAL_OBJECT,
    DAMAGE,
    ACCOUNT,
    FLAG_ADD_ACCOUNT,
    FLAG_WAIT_LOGIN,
    DAMAGE_CATEGORY,
    BOOK_REQUEST,
    PIN_UNLOCK_DATA,
}
