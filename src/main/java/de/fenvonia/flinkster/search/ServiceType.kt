/*
 * A filter enum with one constant, NONE, whose icon and string ids are both 0.
 */
package de.fenvonia.flinkster.search

enum class ServiceType(val iconId: Int, val stringId: Int) : Filter {
    NONE(0, 0);
}
