/*
 * Enum of the value kinds a booking info field may hold.
 */
package de.fenvonia.flinkster.lib.api.hal2;

public enum BookingInfoValueType
{
	text,
	number,
	selection,
	YesNo;
}
