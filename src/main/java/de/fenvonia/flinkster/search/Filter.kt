/*
 * Marker interface with no members; implementations can be turned into FilterViewModel items.
 */
package de.fenvonia.flinkster.search

interface Filter
