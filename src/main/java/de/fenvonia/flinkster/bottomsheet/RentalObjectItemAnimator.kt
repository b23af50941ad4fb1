/*
 * Drives the expand, collapse and text-switch animations of rental object rows from change
 * payloads. recordPreLayoutInformation takes the first Actions payload of a changed row and stores
 * it in a RentalObjectItemHolderInfo. animateChange reads that action back and runs the matching
 * routine on the holder. Each routine calls dispatchChangeFinished when it ends, in some cases
 * from an animation callback.
 */
package de.fenvonia.flinkster.bottomsheet

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter.Actions
import de.fenvonia.flinkster.events.rxbus.RentalItemClickedBus

class RentalObjectItemAnimator : DefaultItemAnimator() {

    override fun recordPreLayoutInformation(
        state: RecyclerView.State,
        viewHolder: RecyclerView.ViewHolder,
        changeFlags: Int,
        payloads: MutableList<Any>
    ): RecyclerView.ItemAnimator.ItemHolderInfo {
        // Only a change on a RentalObjectViewHolder that carries an Actions payload gets the
        // custom info; any other change falls back to the default info, which animateChange
        // finishes at once.
        return if (changeFlags == FLAG_CHANGED && viewHolder is RentalObjectAdapter.RentalObjectViewHolder) {
            payloads.filterIsInstance<RentalObjectAdapter.Actions>().firstOrNull()?.let { action ->
                RentalObjectItemHolderInfo(action)
            } ?: super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads)
        } else super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads)
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preInfo: RecyclerView.ItemAnimator.ItemHolderInfo,
        postInfo: RecyclerView.ItemAnimator.ItemHolderInfo
    ): Boolean {
        // If RecyclerView passed a separate new holder, the old one is finished right away,
        // because only the new holder is animated.
        if (oldHolder != newHolder) {
            dispatchChangeFinished(oldHolder, true)
        }
        return if (preInfo !is RentalObjectItemHolderInfo || newHolder !is RentalObjectAdapter.RentalObjectViewHolder) {
            dispatchChangeFinished(newHolder, false)
            false
        } else {
            dispatchChangeStarting(newHolder, false)
            when (preInfo.updateAction) {
                Actions.ACTION_EXPAND_ITEM -> animateExpand(newHolder)
                Actions.ACTION_COLLAPSE_ITEM -> animateCollapse(newHolder)
                Actions.ACTION_NO_ANIM_COLLAPSE_ITEM -> collapse(newHolder)
                Actions.ACTION_SWITCH_TEXT -> animateTextSwitch(newHolder)
                else -> {
                }
            }
            // Returning false queues nothing for runPendingAnimations; completion is reported
            // through dispatchChangeFinished instead.
            false
        }
    }

    /**
     * Always reusing the holder keeps oldHolder and newHolder the same object, so the row is
     * animated in place.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
        return true
    }

    private fun animateExpand(holder: RentalObjectAdapter.RentalObjectViewHolder) {
        // The click is announced once the expand transition starts.
        holder.rentalObjectLayout.expand(true, {
            RentalItemClickedBus.instance.emitRentalItemClicked(holder.adapterPosition)
            dispatchChangeFinished(holder, false)
        })
    }

    private fun collapse(holder: RentalObjectAdapter.RentalObjectViewHolder) {
        holder.rentalObjectLayout.clearAnimation()
        holder.rentalObjectLayout.collapse(false)
        dispatchChangeFinished(holder, false)
    }

    private fun animateCollapse(holder: RentalObjectAdapter.RentalObjectViewHolder) {
        holder.rentalObjectLayout.collapse(true, {
            dispatchChangeFinished(holder, false)
        })
    }

    private fun animateTextSwitch(holder: RentalObjectAdapter.RentalObjectViewHolder) {
        holder.updateTextSwitcher({
            dispatchChangeFinished(holder, false)
        })
    }

    private data class RentalObjectItemHolderInfo(val updateAction: Actions) : RecyclerView.ItemAnimator.ItemHolderInfo()

}
