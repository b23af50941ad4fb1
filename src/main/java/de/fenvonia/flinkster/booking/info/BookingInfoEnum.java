/*
 * Offers the submission's options in a spinner keyed by label and submits the value mapped to the
 * chosen label.
 */
package de.fenvonia.flinkster.booking.info;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSelection;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.melbevan.carsharing.R;

import java.util.HashMap;

public class BookingInfoEnum extends BookingInfo {

	/**
	 * Has no field initializer, so the map built in setup during the super constructor is kept. It
	 * stays null if the options are null.
	 */
	private HashMap<String, String> entries;

	Spinner valueView;

	public BookingInfoEnum(BookingInfoSubmission info) {
		super(info);
	}

	public void addEntry(String label, String value) {
		// A repeated label replaces the earlier value, so only one spinner item appears for it.
		this.entries.put(label, value);
	}

	@Override
	public String getValueStringFromView() {

		String label = (String)valueView.getSelectedItem();
		// Returns "" when nothing is selected, for example when the spinner has no entries.
		return (label == null) ? "" : entries.get(label);
	}

	@Override
	public void setupInfoView(View v) {

		super.setupInfoView(v);
		valueView = (Spinner)getValueView(v);
		// HashMap key order is used, so the spinner need not follow the order the server sent the
		// options in.
		ArrayAdapter<String> adapter =
			new ArrayAdapter<String>(v.getContext(), R.layout.item_spinner, entries == null
				? new String[] {} : entries.keySet().toArray(new String[] {}));
		valueView.setAdapter(adapter);
	}

	@Override
	public int viewResource() {
		return R.layout.booking_info_enum;
	}

	@Override
	protected void setup() {

		if (submissionInfo.getOptions() == null) {
			Log.e("hal", "options null on enum type");
			return;
		}
		entries = new HashMap<String, String>(2);
		for (BookingInfoSelection entry : submissionInfo.getOptions()) {
			this.addEntry(entry.getLabel(), entry.getValue());
		}
	}

}
