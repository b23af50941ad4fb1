/*
 * Base card for a titled group of selectable filters. Subclasses hold the items and their checked
 * state and decide what reset does. The base sets the card's radius, elevation and margins, wires
 * the reset button found in its children, and colours that button by whether any filter is
 * checked.
 */
package de.fenvonia.flinkster.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import de.fenvonia.flinkster.R as FlinksterR
import de.melbevan.carsharing.R

abstract class FiltersCard(context: Context, attrs: AttributeSet) : CardView(context, attrs) {

    abstract fun resetAllFilters()

    abstract fun addFilters(itemList: Set<FilterViewModel>)
    abstract fun isAnyFilterChecked(): Boolean

    abstract fun setCheckedFilters(checkedFilters: Set<Any>)
    abstract fun getCheckedFilters(): Set<Any>

    init {
        radius = context.resources.getDimension(R.dimen.card_radius)
        cardElevation = context.resources.getDimension(R.dimen.card_elevation)
    }

    /**
     * Runs each time a child is added and replaces the reset listener each time. A reset clears
     * the filters, then recolours the button.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        findViewById<TextView>(FlinksterR.id.reset_button).setOnClickListener {
            resetAllFilters()
            validateCheckAll(it as TextView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Margins are set on attach because layoutParams belong to the parent; the cast needs a
        // parent that supplies margin-type params.
        val margin = context.resources.getDimension(R.dimen.card_margin).toInt()
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(margin, margin, margin, margin)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(FlinksterR.id.filters_title).text = title
    }

    /**
     * Primary colour when at least one filter is checked, otherwise the dark normal button colour.
     */
    protected fun validateCheckAll(v: TextView) {
        if (isAnyFilterChecked()) {
            v.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            v.setTextColor(resources.getColor(R.color.button_dark_normal))
        }
    }
}
