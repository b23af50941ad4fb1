/*
 * Checkbox field whose CheckedTextView is labelled with the submission name and toggles on each
 * tap. It reports "J" when checked and "N" otherwise, so its value is never empty and
 * addValueEntry always adds it.
 */
package de.fenvonia.flinkster.ui.info;

import android.view.View;
import android.widget.CheckedTextView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookinginfoSubmissionType;

public class BookingInfoBool extends BookingInfo {
	public BookingInfoBool() {
	}

	public BookingInfoBool(BookinginfoSubmissionType info) {
		super(info);
	}

	CheckedTextView valueView;

	@Override
	public String getValueStringFromView() {
		boolean stateValue = valueView.isChecked();
		return stateValue ? "J" : "N";
	}

	/**
	 * The checkbox text carries the label, so the separate label view is left untouched.
	 */
	@Override
	public void setupDescView(View infoView) {
		// no description view
	}

	@Override
	public void setupValueView(View infoView) {
		super.setupValueView(infoView);
		valueView = (CheckedTextView) getValueView(infoView);
		valueView.setText(this.submissionInfo.name);
		// Starts checked only when initialValue equals "J", ignoring case. Null or anything else
		// leaves it unchecked.
		valueView.setChecked(initialValue != null
				&& initialValue.equalsIgnoreCase("J"));
		valueView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckedTextView ctv = (CheckedTextView) v;
				ctv.toggle();
			}
		});
	}

	@Override
	public int viewResource() {
		return R.layout.booking_info_bool;
	}

}
