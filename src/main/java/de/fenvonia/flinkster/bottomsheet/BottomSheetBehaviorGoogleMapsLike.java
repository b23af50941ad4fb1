/*
 * A CoordinatorLayout child gets this class as its behavior, and one wrapped material sheet owns
 * all real state. State values are translated at exactly three points: setState uses toMaterial,
 * while getState and the wrapped callbacks use fromMaterial. Every other call passes through
 * unchanged. Callers must obtain the behavior through from, because the attached behavior is this
 * wrapper and not a material BottomSheetBehavior.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet with four resting states, as in a map app: hidden, collapsed (only the peek part
 * shows), anchor point (half the parent's height) and expanded (full height). The dragging, the
 * nested scrolling and the settling are done by the material BottomSheetBehavior, to which every
 * behavior callback is handed on; this class only numbers the states its own way.
 */
public class BottomSheetBehaviorGoogleMapsLike<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * These numbers are this class's own numbering and are separate from the material constants.
     * setState always reads its argument in this numbering, so never mix the two schemes.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_ANCHOR_POINT = 3;
    public static final int STATE_EXPANDED = 4;
    public static final int STATE_COLLAPSED = 5;
    public static final int STATE_HIDDEN = 6;

    /**
     * Receives the states in this class's numbering.
     */
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /**
     * Holds every piece of sheet state. This class keeps nothing of its own besides this
     * reference.
     */
    private final BottomSheetBehavior<V> sheet;

    public BottomSheetBehaviorGoogleMapsLike() {
        // Used when the behavior is attached in code.
        this(new BottomSheetBehavior<V>());
    }

    /**
     * CoordinatorLayout calls this constructor when a layout names the behavior. attrs go to the
     * material sheet, so it reads its layout attributes, such as the peek height, itself.
     */
    public BottomSheetBehaviorGoogleMapsLike(Context context, AttributeSet attrs) {
        this(new BottomSheetBehavior<V>(context, attrs));
    }

    private BottomSheetBehaviorGoogleMapsLike(BottomSheetBehavior<V> sheet) {
        this.sheet = sheet;
        // Runs after the material constructor has read the layout attributes. Hiding is therefore
        // enabled whatever the layout says, so STATE_HIDDEN can always be reached.
        sheet.setHideable(true);
        // Without fitting to the contents the material sheet has its half expanded state, which
        // serves as the anchor point.
        sheet.setFitToContents(false);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorGoogleMapsLike<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehaviorGoogleMapsLike)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehaviorGoogleMapsLike");
        }
        return (BottomSheetBehaviorGoogleMapsLike<V>) behavior;
    }

    /**
     * Wraps the callback in a material callback that converts newState with fromMaterial, while
     * slide offsets pass unchanged. Each call registers a new wrapper, so adding the same callback
     * twice delivers every event twice.
     */
    public void addBottomSheetCallback(final BottomSheetCallback callback) {
        sheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                callback.onStateChanged(bottomSheet, fromMaterial(newState));
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                callback.onSlide(bottomSheet, slideOffset);
            }
        });
    }

    public void setState(int state) {
        // Any number other than the four resting states throws from toMaterial before the sheet is
        // touched.
        sheet.setState(toMaterial(state));
    }

    public int getState() {
        // For example, while the material sheet is half expanded, this returns 3,
        // STATE_ANCHOR_POINT.
        return fromMaterial(sheet.getState());
    }

    /**
     * Maps the four resting states one to one onto material states. For example, STATE_COLLAPSED
     * (5) becomes BottomSheetBehavior.STATE_COLLAPSED.
     */
    static int toMaterial(int state) {
        switch (state) {
            case STATE_ANCHOR_POINT:
                return BottomSheetBehavior.STATE_HALF_EXPANDED;
            case STATE_EXPANDED:
                return BottomSheetBehavior.STATE_EXPANDED;
            case STATE_COLLAPSED:
                return BottomSheetBehavior.STATE_COLLAPSED;
            case STATE_HIDDEN:
                return BottomSheetBehavior.STATE_HIDDEN;
            default:
                // Dragging and settling are not states one can ask for.
                throw new IllegalArgumentException("Illegal state argument: " + state);
        }
    }

    /**
     * Covers every input. The four resting states and settling map back one to one, and every
     * other material value, dragging included, becomes STATE_DRAGGING. The result is therefore
     * always one of this class's six constants.
     */
    static int fromMaterial(int state) {
        switch (state) {
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                return STATE_ANCHOR_POINT;
            case BottomSheetBehavior.STATE_EXPANDED:
                return STATE_EXPANDED;
            case BottomSheetBehavior.STATE_COLLAPSED:
                return STATE_COLLAPSED;
            case BottomSheetBehavior.STATE_HIDDEN:
                return STATE_HIDDEN;
            case BottomSheetBehavior.STATE_SETTLING:
                return STATE_SETTLING;
            default:
                return STATE_DRAGGING;
        }
    }

    @Override
    public void onAttachedToLayoutParams(@NonNull CoordinatorLayout.LayoutParams params) {
        // Forwarded so that the material sheet tracks the layout params it is attached to, just as
        // it would if it were installed directly.
        sheet.onAttachedToLayoutParams(params);
    }

    @Override
    public void onDetachedFromLayoutParams() {
        sheet.onDetachedFromLayoutParams();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // Forwarding layout lets the material sheet place the child and compute its state offsets,
        // including the half expanded one that serves as the anchor point.
        return sheet.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Touch and nested-scroll events pass through together with their return values, so the
        // material sheet alone decides whether it takes a gesture.
        return sheet.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return sheet.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return sheet.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        sheet.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
                               @NonNull int[] consumed) {
        sheet.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                type, consumed);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                   int type) {
        sheet.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                    float velocityX, float velocityY) {
        return sheet.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @NonNull
    @Override
    public Parcelable onSaveInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child) {
        // The saved state is the material sheet's own Parcelable, which onRestoreInstanceState
        // hands back to it unchanged.
        return sheet.onSaveInstanceState(parent, child);
    }

    @Override
    public void onRestoreInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull Parcelable state) {
        sheet.onRestoreInstanceState(parent, child, state);
    }
}
