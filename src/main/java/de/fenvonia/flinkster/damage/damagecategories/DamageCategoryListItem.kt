/*
 * Wraps a DamageCategory so the adapter renders it as a tappable category row.
 */
package de.fenvonia.flinkster.damage.damagecategories

import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory

class DamageCategoryListItem(val damageCategory: DamageCategory)
