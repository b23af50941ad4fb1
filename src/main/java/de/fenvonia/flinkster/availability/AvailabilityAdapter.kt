/*
 * Feeds a RecyclerView with one row per calendar day: up to preDisplayDays rows before the
 * selected timeframe's first day, one row per day of the timeframe, and postDisplayDays rows after
 * it. Each row's day is derived from the selection's begin day and startedOffset, so every
 * position lookup relies on startedOffset being current. Binding paints into the row's
 * TimeframeLayout the parts of the day that no availability covers and the part that overlaps the
 * selection. Assigning timeframe sends targeted insert, remove and change notifications, while
 * setAvailabilities and setAvailable recompute every row and pass the result as a change payload.
 */
package de.fenvonia.flinkster.availability

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.fenvonia.flinkster.rentalModel.FlinksterAvailabilities
import de.fenvonia.flinkster.utils.DateUtils
import de.fenvonia.flinkster.utils.Timeframe
import de.melbevan.carsharing.R

import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

class AvailabilityAdapter(timeframe: Timeframe, private val preDisplayDays: Int, private val postDisplayDays: Int) : RecyclerView.Adapter<AvailabilityAdapter.AvailabilityViewHolder>() {
    /**
     * Number of leading rows before the selection's first day, as clamped by getStartOffset.
     */
    private var startedOffset: Int = 0
    var timeframe: Timeframe = timeframe
        set(value) {
            val oldValue = field
            var oldDays = field.dayDifference
            field = value
            val newDays = value.dayDifference
            val oldStartedOffset = startedOffset
            // The field already holds the new value here, so this is the new offset; it must be
            // set before the notifications below, which are computed from it.
            startedOffset = getStartOffset(timeframe)
            // Notify only the rows affected by the shifted begin and end
            val beginChanged = oldValue.begin.compareTo(value.begin) != 0
            if (beginChanged) {
                // Whole days between the old and new begin days; which way rows are inserted or
                // removed at the top follows the sign of this value.
                val diff = DateUtils.timeDiffInDays(oldValue.startOfBeginDay, value.startOfBeginDay)
                if (diff < 0) {
                    notifyItemRangeChanged(0, oldStartedOffset + 1)
                    // Example: diff -2, old offset 1, new offset 3 inserts 2 - 1 + 3 = 4 rows at
                    // the top.
                    notifyItemRangeInserted(0, -diff - getStartOffset(oldValue) + getStartOffset(value))
                } else if (diff > 0) {
                    notifyItemRangeRemoved(0, diff - getStartOffset(value) + getStartOffset(oldValue))
                    notifyItemRangeChanged(0, startedOffset + 1)
                } else {
                    notifyItemChanged(oldStartedOffset)
                }
                // Re-bases the old day count on the new begin day so the end comparison below only
                // sees the shift of the end (oldDays 3, diff 1 gives 2).
                oldDays -= diff
            }
            if (oldValue.end.compareTo(value.end) != 0) {
                val diff = newDays - oldDays
                if (diff < 0) {
                    // Drops the surplus rows that follow the new trailing block. Example:
                    // startedOffset 2, newDays 1, postDisplayDays 3, diff -2 removes 2 rows
                    // starting at 7.
                    notifyItemRangeRemoved(startedOffset + newDays + postDisplayDays + 1, -diff)
                    // When the begin also moved and the selection is now one day long, that row
                    // was already notified above.
                    if (newDays != 0 || !beginChanged) {
                        notifyItemRangeChanged(startedOffset + newDays, postDisplayDays)
                    }
                    notifyItemChanged(startedOffset + newDays + 1)
                } else if (diff > 0) {
                    if (oldDays != 0 || !beginChanged) {
                        notifyItemChanged(startedOffset + oldDays)
                    }
                    notifyItemRangeChanged(
                            startedOffset + oldDays + 1,
                            postDisplayDays)
                    // New day rows go after the old trailing block, because the trailing rows that
                    // shifted were refreshed in place just before.
                    notifyItemRangeInserted(
                            startedOffset + oldDays + postDisplayDays + 1,
                            diff)
                } else {
                    if (oldDays != 0 || !beginChanged) {
                        notifyItemChanged(startedOffset + oldDays)
                    }
                }
            }
        }
    private var availabilities: FlinksterAvailabilities? = null
    private var availableTimeframe: Timeframe? = null

    // Removes every available timeframe from the row, leaving the unavailable parts
    private fun getUnavailableTimeframesForRow(rowTimeframe: Timeframe): List<Timeframe>? {
        val availabilities = this.availabilities ?: return null

        // Each availability is subtracted from every remaining piece, so pieces split and shrink
        // until only the uncovered gaps are left.
        return availabilities.availabilities?.fold(mutableListOf(rowTimeframe)) { acc: MutableList<Timeframe>, timeframe: Timeframe ->
            acc.fold(LinkedList()) { acc2: MutableList<Timeframe>, timeframe2: Timeframe ->
                acc2.addAll(timeframe2.subtract(timeframe))
                acc2
            }
        }
    }

