/*
 * Text field bound to a TextView. setupValueView fills it with initialValue, and
 * getValueStringFromView returns its current text, or an empty string when the text is null.
 */
package de.fenvonia.flinkster.ui.info;

import android.view.View;
import android.widget.TextView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookinginfoSubmissionType;

public class BookingInfoText extends BookingInfo {
    public BookingInfoText() {
    }

    public BookingInfoText(BookinginfoSubmissionType info) {
        super(info);
        // Set after the base constructor has run setup. viewResource picks the integer layout when
        // this is true and the text layout otherwise.
        isNumber = info.isNumber();
    }

    private boolean isNumber;
    private TextView valueView;

    @Override
    public String getValueStringFromView() {
        CharSequence value = valueView.getText();
        return value == null ? "" : value.toString();
    }

    @Override
    public void setupValueView(View infoView) {
        super.setupValueView(infoView);
        valueView = (TextView) getValueView(infoView);
        valueView.setText(initialValue);
    }

    @Override
    public int viewResource() {
        return isNumber ? R.layout.booking_info_int : R.layout.booking_info_text;
    }
}
