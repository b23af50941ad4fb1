/*
 * Enum of the two booking request modes: search or book.
 */
package de.fenvonia.flinkster.lib.api.hal2;

public enum BookingRequestModeType
{
	search, book
}
