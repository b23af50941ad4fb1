/*
 * SUCCESS is passed as 1 and FIRST_LAUNCH as 2, so reordering the constants changes the codes that
 * callers receive.
 */
package de.fenvonia.flinkster.constants;

/**
 * Activity result codes, passed as ordinal(). Ordinal 0 equals Activity.RESULT_CANCELED, so the
 * try-out choice, which callers treat like a cancelled login, comes first.
 */
public enum ResultCode {

    TRY_OUT,
    SUCCESS,
    FIRST_LAUNCH,
}
