/*
 * Gives ErrorDisplay a view fixed at construction, with the context passed to the base class
 * separately. The view is returned as given on every call.
 */
package de.fenvonia.flinkster.error;

import android.content.Context;
import android.view.View;

/**
 * Error display for fragments: the snackbar is anchored on the view the fragment hands in,
 * usually its activity's content view.
 */
public class FragmentErrorHandler extends ErrorDisplay {

    private final View contentView;

    public FragmentErrorHandler(View contentView, Context context) {
        super(context);
        this.contentView = contentView;
    }

    @Override
    protected View getContentView() {
        return contentView;
    }
}
