package de.fenvonia.flinkster.map.genericlayer.kdtree;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.rentalModel.IWithGeoPos;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Stack;

/**
 * A 2-d tree over geo positions that alternates latitude and longitude splits by level. Iteration
 * follows no sorted order.
 */
public class TwoDTree<D extends IWithGeoPos> implements Iterable<D> {
    private TwoDNode<D> root;

    // indexed by depth: 1 compares latitude, 2 compares longitude
    private static final Comparator[] comparators = {
            null, // unused, depths start at 1
            new Comparator<IWithGeoPos>() {
                @Override
                public int compare(IWithGeoPos o1, IWithGeoPos o2) {
                    double diff = o1.getGeoPos().latitude - o2.getGeoPos().latitude;
                    if (diff > 1e-09) return 1;
                    else if (diff < -1e-09) return -1;
                    else return 0;
                }
            },
            new Comparator<IWithGeoPos>() {
                @Override
                public int compare(IWithGeoPos o1, IWithGeoPos o2) {
                    double diff = o1.getGeoPos().longitude - o2.getGeoPos().longitude;
                    if (diff > 1e-09) return 1;
                    else if (diff < -1e-09) return -1;
                    else return 0;
                }
            }
    };

    /**
     * Reorders the given array while building. An empty array gives an empty tree.
     */
    public TwoDTree(D[] points) {
        root = generate(1, points, 0, points.length - 1);
    }

    private TwoDNode<D> construct(int depth, D point) {
        return new TwoDNode<>(point, depth == 1);
    }

    /**
     * Builds a balanced subtree from points[start..end] inclusive. Depth 1 splits on latitude and
     * depth 2 on longitude.
     */
    private TwoDNode<D> generate(int depth, D[] points, int start, int end) {
        if (end < start) {
            return null;
        } else if (end == start) {
            return construct(depth, points[start]);
        }

        // Example: start=3, end=8 gives midpoint 2. Selecting the 3rd smallest puts it at index 5,
        // so realmid is 6; the node below takes 3..4 and the node above takes 6..8.
        int midpoint = (end - start) / 2; // midpoint relative to start
        Selection.select(points, midpoint + 1, start, end, comparators[depth]);
        int realmid = start + midpoint + 1;

        TwoDNode<D> ret = construct(depth, points[realmid - 1]);

        // alternate between depth 1 (latitude) and depth 2 (longitude)
        int newdepth = depth + 1;
        // Wraps back to 1 so the axes alternate.
        if (newdepth > 2) newdepth = 1;

        ret.setBelow(generate(newdepth, points, start, realmid - 2));
        ret.setAbove(generate(newdepth, points, realmid, end));

        return ret;
    }

    /**
     * Inserts the Point into the tree if possible. If the same point is already
     * in the tree, returns that point from the tree. If the insertion is a success,
     * returns null.
     */
    public D insertOrReturn(D point) {
        if (point == null) throw new IllegalArgumentException("unable to insert null value into TwoDTree");

        if (root == null) {
            // The root splits on latitude, matching depth 1 in generate.
            root = new TwoDNode<>(point, true);
            return null;
        }

        TwoDNode<D> current = root;
        for (;;) {
            int cmp = current.compareTo(point.getGeoPos());
            if (cmp < 0) { // below
                TwoDNode<D> next = current.getBelow();
                if (next == null) {
                    current.setBelow(current.construct(point));
                    return null;
                } else current = next;
            } else if (cmp > 0) { // above
                TwoDNode<D> next = current.getAbove();
                if (next == null) {
                    current.setAbove(current.construct(point));
                    return null;
                } else current = next;
            } else {
                // A match leaves the tree unchanged.
                return current.point;
            }
        }
    }

    /**
     * Follows the same compareTo path as insertion and removes the first node that returns 0. A
     * null value or no match changes nothing.
     */
    public void remove(@Nullable LatLng value) {
        if (value == null) return;

        TwoDNode<D> node = root;
        TwoDNode<D> parent = null;
        while (node != null) {
            int cmp = node.compareTo(value);
            if (cmp > 0) {
                parent = node;
                node = node.getAbove();
            }
            else if (cmp < 0) {
                parent = node;
                node = node.getBelow();
            }
            else {
                remove(node, parent);
                break;
            }
        }
    }
    /**
     * Replaces removedNode with the end of a chain in one subtree. With an above child, it follows
     * below links from there. Otherwise it uses the below child and follows above links.
     */
    private void remove(@NonNull TwoDNode<D> removedNode, @Nullable TwoDNode<D> parent) {
        TwoDNode<D> current = removedNode.getAbove();
        TwoDNode<D> currentParent = removedNode;
        boolean sign = true;
        
        if (current == null) {
            current = removedNode.getBelow();
            sign = false;
            if (current == null) { // leaf node
                if (parent != null)
                    parent.setChild(null, parent.compareTo(removedNode.point) > 0);
                else
                    root = null;
                return;
            }
        }

        for (;;) {
            TwoDNode<D> next = current.getChild(!sign);
            if (next == null) break;
            currentParent = current;
            current = next;
        }

        // Detach the replacement node and hang its remaining subtree
        // on the replacement's parent.
        TwoDNode<D> reattach = current.getChild(sign);
        current.setChild(null, sign);

        // reattach moves up a level, so its axis must differ from its new parent's. Otherwise
        // setChild throws.
        if (reattach != null && currentParent.isLatitude() == reattach.isLatitude())
            reattach.flipLatitude();
        if (currentParent != removedNode) currentParent.setChild(reattach, !sign);

        // Move the replacement into the removed node's place and
        // take over its children.
        if (current.isLatitude() != removedNode.isLatitude())
            current.flipLatitude();
        current.setChild(removedNode.getChild(!sign), !sign);
        // When the replacement was removedNode's own child, that child is current itself, so it
        // keeps its remaining subtree on that side instead.
        if (currentParent != removedNode) current.setChild(removedNode.getChild(sign), sign);
        else current.setChild(reattach, sign);

        if (parent != null)
            parent.setChild(current, parent.compareTo(removedNode.point) > 0);
        else
            root = current;
    }

    @NonNull @Override
    public Iterator<D> iterator() {
        // Depth-first traversal with an explicit stack. The root is pushed only when it is not null.
        final Stack<TwoDNode<D>> nodes = new Stack<>();
        if (root != null) nodes.push(root);
        return new Iterator<D>() {
            @Override
            public boolean hasNext() {
                return !nodes.isEmpty();
            }

            @Override
            public D next() {
                TwoDNode<D> next = nodes.pop();
                // No null node is ever pushed, so this check does not trigger.
                if (next == null) return null;
                if (next.getAbove() != null) nodes.push(next.getAbove());
                if (next.getBelow() != null) nodes.push(next.getBelow());
                return next.point;
            }
        };
    }
}
