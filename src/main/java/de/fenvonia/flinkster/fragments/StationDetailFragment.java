/*
 * Shows one station's name, address, access-info buttons, map marker and a list of vehicle cards,
 * and starts booking, navigation and vehicle-detail screens from them. Station and vehicles come
 * either from the arguments set before attach or from asynchronous HAL2 service calls, each of
 * which returns a request id. A local broadcast receiver, registered only between onResume and
 * onPause, matches each returned id against stationRequestId, vehicleListRequestId or
 * imageRequests and handles the result on the UI thread. onCreateView must run first, because
 * setupForStation and the result handlers write into the views it finds.
 */
package de.fenvonia.flinkster.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.location.LocationFixProvider;
import com.seltetec.core.logging.TraceLog;
import com.seltetec.core.ui.NonScrollingListView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.ILoginFragment;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosSearchType;
import de.fenvonia.flinkster.lib.api.hal2.GetStationInfoResponseType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableVehiclesByStationResponseListeType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableVehiclesByStationResponseType;
import de.fenvonia.flinkster.lib.api.hal2.StationAccessInfoType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.map.FlinksterMapFragment;
import de.fenvonia.flinkster.map.StationMarkerFactory;
import de.fenvonia.flinkster.map.StationResultMarkerFactory;
import de.fenvonia.flinkster.ui.BookingTimeframeActivity;
import de.fenvonia.flinkster.ui.ChangeTimeframeActivity;
import de.fenvonia.flinkster.ui.VehicleDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapFault;

public class StationDetailFragment extends FlinksterBaseFragment implements ILoginFragment {
	/**
	 * Null means the list has not been loaded yet. setupForStation and onResume then request it
	 * from the service.
	 */
	protected ArrayList<VehicleInfoType> vehicles;
	protected StationInfoType stationInfo;
	protected BookingInfoType bookingInfo;

	protected FlinksterMapFragment mapFragment;
	Marker stationMarker;

	/**
	 * Set only from the booking passed in the arguments, and forwarded to the vehicle detail
	 * screens.
	 */
	protected boolean isMulticity;
	/**
	 * Id of the pending station lookup, reset to 0 once its result is handled. Progress is hidden
	 * only while both this and vehicleListRequestId are 0.
	 */
	protected long stationRequestId;
	private long vehicleListRequestId;

	private BroadcastReceiver detailReceiver;
	/**
	 * Maps each pending image request id to its vehicle. An entry is removed when its result
	 * arrives, which also refreshes the list.
	 */
	private HashMap<Long, VehicleInfoType> imageRequests = new HashMap<Long, VehicleInfoType>(3);

	/**
	 * Layout inflated for every vehicle card. A change takes effect only for lists built after it.
	 */
	private int cardLayoutId = R.layout.card_station_vehicle;

	private View rootView;
	private View vehicleDetailView;
	private NonScrollingListView vehicleDetailListView;
	private TextView vehicleDetailHeaderView;
	private TextView vehicleDetailContentView;
	private TextView vehicleHeaderView;
	private NonScrollingListView vehicleListView;

	/**
	 * Keeps the access-info cards from being added again if updateStationInfoButtons runs more
	 * than once.
	 */
	private boolean addedInfoButtons;

	public StationDetailFragment() {
	}

	/**
	 * Use this method to set the arguments for a fragment instance that will show
	 * the station including the available vehicles. This method call must be used
	 * if the vehicles available at the station were already obtained before.
	 * 
	 * @param bookingInfo the booking info the station belongs to
	 * @param stationInfo the station to show
	 * @param vehicles the current list of available vehicles
	 */
	public void setArguments(BookingInfoType bookingInfo,
			StationInfoType stationInfo, ArrayList<VehicleInfoType> vehicles) {
		// Null values get no key, so onActivityCreated simply skips them.
		Bundle args = new Bundle();
		if (bookingInfo != null) {
			args.putSerializable("bookingInfo", bookingInfo);
		}
		if (stationInfo != null) {
			args.putSerializable("station", stationInfo);
		}
		if (vehicles != null) {
			args.putSerializable("vehicles", vehicles);
		}
		setArguments(args);
	}

	public void setCardLayoutId(int cardLayoutId) {
		this.cardLayoutId = cardLayoutId;
	}

