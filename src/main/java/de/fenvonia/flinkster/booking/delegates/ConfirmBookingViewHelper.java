/*
 * Builds the booking info items from the server's submission list and inflates one row per item
 * into the parent container. The remark field's keyboard action is adjusted when input fields
 * follow it.
 */
package de.fenvonia.flinkster.booking.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;

import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoDisplayType;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.fenvonia.flinkster.booking.info.BookingInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfirmBookingViewHelper {

	public ArrayList<BookingInfo> addInfoViews(@Nullable List<BookingInfoSubmission> submissionList,
			ViewGroup parent,
			EditText remarkView,
			LayoutInflater inflater) {

		// Stays empty when the submission list is null or empty, so callers get an empty list
		// rather than null.
		ArrayList<BookingInfo> views = new ArrayList<>();
		if (submissionList != null && submissionList.size() != 0) {
			for (BookingInfoSubmission submission : submissionList) {
				if (submission.getDisplayType() == BookingInfoDisplayType.input) {
					// Any input-type submission switches the remark view's keyboard action to Next, so
					// it leads on to the added fields.
					remarkView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				}
				BookingInfo view = BookingInfo.setupFrom(submission);
				// Drops an item when no subclass matches the submission, or when its uid equals
				// "false" in any letter case.
				if ((view != null) && !submission.getUid().equalsIgnoreCase("false")) {
					views.add(view);
				}
			}
			// The parent is made visible only if at least one row will be added, so an
			// all-filtered list leaves its visibility unchanged.
			if (views.size() > 0) {
				parent.setVisibility(View.VISIBLE);
				for (BookingInfo info : views) {
					// Inflates with a null root, so the row's layout parameters are not resolved
					// against the parent until addView.
					View linear = inflater.inflate(info.viewResource(), null);
					info.setupInfoView(linear);
					parent.addView(linear);
				}
			}
		}

		return views;
	}

}
