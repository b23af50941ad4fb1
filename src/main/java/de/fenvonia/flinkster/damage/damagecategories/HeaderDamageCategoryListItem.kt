/*
 * Marks a header row in the adapter's list and carries the string resource for its title.
 */
package de.fenvonia.flinkster.damage.damagecategories

import androidx.annotation.StringRes

class HeaderDamageCategoryListItem(@StringRes val titleRes: Int)