	/**
	 * Use this method to set the arguments for a fragment instance that will show detailed
	 * information about the station. Use this method call if the vehicles at the
	 * station have not been obtained before. The fragment will request the list of
	 * vehicles from the service.
	 * 
	 * @param stationInfo the station the detail view is shown for
	 */
	public void setArguments(StationInfoType stationInfo) {
		Bundle args = new Bundle();
		if (stationInfo != null) {
			args.putSerializable("station", stationInfo);
		}
		setArguments(args);
	}

	/**
	 * Use this method to set the arguments for a fragment instance that will show detailed
	 * information about the station and vehicles. Use this method call if the vehicles at the
	 * station have not been obtained before and the station was known before by UID.
	 * 
	 * @param stationUID the unique identifier of the station the detail view is shown for
	 */
	public void setArguments(int stationUID) {
		Bundle args = new Bundle();
		// In onActivityCreated this key takes precedence over "station" and starts a station
		// lookup, so setup waits for the service result.
		args.putInt("stationUID", stationUID);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_station_detail, container,
				false);

		vehicleDetailView = rootView.findViewById(R.id.layout_details);
		vehicleDetailListView = (NonScrollingListView)rootView.findViewById(R.id.list_details);
		// Both lists draw no separators, and the vehicle list puts 4 units of spacing between
		// cards.
		vehicleDetailListView.addSeparators = false;
		vehicleDetailHeaderView = (TextView)rootView.findViewById(R.id.text_detail_header);
		vehicleDetailContentView = (TextView)rootView.findViewById(R.id.text_detail_content);
		vehicleHeaderView = (TextView)rootView.findViewById(R.id.header_vehicles);
		vehicleListView = (NonScrollingListView)rootView.findViewById(R.id.list_vehicles);
		vehicleListView.addSeparators = false;
		vehicleListView.spacing = 4;

