/*
 * Builds one list row for each booking slot given to a NonScrollingListView. The begin time
 * supplies the day number, the weekday and the month and year, and the row ends with the range
 * "beginTime - endDate endTime". updateView does nothing, so a row keeps the slot it was created
 * with.
 */
package de.fenvonia.flinkster.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltetec.core.ui.NonScrollingListView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.StationOccupancyInfoType;
import de.fenvonia.flinkster.utils.FormattingUtils;

import java.util.Calendar;
import java.util.Locale;

public class VehicleBookingViewBuilder implements NonScrollingListView.ItemViewBuilder {

	private LayoutInflater inflater;
	private FormattingUtils formatting;

	public VehicleBookingViewBuilder(final LayoutInflater inflater, final FormattingUtils formatting) {
		this.inflater = inflater;
		this.formatting = formatting;
	}

	public View createView(final Object data) {
		// data must be a StationOccupancyInfoType, or the cast throws.
		final StationOccupancyInfoType slot = (StationOccupancyInfoType) data;
		final Calendar begin = slot.begin;
		final Calendar end = slot.end;

		// With a null parent, the layout params of the layout's root are not applied.
		final View row = inflater.inflate(R.layout.list_item_vehicle_booking, null);

		TextView text = (TextView) row.findViewById(R.id.text_day);
		text.setText(String.valueOf(begin.get(Calendar.DAY_OF_MONTH)));

		text = (TextView) row.findViewById(R.id.text_weekday);
		// Weekday and month names follow the device's default locale.
		text.setText(begin.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));

		text = (TextView) row.findViewById(R.id.text_month_year);
		final String month = begin.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		text.setText(month + ", " + String.valueOf(begin.get(Calendar.YEAR)));

		text = (TextView) row.findViewById(R.id.text_timeframe);
		final String beginTime = formatting.timeString(begin);
		final String endDate = formatting.dateString(end);
		final String endTime = formatting.timeString(end);
		// The begin date is already shown in the fields above, so only its time is written, while
		// the end gets both date and time because a slot may end on another day.
		text.setText(beginTime + " - " + endDate + " " + endTime);

		return row;
	}

	/**
	 * Left empty, so reused rows are not rebound to new data.
	 */
	public void updateView(final View view, final Object data) {
	}

}
