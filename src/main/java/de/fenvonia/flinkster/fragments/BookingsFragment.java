/*
 * Shows the customer's bookings in three tabs (current, upcoming, past). Each tab is filled by an
 * asynchronous list-bookings request whose reply arrives as a local broadcast and is routed by
 * matching its request id against currentId, futureId or pastId. Fetched lists stay cached in
 * fields, so switching tabs reuses them until an explicit refresh. Current bookings whose end has
 * passed move to currentRejects and are shown at the top of the past tab. For still-running
 * bookings the fragment asks for lock-control status and looks up station addresses, and each
 * answer updates the shared booking objects before the adapter redraws; open-ended multicity rows
 * get a countdown refreshed every second.
 */
package de.fenvonia.flinkster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.DateUtils;
import com.seltetec.core.location.GeocodingServiceHelper;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.hal2.BookModeType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.BookingPriceType;
import de.fenvonia.flinkster.lib.api.hal2.CustomerInfoType;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosType;
import de.fenvonia.flinkster.lib.api.hal2.ListBookingsRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListBookingsResponseType;
import de.fenvonia.flinkster.lib.api.hal2.ListCustomerBookingsRequestDetailType;
import de.fenvonia.flinkster.lib.api.hal2.MembershipCardInfoType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal3.HAL3Client;
import de.fenvonia.flinkster.lib.api.hal3.requests.HasBookingVehicleLockControlRequest;
import de.fenvonia.flinkster.lib.api.hal3.responses.HasBookingVehicleLockControlResponse;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.ui.BookingDetailActivity;
import de.fenvonia.flinkster.ui.car.CarRemoteCloseActivity;
import de.fenvonia.flinkster.ui.car.CarRemoteOpenActivity;
import de.fenvonia.flinkster.ui.car.dialogs.OpenCloseDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapFault;

public class BookingsFragment extends FlinksterBaseFragment {

	/**
	 * Action of the local broadcast that answers lock-control requests; processListResult sends
	 * with it and onActivityCreated filters on it, so both must use this same value.
	 */
	private static final String INTENT_RESULT_CAR_LOCK = "lock_car_result_intent";
	/**
	 * Id handed to checkLoginState; runPostLoginAction ignores the id and always refreshes the
	 * checked tab.
	 */
	private static final int LOGGED_IN_ACTION_BOOKINGS = 1;
	/**
	 * Request code for the detail activity; onActivityResult refetches only when that activity
	 * returns RESULT_OK under this code.
	 */
	public static final int REQUEST_BOOKING_DETAIL = 2;

	private BroadcastReceiver bookingsReceiver;
	private ArrayAdapter<BookingInfoType> listAdapter;
	/**
	 * Backing list of listAdapter; switchTo clears and refills it through the adapter, so it holds
	 * only the rows of the visible tab.
	 */
	private ArrayList<BookingInfoType> listValues;
	/**
	 * Per-tab caches; null means the tab has not been loaded yet, so the matching switchTo method
	 * fetches instead of reusing.
	 */
	private ArrayList<BookingInfoType> pastList;
	private ArrayList<BookingInfoType> futureList;
	/**
	 * currentRejects holds bookings from the current request whose end is at or before the time of
	 * parsing; createBookingView treats them as cancelled.
	 */
	private ArrayList<BookingInfoType> currentList, currentRejects;
	/**
	 * Bookings with a running countdown, index-aligned with timerViews; switchTo resets both, and
	 * createBookingView appends to both together.
	 */
	private ArrayList<BookingInfoType> timerEntries;
	private ToggleButton tabFuture, tabPast, tabCurrent;
	private ListView listView;
	private View listLayout;
	private TextView noDataView;
	private ArrayList<TextView> timerViews;
	/**
	 * Created lazily by periodicUpdate for the first countdown row and shut down only in
	 * onDestroy.
	 */
	ScheduledThreadPoolExecutor executor;
	BroadcastReceiver addressLookupReceiver;
	private BroadcastReceiver lockControlReceiver;
	/**
	 * Id of the latest listBookings call for each tab; a reply whose id matches none of them is
	 * ignored by processListResult.
	 */
	private long currentId;
	private long futureId;
	private long pastId;

