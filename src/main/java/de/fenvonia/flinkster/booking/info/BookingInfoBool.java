package de.fenvonia.flinkster.booking.info;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

/**
 * Stores a checkbox as "J" when checked and "N" when unchecked.
 */
public class BookingInfoBool extends BookingInfo {

	CheckedTextView valueView;

	public BookingInfoBool(BookingInfoSubmission info) {
		super(info);
	}

	@Override
	public String getValueStringFromView() {
		return valueView.isChecked() ? "J" : "N";
	}

	@Override
	protected void setupLabel(View v, String s) {
		// The label goes on the checkable value view itself rather than a separate label view.
		this.valueView.setText(submissionInfo.getName());
	}

	@Override
	public void setupInfoView(View v) {
		valueView = (CheckedTextView)getValueView(v);
		// Starts checked only when initialValue equals "J" in any letter case; a null value leaves
		// the box unchecked.
		valueView.setChecked(initialValue != null && initialValue.equalsIgnoreCase("J"));
		valueView.setOnClickListener(new SynchronizedOnClickListener() {
			@Override
			public void click(@NonNull View v) {
				((CheckedTextView)v).toggle();
			}
		});
		// Runs after valueView is assigned, because the overridden setupLabel writes to it.
		super.setupInfoView(v);
	}

	@Override
	public int viewResource() {
		return R.layout.booking_info_bool;
	}

}
