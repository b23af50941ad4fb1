/*
 * Builds a vertical form of checkbox chips grouped by report section and tracks which options are
 * picked for each section title. Assigning sections rebuilds every child view and sets each chip's
 * checked state from the selection map. Each chip toggle updates the map and then calls the
 * optional change listener. The map is written to a Bundle when state is saved, read back on
 * restore, and rendered as text by getFormattedText.
 */
package de.fenvonia.flinkster.damage.damagereport.app

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategoryReportSection
import de.melbevan.carsharing.R

class CategorySectionsView(
    context: Context,
    attrs: AttributeSet,
) : LinearLayout(context, attrs) {
    private val STATE_SELECTIONS = "selections"

    /**
     * Keyed by section title; a key stays only while its set is non-empty, which isValid relies
     * on.
     */
    private var selectionMap = mutableMapOf<String, MutableSet<String>>()
    private var selectionChangedListener: (() -> Unit)? = null

    var sections = listOf<DamageCategoryReportSection>()
        set(value) {
            field = value
            try {
                removeAllViews()

                val inflater = LayoutInflater.from(context)
                value.forEach { section: DamageCategoryReportSection ->

                    val sectionTitle = TextView(context)
                    sectionTitle.text = section.title
                    addView(sectionTitle)

                    val flexBoxView = inflater.inflate(R.layout.damage_category_report_group, this, false)
                    addView(flexBoxView)

                    section.options.forEach { option: String ->
                        val chipView = inflater.inflate(R.layout.checkbox_pill_template, this, false) as CheckBox
                        chipView.text = option
                        chipView.tag = chipView.tag

                        // Chips read the map only here, so a map restored afterwards is not shown
                        // until sections is assigned again.
                        chipView.isChecked = selectionMap[section.title]?.contains(option) ?: false
                        chipView.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                            toggleChecked(section.title, option)
                            this.selectionChangedListener?.invoke()
                        }
                        (flexBoxView as FlexboxLayout).addView(chipView)
                    }

                    // Add some space after the section, unless this is the last section
                    if (value.last() != section) {
                        val dummy = View(context)
                        // This is 16 dp converted to pixels; at a density of 2.0 it gives 32 px.
                        dummy.minimumHeight = (4 * 4 * context.resources.displayMetrics.density).toInt()

                        addView(dummy)
                    }
                }
                // Fired once after the rebuild so callers can check isValid against the new
                // sections.
                this.selectionChangedListener?.invoke()
                invalidate()
            } catch (e: Exception) {
                Log.e("ERROR_BUILDING_VIEW", e.toString())
            }
        }

    init {
        orientation = VERTICAL
    }

    /**
     * Flips membership of the value rather than reading the checkbox state; removing the last
     * option of a group drops that group's key entirely.
     */
    private fun toggleChecked(
        groupTitle: String,
        value: String,
    ) {
        val set = (selectionMap[groupTitle] ?: mutableSetOf())
        if (set.contains(value)) {
            set.remove(value)
            if (set.isEmpty()) {
                selectionMap.remove(groupTitle)
                return
            }
        } else {
            set.add(value)
        }
        selectionMap[groupTitle] = set
    }

    /**
     * True only when every section title has a key, which, since empty sets are removed, means at
     * least one option per section; with no sections it returns true.
     */
    fun isValid(): Boolean = selectionMap.keys.containsAll(sections.map { it.title })

    fun setSelectionChangedListener(listener: (() -> Unit)?) {
        this.selectionChangedListener = listener
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        // Copied into a HashMap so the selections can be stored as a Serializable.
        bundle.putSerializable(STATE_SELECTIONS, HashMap(selectionMap))

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var newState: Parcelable? = state
        if (newState is Bundle) {
            val superState = newState.getParcelable<Parcelable>("superState")
            // Replaces the current selections rather than merging; a missing or mistyped entry
            // leaves the map empty.
            selectionMap = mutableMapOf()
            selectionMap.putAll(
                (newState.getSerializable(STATE_SELECTIONS) as? HashMap<String, MutableSet<String>>)?.map { entry ->
                    entry.toPair()
                }?.toMap() ?: mapOf(),
            )
            // Unwraps the Bundle so the parent class receives the state it saved.
            newState = superState
        }
        super.onRestoreInstanceState(newState)
    }

    /**
     * Writes one line per section, in section order, as "Title: a, b"; a section with no picks
     * yields "Title: " followed by the newline.
     */
    fun getFormattedText(): String {
        val builder = StringBuilder()
        sections.forEach { section: DamageCategoryReportSection ->
            builder.append(section.title).append(": ")
            val items = selectionMap[section.title] ?: emptySet()
            builder.append(items.joinToString(", ")).append("\n")
        }

        return builder.toString()
    }
}
