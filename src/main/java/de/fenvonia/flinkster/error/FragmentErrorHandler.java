package de.fenvonia.flinkster.error;

import android.content.Context;
import android.view.View;

/**
 * Shows errors on the view a fragment hands in.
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
