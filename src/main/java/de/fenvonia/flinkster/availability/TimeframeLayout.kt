/*
 * Draws a day as a horizontal strip in which each child view is a coloured block placed by the
 * time of day its timeframe covers. The timeframes list runs parallel to the children: add appends
 * to both and clear empties both, so index i in one matches child i in the other. Unavailable
 * parts are added first; a later selection is then split so that its free parts are drawn plainly
 * and its overlaps are drawn striped.
 */
package de.fenvonia.flinkster.availability

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes

import de.fenvonia.flinkster.utils.Timeframe
import de.fenvonia.flinkster.views.StripedView
import de.melbevan.carsharing.R

import java.util.LinkedList

class TimeframeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Kept in step with the children; onLayout reads timeframes[i] for child i.
     */
    private val timeframes = LinkedList<Timeframe>()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view.visibility == View.GONE) continue
            val timeframe = timeframes[i]

            // Position the child proportionally to its time within the day
            val width = (r - l).toLong()
            // Offset from midnight as a share of the day; with width 1000, a begin at 06:00 gives
            // left 250.
            val left = width * (timeframe.begin.timeInMillis - timeframe.startOfBeginDay.timeInMillis) / MILLIS_PER_DAY.toFloat()
            // The right edge is pulled in by the share of the day left after the timeframe ends.
            val right = width.toInt() - (width * (timeframe.endOfEndDay.timeInMillis - timeframe.end.timeInMillis) / MILLIS_PER_DAY.toFloat()).toInt()

            view.layout(left.toInt(), 0, right, b - t)
        }
    }

    fun addUnavailable(timeframe: Timeframe) {
        add(timeframe, R.color.back_dark)
    }

    fun addSelected(timeframe: Timeframe) {
        var timeframesLeft = listOf(timeframe)
        val unavailableSelections = ArrayList<Timeframe>()

        // Each existing timeframe splits the remaining selection. Parts that overlap it move to
        // unavailableSelections, and the rest stays in timeframesLeft.
        timeframes.forEach { outer ->
            val tempResults = ArrayList<Timeframe>()
            timeframesLeft.forEach { inner ->
                val intersection = outer.intersect(inner)
                if (intersection != null) {
                    // Keeps the uncovered piece before the overlap as a candidate for the
                    // following blocks.
                    if (intersection.begin > inner.begin)
                        tempResults.add(Timeframe(inner.begin, intersection.begin))
                    if (intersection.end < inner.end)
                        tempResults.add(Timeframe(intersection.end, inner.end))
                    unavailableSelections.add(intersection)
                } else
                    tempResults.add(inner)
            }
            timeframesLeft = tempResults
        }

        timeframesLeft.forEach { add(it, R.color.color_primary) }
        unavailableSelections.forEach {
            // Overlapping selected parts get a dark background with primary-coloured stripes, so
            // they stay visible on top of unavailable time.
            add(it, R.color.back_dark, StripedView(context).apply { solidColor = resources.getColor(R.color.color_primary) })
        }
    }

    @SuppressWarnings("ResourceType")
    private fun add(timeframe: Timeframe, @ColorRes color: Int, view: View = View(context)) {
        timeframes.add(timeframe)
        view.setBackgroundColor(resources.getColor(color))
        addView(view)
    }

    fun clear() {
        removeAllViews()
        timeframes.clear()
    }

    companion object {
        private const val MILLIS_PER_DAY: Long = 86400000
    }
}