		return rootView;
	}

	@Override
	public void onPostSetupCreate(Bundle savedInstanceState) {
		super.onPostSetupCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Can be null when no fragment carries this tag; the marker is then skipped until setupMap
		// is called.
		mapFragment = (FlinksterMapFragment)getActivity().getSupportFragmentManager().findFragmentByTag("mapStation");
		setHasOptionsMenu(true);
		createStationDetailReceiver();

		if (getArguments() != null) {
			if (getArguments().containsKey("bookingInfo")) {
				bookingInfo = (BookingInfoType)getArguments().getSerializable("bookingInfo");
				// Assumes a booking stored under this key is not null; setArguments stores it only
				// when non-null.
				isMulticity = bookingInfo.isMulticity();
			}

			if (getArguments().containsKey("vehicles")) {
				vehicles = (ArrayList<VehicleInfoType>)getArguments().getSerializable("vehicles");
				// Image downloads for vehicles passed in start before the station itself is set
				// up.
				fetchVehicleImages();
			}

			if (getArguments().containsKey("stationUID")) {
				int stationUID = getArguments().getInt("stationUID");
				stationRequestId = HAL2ServiceHelper.EnsureCurrent(getActivity()).getStationInfo(stationUID);
			} else {
				// Without a stationUID, a missing "station" argument leaves stationInfo null, and
				// setupForStation then does nothing.
				stationInfo = (StationInfoType)getArguments().getSerializable("station");
				setupForStation();
			}
		}
	}

	/**
	 * Runs either directly from onActivityCreated or once processStationDetail has a station. It
	 * needs rootView from onCreateView.
	 */
	protected void setupForStation() {
		if (stationInfo != null) {
			setupViews(rootView);
			setupCallbacks(rootView);

			updateStationInfoButtons();
			if (mapFragment != null && mapFragment.mapReady()) {
				addMarker();
			}

			if (vehicles != null) {
				updateListView(vehicleListView, vehicles);
			} else {
				// No vehicle list was given, so one is requested and later shown by
				// processVehicleList.
				displayAllVehicles();
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}
		menuItem = menu.findItem(R.id.menu_try);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}
		menuItem = menu.findItem(R.id.menu_refresh);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (detailReceiver != null) {
			TraceLog.Log("rec", "reg detailReceiver");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(detailReceiver,
					new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_HAL2));
		} else {
			TraceLog.Log("rec", "no detailReceiver for reg");
		}
		// Requests the vehicle list again on each resume while none has arrived. With the
		// stationUID path stationInfo is still null here, so nothing is requested until the
		// station result comes in.
		if (vehicles == null && stationInfo != null) {
			displayAllVehicles();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (detailReceiver != null) {
			TraceLog.Log("rec", "unreg detailReceiver");
			// While paused no results are handled, so requests finishing in that time are not
			// processed by this fragment.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(detailReceiver);
		} else {
			TraceLog.Log("rec", "no detailReceiver for unreg");
		}
	}

	protected StationMarkerFactory getStationMarkerFactory() {
		return getFlinksterApplication().stationMarkerFactory();
	}

	/**
	 * Logs each unmet precondition separately, then adds the marker only when the map and station
	 * exist and no marker is present yet.
	 */
	public void addMarker() {
		if (mapFragment == null) {
			TraceLog.Log("station", "add marker map null");
		}

		if (stationInfo == null) {
			TraceLog.Log("station", "add marker station null");
		}

		if (stationMarker != null) {
			TraceLog.Log("station", "station marker not null");
		}

		if (mapFragment != null && stationInfo != null && stationMarker == null) {
			TraceLog.Log("station", "add my station marker");

			boolean isMulticity = stationInfo.isMulticity();

			StationResultMarkerFactory markerFactory = getFlinksterApplication().stationResultMarkerFactory();
			if (isMulticity) {
				// A multicity station gets its marker from the booking instead of from the station
				// info.
				stationMarker = markerFactory.addMarker(bookingInfo, mapFragment, getFlinksterApplication().mapLayerManager());
			} else {
				stationMarker = markerFactory.addMarker(stationInfo, mapFragment, getFlinksterApplication().mapLayerManager());
			}
			// Centers the map on the new marker at zoom level 14.
			mapFragment.moveTo(
					new LatLng(stationMarker.getPosition().latitude, stationMarker.getPosition().longitude), 14.0f);
		}
	}

	public void setupMap() {
		TraceLog.Log("station", "station map frag setup");
		addMarker();
	}

	protected void setupViews(View rootView) {
		TextView stationNameView = (TextView)rootView.findViewById(R.id.text_station_name);
		if (stationNameView != null) {
			stationNameView.setText(stationInfo.name);
		}
		TextView addressView = (TextView)rootView.findViewById(R.id.text_address);
		if (addressView != null) {
			addressView.setText(stationInfo.shortAddressString());
		}
	}

	private void updateStationInfoButtons() {
		StationAccessInfoType accessInfo = stationInfo.accessInfo;
		// Adds one card for each access note that is not null, in the order location note, public
		// transport, parking.
		if (!addedInfoButtons && accessInfo != null) {
			addedInfoButtons = true;
			if (accessInfo.locationNote != null) {
				addInfoCardView(getString(R.string.button_station_details), accessInfo.locationNote);
			}
			if (accessInfo.publicTransportation != null) {
				addInfoCardView(getString(R.string.button_public_transport), 
						accessInfo.publicTransportation);
			}
			if (accessInfo.parking != null) {
				addInfoCardView(getString(R.string.button_parking), accessInfo.parking);
			}
		}
	}

	protected void setupCallbacks(View rootView) {
		Button button = (Button)rootView.findViewById(R.id.button_display_all);
		if (button != null) {
			// "Display all" is offered only without a booking; with a booking the button is
			// hidden.
			if (bookingInfo == null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						displayAllVehicles();
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}
		button = (Button)rootView.findViewById(R.id.button_station_navigation);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startStationNavigation();
			}
		});
		ImageButton clsButton = (ImageButton)rootView.findViewById(R.id.button_close_detail);
		clsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing the detail panel also clears its list items.
				vehicleDetailView.setVisibility(View.GONE);
				vehicleDetailListView.clearItems();
			}
		});
	}

	protected void startStationNavigation() {
		// Navigation needs the station marker, so nothing happens before the map marker was added.
		if (stationMarker != null) {
			LatLng dstLocation = stationMarker.getPosition();
			if (dstLocation != null) {
				LatLng srcLocation;

				// Source fallback order: the last location fix, then the last search position,
				// then the last user location. If all are null, null is passed as the source.
				Location lastFix = LocationFixProvider.getLastKnownFix();
				if (lastFix == null) {
					srcLocation = getFlinksterApplication().lastSearchPosition();

					if (srcLocation == null) {
						srcLocation = getFlinksterApplication().getLastUserLocation();
					}
				} else {
					srcLocation = new LatLng(lastFix.getLatitude(), lastFix.getLongitude());
				}
				getFlinksterApplication().getDirections(getActivity(), srcLocation, dstLocation);
			}
		}
	}

	protected void changeVehicleBooking() {
		Intent intent = new Intent(getActivity(), ChangeTimeframeActivity.class);
		intent.putExtra("booking", bookingInfo);
		startActivity(intent);
	}

	protected void bookVehicle(VehicleInfoType vehicle) {
		BookVehicleRequestType vehicleRequest = getFlinksterApplication().vehicleRequestForBooking();
		// The request is tied to this station and searches around the vehicle's position within
		// the app's search radius. Pool vehicles go in as a pool UID, others as a vehicle UID,
		// both taken from requestUID.
		vehicleRequest.stationUID(stationInfo.uid);
		vehicleRequest.geoPosSearch = new GeoPosSearchType(vehicle.geoPos);
		vehicleRequest.geoPosSearch.radius = getFlinksterApplication().searchRadius();

		if (vehicle.isPool()) {
			vehicleRequest.vehiclePoolUID(vehicle.requestUID());
		} else {
			vehicleRequest.vehicleUID(vehicle.requestUID());
		}
		Intent intent = new Intent(getActivity(), BookingTimeframeActivity.class);
		intent.putExtra("request", vehicleRequest);
		startActivity(intent);
	}

	protected void displayAllVehicles() {
		// Hides the button so the list cannot be requested twice from the UI. Progress stays
		// visible until the receiver sees no pending station or list request.
		rootView.findViewById(R.id.button_display_all).setVisibility(View.GONE);
		showProgress();
		vehicleListRequestId = HAL2ServiceHelper.EnsureCurrent(getActivity()).
				listAvailableVehiclesByStation(stationInfo.uid);
	}

	protected void showVehicleDetail(VehicleInfoType vehicle) {
		Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);
		intent.putExtra("vehicle", vehicle);
		intent.putExtra("station", stationInfo);
		intent.putExtra("multicity", isMulticity);
		startActivity(intent);
	}

	protected void showBookingList(VehicleInfoType vehicle) {
		Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);
		intent.putExtra("vehicle", vehicle);
		intent.putExtra("station", stationInfo);
		// Opens the same screen as showVehicleDetail, with the extra "booking" flag set to true.
		intent.putExtra("booking", true);
		intent.putExtra("multicity", isMulticity);
		startActivity(intent);
	}

	public void showStationDetail(String header, String detail) {
		// Puts the panel into text mode: the detail list is hidden and the header and content text
		// are shown.
		vehicleDetailView.setVisibility(View.VISIBLE);
		vehicleDetailListView.setVisibility(View.GONE);
		vehicleDetailContentView.setVisibility(View.VISIBLE);
		vehicleDetailHeaderView.setText(header);
		vehicleDetailContentView.setText(detail);
	}

	private void addInfoCardView(final String header, final String detail) {
		LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.layout_cards);
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; its layout, full width with a top margin of 4, is applied
		// when it is added to the card container.
		Button button = (Button)inflater.inflate(R.layout.button_detail, null);
		button.setText(header);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStationDetail(header, detail);
			}
		});
		LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 4, 0, 0);
		linearLayout.addView(button, lp);
	}

	private void processStationDetail(byte[] resultRaw, long requestId) {
		GetStationInfoResponseType result;

		try {
			result = new GetStationInfoResponseType();
			// A SoapFault is only printed. The caller still resets stationRequestId, so progress
			// can hide with no station shown.
			result.readFromRawResponse(resultRaw);
		} catch (SoapFault e) {
			e.printStackTrace();
			return;
		}

		ArrayList<StationInfoType> stations = result.stations;
		// Only the first returned station is used; an empty result leaves the screen without
		// setup.
		if (stations.size() != 0) {
			stationInfo = stations.get(0);
			setupForStation();
		}
	}

	private void fetchVehicleImages() {
		if (vehicles != null) {
			for (VehicleInfoType vehicle : vehicles) {
				if (vehicle != null) {
					// Images are requested only for vehicles without a cached image. The loop
					// stops at the first null entry, so vehicles after it get no request.
					if (vehicle.cachedImage(getActivity()) == null) {
						long requestId = HAL2ServiceHelper.EnsureCurrent(getActivity()).loadImageForVehicle(vehicle);
						imageRequests.put(requestId, vehicle);
					}
				} else {
					break;
				}
			}
		}
	}

	private void processVehicleList(byte[] resultRaw, long requestId) {
		ListAvailableVehiclesByStationResponseType result;
		try {
			result = new ListAvailableVehiclesByStationResponseType();
			// Parse errors are printed and dropped, and the list stays unchanged.
			result.readFromRawResponse(resultRaw);
		} catch (SoapFault e) {
			e.printStackTrace();
			return;
		}

		ArrayList<ListAvailableVehiclesByStationResponseListeType> stationAndVehicles = 
				result.stationAndVehicles;
		if (stationAndVehicles.size() != 0) {
			// Views and click listeners are set up again here, replacing the listeners set by
			// setupForStation.
			setupViews(rootView);
			setupCallbacks(rootView);
			// Only the first station's vehicles are shown. Images are requested after the cards
			// exist, so each image result can refresh them.
			vehicles = stationAndVehicles.get(0).vehicles;
			updateListView(vehicleListView, vehicles);
			fetchVehicleImages();
		}
	}

	protected int vehicleCardId() {
		return cardLayoutId;
	}

	/**
	 * Forwards vehicle card actions to this fragment. changeBooking ignores its vehicle and
	 * changes the fragment's booking.
	 */
	class VehicleCardActionListener implements OnVehicleCardActionListener {
		@Override
		public void showVehicleBookings(VehicleCardView cardView, VehicleInfoType vehicle) {
			showBookingList(vehicle);
		}

		@Override
		public void showVehicleDetails(VehicleCardView cardView, VehicleInfoType vehicle) {
			showVehicleDetail(vehicle);
		}

		@Override
		public void selectVehicle(VehicleInfoType vehicle) {
			bookVehicle(vehicle);
		}

		@Override
		public void changeBooking(VehicleInfoType vehicle) {
			changeVehicleBooking();
		}
	}

	private void updateListView(NonScrollingListView listView, ArrayList<VehicleInfoType> entries) {
		listView.clearItems();
		// For zero or one vehicle the header shows the singular label; otherwise the layout's own
		// header text stays.
		if (entries.size() <= 1) {
			vehicleHeaderView.setText(R.string.vehicle_label);
		}
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		listView.addItems(entries, new VehicleCardViewBuilder(inflater, vehicleCardId(), 
				new VehicleCardActionListener(), getFlinksterApplication().formattingUtils()), null);
	}

	private void createStationDetailReceiver() {
		if (detailReceiver == null) {
			detailReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// 0 means success; any other code, including -1 when the extra is missing,
					// goes to handleErrorCases.
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("hal", "station detail result code " + resultCode);

					switch (resultCode) {
					case 0:
						final long requestId = intent.getLongExtra("REQUEST_ID", -1L);
						// The raw result is fetched by request id before the handling is posted to
						// the UI thread.
						final byte[] resultRaw = HAL2ServiceHelper.EnsureCurrent(getActivity()).retrieveResult(requestId);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Ids that match no pending request are ignored. Each handled id
								// is cleared so the progress check below can see when work is
								// done.
								if (requestId == stationRequestId) {
									TraceLog.Log("hal", "got station detail");
									processStationDetail(resultRaw, requestId);
									stationRequestId = 0;
								} else if (requestId == vehicleListRequestId) {
									TraceLog.Log("hal", "got vehicle list");
									processVehicleList(resultRaw, requestId);
									vehicleListRequestId = 0;
								} else if (imageRequests.containsKey(requestId)) {
									TraceLog.Log("hal", "got vehicle image");
									vehicleListView.updateItems();
									imageRequests.remove(requestId);
								}
								// Only the station and vehicle-list requests keep the progress
								// indicator; pending image requests do not.
								if (stationRequestId == 0 && vehicleListRequestId == 0) {
									hideProgress();  // no longer expect updates
								}
							}
						});
						break;

					default:
						// The third argument is always -1 here.
						handleErrorCases(resultCode, intent, -1);
					}
				}
			};
		}
	}

}
