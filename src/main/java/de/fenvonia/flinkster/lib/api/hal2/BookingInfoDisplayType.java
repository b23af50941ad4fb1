/*
 * Five display kinds: checkbox, select, radio, input and combo.
 */
package de.fenvonia.flinkster.lib.api.hal2;

public enum BookingInfoDisplayType {
	checkbox, select, radio, input, combo
}

// EOF
