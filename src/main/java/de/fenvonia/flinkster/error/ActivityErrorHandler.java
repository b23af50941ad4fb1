/*
 * Gives ErrorDisplay the activity's android.R.id.content view. The view is looked up again on
 * every call, so it is found once the layout has been set.
 */
package de.fenvonia.flinkster.error;

import android.app.Activity;
import android.view.View;

/**
 * Shows errors on the activity's root content view.
 */
public class ActivityErrorHandler extends ErrorDisplay {

    private final Activity activity;

    public ActivityErrorHandler(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View getContentView() {
        return activity.findViewById(android.R.id.content);
    }
}
