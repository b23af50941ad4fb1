/*
 * Renders a mixed list of header rows and category rows in a RecyclerView. Items are stored as
 * Any: getItemViewType recognises headers by type, and every other item counts as a category.
 * onCreateViewHolder and onBindViewHolder branch on that ordinal to inflate the matching layout
 * and cast the item. setData rebuilds the list with the category_header_most header and its
 * categories first, followed by the category_header_all header and every category, so a category
 * flagged isMostCategory appears twice. Clicks go through the onItemClick property, which the
 * owner can swap with setItemClickListener.
 */
package de.fenvonia.flinkster.damage.damagecategories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import de.fenvonia.flinkster.R
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory

class DamageCategoriesAdapter(
    private var damageCategories: MutableList<Any>,
    onItemClick: (DamageCategory) -> Unit
) : RecyclerView.Adapter<DamageCategoriesAdapter.DamageCategoryViewHolder>() {
    /**
     * The setter is private, so only setItemClickListener can replace the handler after
     * construction.
     */
    var onItemClick = onItemClick
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DamageCategoryViewHolder {
        val view =
            if (viewType == DamageCategoryListTypes.CATEGORY.ordinal) {
                LayoutInflater.from(parent.context)
                    .inflate(de.melbevan.carsharing.R.layout.item_damage_category, parent, false)
            } else {
                LayoutInflater.from(parent.context)
                    .inflate(de.melbevan.carsharing.R.layout.item_damage_category_header, parent, false)
            }
        return DamageCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: DamageCategoryViewHolder, position: Int) {
        if (getItemViewType(position) == DamageCategoryListTypes.CATEGORY.ordinal) {
            damageCategories[position].let {
                (it as DamageCategoryListItem).damageCategory.apply {
                    holder.bindCategory(this) {
                        // The property is read when the row is tapped, not when it is bound, so a
                        // handler set after binding is still the one that gets called.
                        onItemClick(this)
                    }
                }
            }
        } else {
            damageCategories[position].let {
                (it as HeaderDamageCategoryListItem).titleRes.apply {
                    holder.bindTitle(this)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return damageCategories.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only headers are detected by class. Everything else is reported as CATEGORY, which is
        // why the lists may hold only these two item types.
        return if (damageCategories[position] is HeaderDamageCategoryListItem) {
            DamageCategoryListTypes.HEADER.ordinal
        } else {
            DamageCategoryListTypes.CATEGORY.ordinal
        }
    }

    // Builds the list: most used categories under their header first, then all categories under theirs
    fun setData(data: List<DamageCategory>) {

        // Every insert goes at index 0, so the steps run in reverse of the final order. For data
        // A(most), B, C(most): first A,B,C; then HAll,A,B,C; then A,C,HAll,A,B,C; and finally
        // HMost,A,C,HAll,A,B,C, which is seven rows. Empty data still yields the two headers.
        val mutableList = data.map { DamageCategoryListItem(it) }.toMutableList<Any>()
        mutableList.add(0, HeaderDamageCategoryListItem(de.melbevan.carsharing.R.string.category_header_all))
        mutableList.addAll(0, data.filter { it.isMostCategory }.map { DamageCategoryListItem(it) })
        mutableList.add(0, HeaderDamageCategoryListItem(de.melbevan.carsharing.R.string.category_header_most))
        damageCategories = mutableList
        // Every position can shift, so the whole list is redrawn rather than only changed ranges.
        notifyDataSetChanged()
    }

    fun setItemClickListener(onClick: (DamageCategory) -> Unit) {
        onItemClick = onClick
    }

    class DamageCategoryViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * A category that requires a picture gets the camera icon tinted color_primary; any other
         * category gets the chevron tinted text_dark. The !! throws if the drawable cannot be
         * loaded.
         */
        fun bindCategory(damageCategory: DamageCategory, itemClick: () -> Unit) {
            itemView.findViewById<TextView>(R.id.damage_category_text).text = damageCategory.title
            if (damageCategory.requiresPicture()) {
                val drawable = ResourcesCompat.getDrawable(
                    itemView.resources,
                    de.melbevan.carsharing.R.drawable.ic_dmg_camera,
                    null
                )!!
                DrawableCompat.setTint(
                    drawable,
                    ResourcesCompat.getColor(itemView.resources, de.melbevan.carsharing.R.color.color_primary, null)
                )
                itemView.findViewById<ImageView>(R.id.damage_category_icon)
                    .setImageDrawable(drawable)
            } else {
                val drawable = ResourcesCompat.getDrawable(
                    itemView.resources,
                    de.melbevan.carsharing.R.drawable.ic_baseline_chevron_right_24,
                    null
                )!!
                DrawableCompat.setTint(
                    drawable,
                    ResourcesCompat.getColor(itemView.resources, de.melbevan.carsharing.R.color.text_dark, null)
                )
                itemView.findViewById<ImageView>(R.id.damage_category_icon)
                    .setImageDrawable(drawable)
            }

            // Holders are recycled, so setting the listener here replaces the one from a previous
            // binding.
            itemView.findViewById<ConstraintLayout>(R.id.damage_category).setOnClickListener {
                itemClick()
            }
        }

        fun bindTitle(@StringRes titleRes: Int) {
            itemView.findViewById<TextView>(R.id.damage_categegory_header_title).text =
                itemView.resources.getString(titleRes)
        }
    }
}
