/*
 * Tells DiffUtil how two mixed item lists relate. Items of different classes never match, rental
 * objects match by uid, and other items match by equals(). Because contents are always reported as
 * the same, matched items are never redrawn as changed; only inserts, removals and moves result.
 */
package de.fenvonia.flinkster.utils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;

import java.util.List;

public class RentalObjectAdapterDiffCallback extends DiffUtil.Callback {

    List<Object> newItems;
    List<Object> oldItems;

    /**
     * Takes the new list first, then the old one; swapping them at a call site reverses the
     * computed updates.
     */
    public RentalObjectAdapterDiffCallback(List<Object> newItems, List<Object> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldObj = oldItems.get(oldItemPosition);
        Object newObj = newItems.get(newItemPosition);

        if(oldObj.getClass() != newObj.getClass()) {
            return false;
        }

        if(oldObj instanceof FlinksterRentalObject && newObj instanceof FlinksterRentalObject) {
            FlinksterRentalObject oldCar = (FlinksterRentalObject)oldObj;
            FlinksterRentalObject newCar = (FlinksterRentalObject)newObj;

            // Matching by uid means the same object with updated fields still counts as one item.
            return oldCar.getUid().equals(newCar.getUid());
        }

        return oldObj.equals(newObj);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true; // assume content is the same
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
