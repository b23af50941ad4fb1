/*
 * The two row kinds in the adapter. Their ordinals are used directly as RecyclerView view type
 * values.
 */
package de.fenvonia.flinkster.damage.damagecategories

enum class DamageCategoryListTypes {
    CATEGORY,
    HEADER,
}
