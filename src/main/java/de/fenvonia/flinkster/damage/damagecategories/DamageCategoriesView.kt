/*
 * Declares the view contract for the damage categories screen: it receives DamageCategories data
 * and exposes its hosting Activity.
 */
package de.fenvonia.flinkster.damage.damagecategories

import android.app.Activity
import de.fenvonia.flinkster.FlinksterMVPView
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategories

interface DamageCategoriesView: FlinksterMVPView<DamageCategories>{
    fun getActivity() : Activity
}
