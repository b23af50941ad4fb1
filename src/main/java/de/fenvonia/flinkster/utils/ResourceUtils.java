/*
 * Static helpers with no state.
 */
package de.fenvonia.flinkster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;

/**
 * Static helpers around resources, views and preference keys.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Converts density-independent pixels to pixels with the screen density, rounded.
     */
    public static int dpToPx(int dp) {
        // Uses the system resources' density rather than a context's; e.g. 8 dp at density 2.75 is
        // 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The activity a view lives in, found by unwrapping its context; null if there is none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // A view may hold a wrapped context, so base contexts are followed until an Activity
        // appears. Reaching a context that is not a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Preference key holding whether the map layer with this id is enabled.
     */
    public static String getKeyForLayerId(int layerId) {
        // e.g. layer 3 gives "layer.3.pref".
        return "layer." + layerId + ".pref";
    }
}
