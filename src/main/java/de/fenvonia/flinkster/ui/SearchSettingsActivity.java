/*
 * Lets the user set search options (time frame, number of hits, search radius, vehicle class and a
 * search location), then returns the chosen address to the caller. A typed query or a location fix
 * becomes a geocoding request whose id is kept in a field. The geocoding receiver matches each
 * broadcast result against those ids and sends it through processAddressResults or
 * selectedSearchAddress. That step finds the closest city and its vehicle classes, which may come
 * back later through the classes broadcast. The receivers are created in onPostSetupCreate,
 * registered in onResume and unregistered in onPause, so results only arrive while the activity is
 * resumed.
 */
package de.fenvonia.flinkster.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import android.widget.AdapterView;
import android.widget.Spinner;
import androidx.appcompat.widget.SearchView;
import com.seltetec.core.location.GeocodingServiceHelper;
import com.seltetec.core.location.LocationFixProvider;
import com.seltetec.core.logging.TraceLog;
import com.seltetec.core.ui.dialog.AbstractListDialogFragment;
import com.seltetec.core.ui.dialog.IDialogParentActivity;
import com.seltetec.core.ui.dialog.SimpleListDialogFragment;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.fragments.TimeFrameFragment;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.CityInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ClassInfoType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.util.ArrayList;

/**
 * Implements IDialogParentActivity so that connectDialogListeners can attach the pick listener to
 * the address list dialog, including after the dialog is recreated.
 */
public class SearchSettingsActivity extends FlinksterBaseActivity implements IDialogParentActivity {

	/**
	 * Extra key of the result Intent that carries the chosen Address; the value is null when no
	 * address was selected or found.
	 */
	public final static String SEARCH_ADDRESS = "searchAddress";

	private final static String TAG_TIME_FRAME = "timeFrame";
	/**
	 * Id given to the address list dialog and matched again in connectDialogListeners.
	 */
	private final static int DIALOG_ADDRESS_LIST = 1;
	private final static String TAG_LIST_DIALOG = "fragment_list_dialog";

	/**
	 * Request object taken from the application; updateDates and returnResult write the time frame
	 * and class uid straight into it.
	 */
	private BookVehicleRequestType vehicleRequest;

	/**
	 * Classes for closestCity; null makes setupCarClasses ask the service instead. The adapter
	 * keeps the list it was built with, so a later reassignment only changes what setupCarClasses
	 * copies into that list.
	 */
	private ArrayList<ClassInfoType> carClasses = new ArrayList<ClassInfoType>();
	private ArrayAdapter<ClassInfoType> carClassAdapter;

	/**
	 * Index i holds the value for label i of nr_hits_labels, so a spinner position indexes this
	 * array directly; both arrays must be the same length.
	 */
	private int[] nrOfHitsValues;

	/**
	 * Parallel to search_radius_labels in the same way as nrOfHitsValues.
	 */
	private int[] searchRadiusValues;

	private SearchView searchView;
	private TextView resultView;

	private LatLng currentSearchPosition;
	private CityInfoType closestCity;
	private BroadcastReceiver classesReceiver;
	private BroadcastReceiver locationReceiver;
	private BroadcastReceiver geocodingReceiver;

	/**
	 * Id of the pending typed address search, or 0 when none is pending; the focus listener and
	 * the geocoding receiver both test it.
	 */
	private long addressSearchRequestId;
	/**
	 * Id of the latest coordinate-to-address lookup; onResume starts its automatic lookup only
	 * while this is still 0.
	 */
	private long locationAddressRequestId;
	private String addressQuery;
	private ArrayList<Address> searchAddresses;
	/**
	 * True only while a location lookup started here is outstanding; only then is a location
	 * address result applied as the search address.
	 */
	private boolean waitingForAFix;
	/**
	 * Latest address for a location lookup; cleared in onPause so an address from before the pause
	 * is not reused.
	 */
	private Address currentLocationAddress;
	/**
	 * Address chosen by search, by list pick or by location; it is the value returned by
	 * returnResult.
	 */
	private Address currentSearchAddress;