	public BookingsFragment() {
		listValues = new ArrayList<BookingInfoType>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TraceLog.Log("frag", "create view " + getClass().getSimpleName());

		View layout = inflater.inflate(R.layout.fragment_bookings, container,
				false);

		// setupViews checks the current tab, so a newly created view starts on current bookings.
		setupViews(layout, savedInstanceState);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		// register lock receiver
		createLockControlReceiver();
		TraceLog.Log("register lock receiver");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				lockControlReceiver,
				new IntentFilter(INTENT_RESULT_CAR_LOCK));
	}

	@Override
	protected void runPostLoginAction(int actionId) {
		// Uses the cached list of the checked tab if present, otherwise fetches it.
		refreshListIfNeeded();
	}

	@Override
	public void loginFailed() {
		TraceLog.Log("booking list: login failed");
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver object is created once and reused; it is registered on every resume and
		// removed on every pause, so list replies delivered while paused are not processed.
		createBookingsReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				bookingsReceiver,
				new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_BOOKINGS));

		checkLoginState(LOGGED_IN_ACTION_BOOKINGS);

		createAddressLookupReceiver();
		if (addressLookupReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					addressLookupReceiver,
					new IntentFilter(GeocodingServiceHelper.INTENT_RESULT_GEOCODING));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (bookingsReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(bookingsReceiver);
		}

		if (addressLookupReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(addressLookupReceiver);
		}
	}

	@Override
	public void onDestroy() {
		// shutdownNow stops the countdown ticks; clearing the field lets periodicUpdate build a
		// new executor if the fragment is used again.
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}

		if (lockControlReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(lockControlReceiver);
			lockControlReceiver = null;
		}

		super.onDestroy();
	}

	/**
	 * The booking travels to the detail screen as the "booking" extra; the result comes back
	 * through onActivityResult under REQUEST_BOOKING_DETAIL.
	 */
	private void openBookingDetail(BookingInfoType booking) {
		Intent detailIntent = new Intent(getActivity(),
				BookingDetailActivity.class);
		detailIntent.putExtra("booking", booking);
		startActivityForResult(detailIntent, REQUEST_BOOKING_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_BOOKING_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				// A new request replaces the cached list of the checked tab only; the other tabs
				// keep their caches.
				refreshList();
			}
			break;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.menu_refresh);
		item.setVisible(true);
		// no search, 'try now' or logout in bookings
		item = menu.findItem(R.id.menu_search);
		item.setVisible(false);

		item = menu.findItem(R.id.menu_try);
		item.setVisible(false);

		item = menu.findItem(R.id.menu_logout);
		item.setVisible(false);
	}

	protected void userLoginFailed() {
		// Leaves this screen by popping the activity's fragment back stack.
		getActivity().getSupportFragmentManager().popBackStack();
	}

	private void fetchFutureList() {
		showProgress();

		ListBookingsRequestType request = new ListBookingsRequestType();

		// Only a start date is set here; no end date or entry limit is given for upcoming
		// bookings.
		request.dateStart = DateUtils.aboutToBegin();

		setupRequest(request);

		// Storing the id lets processListResult recognise this reply; a later fetch for the same
		// tab overwrites it, so only the newest reply is shown.
		futureId = HAL2ServiceHelper.EnsureCurrent(getActivity())
				.listBookings(request);
	}

	// past bookings of the last twelve months, up to 15 minutes from now
	private void fetchPastList() {
		showProgress();

		ListBookingsRequestType request = new ListBookingsRequestType();

		Calendar today = Calendar.getInstance();
		// The range runs from twelve months back to fifteen minutes ahead; for example, a request
		// made at 10:00 ends at 10:15.
		request.dateStart = DateUtils.monthsFromNow(-12);
		today = Calendar.getInstance();
		today.add(Calendar.MINUTE, 15);
		request.dateEnd = today;
		// With oldBookings set, the reply is read from result.oldBookings rather than
		// result.bookings.
		request.oldBookings = true;
		request.maxEntries = 10;

		setupRequest(request);

		pastId = HAL2ServiceHelper.EnsureCurrent(getActivity())
				.listBookings(request);
	}

	private void fetchCurrentList() {
		showProgress();

		// The current-tab request is built by the application object and skips setupRequest, so
		// its detail settings come from there.
		ListBookingsRequestType request = getFlinksterApplication()
				.currentBookingListRequest();

		currentId = HAL2ServiceHelper.EnsureCurrent(getActivity())
				.listBookings(request);
	}

	/**
	 * Attaches the booking-detail settings from the application object; future and past requests
	 * call this before sending.
	 */
	private void setupRequest(ListBookingsRequestType request) {
		ListCustomerBookingsRequestDetailType bookingDetail = new ListCustomerBookingsRequestDetailType();
		bookingDetail.bookingDetail = getFlinksterApplication()
				.setupBookingInfoDetail();
		request.detail = bookingDetail;
	}

	/**
	 * Parses the raw reply and hands the list to the tab whose request id matches; if parsing
	 * raises a SoapFault the trace is printed and the displayed list is left unchanged.
	 */
	private void processListResult(byte[] resultDocument, long requestId) {
		ListBookingsResponseType result;
		try {
			result = new ListBookingsResponseType();
			result.readFromRawResponse(resultDocument);
		} catch (SoapFault e) {
			e.printStackTrace();
			return;
		}

		if (requestId == futureId) {
			futureList = result.bookings;
			switchTo(futureList);
		} else if (requestId == pastId) {
			pastList = result.oldBookings;
			// currentRejects is filled only by a current-tab reply, so if the current list was
			// never fetched nothing is put in front of the past bookings.
			if (pastList != null && currentRejects != null) {
				// put the expired current bookings in front
				pastList.addAll(0, currentRejects);
			}

			switchTo(pastList);
		} else if (requestId == currentId) {
			currentList = new ArrayList<BookingInfoType>();
			currentRejects = new ArrayList<BookingInfoType>();
			// Example: a booking ending at 10:00, parsed at 10:00 or later, goes to currentRejects
			// because !today.before(end) is true once now equals or passes the end; a booking with
			// no end stays current.
			Calendar today = Calendar.getInstance();
			for (BookingInfoType booking : result.bookings) {
				if (booking.end != null && (!today.before(booking.end))) {
					currentRejects.add(booking);
				} else {
					currentList.add(booking);
				}
			}
			// Only the still-running bookings are cached; refreshListIfNeeded treats a missing
			// cache as a reason to refetch.
			DataManager.EnsureCurrent(getActivity()).cacheBookings(currentList);
			// One lock-control request is sent per current booking, each answered on
			// INTENT_RESULT_CAR_LOCK; lockControlReceiver matches the answers back to bookings by
			// uid.
			if (getFlinksterApplication().showUnLockCar()) {
				for (BookingInfoType booking : currentList) {
					HAL3Client
							.EnsureCurrent(getActivity())
							.getVehicleLockControl(
									new HasBookingVehicleLockControlRequest(
											booking.uid), INTENT_RESULT_CAR_LOCK);
				}
			}

			// Starts the address chain with lookup id "0", the index of the first booking;
			// handleAddressLookup stores each answer and requests the next index, so only one
			// lookup is pending at a time.
			if (currentList.size() > 0) {
				BookingInfoType booking = currentList.get(0);
				GeoPosType gp = booking.getGeoPos();
				if (gp != null) {
					GeocodingServiceHelper.Current()
							.addressFromCoordinates(gp.lat, gp.lon,
									String.valueOf(0));
				}
			}

			switchTo(currentList);
		}
	}

	private void createBookingsReceiver() {
		if (bookingsReceiver == null) {
			bookingsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Result code 0 means the list is ready; any other code, including the -1
					// default for a missing extra, goes to handleErrorCases.
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("hal", "bookings result code " + resultCode);

					switch (resultCode) {
					case 0:
						TraceLog.Log("bookings", "got list");
						final long requestId = intent.getLongExtra(
								"REQUEST_ID", -1);
						Bundle bundle = intent
								.getBundleExtra(HAL2ServiceHelper.RESULT);
						// The reply body is fetched from the service helper by request id rather
						// than carried in the intent.
						final byte[] resultDocument = HAL2ServiceHelper
								.EnsureCurrent(getActivity()).retrieveResult(
										requestId);

						// Parsing and adapter updates are posted to the UI thread because they
						// change views.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								processListResult(resultDocument, requestId);
							}
						});

						break;
					default:
						handleErrorCases(resultCode, intent, -1);
						break;
					}
				}
			};
		}
	}

	@Override
	protected void showProgress() {
		// Hides both content views before the base progress indicator appears; showList and
		// showNoData are the two ways back out of this state.
		noDataView.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		super.showProgress();
	}

	private void showList() {
		noDataView.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		hideProgress();
	}

	private void showNoData() {
		noDataView.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		hideProgress();
	}

	/**
	 * Replaces the adapter rows with data and shows the list, or shows the empty view when data is
	 * null or empty; the countdown lists are reset because createBookingView adds rows to them
	 * again as getView draws each row.
	 */
	private void switchTo(ArrayList<BookingInfoType> data) {
		listAdapter.clear();

		timerEntries = new ArrayList<BookingInfoType>(3);
		timerViews = new ArrayList<TextView>(3);

		if (data != null && data.size() > 0) {
			for (BookingInfoType booking : data) {
				listAdapter.add(booking);
			}

			showList();
		} else {
			showNoData();
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Always refetches the checked tab, ignoring its cache.
	 */
	public void refreshList() {
		if (DataManager.EnsureCurrent(getActivity()).getLoginState() == DataManager.LoginState.unverified) {
			userLoginFailed();
		}

		if (tabCurrent.isChecked()) {
			fetchCurrentList();
		} else if (tabFuture.isChecked()) {
			fetchFutureList();
		} else if (tabPast.isChecked()) {
			fetchPastList();
		}
	}

	/**
	 * Shows the checked tab from cache and fetches only what is missing.
	 */
	public void refreshListIfNeeded() {
		if (DataManager.EnsureCurrent(getActivity()).getLoginState() == DataManager.LoginState.unverified) {
			userLoginFailed();
		}

		if (tabCurrent.isChecked()) {
			// reload the current list if the cached bookings are gone
			if (DataManager.EnsureCurrent(getActivity()).bookings() == null) {
				// Clearing the field forces switchToCurrentList to fetch, since the cached
				// bookings were dropped elsewhere.
				currentList = null;
			}
			switchToCurrentList();
		} else if (tabFuture.isChecked()) {
			switchToFutureList();
		} else if (tabPast.isChecked()) {
			switchToPastList();
		}
	}

	/**
	 * The three tab buttons act as a radio group: each switch method checks its own tab, unchecks
	 * the other two, then shows the cached list or fetches it once.
	 */
	private void switchToCurrentList() {
		tabCurrent.setChecked(true);
		tabFuture.setChecked(false);
		tabPast.setChecked(false);

		if (currentList == null) {
			fetchCurrentList();
		} else {
			switchTo(currentList);
		}
	}

	private void switchToFutureList() {
		tabCurrent.setChecked(false);
		tabFuture.setChecked(true);
		tabPast.setChecked(false);

		if (futureList == null) {
			fetchFutureList();
		} else {
			switchTo(futureList);
		}
	}

	private void switchToPastList() {
		tabCurrent.setChecked(false);
		tabFuture.setChecked(false);
		tabPast.setChecked(true);

		if (pastList == null) {
			fetchPastList();
		} else {
			switchTo(pastList);
		}
	}

	private void setupViews(View rootView, Bundle savedInstanceState) {
		tabCurrent = (ToggleButton) rootView.findViewById(R.id.tab_current);
		tabCurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToCurrentList();
			}
		});
		tabCurrent.setChecked(true);

		tabFuture = (ToggleButton) rootView.findViewById(R.id.tab_future);
		tabFuture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToFutureList();
			}
		});

		tabPast = (ToggleButton) rootView.findViewById(R.id.tab_past);
		tabPast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToPastList();
			}
		});

		listView = (ListView) rootView.findViewById(R.id.list_bookings);
		// The adapter wraps listValues, but its getView builds every row with createBookingView,
		// so the simple_list_item_1 layout is never used.
		listAdapter = new ArrayAdapter<BookingInfoType>(getActivity(),
				android.R.layout.simple_list_item_1, listValues) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return createBookingView(convertView,
						listAdapter.getItem(position));
			}
		};

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows in the current tab open the detail screen; taps in the other tabs do
				// nothing.
				if (tabCurrent.isChecked()) {
					openBookingDetail(listAdapter.getItem(position));
				}
			}
		});

		listLayout = rootView.findViewById(R.id.list_layout);
		noDataView = (TextView) rootView.findViewById(R.id.nodata_view);
	}

	/**
	 * combines the time, km and booking costs to a single price string
	 */
	public String costString(BookingPriceType price) {
		// Amounts are summed and divided by 100; for example timeCost 1250 and kmCost 300 with no
		// bookingCost give 1550, shown as " 15.50 €" with a leading space. A total of zero gives
		// "-". String.format uses the default locale, so the decimal separator may be a comma.
		int cost = 0;
		cost += price.timeCost == null ? 0 : price.timeCost.amount;
		cost += price.kmCost == null ? 0 : price.kmCost.amount;
		cost += price.bookingCost == null ? 0 : price.bookingCost.amount;

		String currency = "EUR";

		// The currency comes from the last present part, so bookingCost wins over kmCost and
		// kmCost over timeCost; "EUR" in any case becomes the euro sign.
		if (price.timeCost != null)
			currency = price.timeCost.currency;
		if (price.kmCost != null)
			currency = price.kmCost.currency;
		if (price.bookingCost != null)
			currency = price.bookingCost.currency;

		if (currency.equalsIgnoreCase("EUR")) {
			// Euro sign
			currency = "\u20AC";
		}

		return cost == 0 ? "-" : String.format(" %.2f %s", cost / 100.0f,
				currency);
	}

	/**
	 * Fills a booking row, reusing convertView when given. The station line shows the looked-up
	 * address when one has arrived, otherwise the station name. The price column shows cost in the
	 * past tab, a countdown for open-ended multicity bookings in the current tab, or otherwise the
	 * cost unless the station books spontaneously.
	 */
	public View createBookingView(View convertView, BookingInfoType booking) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.list_item_booking, null);
		} else {
			view = convertView;
		}

		String vehicleName = booking.vehicle == null ? "---" : booking.vehicle
				.displayName();

		((TextView) view.findViewById(R.id.text_car_desc)).setText(vehicleName);
		StationInfoType station = booking.getStation();
		if (booking.addressString == null) {
			if (station != null) {
				((TextView) view.findViewById(R.id.text_station))
						.setText(station.name);
			}
		} else {
			((TextView) view.findViewById(R.id.text_station))
					.setText(booking.addressString);
		}

		// False when the station or its book mode is missing; a spontaneous booking shows no end
		// date and, outside the past tab, no price.
		boolean spontan = false;
		if (station != null) {
			BookModeType mode = station.bookMode;
			if (mode != null) {
				spontan = mode.spontaneously;
			}
		}

		TextView text_rate = (TextView) view.findViewById(R.id.text_rate);

		boolean itsTheCurrentList = tabCurrent.isChecked();
		boolean hasOpenEnd = booking.isOpenEnd();
		// A booking counts as cancelled when indexOf finds it in currentRejects, which compares
		// with equals.
		boolean isCancelled = (currentRejects != null && currentRejects
				.indexOf(booking) >= 0);
		BookingPriceType price = booking.price;
		if (price != null && tabPast.isChecked()) {
			if (isCancelled && booking.isMulticity()) {
				text_rate.setText("");
			} else {
				text_rate.setText(costString(price));
			}
		} else if (itsTheCurrentList && hasOpenEnd && booking.isMulticity()) {
			// start the countdown for this list item
			periodicUpdate();
			updateTimerView(booking, text_rate);
			timerViews.add(text_rate);
			timerEntries.add(booking);
		} else if (!spontan && price != null) {
			text_rate.setText(costString(price));
		}

		String dateString;
		Calendar noShowCounter = booking.noShowCounter;
		if (booking.isMulticity() && hasOpenEnd) {
			// show the dates or the no-show message
			if (tabPast.isChecked()) {
				((TextView) view.findViewById(R.id.text_begin))
						.setText(getFlinksterApplication().formattingUtils()
								.dateTimeString(booking.begin));
				((TextView) view.findViewById(R.id.text_end))
						.setText(getFlinksterApplication().formattingUtils()
								.dateTimeString(booking.end));
			} else {
				// Outside the past tab, an open-ended multicity booking shows only its no-show
				// deadline after the "Entnahme bis " prefix, with the end line blanked.
				dateString = "Entnahme bis "
						+ getFlinksterApplication().formattingUtils()
								.dateTimeString(noShowCounter);
				((TextView) view.findViewById(R.id.text_begin))
						.setText(dateString);
				((TextView) view.findViewById(R.id.text_end)).setText("");
			}
		} else {
			dateString = getFlinksterApplication().formattingUtils()
					.dateTimeString(booking.begin);

			((TextView) view.findViewById(R.id.text_begin))
					.setText(dateString);

			// The end date is written only for non-spontaneous bookings.
			if (!spontan) {
				dateString = getFlinksterApplication().formattingUtils()
						.dateTimeString(booking.end);

				((TextView) view.findViewById(R.id.text_end))
						.setText(dateString);
			}
		}

		// In the past tab, unless the booking is a cancelled multicity one, the time and km prices
		// are appended to the license line, each shown as "-" when missing or zero.
		String licenseString = getFlinksterApplication().formattingUtils()
				.licenseString(booking);

		// show the fine print on the lower line
		if (price != null && tabPast.isChecked()
				&& !(isCancelled && booking.isMulticity())) {
			String priceString;
			if (price.timeCost == null || price.timeCost.amount == 0) {
				priceString = "-";
			} else {
				priceString = price.timeCost.toString();
			}
			licenseString += " , " + getString(R.string.time_price_label) + " "
					+ priceString;

			if (price.kmCost == null || price.kmCost.amount == 0) {
				priceString = "-";
			} else {
				priceString = price.kmCost.toString();
			}
			licenseString += " , " + getString(R.string.km_price_label) + " "
					+ priceString;
		}

		((TextView) view.findViewById(R.id.text_license))
				.setText(licenseString);

		return view;
	}

	/**
	 * Shows a message dialog whose OK button only dismisses it.
	 */
	private void displayMessage(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(messageId);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void showOpenCloseCarDialog(BookingInfoType booking) {
		// LockControl.No leads to an explanatory message, Yes continues to the timing check below,
		// and any other value returns without action.
		BookingInfoType.LockControl control = booking.hasLockControl;

		if (control == BookingInfoType.LockControl.No) {
			CustomerInfoType customer = DataManager.EnsureCurrent(
					getActivity()).getCustomerInfo();

			// Without stored customer info, nothing is shown.
			if (customer == null)
				return;

			ArrayList<MembershipCardInfoType> cards = customer.membershipCard;

			// only the first membership card is checked
			for (MembershipCardInfoType card : cards) {
				// A first card with exactly this uid gets the not-supported message; any other
				// first card gets the sign-up message.
				if (card.uid == 2944848) {
					displayMessage(R.string.open_not_supported);
					return;
				}

				displayMessage(R.string.open_signup_message);

				return;
			}
		} else if (control != BookingInfoType.LockControl.Yes) {
			// unknown state
			return;
		}

		// check if booking begins within five minutes or has already begun
		long begin = booking.begin.getTimeInMillis();
		long now = Calendar.getInstance().getTimeInMillis();

		// 300 * 1000 ms is five minutes. Example: begin 240000 ms away gives the open/close
		// dialog; a booking that already began has a negative difference and also gets the dialog;
		// begin ten minutes away opens the car directly.
		if (begin - now <= 300 * 1000) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();

			OpenCloseDialogFragment.newInstance(booking).show(ft,
					"openclosedialog");
		} else {
			openCar(booking);
		}

	}

	/**
	 * Starts the remote-open screen with the booking as the "booking" extra.
	 */
	public void openCar(BookingInfoType booking) {
		Intent intent = new Intent(getActivity(), CarRemoteOpenActivity.class);
		intent.putExtra("booking", booking);
		startActivity(intent);
	}

	/**
	 * Starts the remote-close screen with the booking as the "booking" extra.
	 */
	public void closeCar(BookingInfoType booking) {
		Intent intent = new Intent(getActivity(), CarRemoteCloseActivity.class);
		intent.putExtra("booking", booking);
		startActivity(intent);
	}

	/**
	 * Schedules updateCountDownTimers every second after a one-second delay; with the delayed-task
	 * policy false, no tick runs after shutdown.
	 */
	private void periodicUpdate() {
		if (executor == null) {
			// run the timer updater
			executor = new ScheduledThreadPoolExecutor(2);
			executor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					updateCountDownTimers();
				}
			}, 1, 1, TimeUnit.SECONDS);
			executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		}
	}

	/**
	 * Ticks run on a pool thread, so the timer views are updated through the activity's UI thread.
	 */
	private void updateCountDownTimers() {
		// need to run asynchronously on the main thread
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < timerEntries.size(); ++i) {
					updateTimerView(timerEntries.get(i), timerViews.get(i));
				}
			}
		});

	}

	/**
	 * Shows the time left until the no-show deadline as hh:mm:ss. Example: 3725000 ms is 3725 s,
	 * giving hours 1, minutes 62 - 60 = 2, seconds 3725 - 3600 - 120 = 5, so "01:02:05". Zero or
	 * less blanks the text. noShowCounter must be set.
	 */
	private void updateTimerView(BookingInfoType booking, TextView text_rate) {
		// no-show deadline of the booking
		Calendar noShowCounter = booking.noShowCounter;

		long bookingBegin = noShowCounter.getTimeInMillis();
		// ... and for now
		Calendar now = Calendar.getInstance();
		long currentTime = now.getTimeInMillis();

		// time difference
		long timeRemaining = bookingBegin - currentTime;

		// update view
		if (timeRemaining <= 0) {
			text_rate.setText("");
		} else {
			int hours = (int) (timeRemaining / 1000.0f / 3600.0f);
			int minutes = (int) ((timeRemaining / 1000.0f) / 60.0f) - (hours
					* 60);
			int seconds = (int) ((timeRemaining / 1000.0f)) - (hours * 3600)
					- (minutes * 60);

			text_rate.setText(String.format("%02d:%02d:%02d", hours, minutes,
					seconds));
		}
	}

	/**
	 * The id is the booking's index in currentList as a decimal string, set by processListResult
	 * or the previous step of this chain; a non-numeric id ends the lookup.
	 */
	private void handleAddressLookup(String id, String addressString) {
		if (currentList == null || currentList.size() == 0) {
			return;
		}

		int index;
		try {
			index = Integer.parseInt(id);
		} catch (Exception e) {
			return;
		}

		BookingInfoType booking = currentList.get(index);

		// The address is stored on the shared booking object, so createBookingView picks it up
		// when the adapter redraws.
		booking.addressString = addressString;

		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

		// look up the address of the next booking
		if (++index < currentList.size()) {
			booking = currentList.get(index);
			GeoPosType gp = booking.getGeoPos();
			if (gp != null) {
				GeocodingServiceHelper.Current().addressFromCoordinates(
						gp.lat, gp.lon, String.valueOf(index));
			}
		}
	}

	/**
	 * Only result code 0 is handled; any other code is ignored, which leaves the address chain
	 * without a next step.
	 */
	private void createAddressLookupReceiver() {
		if (addressLookupReceiver == null) {
			addressLookupReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("hal", "mc result code " + resultCode);

					switch (resultCode) {
					case 0:
						Bundle bundle = intent
								.getBundleExtra(GeocodingServiceHelper.RESULT);
						Address addressResult = (Address) bundle
								.getParcelable(GeocodingServiceHelper.RESULT);
						String addressString = GeocodingServiceHelper
								.getShortAddressString(addressResult);

						final long requestId = intent.getLongExtra(
								"REQUEST_ID", -1);
						TraceLog.Log("hal", "request id " + requestId);

						// LOOKUP_ID is read from the result bundle and carries the index string
						// passed to addressFromCoordinates.
						String id = bundle.getString("LOOKUP_ID");
						handleAddressLookup(id, addressString);

						break;
					default:
						break;
					}
				}
			};
		}
	}

	/**
	 * Searches currentList by uid and returns null if the list is missing or has no match, so only
	 * current bookings receive lock answers.
	 */
	private BookingInfoType findBooking(int bookingUID) {
		if (currentList != null) {
			for (BookingInfoType bt : currentList) {
				if (bt.uid == bookingUID) {
					return bt;
				}
			}
		}
		return null;
	}

	private void createLockControlReceiver() {
		if (lockControlReceiver == null) {
			lockControlReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("hal", "lock result code " + resultCode);

					switch (resultCode) {
					case 0:
						long requestId = intent.getLongExtra(
								"REQUEST_ID", -1);
						TraceLog.Log("hal", "request id " + requestId);

						// fetch the lock control response
						HasBookingVehicleLockControlResponse lockControl = (HasBookingVehicleLockControlResponse) HAL3Client
								.EnsureCurrent(getActivity()).retrieveResult(
										requestId);
						if (lockControl != null) {
							BookingInfoType booking = findBooking(lockControl
									.getBookingUID());
							if (booking != null) {
								// The answer replaces the booking's lock state with Yes or No,
								// which is what showOpenCloseCarDialog checks; the adapter redraw
								// shows the change.
								booking.hasLockControl = lockControl
										.hasLockStatus() ? BookingInfoType.LockControl.Yes
										: BookingInfoType.LockControl.No;
								listAdapter.notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
					}
				}
			};
		}
	}

}
