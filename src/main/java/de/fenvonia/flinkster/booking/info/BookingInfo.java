/*
 * Holds one booking info field. setupFrom picks the subclass from the submission, setupInfoView
 * binds it to an inflated row, and infoEntry later reads the row back into a request entry.
 */
package de.fenvonia.flinkster.booking.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoValueType;
import de.melbevan.carsharing.R;

public abstract class BookingInfo {

	protected BookingInfoSubmission submissionInfo;

	protected String initialValue;

	private View errorView;

	protected BookingInfo() {
	}

	/**
	 * Calls the overridable setup while the subclass constructor has not yet run, so subclass
	 * field initializers take effect only after setup.
	 */
	public BookingInfo(BookingInfoSubmission info) {
		this.submissionInfo = info;
		this.setup();
	}

	@Nullable
	public static BookingInfo setupFrom(BookingInfoSubmission info) {

		if (info == null) {
			return null;
		}
		// Branch order matters: a text value with no display type becomes a text field even when
		// its uid is "61". Otherwise uid "61" gives a place field whatever its display type.
		if (info.getDisplayType() == null && info.getValueType() == BookingInfoValueType.text) {
			return new BookingInfoText(info);
		} else if (info.getUid()
			.equals("61")) {
			return new BookingInfoPlace(info);
		} else if (info.getDisplayType() == null) {
			return null;
		}

		// Both select and radio map to the spinner-based enum field, and both input and combo map
		// to the text field.
		switch (info.getDisplayType()) {
			case checkbox:
				return new BookingInfoBool(info);
			case select:
				return new BookingInfoEnum(info);
			case input:
				return new BookingInfoText(info);
			case radio:
				return new BookingInfoEnum(info);
			case combo:
				return new BookingInfoText(info);
		}
		return null;
	}

	protected void setup() {

		//NOOP
	}

	abstract public int viewResource();

	protected void setupLabel(View v, String s) {

		((TextView)v.findViewById(R.id.label_view)).setText(s);
	}

	protected void showDescription(View v, String desc) {
		TextView descView = (TextView)v.findViewById(R.id.desc_view);
		descView.setVisibility(View.VISIBLE);
		descView.setText(submissionInfo.getDescription());
	}

	public void setupInfoView(View v) {
		// Stores the error view so infoEntry can hide it again before each validation pass.
		errorView = v.findViewById(R.id.error_view);

		this.setupLabel(v, submissionInfo.getName());
		if (!TextUtils.isEmpty(submissionInfo.getDescription())) {
			this.showDescription(v, submissionInfo.getDescription());
		}
	}

	protected void indicateError() {
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Nullable
	abstract protected String getValueStringFromView();

	/**
	 * A mandatory field with an empty value shows its error and yields null, which makes the
	 * validator stop. Long.valueOf throws NumberFormatException if the uid is not numeric.
	 */
	public galrofen.de.broker.model.book.BookingInfo infoEntry() {
		if (errorView != null) {
			errorView.setVisibility(View.INVISIBLE);
		}
		String valueStringFromView = getValueStringFromView();
		if ((valueStringFromView.length() == 0) && submissionInfo.isMandatory()) {
			indicateError();
			return null;
		}
		galrofen.de.broker.model.book.BookingInfo entry = new galrofen.de.broker.model.book.BookingInfo();
		entry.setUid(Long.valueOf(submissionInfo.getUid()));
		entry.setType(submissionInfo.getType());
		entry.setValue(valueStringFromView);
		return entry;
	}

	protected View getValueView(View view) {
		return view.findViewById(R.id.value_view);
	}
}