	@Override
	protected void onNewIntent(Intent intent) {
		// Only ACTION_VIEW intents are handled. A missing or empty query is ignored, and a
		// non-empty one collapses the search view and starts a geocoding search.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			TraceLog.Log("search", "received intent");
			searchView.setIconified(true);

			final Bundle extras = intent.getExtras();
			if (extras.containsKey(SearchManager.QUERY)) {
				String queryString = extras.getString(SearchManager.QUERY);
				if ((queryString != null) && (queryString.length() > 0)) {
					submitAddressSearch(queryString);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_settings);

		// Time frame fragment is looked up by tag first, so one kept across recreation is reused
		// with its state, and a new one starts from the request dates.
		vehicleRequest = this.getFlinksterApplication().currentVehicleRequest();
		if (this.getFlinksterApplication().mapLayerManager()
				.shouldShowTimeframe()) {
			TimeFrameFragment tmpFrag = (TimeFrameFragment) this
					.getSupportFragmentManager().findFragmentByTag(
							TAG_TIME_FRAME);
			if (tmpFrag == null) {
				TraceLog.Log("frag", "time fragment not there");
				tmpFrag = new TimeFrameFragment();
				tmpFrag.setArguments(vehicleRequest.beginDate(),
						vehicleRequest.endDate());
			}
			TraceLog.Log("frag", "add time frag");
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_time_frame, tmpFrag, TAG_TIME_FRAME)
					.commit();
		} else {
			// Without a time frame the whole section is hidden, and startSearch then skips date
			// checks.
			findViewById(R.id.layout_flinkster).setVisibility(View.GONE);
		}

		ImageButton locationButton = (ImageButton) findViewById(R.id.button_location);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLocation();
			}
		});

		Button searchButton = (Button) findViewById(R.id.button_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		// Value arrays are read here; setupNrOfHits, setupSearchRadius and the spinner listeners
		// index into them.
		nrOfHitsValues = getResources().getIntArray(R.array.nr_hits_ints);
		searchRadiusValues = getResources().getIntArray(
				R.array.search_radius_ints);
	}

	/**
	 * All three receivers are unregistered here and registered again in onResume, so no broadcast
	 * is handled while paused.
	 */
	@Override
	public void onPause() {
		// broadcast listener need to be stopped
		if (classesReceiver != null) {
			TraceLog.Log("geo", "unregister classes receiver");
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					classesReceiver);
		}
		if (geocodingReceiver != null) {
			TraceLog.Log("geo", "unregister geocoding receiver");
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					geocodingReceiver);
		}
		if (locationReceiver != null) {
			TraceLog.Log("loc", "unregister");
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					locationReceiver);
			currentLocationAddress = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// broadcast listeners needs to be startet on resume
		if (geocodingReceiver != null) {
			TraceLog.Log("geo", "register receiver for "
					+ GeocodingServiceHelper.INTENT_RESULT_GEOCODING);
			LocalBroadcastManager.getInstance(this).registerReceiver(
					geocodingReceiver,
					new IntentFilter(
							GeocodingServiceHelper.INTENT_RESULT_GEOCODING));
		} else
			TraceLog.Log("geo", "no geocoding receiver");

		if (classesReceiver != null)
			LocalBroadcastManager.getInstance(this).registerReceiver(
					classesReceiver,
					new IntentFilter(
							HAL2ServiceHelper.INTENT_RESULT_CITY_CLASSES));
		if (locationReceiver != null)
			LocalBroadcastManager.getInstance(this).registerReceiver(
					locationReceiver,
					new IntentFilter(LocationFixProvider.INTENT_LOCATION_FIX));

		// Fills in a starting address when none is chosen and no location lookup was ever started.
		// It reverse-geocodes the last stored user location, and waitingForAFix makes the receiver
		// apply the result.
		if ((currentSearchAddress == null) && (locationAddressRequestId == 0)) {
			LatLng lastLoc = this.getFlinksterApplication()
					.getLastUserLocation();
			if (lastLoc != null) {
				waitingForAFix = true;
				resultView.setVisibility(View.VISIBLE);
				resultView.setText(R.string.search_searching);
				startLocationAddressLookup(lastLoc.latitude, lastLoc.longitude);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Adds the time frame fragment again after onStop removed it, with dates from
		// vehicleRequest, which onStop updated first.
		if (this.getFlinksterApplication().mapLayerManager()
				.shouldShowTimeframe()
				&& this.getSupportFragmentManager().findFragmentByTag(
						TAG_TIME_FRAME) == null) {
			TimeFrameFragment tmpFrag = new TimeFrameFragment();
			tmpFrag.setArguments(vehicleRequest.beginDate(),
					vehicleRequest.endDate());
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_time_frame, tmpFrag, TAG_TIME_FRAME)
					.commit();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (this.getFlinksterApplication().mapLayerManager()
				.shouldShowTimeframe()) {
			TimeFrameFragment tmpFrag = (TimeFrameFragment) this
					.getSupportFragmentManager().findFragmentByTag(
							TAG_TIME_FRAME);
			// Dates are copied into the request before the fragment is removed, because the
			// removal drops the user's entries.
			if (tmpFrag != null) {
				// update properties with date
				updateDates(tmpFrag);

				// State may already be saved after onStop, where a plain commit would throw
				// IllegalStateException.
				this.getSupportFragmentManager().beginTransaction()
						.remove(tmpFrag).commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void onPostSetupCreate(Bundle savedInstanceState) {
		super.onPostSetupCreate(savedInstanceState);

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(R.string.activity_search_settings);

		setupNrOfHits();
		setupSearchRadius();
		setupCarClassSpinner();

		createGeocodingReceiver();
		createClassesReceiver();
		createLocationReceiver();

		setupSearch();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.getFlinksterApplication().mapLayerManager()
				.shouldShowTimeframe()) {
			TimeFrameFragment tmpFrag = (TimeFrameFragment) this
					.getSupportFragmentManager().findFragmentByTag(
							TAG_TIME_FRAME);
			if (tmpFrag != null) {
				// Exceptions from the late removal are only printed, so destroying the activity
				// never fails over the fragment.
				try {
					this.getSupportFragmentManager().beginTransaction()
							.remove(tmpFrag).commitAllowingStateLoss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void returnResult() {
		Spinner carSpinner = (Spinner) findViewById(R.id.spinner_car_classes);

		ClassInfoType vehicleClass = (ClassInfoType) carSpinner
				.getSelectedItem();
		// No selection and the leading "all classes" entry both end as uid -1, because that entry
		// is built with uid -1.
		if (vehicleClass == null)
			vehicleRequest.vehicleClassUID(-1);
		else
			vehicleRequest.vehicleClassUID(vehicleClass.uid);

		// return result
		Intent result = new Intent();
		result.putExtra(SEARCH_ADDRESS, currentSearchAddress);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * With a time frame, the result is returned only when updateDates accepts the dates; invalid
	 * dates keep the activity open.
	 */
	private void startSearch() {
		if (this.getFlinksterApplication().mapLayerManager()
				.shouldShowTimeframe()) {
			// check if dates are valid
			TimeFrameFragment tmpFrag = (TimeFrameFragment) this
					.getSupportFragmentManager().findFragmentByTag(
							TAG_TIME_FRAME);
			// update properties with date, if valid return result
			if (updateDates(tmpFrag))
				returnResult();
		} else {
			returnResult();
		}
	}

	private void setupSearch() {
		resultView = (TextView) findViewById(R.id.text_result);
		setupSearchView();
	}

	private void setupSearchView() {
		searchView = (SearchView) findViewById(R.id.search_view);
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		// Searchable configuration is taken for this activity's own component, so submitted
		// queries are delivered back to it as intents.
		SearchableInfo info = searchManager.getSearchableInfo(this
				.getComponentName());
		searchView.setSearchableInfo(info);
		searchView.setIconified(true);

		searchView
				.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						TraceLog.Log("search", "focus change " + hasFocus);
						// Focus hides the result text while typing. On losing focus the view
						// collapses only when no address search is pending, otherwise it stays
						// open until the result arrives.
						if (hasFocus)
							resultView.setVisibility(View.GONE);
						else {
							if (addressSearchRequestId == 0) {
								searchView.setIconified(true);
								resultView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// only respond to the first click when still iconified
				if (!searchView.isIconified())
					return;
				resultView.setVisibility(View.GONE);
				searchView.setIconified(false);
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				TraceLog.Log("search", "search started");
				searchView.setIconified(true);
				resultView.setText(R.string.search_searching);
				submitAddressSearch(query);
				// Returning false lets the SearchView keep its default submit handling after the
				// geocoding request has started.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		searchView.setSubmitButtonEnabled(false);
	}

	private void submitAddressSearch(String query) {
		// A new search overwrites the stored id, so only the latest search's result matches in the
		// geocoding receiver and older ones are ignored.
		addressSearchRequestId = GeocodingServiceHelper.Current()
				.searchForAddress(query);
		TraceLog.Log("geo", "pending request id " + addressSearchRequestId);
	}

	private boolean updateDates(TimeFrameFragment tmpFrag) {
		// A null fragment counts as valid dates. Invalid dates leave both the request and the
		// application time frame unchanged and return false.
		boolean dateOk = true;
		if (tmpFrag != null) {
			if (tmpFrag.validateDates()) {
				vehicleRequest.setTimeFrame(tmpFrag.beginDate,
						tmpFrag.endDate);
				this.getFlinksterApplication().updateTimeFrame(
						tmpFrag.beginDate, tmpFrag.endDate);
			} else {
				dateOk = false;
			}
		}
		return dateOk;
	}

	/**
	 * Linear search for the first element equal to value, or -1 if absent; for example 20 in {10,
	 * 20, 50} gives 1.
	 */
	public int getIndexOf(int value, int[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value)
				return i;
		}
		return -1;
	}

	private void setupCarClasses() {
		// With a class list, the adapter is rebuilt as an "all classes" entry with uid -1 followed
		// by each class in order. Without a list and with a known city, classes are requested and
		// arrive through classesReceiver, which calls this method again. With neither, nothing
		// changes.
		if (carClasses != null) {
			carClassAdapter.clear();

			ClassInfoType tmpClass = new ClassInfoType();
			tmpClass.uid = -1;
			tmpClass.name = "Alle Klassen";
			carClassAdapter.add(tmpClass);

			for (ClassInfoType iClass : carClasses)
				carClassAdapter.add(iClass);
			carClassAdapter.notifyDataSetChanged();
		} else if (closestCity != null) {
			HAL2ServiceHelper.EnsureCurrent(this).listAvailableClasses(
					closestCity);
		}
	}

	private void setupCarClassSpinner() {
		final Spinner carClassSpinner = (Spinner) findViewById(R.id.spinner_car_classes);

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both the closed view and the drop-down rows show only the class name, inflated from
		// separate layouts and recycled through convertView.
		carClassAdapter = new ArrayAdapter<ClassInfoType>(this,
				android.R.layout.simple_spinner_item, carClasses) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View theView = (convertView == null) ? inflater.inflate(
						R.layout.list_item_class_check_spinner, parent, false)
						: convertView;

				return getCardView(position, theView, parent);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View theView = (convertView == null) ? inflater.inflate(
						R.layout.list_item_class_simple_spinner, parent, false)
						: convertView;

				return getCardView(position, theView, parent);
			}

			private View getCardView(int position, View cardView,
					ViewGroup parent) {
				final ClassInfoType listItem = getItem(position);

				// The cast requires the root view of both class spinner layouts to be a TextView.
				final TextView classText = (TextView) cardView;
				classText.setText(listItem.name);
				return cardView;
			}
		};

		carClassAdapter
				.setDropDownViewResource(R.layout.list_item_check_spinner);

		carClassSpinner.setAdapter(carClassAdapter);
	}

	private void setupNrOfHits() {
		final Spinner nrResultSpinner = (Spinner) findViewById(R.id.spinner_nr_hits);
		ArrayAdapter<CharSequence> nrResultAdapter = ArrayAdapter
				.createFromResource(this, R.array.nr_hits_labels,
						android.R.layout.simple_spinner_item);
		nrResultAdapter
				.setDropDownViewResource(R.layout.list_item_check_spinner);
		nrResultSpinner.setAdapter(nrResultAdapter);

		// The stored value is preselected only if it appears in nrOfHitsValues; otherwise the
		// spinner keeps its first position.
		int nrOfHitsValue = getFlinksterApplication().nrOfHits();
		int nrOfHitsIndex = getIndexOf(nrOfHitsValue, nrOfHitsValues);
		if (nrOfHitsIndex != -1) {
			nrResultSpinner.setSelection(nrOfHitsIndex);
		}

		nrResultSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> spinner,
							View view, int position, long row) {
						// Every selection writes the matching value back to the application, so
						// the setting persists without pressing search.
						getFlinksterApplication().nrOfHits(
								nrOfHitsValues[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> view) {
					}
				});

	}

	private void setupSearchRadius() {
		final Spinner searchRadiusSpinner = (Spinner) findViewById(R.id.spinner_search_radius);
		ArrayAdapter<CharSequence> searchRadiusAdapter = ArrayAdapter
				.createFromResource(this, R.array.search_radius_labels,
						android.R.layout.simple_spinner_item);

		searchRadiusAdapter
				.setDropDownViewResource(R.layout.list_item_check_spinner);
		searchRadiusSpinner.setAdapter(searchRadiusAdapter);

		long searchRadiusValue = getFlinksterApplication().searchRadius();
		// Stored radius is a long but is compared as an int against the resource values.
		int searchRadiusUIDIndex = getIndexOf((int) searchRadiusValue,
				searchRadiusValues);
		if (searchRadiusUIDIndex != -1) {
			searchRadiusSpinner.setSelection(searchRadiusUIDIndex);
		}

		searchRadiusSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> spinner,
							View view, int position, long row) {
						getFlinksterApplication()
								.searchRadius(
										searchRadiusValues[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> view) {
					}
				});

	}

	private void selectedSearchAddress(String query, Address foundAddress) {
		// Sets the address, shows it and stores its text with the query through the geocoding
		// helper.
		currentSearchAddress = foundAddress;
		String currAddressStr = GeocodingServiceHelper
				.getAddressString(foundAddress);
		GeocodingServiceHelper.Current().storeAddressResult(currAddressStr,
				query);
		resultView.setVisibility(View.VISIBLE);
		resultView.setText(currAddressStr);
		currentSearchPosition = new LatLng(foundAddress.getLatitude(),
				foundAddress.getLongitude());
		// A null query marks an address from a location fix, which is not stored as the last user
		// location. Typed results are stored with zoom 14.
		if (query != null) {
			// the found location was not based on a location fix location,
			// we can store it
			this.getFlinksterApplication().storeLastUserLocation(
					currentSearchPosition, 14f);
		}

		// get city and classes for location
		closestCity = DataManager.EnsureCurrent(this).closestCity(
				currentSearchPosition);
		carClasses = DataManager.EnsureCurrent(this).classesForCity(
				closestCity);
		setupCarClasses();
	}

	private void processAddressResults(String queryString,
			ArrayList<Address> addressList) {
		// Shows the earlier address again while the new results are handled, so the result text is
		// not left empty when the search gives nothing.
		if (currentSearchAddress != null) {
			// show the previously selected address again
			String oldAdrStr = GeocodingServiceHelper
					.getAddressString(currentSearchAddress);
			resultView.setVisibility(View.VISIBLE);
			resultView.setText(oldAdrStr);
			// iconify the search view
			searchView.setIconified(true);
		}
		this.addressQuery = queryString;
		// One result is taken directly and none shows a toast. Several open a pick dialog; for
		// three addresses it lists three strings, and picking index 2 uses searchAddresses.get(2).
		if (addressList.size() == 1) {
			selectedSearchAddress(queryString, addressList.get(0));
		} else if (addressList.size() == 0) {
			Toast.makeText(this, R.string.no_results_label, Toast.LENGTH_LONG)
					.show();
		} else {
			ArrayList<String> listItems = new ArrayList<String>(
					addressList.size());
			for (int i = 0; i < addressList.size(); i++) {
				final Address address = addressList.get(i);
				listItems.add(GeocodingServiceHelper.getAddressString(address));
			}

			// Addresses and query are kept in fields because the pick arrives later through the
			// dialog listener.
			searchAddresses = addressList;

			final SimpleListDialogFragment listDialog = new SimpleListDialogFragment();
			listDialog.dialogId(DIALOG_ADDRESS_LIST);
			listDialog.setTitle(getString(R.string.search_label));
			listDialog.setOptions(listItems);
			listDialog.setupArguments();
			listDialog.show(getSupportFragmentManager(), TAG_LIST_DIALOG);
		}
	}

	@Override
	public void connectDialogListeners(DialogFragment fragment, int dialogId) {
		switch (dialogId) {
		case DIALOG_ADDRESS_LIST:
			final SimpleListDialogFragment listDialog = (SimpleListDialogFragment) fragment;
			listDialog.setOnListItemPickedListener(new AbstractListDialogFragment.OnListItemPickedListener<String>() {

				@Override
				public void onListItemPicked(int listIndex, String listItem) {
					// List index matches searchAddresses because the dialog strings were built
					// from that list in the same order.
					selectedSearchAddress(addressQuery,
							searchAddresses.get(listIndex));
				}
			});
			break;
		}
	}

	private void startLocationAddressLookup(double lat1, double lon1) {
		// Only the latest lookup id is kept, so a result for an older lookup no longer matches in
		// the geocoding receiver.
		locationAddressRequestId = GeocodingServiceHelper.Current()
				.addressFromCoordinates(lat1, lon1);
	}

	private void refreshLocation() {
		// we initiated the location request
		waitingForAFix = true;
		LocationFixProvider locationProvider = this.getFlinksterApplication()
				.getLocationFixProvider();
		// see if we already have a location
		Location lastLoc = LocationFixProvider.getLastKnownFix();
		// A cached fix is used at once. Otherwise the provider is started and the fix arrives
		// later through locationReceiver.
		if (lastLoc != null) {
			startLocationAddressLookup(lastLoc.getLatitude(),
					lastLoc.getLongitude());
		} else {
			// start listening for location data
			locationProvider.startup();
			Toast.makeText(this, R.string.toast_looking_for_location,
					Toast.LENGTH_LONG).show();
		}
	}

	protected void createClassesReceiver() {
		this.classesReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				TraceLog.Log("loc", "received classes broadcast");
				// Request id defaults to -1 when missing; any classes broadcast is applied, with
				// no check against a request made here.
				long requestId = intent.getLongExtra("REQUEST_ID", -1L);
				byte[] result = HAL2ServiceHelper.EnsureCurrent(
						getBaseContext()).retrieveResult(requestId);

				// Raw service bytes are parsed and cached through DataManager, and the spinner is
				// then refilled.
				carClasses = DataManager.EnsureCurrent(getBaseContext())
						.cacheClassesForCity(result);
				setupCarClasses();
			}
		};
	}

	protected void createLocationReceiver() {
		// called from the location fix provider
		this.locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				TraceLog.Log("loc", "received location broadcast");
				// A fix always starts an address lookup, but the geocoding receiver applies it
				// only while waitingForAFix is true. A timeout only shows a toast.
				if (intent.hasExtra("location.fix")) {
					TraceLog.Log("loc", "received location fix");
					Location received = intent
							.getParcelableExtra("location.fix");
					startLocationAddressLookup(received.getLatitude(),
							received.getLongitude());
				} else if (intent.hasExtra("location.fix.timeout")) {
					TraceLog.Log("loc", "received location timeout");
					Toast.makeText(SearchSettingsActivity.this,
							R.string.toast_nolocation, Toast.LENGTH_LONG)
							.show();
				}
			}
		};
	}

	private void createGeocodingReceiver() {
		// Created only once, so the same receiver instance is registered in each onResume.
		if (this.geocodingReceiver == null) {
			this.geocodingReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("geo", "geo result code " + resultCode);
					// switch result code
					switch (resultCode) {
					// Only result code 0 is handled; any other code, including the default -1 for
					// a missing extra, is ignored.
					case 0:
						long requestId = intent.getLongExtra("REQUEST_ID", -1L);
						TraceLog.Log("geo", "request id " + requestId);
						Bundle resultBundle = intent
								.getBundleExtra(GeocodingServiceHelper.RESULT);
						// The pending id is cleared before processing, which allows the search
						// view to collapse again on losing focus.
						if (requestId == addressSearchRequestId) {
							// a result from an address search
							// was initiated by the user
							addressSearchRequestId = 0;
							String requestQuery = resultBundle
									.getString("REQUEST_QUERY");

							ArrayList<Address> listResult = resultBundle
									.getParcelableArrayList(GeocodingServiceHelper.RESULT);

							processAddressResults(requestQuery, listResult);
						} else if (requestId == locationAddressRequestId) {
							// a result from a lookup for a location
							Address addressResult = (Address) resultBundle
									.getParcelable(GeocodingServiceHelper.RESULT);

							// Stored for every matching location lookup, but used as the search
							// address only when the lookup was started here.
							currentLocationAddress = addressResult;
							if (waitingForAFix) {
								// we initiated a location address request
								waitingForAFix = false;
								if (currentLocationAddress != null) {
									// just set as if a search address was
									// returned; with a null query the
									// position is not stored as last user
									// location
									searchView.setQuery("", false);
									searchView.setIconified(true);
									selectedSearchAddress(null,
											currentLocationAddress);
								}
							}
						}
						break;
					}
				}
			};
		}

	}
}
