/*
 * Builds a filter card from checkbox pills. The constructor inflates the pill layout into the card
 * itself. addFilters then creates one CheckBox per entry inside the checkbox_group flexbox and
 * stores the entry's item as the box's tag. The methods that reset, read, query and restore the
 * filters all walk the flexbox children and cast each one to CheckBox, so the group must hold only
 * checkboxes. Every toggle calls validateCheckAll with the reset_button view.
 */
package de.fenvonia.flinkster.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout

import de.fenvonia.flinkster.R
import de.melbevan.carsharing.R as FordR

class PillBasedFiltersCard(
    context: Context,
    attrs: AttributeSet
) : FiltersCard(context, attrs) {
    init {
        // The layout is attached to this card because the findViewById lookups for checkbox_group
        // and reset_button below resolve against it.
        LayoutInflater.from(context).inflate(FordR.layout.pill_based_filter_layout, this, true)
    }

    override fun addFilters(itemList: Set<FilterViewModel>) {
        for ((title, item) in itemList) {
            // Inflating with the flexbox as parent but attachToRoot false gives the pill the
            // flexbox's layout params; the view is added explicitly further down.
            val view = LayoutInflater.from(super.getContext())
                .inflate(
                    FordR.layout.checkbox_pill_template, findViewById<FlexboxLayout>(R.id.checkbox_group), false
                )

            val button = view as CheckBox
            button.setText(title)
            // The tag is what getCheckedFilters returns and what setCheckedFilters matches by
            // equality.
            button.setTag(item)
            // The listener fires on every change of state, including programmatic ones from
            // resetAllFilters and setCheckedFilters.
            button.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean ->
                val reset = findViewById<TextView>(R.id.reset_button)
                validateCheckAll(reset)
            }

            findViewById<FlexboxLayout>(R.id.checkbox_group)
                .addView(button)
        }
    }

    override fun resetAllFilters() {
        val flexbox = findViewById<FlexboxLayout>(R.id.checkbox_group)
        for (i in 0..<flexbox.childCount) {
            val view = flexbox.getChildAt(i)
            val button = view as CheckBox
            button.setChecked(false)
        }
    }

    override fun getCheckedFilters(): Set<Any> {
            // A LinkedHashSet keeps the order of the children, and equal tags are collapsed into
            // one entry.
            val checkedButtons: MutableSet<Any> = LinkedHashSet<Any>()

            val flexbox =
                findViewById<FlexboxLayout>(R.id.checkbox_group)

            for (i in 0..<flexbox.childCount) {
                val view = flexbox.getChildAt(i)
                val button = view as CheckBox

                if (button.isChecked) {
                    checkedButtons.add(view.tag)
                }
            }

            return checkedButtons
        }

    override fun isAnyFilterChecked(): Boolean {
            val flexbox = findViewById<FlexboxLayout>(R.id.checkbox_group)
            for (i in 0..<flexbox.childCount) {
                val childView = flexbox.getChildAt(i)
                if ((childView as CheckBox).isChecked) {
                    return true
                }
            }
            return false
        }

    override fun setCheckedFilters(checkedFilters: Set<Any>) {
        val flexbox = findViewById<FlexboxLayout>(R.id.checkbox_group)
        for (i in 0..<flexbox.childCount) {
            val view = flexbox.getChildAt(i)
            val button = view as CheckBox

            // This only checks boxes. Boxes that are already checked stay checked even when their
            // tag is absent.
            if (checkedFilters.contains(view.tag)) {
                button.isChecked = true
            }
        }
        // Runs even when no box changed, in which case the listener would not have fired.
        validateCheckAll(findViewById<TextView>(R.id.reset_button))
    }
}
