/*
 * Kinds of station occupancy; StationOccupancyInfoType maps response text onto these constant
 * names with valueOf.
 */
package de.fenvonia.flinkster.lib.api.hal2;

public enum OccupancyKindType
{
	 foreign, own, gap
}