    /**
     * True when subtracting every availability leaves nothing of the selection, and also when
     * availabilities or its list are null.
     */
    val isTimeframeAvailable: Boolean
        get() = (availabilities?.availabilities?.fold(mutableListOf(timeframe)) { acc: MutableList<Timeframe>, timeframe: Timeframe ->
                    acc.fold(LinkedList()) { acc2: MutableList<Timeframe>, timeframe2: Timeframe ->
                        acc2.addAll(timeframe2.subtract(timeframe))
                        acc2
                    }
                })?.isEmpty() ?: true

    init {
        startedOffset = getStartOffset(timeframe)
    }

    fun setAvailabilities(availabilities: FlinksterAvailabilities?) {
        this.availabilities = availabilities
        updateAvailabilities()
    }

    override fun getItemCount(): Int {
        // Example: dayDifference 2, startedOffset 3, postDisplayDays 4 gives 2 + 1 + 3 + 4 = 10
        // rows.
        return timeframe.dayDifference + 1 + startedOffset + postDisplayDays
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailabilityViewHolder {
        val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_availability_row, parent, false) as RelativeLayout
        return AvailabilityViewHolder(layout)
    }

    override fun onBindViewHolder(holder: AvailabilityViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            holder.clear()
            @Suppress("UNCHECKED_CAST")
            for (unavailable in payloads[payloads.size - 1] as MutableList<Timeframe>)
                holder.addUnavailableTimeframe(unavailable)
            bindTimeframeViewHolder(holder, getTimeframeForPosition(position))
        }
    }

    override fun onBindViewHolder(holder: AvailabilityViewHolder, position: Int) {
        holder.clear()
        val rowTimeFrame = getTimeframeForPosition(position)
        val unavailables = getUnavailableTimeframesForRow(rowTimeFrame)
        unavailables?.forEach {
            holder.addUnavailableTimeframe(it)
        }
        bindTimeframeViewHolder(holder, rowTimeFrame)
    }

    private fun bindTimeframeViewHolder(holder: AvailabilityViewHolder, rowTimeFrame: Timeframe) {
        // Only the part of this day that lies inside the selection is highlighted.
        rowTimeFrame.intersect(timeframe)?.let { holder.addSelectedTimeframe(it) }
        val dayString = rowTimeFrame.begin.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
        holder.setDate(dayString)
    }

    private fun getTimeframeForPosition(position: Int): Timeframe {

        val begin = timeframe.startOfBeginDay
        // Position startedOffset maps to the selection's begin day; lower positions go back one
        // day each.
        begin.add(Calendar.DAY_OF_YEAR, position - startedOffset)

        val end = begin.clone() as Calendar
        end.add(Calendar.DAY_OF_YEAR, 1)
        // The row spans the whole day, ending one millisecond before the next day's midnight.
        end.add(Calendar.MILLISECOND, -1)

        return Timeframe(begin, end)
    }

    fun setAvailable(availableTimeframe: Timeframe) {
        this.availableTimeframe = availableTimeframe
        // Without availabilities the range is only stored, and it is applied when
        // setAvailabilities later calls updateAvailabilities.
        if (availabilities != null) updateAvailabilities()
    }

    private fun updateAvailabilities() {
        val flinksterAvailabilities = availabilities
        // The stored available range is added to the availability list, so it counts as available
        // in every row.
        flinksterAvailabilities?.availabilities?.add(availableTimeframe)
        (0..itemCount).forEach {
            notifyItemChanged(it, getUnavailableTimeframesForRow(getTimeframeForPosition(it)))
        }
    }

    private fun getStartOffset(timeframe: Timeframe): Int {
        var minDays = timeframe.beginOffsetFromToday
        // Clamps the days between today and the selection's begin to 0..preDisplayDays: 5 with
        // preDisplayDays 3 gives 3, and -2 gives 0.
        if (minDays >= preDisplayDays) minDays = preDisplayDays else if (minDays <= 0) minDays = 0
        return minDays
    }

    class AvailabilityViewHolder(itemView: RelativeLayout) : RecyclerView.ViewHolder(itemView) {
        private val availabilityRows: TimeframeLayout = itemView.findViewById(R.id.availability_row)
        private val date: TextView = itemView.findViewById(R.id.text_day)

        fun setDate(value: String) {
            date.text = value
        }

        fun addSelectedTimeframe(timeframe: Timeframe) {
            availabilityRows.addSelected(timeframe)
        }

        fun addUnavailableTimeframe(timeframe: Timeframe) {
            availabilityRows.addUnavailable(timeframe)
        }

        fun clear() {
            availabilityRows.clear()
        }
    }
}
