/*
 * Declares an enum whose only constant is none.
 */
package de.fenvonia.flinkster.lib.api.hal2;

public enum Empty
{
	none,
}
