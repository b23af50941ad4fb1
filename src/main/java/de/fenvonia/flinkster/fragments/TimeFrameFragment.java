/*
 * Lets the user edit a begin and an end Calendar through four buttons, each of which opens a date
 * or time picker seeded with the live value. The picker callbacks write only the picked fields
 * into beginDate or endDate in place. Each edit then goes through updateDateDisplays, which
 * revalidates the range, refreshes the button labels and notifies the optional listener when
 * either date differs from its snapshot. onCreateView must find the buttons before
 * onActivityCreated reads the arguments and fills the labels, and the arguments must carry both
 * dates.
 */
package de.fenvonia.flinkster.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.seltetec.core.ui.dialog.DatePickerFragment;
import com.seltetec.core.ui.dialog.OnDatePickedListener;
import com.seltetec.core.ui.dialog.OnTimePickedListener;
import com.seltetec.core.ui.dialog.TimePickerFragment;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.utils.DateTimeUtils;

import java.util.Calendar;

public class TimeFrameFragment extends FlinksterBaseFragment
		implements
			OnDatePickedListener,
			OnTimePickedListener {

	/**
	 * Bundle keys shared by setArguments(Calendar, Calendar) and onActivityCreated.
	 */
	private static final String ARG_BEGIN = "beginDate";
	private static final String ARG_END = "endDate";
	/**
	 * Request ids travel to the picker and come back in the callbacks; the callbacks only test for
	 * the begin ids, so any other id edits endDate.
	 */
	private static final int REQUEST_BEGIN_DATE = 1;
	private static final int REQUEST_BEGIN_TIME = 2;
	private static final int REQUEST_END_DATE = 3;
	private static final int REQUEST_END_TIME = 4;

	/**
	 * Live values, mutated in place by the picker callbacks and by validateDates, and handed as-is
	 * to the listener.
	 */
	public Calendar beginDate;
	public Calendar endDate;

	/**
	 * Snapshots taken once in onActivityCreated and never refreshed, so every update after the
	 * first deviation notifies the listener again.
	 */
	private Calendar beginDateOrg;
	private Calendar endDateOrg;

	private Button beginDateButton;
	private Button beginTimeButton;
	private Button endDateButton;
	private Button endTimeButton;

	private DateTimeUtils dateTimeUtils;
	private TimeFrameChangedListener timeFrameChangedListener;

	public interface TimeFrameChangedListener {
		public void timeFrameChanged(Calendar beginDate, Calendar endDate);
	}

	/**
	 * A null date is left out of the bundle, but onActivityCreated clones both entries, so callers
	 * must pass two non-null dates.
	 */
	public void setArguments(final Calendar beginDate, final Calendar endDate) {
		final Bundle args = new Bundle();
		if (beginDate != null) {
			args.putSerializable(ARG_BEGIN, beginDate);
		}
		if (endDate != null) {
			args.putSerializable(ARG_END, endDate);
		}
		setArguments(args);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view itself.
		final View rootView = inflater.inflate(R.layout.fragment_time_frame,
				container, false);

		beginDateButton = (Button) rootView.findViewById(R.id.field_begin_date);
		beginTimeButton = (Button) rootView.findViewById(R.id.field_begin_time);
		endDateButton = (Button) rootView.findViewById(R.id.field_end_date);
		endTimeButton = (Button) rootView.findViewById(R.id.field_end_time);

		// The listeners capture the button fields, so this must follow the findViewById calls.
		setupCallbacks();

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dateTimeUtils = new DateTimeUtils(getActivity());

		beginDate = (Calendar) getArguments().getSerializable(ARG_BEGIN);
		// The clone keeps the snapshot apart from later in-place edits of beginDate.
		beginDateOrg = (Calendar) beginDate.clone();
		endDate = (Calendar) getArguments().getSerializable(ARG_END);
		endDateOrg = (Calendar) endDate.clone();

		// This first call already runs validateDates, so an end at or before the begin is moved at
		// once and the listener can fire before any user input.
		updateDateDisplays();
	}

	@Override
	public void onPostSetupCreate(final Bundle savedInstanceState) {
		super.onPostSetupCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void setOnTimeFrameChangedListener(
			final TimeFrameChangedListener listener) {
		timeFrameChangedListener = listener;
	}

	public void showDatePickerDialog(final Calendar date, final int requestId) {
		final DatePickerFragment pickerFragment = new DatePickerFragment();
		pickerFragment.setArguments(date, getTag(), requestId);
		pickerFragment.show(getChildFragmentManager(), "datePicker");
	}

	/**
	 * Copies only year, month and day into the target, so its hour and minute survive; e.g.
	 * picking the 5th for a begin of the 3rd at 10:30 gives the 5th at 10:30.
	 */
	public void onDatePicked(final Calendar date, final int requestId) {
		final Calendar c = requestId == REQUEST_BEGIN_DATE
				? beginDate
				: endDate;
		final int year = date.get(Calendar.YEAR);
		final int month = date.get(Calendar.MONTH);
		final int day = date.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		updateDateDisplays();
	}

	public void showTimePickerDialog(final Calendar date, final int requestId) {
		final TimePickerFragment pickerFragment = new TimePickerFragment();
		pickerFragment.setArguments(date, getTag(), requestId);
		pickerFragment.show(getChildFragmentManager(), "timePicker");
	}

	/**
	 * Copies only hour and minute; seconds and milliseconds of the target stay as they were.
	 */
	public void onTimePicked(final Calendar date, final int requestId) {
		final Calendar c = requestId == REQUEST_BEGIN_TIME
				? beginDate
				: endDate;
		final int hourOfDay = date.get(Calendar.HOUR_OF_DAY);
		final int minute = date.get(Calendar.MINUTE);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		updateDateDisplays();
	}

	/**
	 * Each click seeds the picker with the current live Calendar, so the dialog opens on the value
	 * the user last chose.
	 */
	protected void setupCallbacks() {
		beginDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showDatePickerDialog(beginDate, REQUEST_BEGIN_DATE);
			}
		});
		beginTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showTimePickerDialog(beginDate, REQUEST_BEGIN_TIME);
			}
		});
		endDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showDatePickerDialog(endDate, REQUEST_END_DATE);
			}
		});
		endTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showTimePickerDialog(endDate, REQUEST_END_TIME);
			}
		});
	}

	/**
	 * Returns false, after showing an error toast, when beginDate lies strictly before the
	 * earliest start reported by DateTimeUtils.getStartTime().
	 */
	protected boolean checkStartTime(final Calendar beginDate) {
		final Calendar earliestStartTime = DateTimeUtils.getStartTime();
		boolean result = true;
		if (earliestStartTime.after(beginDate)
				&& !earliestStartTime.equals(beginDate)) {
			dateError(R.string.book_duration_passed);
			result = false;
		}
		return result;
	}

	protected void dateError(final int errorRes) {
		Toast.makeText(getActivity(), errorRes, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns false without touching endDate when the begin has passed. Otherwise an end at or
	 * before the begin is moved to the begin's day and hour plus one, keeping the end's own
	 * minutes. E.g. begin 10:30, end 10:15 on the same day becomes 11:15; begin 10:30 with end
	 * 10:30 becomes 11:30.
	 */
	public boolean validateDates() {
		boolean result = false;
		if (!checkStartTime(beginDate)) {
			dateError(R.string.book_duration_passed);
		} else {
			// if end time is equal or earlier than start time, end is moved to
			// the start day and hour plus one hour
			if (endDate.before(beginDate) || endDate.equals(beginDate)) {
				endDate.set(Calendar.DAY_OF_MONTH, beginDate.get(Calendar.DAY_OF_MONTH));
				endDate.set(Calendar.MONTH, beginDate.get(Calendar.MONTH));
				endDate.set(Calendar.YEAR, beginDate.get(Calendar.YEAR));
				endDate.set(Calendar.HOUR_OF_DAY, beginDate.get(Calendar.HOUR_OF_DAY));
				endDate.add(Calendar.HOUR_OF_DAY, 1);
			}

			if (endDate.before(beginDate)) {
				dateError(R.string.book_duration_end_before_start);
			} else {
				// all checks passed
				result = true;
			}
		}

		return result;
	}

	/**
	 * The listener is optional; with none set, changes stay local to the public fields.
	 */
	protected void datesChanged() {
		if (timeFrameChangedListener != null) {
			timeFrameChangedListener.timeFrameChanged(beginDate, endDate);
		}
	}

	/**
	 * Validation runs before the labels are set, so the buttons show any adjusted end; the boolean
	 * result is not used here.
	 */
	protected void updateDateDisplays() {
		validateDates();
		beginDateButton.setText(getFlinksterApplication().formattingUtils()
				.dateString(beginDate));
		beginTimeButton.setText(getFlinksterApplication().formattingUtils()
				.timeString(beginDate));
		endDateButton.setText(getFlinksterApplication().formattingUtils()
				.dateString(endDate));
		endTimeButton.setText(getFlinksterApplication().formattingUtils()
				.timeString(endDate));

		// compareTo compares instants, so any field change that moves either date away from its
		// snapshot triggers the notification.
		if (endDate.compareTo(endDateOrg) != 0
				|| beginDate.compareTo(beginDateOrg) != 0) {
			datesChanged();
		}
	}

}
