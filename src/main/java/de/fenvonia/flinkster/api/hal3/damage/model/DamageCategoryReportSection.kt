/*
 * Immutable pairing of one report section's title with its option strings.
 */
package de.fenvonia.flinkster.api.hal3.damage.model

data class DamageCategoryReportSection(val title: String,
                                       val options: List<String>)
