/*
 * Handles free-text and numeric fields. The number flag picks the layout, and the hint serves as
 * the label.
 */
package de.fenvonia.flinkster.booking.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.melbevan.carsharing.R;

public class BookingInfoText extends BookingInfo {

	private TextView valueView;

	private boolean isNumber;

	public BookingInfoText(BookingInfoSubmission info) {
		super(info);
		// Assigned after super returns, so it is not yet set while setup runs in the base
		// constructor.
		this.isNumber = info.isNumber();
	}

	public TextView getValueView() {
		return valueView;
	}

	@Override
	public String getValueStringFromView() {
		CharSequence text = valueView.getText();
		return text == null ? "" : text.toString();
	}

	@Override
	public void setupInfoView(View v) {
		valueView = (TextView)getValueView(v);
		// valueView must be set first, because indicateError reads it later.
		super.setupInfoView(v);
	}

	@Override
	protected void setupLabel(View v, String s) {
		((TextInputLayout)v.findViewById(R.id.value_view_layout)).setHint(s);
	}

	@Override
	protected void indicateError() {
		// infoEntry calls this only for a value of length 0, so the trim check passes there. A
		// whitespace-only value such as "  " has a non-zero length and never reaches this check.
		if (TextUtils.isEmpty(this.valueView.getText()
			.toString()
			.trim())) {
			this.valueView.setError(this.valueView.getContext()
				.getString(R.string.error_field_empty));
		}
	}

	@Override
	public int viewResource() {
		// Numeric fields use the int layout; all others use the plain text layout.
		return isNumber ? R.layout.booking_info_int : R.layout.booking_info_text;
	}

}
