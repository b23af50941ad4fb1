/*
 * Quickselect over an Object array. The select method picks a median-of-three pivot, partitions
 * the range around it and keeps only the side that holds the k-th smallest element, so that
 * element ends at its sorted position.
 */
package de.fenvonia.flinkster.map.genericlayer.kdtree;

import java.util.Comparator;

public class Selection {

    public static void swap(Object[] array, int a, int b) {
        if (a == b) return;
        Object x = array[a];
        array[a] = array[b];
        array[b] = x;
    }

    /**
     * Moves the pivot to right, gathers every element comparing <= pivot at the front, then places
     * the pivot after them and returns its index; e.g. [3,1,2] with pivotIndex 2 becomes [1,2,3]
     * and returns 1.
     */
    public static int partition(Object[] array, int left, int right, int pivotIndex, Comparator comparator) {
        Object pivotValue = array[pivotIndex];
        swap(array, right,pivotIndex);
        int storeIndex = left;
        for (int i = left; i < right; i++) {
            if (comparator.compare(array[i], pivotValue)<=0) {
                swap(array, i,storeIndex);
                ++storeIndex;
            }
        }
        swap(array, right,storeIndex);
        return storeIndex;
    }

    public static int selectPivotIndex(Object[] array, int left, int right, Comparator comparator) {
        int mid = (left + right) / 2;
        int a = left, b = mid;
        if (comparator.compare(array[a], array[b]) >= 0) {
            int c = a; a = b; b = c; // swap
        }
        if (comparator.compare(array[right], array[a]) <= 0) {
            return a;
        } else if (comparator.compare(array[right], array[b]) <= 0) {
            return right;
        } else {
            return b;
        }
    }

    /**
     * k is 1-based within [left, right]; when the search moves right, k is reduced by pivotDist so
     * it stays relative to the new left.
     */
    public static Object select(Object[] array, int k,
                         int left, int right, Comparator comparator) {
        while (true) {
            int pivotIndex = selectPivotIndex(array, left, right, comparator);
            pivotIndex = partition(array, left, right, pivotIndex, comparator);

            int pivotDist = pivotIndex - left + 1;

            if (pivotDist == k) {
                return array[pivotIndex];
            } else if (k < pivotDist) {
                right = pivotIndex - 1;
            } else {
                k = k - pivotDist;
                left = pivotIndex + 1;
            }
        }
    }
}
