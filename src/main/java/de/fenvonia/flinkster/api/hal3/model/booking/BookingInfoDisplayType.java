/*
 * Five display kinds; a value outside these names matches no constant.
 */
package de.fenvonia.flinkster.api.hal3.model.booking;

/**
 * Resolved by exact constant name from the "displayType" field, so the names stay lower case.
 */
public enum BookingInfoDisplayType {
	checkbox, select, radio, input, combo
}
