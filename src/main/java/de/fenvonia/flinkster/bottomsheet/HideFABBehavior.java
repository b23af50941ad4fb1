/*
 * Hides a floating action button while a LinearLayout sibling that is not an AppBarLayout reaches
 * up over it, and shows it again once that view sits below it; CoordinatorLayout uses
 * layoutDependsOn to pick the dependency and calls onDependentViewChanged whenever it changes.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class HideFABBehavior extends FloatingActionButton.Behavior {

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof LinearLayout && !(dependency instanceof AppBarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // A button at y 900 with height 100 ends at 1000, so a dependency at y 950 overlaps it.
        if (dependency.getY() < child.getY() + child.getHeight()) {
            if (child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.INVISIBLE);
            }
        } else {
            child.show();
        }
        return false;
    }

}
