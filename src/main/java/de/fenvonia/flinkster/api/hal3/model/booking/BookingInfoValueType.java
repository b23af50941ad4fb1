/*
 * Four kinds of value; YesNo is the only mixed-case name.
 */
package de.fenvonia.flinkster.api.hal3.model.booking;

/**
 * Resolved by exact constant name from the "valueType" field, so spelling and case must match.
 */
public enum BookingInfoValueType {
	text,
	number,
	selection,
	YesNo
}
