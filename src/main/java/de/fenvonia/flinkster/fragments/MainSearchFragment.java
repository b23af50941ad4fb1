/*
 * Runs the main map search screen. It sends requests for vehicle proposals, stations, multicity
 * proposals, charging and registration stations, bookings and zones through HAL2ServiceHelper and
 * GeocodingServiceHelper, then draws the broadcast replies as map markers and an optional result
 * list. Each outstanding request is tracked by a long id field; the receivers registered in
 * onResume match an incoming REQUEST_ID against those fields, reset the match to 0 and hand the
 * payload to a process method. Every marker is recorded in markerMap and objectMap under its
 * marker id, so clicks, the info window adapter and marker removal can find the data object behind
 * it. A search runs in two phases: startPendingSearch makes sure the multicity cache is filled,
 * then continueSearch issues the requests for every enabled layer.
 */
package de.fenvonia.flinkster.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.DateUtils;
import com.seltetec.core.location.GeocodingServiceHelper;
import com.seltetec.core.location.LocationFixProvider;
import com.seltetec.core.logging.TraceLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import de.fenvonia.flinkster.FlinksterCoreApplication;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.HAL2Object;
import de.fenvonia.flinkster.lib.api.ILocationObject;
import de.fenvonia.flinkster.lib.api.events.EventLocation;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleResponseType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.BoundingBoxType;
import de.fenvonia.flinkster.lib.api.hal2.CityInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ClassInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosSearchType;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosType;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableStationsByGeoPosDetailType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableStationsByGeoPosRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableStationsByGeoPosResponseType;
import de.fenvonia.flinkster.lib.api.hal2.ListBookingsRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListBookingsResponseType;
import de.fenvonia.flinkster.lib.api.hal2.ListCustomerBookingsRequestDetailType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.StationResultType;
import de.fenvonia.flinkster.lib.api.hal2.StationZone;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.map.FlinksterMapFragment;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.StationMarkerFactory;
import de.fenvonia.flinkster.map.StationResultMarkerFactory;
import de.fenvonia.flinkster.map.layer.IMapLayer;
import de.fenvonia.flinkster.map.layer.ISearchFragment;
import de.fenvonia.flinkster.multicity.ChargingStation;
import de.fenvonia.flinkster.multicity.MulticityProposal;
import de.fenvonia.flinkster.multicity.MulticityStation;
import de.fenvonia.flinkster.multicity.RegistrationStation;
import de.fenvonia.flinkster.ui.BookingTimeframeActivity;
import de.fenvonia.flinkster.ui.ConfirmMCBookingActivity;
import de.fenvonia.flinkster.ui.EventViewerActivity;
import de.fenvonia.flinkster.ui.ProposalDetailActivity;
import de.fenvonia.flinkster.ui.StationDetailActivityWithFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.ksoap2.SoapFault;

/**
 * Implements LayeredMapContext so the layer picker can call updateLayers, and ISearchFragment so
 * map layers can add markers and cache results through this fragment.
 */
public class MainSearchFragment extends FlinksterBaseFragment implements LayerPickerFragment.LayeredMapContext,ISearchFragment {
	/**
	 * Action id that runPostLoginAction recognises; when it comes back after a login, the deferred
	 * search is started.
	 */
	private final static int LOGGED_IN_ACTION_SEARCH_SETTINGS=1;

	/**
	 * Address picked by the user. determineSearchPosition uses it once and then sets it back to
	 * null, so later searches fall back to the stored map centre.
	 */
	private Address searchAddress;

	/**
	 * Receivers are created lazily, at most once each except the location receiver. They are
	 * registered in onResume and unregistered in onPause, so broadcasts are handled only while the
	 * fragment is resumed.
	 */
	BroadcastReceiver addressLookupReceiver;
	BroadcastReceiver cityReceiver;
	BroadcastReceiver multicityReceiver;
	private BroadcastReceiver businessAreaReceiver;
	private BroadcastReceiver resultReceiver;
	private BroadcastReceiver locationReceiver;

	private View resultsLayout;
	private ListView resultsListView;

	private View progressMain;
	private View progressMC;
	private View progressFlinkster;
	
	/**
	 * Each id holds the value returned by the service helper for a request still in flight, or 0
	 * when there is none. A reply counts as ours only if its REQUEST_ID equals one of these
	 * fields. onPause resets them, so replies arriving after a pause match nothing.
	 */
	private long searchRequestId;
	private long stationRequestId;
	private long zoneRequestId;
	private long mcRequestId;
	private long mcCacheRequestId;
	private long registrationRequestId;
	private long bookingsRequestId;
	private long chargeStationRequestId;

	/**
	 * Both maps are keyed by Marker.getId(). objectMap gives the data object behind a marker for
	 * click handling and info windows, and markerMap gives the Marker itself so it can be removed.
	 */
	private HashMap<String, HAL2Object> objectMap=new HashMap<String, HAL2Object>(50);
	private HashMap<String, Marker> markerMap=new HashMap<String, Marker>(50);

	/**
	 * searchResults holds the raw proposals from the last search. resultsByStation groups the
	 * proposals that are not single-vehicle results by station. displayedResults is non-null only
	 * while the result list is open, and address lookup ids are indexes into it.
	 */
	ArrayList<BookProposalType> searchResults;
	ArrayList<StationResultType> resultsByStation;
	ArrayList<StationInfoType> stations;
	ArrayList<RegistrationStation> registrationStations;
	ArrayList<ChargingStation> chargingStations;
	ArrayList<MulticityProposal> mcResults;
	ArrayList<BookProposalType> displayedResults;
	
	/**
	 * currentPolygon is the zone outline of the station clicked last. businessAreaPolygon is the
	 * drawn business area, and businessAreaZone is its loaded zone data, kept so zoneCheck can
	 * test points against it.
	 */
	private Polygon currentPolygon;
	private Polygon businessAreaPolygon;
	private StationZone businessAreaZone;
	/**
	 * True while city markers are on the map, so showCityMarkers adds them only once per zoom-out
	 * and removes them only when they are present.
	 */
	private boolean showingCities;
	
	private FlinksterMapFragment mapFragment;
	MenuItem searchMenu;
	MenuItem refreshMenu;

	private Marker locationMarker;
	
	/**
	 * Set by setupMap from getFirstFix. It is true only when the map was moved to the device's
	 * last known fix, and in that case figureOutActionAfterMapSetup starts a search right away.
	 */
	public boolean gotFirstFix;
	
	// zoom levels
	static private float ShowCityThreshold=11.0f;
	static private float CityZoomLevel=14.0f;

	/**
	 * Non-null only while the search settings child fragment is attached. onStart,
	 * onPrepareOptionsMenu and startAddressQuery use it as a flag for that state.
	 */
	private SearchSettingsFragment searchSettingsFragment;
	private long zoneCheckRequestId;

	/**
	 * Set when a search is asked for before the map is ready. figureOutActionAfterMapSetup then
	 * runs the search, and continueSearch clears the flag.
	 */
	private boolean searchPending;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Caches the result list views and the three progress views. The progress helpers below
    	// check these for null and fall back to the base class's progress display.
    	View rootView = inflater.inflate(R.layout.fragment_main_search, container, false);
    	resultsLayout=rootView.findViewById(R.id.layout_results);
    	resultsListView=(ListView) rootView.findViewById(R.id.list_results);
    	
    	progressMain=rootView.findViewById(R.id.progress_main_search);
    	progressMC=rootView.findViewById(R.id.progress_mc);
    	progressFlinkster=rootView.findViewById(R.id.progress_flinkster);
    	
        // Wires the map overlay buttons. This runs before the receivers exist, which are only
        // created in onActivityCreated.
        setupCallbacks(rootView);
        
         return rootView;
    }
    
	@Override
	public Object retrieveResults(String resultCategory) {
		// Reads the application-wide result cache by category. Map layers use it through
		// ISearchFragment so their results outlive this fragment.
		return getFlinksterApplication().retrieveResults(resultCategory);
	}

	@Override
	public void cacheResults(String resultCategory, Object resultList) {
		getFlinksterApplication().cacheResults(resultCategory, resultList);
	}

	/**
	 * Copies each list that is not null into the application object so it survives pausing or
	 * recreating the fragment. A null list leaves the older application copy in place.
	 * chargingStations are not copied. The events layer saves its own results through its layer
	 * object.
	 */
	private void storeResults()
	{
		FlinksterCoreApplication app=getFlinksterApplication();
		if (mcResults!=null) {
			app.mcResults=mcResults;
		}
		if (searchResults!=null) {
			app.searchResults=searchResults;
		}
		if (resultsByStation!=null) {
			app.resultsByStation=resultsByStation;
		}
		if (stations!=null) {
			app.stations=stations;
		}
		if (registrationStations!=null) {
			app.registrationStations=registrationStations;
		}
		MapLayerManager layerManager = app.mapLayerManager();
		if (layerManager.layerEnabled(getString(R.string.checked_events)))
		{
			layerManager.getLayer(getString(R.string.checked_events)).storeResults(this);
		}
	}

	/**
	 * Fills only the fields that are still null, so lists already held in memory take priority
	 * over the application copies. When the booking layer is enabled and a user is logged in, it
	 * also requests the booking list, whose reply is matched against bookingsRequestId.
	 */
	private void restoreResults()
	{
		FlinksterCoreApplication app=getFlinksterApplication();
		MapLayerManager layerManager = app.mapLayerManager();
		if (layerManager.layerEnabled(getString(R.string.checked_booking)))
		{
			// A non-null customerAuthType is taken as meaning a user is logged in.
			if (DataManager.EnsureCurrent(getActivity()).customerAuthType()!=null) {
				// only need bookings if user logged in
				ListBookingsRequestType request=setupBookingInfoDetail();
				bookingsRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).listBookings(request);
			}
		}
		if (mcResults == null) {
			mcResults = app.mcResults;
		}
		if (searchResults == null) {
			searchResults = app.searchResults;
		}
		if (resultsByStation == null) {
			resultsByStation = app.resultsByStation;
		}
		if (stations == null) {
			stations = app.stations;
		}
		if (registrationStations==null) {
			registrationStations=app.registrationStations;
		}
		
		if (layerManager.layerEnabled(getString(R.string.checked_events)))
		{
			layerManager.getLayer(getString(R.string.checked_events)).restoreResults(this);
		}
	}
    
	@Override
	public void onPostSetupCreate(Bundle savedInstanceState) {
		TraceLog.Log("frag", "onPostSetupCreate "+this.getClass().getSimpleName());
		// Restores the result lists before any marker drawing, so the redraw in onActivityCreated
		// and refreshMarkers has data to work with.
		restoreResults();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
    	// mapFragment is assigned only in checkMapFragment, which runs from onStart. On a new
    	// fragment the createLocationReceiver call here therefore creates nothing, and the call in
    	// onStart creates the receiver.
    	createAddressLookupReceiver();
    	createResultReceiver();
    	createMulticityReceiver();
    	createLocationReceiver();
    	createCityReceiver();
    	createBusinessZoneReceiver();
        setHasOptionsMenu(true);
        // Redraws the restored proposals and stations at once when a ready map already exists, for
        // example when the view is rebuilt for a fragment that is still alive.
        if (mapFragment!=null && mapFragment.mapReady()) {
            addSearchResultMarkers();
            addStationMarkers();
        }
    }
    
    /**
     * Afterwards every method that guards on mapFragment skips its map work until onStart looks
     * the fragment up again by its tag.
     */
    public void releaseMapFragment() {
        mapFragment=null;
    }
    
	/**
	 * Looks up the child fragment by the tag "map" first, so a map fragment restored by the
	 * FragmentManager is reused and a second one is not stacked. Otherwise it creates one and
	 * commits it into layout_map.
	 */
	private void checkMapFragment() {
		mapFragment = (FlinksterMapFragment) getChildFragmentManager().findFragmentByTag("map");
		if (mapFragment==null)
		{
			TraceLog.Log("search", "map fragment not there");
			mapFragment=new FlinksterMapFragment();
			TraceLog.Log("search", "add map frag");
	        getChildFragmentManager().beginTransaction().replace(R.id.layout_map, mapFragment, "map").commit();
		}									
		else
		{
			TraceLog.Log("search", "map fragment already there");				                
		}
	}

	/**
	 * Same lookup-or-create pattern for the search settings panel under the tag "searchSettings"
	 * in layout_search. The refresh and search menu items are hidden while the panel is shown.
	 */
	private void checkSearchFragment() {
		searchSettingsFragment = (SearchSettingsFragment) getChildFragmentManager().findFragmentByTag("searchSettings");
		if (searchSettingsFragment==null)
		{
			TraceLog.Log("search", "search fragment not there");
			searchSettingsFragment=new SearchSettingsFragment();
			TraceLog.Log("search", "add search frag");
	        getChildFragmentManager().beginTransaction().replace(R.id.layout_search, searchSettingsFragment, "searchSettings").commit();
		}									
		else
		{
			TraceLog.Log("search", "search fragment already there");				                
		}
		if (refreshMenu!=null) {
			refreshMenu.setVisible(false);
			searchMenu.setVisible(false);
		}
	}

	@SuppressLint("NewApi")
	public void hideSearchSettings()
	{
		searchSettingsFragment = (SearchSettingsFragment) getChildFragmentManager().findFragmentByTag("searchSettings");
		if (searchSettingsFragment==null)
		{
			TraceLog.Log("main","no search frag to remove");
		}
		else
		{
			TraceLog.Log("main","removing search frag");
			getChildFragmentManager().beginTransaction().remove(searchSettingsFragment).commit();
			searchSettingsFragment=null;
		}
		if (refreshMenu!=null) {
			refreshMenu.setVisible(true);
			searchMenu.setVisible(true);
		}
        if (Build.VERSION.SDK_INT>10) {
        	getActivity().invalidateOptionsMenu();
        }
	}

	public void showSearchSettings() {
        checkSearchFragment();
	}
	
	/**
	 * Forwarded only while the settings panel is attached; otherwise the query is dropped
	 * silently.
	 */
	public void startAddressQuery(String address) {
		if (searchSettingsFragment!=null) {
			searchSettingsFragment.startAddressSearch(address);
		}
	}
	
    /**
     * Map setup and the location receiver are only prepared when no settings panel is open. The
     * receiver created here is registered in onResume, which runs after onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (searchSettingsFragment==null) {
        	checkMapFragment();
        	createLocationReceiver();
        }
    }

	/**
	 * Caches the search and refresh items so the progress and settings methods can toggle them
	 * later. Their visibility depends on whether the settings panel is open. The try and logout
	 * items are always hidden on this screen.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		searchMenu=menu.findItem(R.id.menu_search);
		refreshMenu=menu.findItem(R.id.menu_refresh);
		if (refreshMenu!=null) {
			refreshMenu.setEnabled(true);
		}
		if (searchSettingsFragment==null) {
			searchMenu.setVisible(true);
			refreshMenu.setVisible(true);
		} else {
			searchMenu.setVisible(false);
			refreshMenu.setVisible(false);			
		}
		MenuItem tryItem=menu.findItem(R.id.menu_try);
		tryItem.setVisible(false);
		MenuItem logoutItem=menu.findItem(R.id.menu_logout);
		logoutItem.setVisible(false);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Hides the progress views and resets every request id before saving results. A reply for a
     * request issued before the pause then falls through to the unmatched branch of its receiver
     * and is not processed.
     */
    @Override
    public void onPause() {
    	hideProgress();
    	bookingsRequestId=0;
    	stationRequestId=0;
    	searchRequestId=0;
    	zoneRequestId=0;
    	mcRequestId=0;
    	mcCacheRequestId=0;
    	registrationRequestId=0;
    	chargeStationRequestId=0;
    	// Saves the lists before unregistering, so the application copy is current when
    	// onPostSetupCreate reads it back.
    	storeResults();
    	if (businessAreaReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(businessAreaReceiver);
    	}
    	if (addressLookupReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addressLookupReceiver);
    	}
    	if (cityReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cityReceiver);
    	}
    	if (resultReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
    	}
    	if (multicityReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(multicityReceiver);
    	}
    	if (locationReceiver!=null) {
    		TraceLog.Log("loc","unregister");
    		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
    	}
    	super.onPause();
    }
    
    /**
     * Subscribes each receiver to its own action: business zone, geocoding, location fix, HAL2
     * results, multicity results and the city list.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	if (businessAreaReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(businessAreaReceiver,new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_ZONE));
    	}
    	if (addressLookupReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity())
    			.registerReceiver(addressLookupReceiver,new IntentFilter(GeocodingServiceHelper.INTENT_RESULT_GEOCODING));
    	}
    	if (locationReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity())
    			.registerReceiver(locationReceiver,new IntentFilter(LocationFixProvider.INTENT_LOCATION_FIX));    		
    	}
    	if (resultReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver,new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_HAL2));
    	}
    	if (multicityReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(multicityReceiver,new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_MC));
    	}
    	if (cityReceiver!=null) {
    		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cityReceiver,new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_CITY_LIST));
    	}
    }

    @Override
    protected void runPostLoginAction(int postLoginActionId)
    {
    	// Only LOGGED_IN_ACTION_SEARCH_SETTINGS is handled; any other id is ignored.
    	if (postLoginActionId==LOGGED_IN_ACTION_SEARCH_SETTINGS)
    	{
    		startSearchAfterLogin();     	
    	}
    }
    
    /**
     * Saves the camera centre and zoom as the last user location. Positions within 0.001 degrees
     * of zero on either axis are not saved: for example, latitude 52.5 with longitude 0.0004 is
     * skipped.
     */
    protected void storeCurrentLocation() {
        if (mapFragment!=null) {
    		LatLng currentPosition=mapFragment.currentCameraPosition();
    		if (currentPosition!=null && Math.abs(currentPosition.latitude)>0.001 && Math.abs(currentPosition.longitude)>0.001) {
           		TraceLog.Log("geo", "Stored "+currentPosition);
    			getFlinksterApplication().storeLastUserLocation(currentPosition,mapFragment.currentZoomLevel());    			
    		}
        } else {
			TraceLog.Log("current location: map fragment null");
        }
    }
	
	/**
	 * Moves the map to the address and records it as the last search position before searching.
	 * mapFragment must be set, because it is used here without a check.
	 */
	public void startSearch(Address address)
	{
		searchAddress=address;
        LatLng searchLocation= new LatLng(address.getLatitude(),
                address.getLongitude());
        mapFragment.placeLocationMarker(searchLocation);
        mapFragment.moveTo(searchLocation);
        getFlinksterApplication().lastSearchPosition(searchLocation);
		startSearchAfterLogin();
	}

    /**
     * Searches at once when the map is ready; otherwise sets searchPending so that
     * figureOutActionAfterMapSetup starts the search after map setup.
     */
    private void startSearchAfterLogin() {
		if (mapFragment!=null && mapFragment.mapReady()) {
			TraceLog.Log("search", "start search now");   				
			startPendingSearch();
		} else {
			TraceLog.Log("search", "set search pending");
			searchPending=true;
		}
    }

    /**
     * A pending searchAddress wins and is consumed. Without one, the current camera centre is
     * saved first and then read back as the last user location, so the result is null only when
     * nothing was ever stored. Because startPendingSearch and continueSearch both call this, the
     * second call within one search always takes the stored-location branch.
     */
    private LatLng determineSearchPosition() {
    	LatLng searchPosition=null;
		if (searchAddress==null)
		{
			TraceLog.Log("search", "search address null");
			storeCurrentLocation();
			searchPosition=getFlinksterApplication().getLastUserLocation();
			if (searchPosition==null) {
				TraceLog.Log("search", "No useful search location");
				return searchPosition;
			}
		}
		else {
			TraceLog.Log("search", "use search address");
	        searchPosition= new LatLng(searchAddress.getLatitude(),
	                searchAddress.getLongitude());
			searchAddress=null;
		}
		return searchPosition;
    }
    
    private void showMainProgress() {
		if (progressMain!=null) progressMain.setVisibility(View.VISIBLE);    	
    }
    
    /**
     * The overall spinner is hidden only when both the multicity and the vehicle-search indicators
     * are GONE. For example, if the multicity reply arrives first, progressMain stays visible
     * until the vehicle search also finishes.
     */
    private void hideMainProgress() {
		if (progressMain!=null) {
			if (progressMC.getVisibility()==View.GONE && progressFlinkster.getVisibility()==View.GONE) {
				progressMain.setVisibility(View.GONE);
			}
		}    	
    }
    
    /**
     * Uses the base class progress display when the layout has no multicity progress view.
     */
    protected void showMCProgress() {
		if (progressMC!=null) {
			progressMC.setVisibility(View.VISIBLE);
			showMainProgress();
		} else {
			super.showProgress();
		}
	}

    protected void hideMCProgress() {
		if (progressMC!=null) {
			progressMC.setVisibility(View.GONE);
			hideMainProgress();
		} else {
			super.hideProgress();
		}
	}

	/**
	 * Disables refresh until hideProgress re-enables it, and shows the requested begin and end
	 * times, formatted through the application's formattingUtils, in the searching_time_start and
	 * searching_time_end strings. The multicity indicator is hidden directly, without
	 * hideMCProgress, so the overall spinner stays up.
	 */
	protected void showProgress(BookVehicleRequestType vehicleRequest) {
		if (refreshMenu!=null) {
			refreshMenu.setEnabled(false);
			refreshMenu.setVisible(true);
			searchMenu.setVisible(true);
		}
		if (progressFlinkster!=null) {
			if (progressMC!=null) progressMC.setVisibility(View.GONE);
			progressFlinkster.setVisibility(View.VISIBLE);
			showMainProgress();
			TextView idView=(TextView) progressFlinkster.findViewById(R.id.text_begin);
			String progressString=getString(R.string.searching_time_start);
			String dateString=getFlinksterApplication().formattingUtils().dateTimeString(vehicleRequest.beginDate());
			idView.setText(String.format(progressString, dateString));
			idView=(TextView) progressFlinkster.findViewById(R.id.text_end);
			progressString=getString(R.string.searching_time_end);
			dateString=getFlinksterApplication().formattingUtils().dateTimeString(vehicleRequest.endDate());
			idView.setText(String.format(progressString, dateString));
		} else {
			super.showProgress();
		}
	}

	/**
	 * Always re-enables refresh first, then hides the vehicle-search indicator and, if nothing
	 * else is running, the overall spinner.
	 */
	@Override
	protected void hideProgress() {
		if (refreshMenu!=null) {
			refreshMenu.setEnabled(true);
		}
		if (progressFlinkster!=null) {
			progressFlinkster.setVisibility(View.GONE);
			hideMainProgress();
		} else {
			super.hideProgress();
		}
	}
	
    /**
     * Phase one of a search. Both multicity ids are reset so that replies from an earlier search
     * are ignored. With the multicity layer on, the local cache is queried within radius 2000 of
     * the position. A null result starts a cache download whose reply makes multicityReceiver call
     * continueSearch; otherwise the cached proposals are drawn and phase two runs at once.
     */
    protected void startPendingSearch() {
		mcCacheRequestId=0;
		mcRequestId=0;
    	LatLng searchPosition=determineSearchPosition();
    	if (searchPosition==null) {
    		TraceLog.Log("search", "no search position, search not started");
    		return;
    	}
		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
		if (layerManager.layerEnabled(getString(R.string.checked_multicity))) {
			ArrayList<MulticityProposal> cachedMCs=DataManager.EnsureCurrent(getActivity()).multicityCheck(searchPosition.latitude, searchPosition.longitude, 2000);
			if (cachedMCs==null) {
				showMCProgress();
				mcCacheRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).multicityCache();
				TraceLog.Log("hal", "started mc cache request "+mcCacheRequestId);
			} else {
				processMulticityProposals(cachedMCs);
				continueSearch();
			}
		} else {
			continueSearch();
		}
    }

    /**
     * Phase two of a search. It clears the multicity progress state and then starts one request
     * per enabled layer. Each reply is matched later by its stored id in resultReceiver or
     * multicityReceiver. Finally it moves the map and the location marker to the search position
     * and records it.
     */
    public void continueSearch() {
   		TraceLog.Log("search", "start pending "+searchPending+" now");
   		mcRequestId=0;
   		mcCacheRequestId=0;
    	hideProgress();
    	hideMCProgress();
        searchPending=false;
    	LatLng searchPosition=determineSearchPosition();

    	MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
		if (layerManager.layerEnabled(getString(R.string.checked_multicity))) {
			// A live multicity check within radius 1000 is sent only when DataManager holds no
			// proposal cache.
			if (!DataManager.EnsureCurrent(getActivity()).hasProposalCache()) {
				// empty cache, worth trying
				showProgress();
		        BookVehicleRequestType vehicleRequest=getFlinksterApplication().currentMulticityRequest();
		        vehicleRequest.geoPosSearch=new GeoPosSearchType(new GeoPosType(searchPosition.latitude, searchPosition.longitude));
		        vehicleRequest.geoPosSearch.radius=1000;       				
		        mcRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).multicityCheck(vehicleRequest);
		        TraceLog.Log("hal", "started mc request "+mcRequestId);
			}
		}

        // With the area layer off, the business zone is still preloaded so the zone button can
        // test against it, and any drawn area polygon is removed.
        if (layerManager.layerEnabled(getString(R.string.checked_area))) {
            showBusinessArea();
        }else {
        	if (businessAreaZone==null) {
        		preloadBusinessArea();
        	}
        	hideBusinessArea();
        }
        
		if (layerManager.layerEnabled(getString(R.string.checked_charging))) {
		    showProgress();
		    chargeStationRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).chargingStations(searchPosition.latitude, searchPosition.longitude);
		}
		
		// Registration stations come from DataManager when it has any. Only an empty or missing
		// list triggers a network request.
		if (layerManager.layerEnabled(getString(R.string.checked_register))) {
		    registrationStations=DataManager.EnsureCurrent(getActivity()).retrieveRegistrationStations();
		    if (registrationStations==null || registrationStations.size()==0) {
		    	showProgress();
		    	registrationRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).registrationStations(searchPosition.latitude, searchPosition.longitude);
		    } else {
		       	addRegistrationMarkers();
		    }
		}
		
		// Booking markers are drawn from the cached bookings first. The request further down runs
		// only when no bookings are cached.
		if (layerManager.layerEnabled(getString(R.string.checked_booking))) {
        	addBookingMarkers();
        }

		if (layerManager.layerEnabled(getString(R.string.checked_events))) {
          	showProgress();
            layerManager.getLayer(getString(R.string.checked_events)).startSearch(this,searchPosition);
        }

		if (layerManager.layerEnabled(getString(R.string.checked_booking))) {
			// query bookings only if no bookings cached
			if (DataManager.EnsureCurrent(getActivity()).bookings()==null) {
				// must query them
				ListBookingsRequestType request=setupBookingInfoDetail();
				bookingsRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).listBookings(request);
	        	TraceLog.Log("hal", "started bookings request "+bookingsRequestId);
			}
		}
        
		// The timed vehicle search uses the current vehicle request with the user's search radius.
		// Unless the hitsOnly setting is on, the stations in the visible area are listed as well.
		if (layerManager.shouldShowTimeframe()) {
	        BookVehicleRequestType vehicleRequest=getFlinksterApplication().currentVehicleRequest();
	        showProgress(vehicleRequest);
	        vehicleRequest.geoPosSearch=new GeoPosSearchType(new GeoPosType(searchPosition.latitude, searchPosition.longitude));
	        vehicleRequest.geoPosSearch.radius=getFlinksterApplication().searchRadius();       				
	        searchRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).bookVehicleCheck(vehicleRequest);
	        TraceLog.Log("search", "started search request "+searchRequestId);
	        if (!getFlinksterApplication().hitsOnly()) {
	        	listAvailableStationsByGeoPos(searchPosition);
	        }
		}
        mapFragment.placeLocationMarker(searchPosition);
        mapFragment.moveTo(searchPosition);
        getFlinksterApplication().lastSearchPosition(searchPosition);
    }
    
    /**
     * Sets which vehicle fields the server should fill: model and brand, hourly rate, and the
     * booking mode of the vehicle class.
     */
    private VehicleInfoDetailType setupVehicleDetail() {
        VehicleInfoDetailType vehicleDetail=new VehicleInfoDetailType();
        
        vehicleDetail.modelAndBrand=true;
        vehicleDetail.hourlyRate=true;
        
        ClassInfoDetailType classDetail=new ClassInfoDetailType();
        classDetail.bookMode=true;
        vehicleDetail.vehicleClass=classDetail;

        return vehicleDetail;        
}


/**
 * Builds a request for open bookings between now and eleven months ahead. The detail spec that is
 * actually sent comes from the application's setupBookingInfoDetail.
 */
public ListBookingsRequestType setupBookingInfoDetail() {
    ListBookingsRequestType request=new ListBookingsRequestType();
    request.openBookings=true;
    request.dateStart=Calendar.getInstance();
    request.dateEnd= DateUtils.monthsFromNow(11);
    BookingInfoDetailType bookingInfoDetailType=new BookingInfoDetailType();
    StationInfoDetailType stationDetailType=new StationInfoDetailType();
    stationDetailType.geoPos=true;
    stationDetailType.address=true;
    VehicleInfoDetailType vehicleDetail=setupVehicleDetail();
    vehicleDetail.exampleVehicle=setupVehicleDetail();
    vehicleDetail.station=stationDetailType;
    bookingInfoDetailType.station=stationDetailType;
    bookingInfoDetailType.vehicle=vehicleDetail;
    ListCustomerBookingsRequestDetailType lcbrt=new ListCustomerBookingsRequestDetailType();
    lcbrt.bookingDetail=getFlinksterApplication().setupBookingInfoDetail();
    request.detail=lcbrt;
    return request;
}
    
    /**
     * Each open method hands its object to the target activity as an intent extra under a fixed
     * key: station, mcproposal, proposal or result.
     */
    protected void openStationDetail(StationInfoType station)
    {
    	Intent intent=new Intent(getActivity(),StationDetailActivityWithFragment.class);
    	intent.putExtra("station", station);
    	startActivity(intent);
    }
    
    protected void openMulticityBooking(MulticityProposal mcProposal)
    {
    	Intent intent=new Intent(getActivity(),ConfirmMCBookingActivity.class);
    	intent.putExtra("mcproposal", mcProposal);
    	startActivity(intent);
    }

    /**
     * MulticityProposal is a kind of BookProposalType, because mcResults is added into a
     * BookProposalType list, so the instanceof test has to come before the general case.
     */
    protected void openProposalDetail(BookProposalType proposal)
    {
    	if (proposal instanceof MulticityProposal ) {
    		openMulticityBooking((MulticityProposal)proposal);
    	} else {
    		Intent intent=new Intent(getActivity(),ProposalDetailActivity.class);
    		intent.putExtra("proposal", proposal);
    		startActivity(intent);
    	}
    }

    protected void openStationResultDetail(StationResultType proposal)
    {
    	Intent intent=new Intent(getActivity(),ProposalDetailActivity.class);
    	intent.putExtra("result", proposal);
    	startActivity(intent);
    }
    
    /**
     * Installs the camera, marker click and info window handlers and the info window adapter, then
     * positions the map through getFirstFix.
     */
    public void setupMap() {
		TraceLog.Log("search", "set up map");
        mapFragment.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

        	// Kept by the listener itself and starting at 0, so the first camera change always
        	// counts as a zoom change and refreshes the city markers.
        	private float zoomLevel=0.0f;
        	
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
   				TraceLog.Log("search","zoom "+zoomLevel+" camera "+cameraPosition.zoom);
   				if (cameraPosition.zoom!=zoomLevel) {
   					// only care about zoom, not scrolling
   					updateMapItems(cameraPosition.target);
   					zoomLevel=cameraPosition.zoom;
   				}
   				// Runs on every camera change, scrolling included. Cached multicity proposals
   				// within 2000 of the new centre are drawn, and processMulticityProposals skips any
   				// that are already on the map.
   				final LatLng position = cameraPosition.target;
   				if (position != null) {
   					final ArrayList<MulticityProposal> cachedMCs = DataManager.EnsureCurrent(getActivity()).multicityCheck(position.latitude,
   							position.longitude, 2000);
   					if (cachedMCs != null) {
   						processMulticityProposals(cachedMCs);
   					}
   				}
           }
        });
        
		// Used to check which station/city marker was clicked
		mapFragment.setMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean handled=false;
				HAL2Object obj=objectMap.get(marker.getId());
				if (obj instanceof CityInfoType) {
						TraceLog.Log("search", "clicked city");
						zoomToCityAndRefresh((CityInfoType)obj);
						handled=true;
				} else if (obj instanceof StationInfoType) {
					TraceLog.Log("search", "clicked station");
					showStationZone((StationInfoType)obj);
				} else if (obj instanceof StationResultType) {
					TraceLog.Log("search", "clicked station result");
					showStationZone(((StationResultType)obj).getStation());
				} else if (obj instanceof MulticityProposal) {
					TraceLog.Log("search", "clicked mc proposal");
					MulticityProposal mcProposal=(MulticityProposal)obj;
					// Without an address, a reverse geocode is started with the marker id as
					// lookup id. While the result list is closed, handleAddressLookup uses that id
					// to find the proposal in objectMap.
					if (mcProposal.getAddress()==null) {
						GeocodingServiceHelper.Current().addressFromCoordinates(mcProposal.getLatitude(),
								mcProposal.getLongitude(),
								marker.getId());
					}
				} else if (obj instanceof BookProposalType) {
					TraceLog.Log("search", "clicked proposal");
					BookProposalType bookProposal=(BookProposalType)obj;
					showStationZone(bookProposal.getStation());
				} else {
					TraceLog.Log("search", "clicked something");
				}
				return handled;
			}
		});
		
		// Used to check which station/city marker info window was clicked
		mapFragment.setInfoClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				HAL2Object obj=objectMap.get(marker.getId());
				if (obj instanceof CityInfoType) {
					TraceLog.Log("search", "clicked city");
				} else if (obj instanceof StationInfoType) {
					TraceLog.Log("search", "clicked station");
					openStationDetail((StationInfoType)obj);
				} else if (obj instanceof StationResultType) {
					TraceLog.Log("search", "clicked station");
					openStationResultDetail(((StationResultType)obj));
				} else if (obj instanceof MulticityProposal) {
					TraceLog.Log("search", "clicked station");
					openMulticityBooking(((MulticityProposal)obj));
				} else if (obj instanceof ChargingStation) {
					TraceLog.Log("search", "clicked charging result");
					ChargingStation chargingStation=(ChargingStation)obj;
					startNavigation(new LatLng(chargingStation.latitude,chargingStation.longitude));
				} else if (obj instanceof RegistrationStation) {
					TraceLog.Log("search", "clicked registration result");
					RegistrationStation registrationStation=(RegistrationStation)obj;
					startNavigation(new LatLng(registrationStation.latitude,registrationStation.longitude));
				} else if (obj instanceof BookingInfoType) {
					TraceLog.Log("search", "clicked booking result");
					BookingInfoType booking=(BookingInfoType)obj;
					GeoPosType geoPos=booking.getGeoPos();
					startNavigation(new LatLng(geoPos.lat,geoPos.lon));
				} else if (obj instanceof BookProposalType) {
					TraceLog.Log("search", "clicked proposal result");
					BookProposalType booking=(BookProposalType)obj;
					bookVehicleProposal(booking);
				} else if (obj instanceof EventLocation) {
					TraceLog.Log("search", "clicked location");
					EventLocation location=(EventLocation) obj;
		    		Intent intent=new Intent(getActivity(),EventViewerActivity.class);
		    		intent.putExtra("eventLocation", location);
		    		startActivity(intent);
				} else {
					TraceLog.Log("search", "clicked something");
				}
			}
		});
		
		// The adapter gets objectMap so it can look up the data object behind each marker when it
		// builds the info window.
		mapFragment.setInfoWindowAdapter(getFlinksterApplication().infoWindowAdapter(objectMap));
    	
		gotFirstFix=getFirstFix();
    }
	
	/**
	 * After map setup, a known device fix or a pending search triggers a fresh search on a cleared
	 * map; otherwise only the cached results are redrawn.
	 */
	public void figureOutActionAfterMapSetup() {
		if (gotFirstFix || searchPending) {
			clearMap();
			startPendingSearch();
		} else {
			refreshMarkers();
		}
	}

	
	/**
	 * Navigation starts from the last search position, or from the last stored user location when
	 * there is none. A null destination is ignored.
	 */
	protected void startNavigation(LatLng dstLocation) {
		if (dstLocation!=null) {
			LatLng srcLocation=getFlinksterApplication().lastSearchPosition();
			if (srcLocation==null) {
				srcLocation=getFlinksterApplication().getLastUserLocation();
			}
			getFlinksterApplication().getDirections(getActivity(), srcLocation, dstLocation);
		}
	}
	
	
	/**
	 * Connects the zone, location, list and layer buttons. The layer button is made visible only
	 * when the layer manager allows layer selection.
	 */
	protected void setupCallbacks(View rootView) {
		ImageButton buttonZone=(ImageButton) rootView.findViewById(R.id.button_zone);
		buttonZone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				zoneCheck();
			}
		});
		ImageButton buttonLocation=(ImageButton) rootView.findViewById(R.id.button_location);
		buttonLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setToLocation();
			}
		});
		ImageButton listButton=(ImageButton) rootView.findViewById(R.id.button_list);
		listButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (resultsLayout.getVisibility()==View.VISIBLE) {
					hideSearchResultList();
				} else {
					showSearchResultList();		
				}
			}
		});
		ImageButton stackButton=(ImageButton) rootView.findViewById(R.id.button_stack);
		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
		if (layerManager.shouldShowLayerSelection()) {
			stackButton.setVisibility(View.VISIBLE);			
		}		
		if (stackButton!=null) {
			stackButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					setMapLayers();
				}
			});
		}
		// Tapping the results overlay outside a list item closes the list.
		resultsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideSearchResultList();
			}
		});
	}

	
	/**
	 * Builds a booking request narrowed to the proposal's station and to the vehicle position with
	 * radius 50. Pooled vehicles are requested by pool uid and single vehicles by vehicle uid,
	 * both taken from requestUID.
	 */
	protected void bookVehicleProposal(BookProposalType bookProposal)
	{
		StationInfoType station=bookProposal.getStation();
		VehicleInfoType vehicle=bookProposal.booking.vehicle;
		BookVehicleRequestType vehicleRequest=getFlinksterApplication().vehicleRequestForBooking();
		vehicleRequest.stationUID(station.uid);
		vehicleRequest.geoPosSearch=new GeoPosSearchType(vehicle.geoPos);
		vehicleRequest.geoPosSearch.radius=50;
		if (vehicle.isPool()) {
			vehicleRequest.vehiclePoolUID(vehicle.requestUID());
		} else {
			vehicleRequest.vehicleUID(vehicle.requestUID());
		}
		Intent intent=new Intent(getActivity(),BookingTimeframeActivity.class);
		intent.putExtra("request", vehicleRequest);
		startActivity(intent);
	}

    private final LatLng geoPos2LatLng(GeoPosType geoPos)
    {
		return new LatLng(geoPos.lat, geoPos.lon);
    }
    
    /**
     * Half-widths of 0.03 degrees are used only when the map reports no visible bounds.
     */
    private BoundingBoxType boundingBox(LatLng center)
    {
    	return boundingBox(center, 0.03, 0.03);
    }
    
    /**
     * Normally each half-width is half the visible span. For example, a visible longitude span
     * from 13.35 to 13.45 gives deltaX 0.05, so a centre longitude of 13.40 yields a box from
     * 13.35 to 13.45. Values are passed as minimum longitude, minimum latitude, maximum longitude,
     * maximum latitude.
     */
    private BoundingBoxType boundingBox(LatLng center, double deltaXDefault, double deltaYDefault)
    {
    	TraceLog.Log("map", "center lat "+center.latitude+" lon "+center.longitude);
    	double deltaY=deltaXDefault; 
    	double deltaX=deltaYDefault;
    	final LatLngBounds bounds=mapFragment.visibleBounds();
    	if (bounds!=null) {
    		deltaX=(bounds.northeast.longitude-bounds.southwest.longitude)/2.0;
    		deltaY=(bounds.northeast.latitude-bounds.southwest.latitude)/2.0;
        	TraceLog.Log("map", "delta lat "+deltaY+" lon "+deltaX+" zoom "+mapFragment.currentZoomLevel());
    	}
    	return new BoundingBoxType(center.longitude-deltaX, center.latitude-deltaY,
    			center.longitude+deltaX, center.latitude+deltaY);    			
    }

    
	/**
	 * Refreshes the city markers for the new zoom level.
	 */
	private void updateMapItems(LatLng position) {
		showCityMarkers();
	}
	
	/**
	 * Removes the area polygon and all markers and empties both lookup maps. showingCities is
	 * reset so the next showCityMarkers call adds the cities again.
	 */
	private void clearMap()
	{
		hideBusinessArea();
		mapFragment.clearMarkers();
		showingCities=false;
		markerMap.clear();
		objectMap.clear();
	}
	
    public void refreshMap() {
		clearMap();
		startPendingSearch();
	}
    
    /**
     * New layers need new data, so additional triggers a full new search. Otherwise the cached
     * lists are filtered again and redrawn without any network request.
     */
    @Override
    public void updateLayers(boolean additional) {
    	if (additional) {
        	refreshMap();    		
    	} else {
    		clearMap();
    		filterSearchResults();
    		filterStationList();
    		groupResultsByStation();
    		refreshMarkers();
    	}
    }

    /**
     * Sets this fragment as the target with request code 17 so the picker can call back into
     * updateLayers.
     */
    protected void setMapLayers() {
    	LayerPickerFragment picker = new LayerPickerFragment();
    	picker.setTargetFragment(this, 17);
    	picker.show(getActivity().getSupportFragmentManager(), "layerPicker");
	}

    protected void hideLocationMarker() {
    	if (locationMarker!=null) {
    		locationMarker.remove();
    		locationMarker=null;
    	}
    }

    /**
     * A single location marker is created once and afterwards only moved.
     */
    protected void setLocationMarkerAt(LatLng location) {
    	if (locationMarker==null) {
    		locationMarker=mapFragment.addMarker(location, "", "", R.drawable.marker_location);
    	} else {
    		locationMarker.setPosition(location);
    	}
    }
    
    /**
     * Redraws everything from the lists held in memory. The booking markers come after the
     * multicity markers, so that addBookingMarker can remove the proposal markers of vehicles that
     * are already booked.
     */
    private void refreshMarkers() {
		clearMap();
		hideMCProgress();
		hideProgress();
		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
        if (layerManager.layerEnabled(getString(R.string.checked_area))) {
        	showBusinessArea();
        }
		if (layerManager.layerEnabled(getString(R.string.checked_events))) {
			layerManager.getLayer(getString(R.string.checked_events)).addMarkers(this);
		}
		addChargingMarkers();
		addRegistrationMarkers();
		addSearchResultMarkers();
        addMCResultMarkers();
		addBookingMarkers();
        showCityMarkers();
        addStationMarkers();
	}
    
	/**
	 * Collects the matching ids first and removes them afterwards, because removing from objectMap
	 * while iterating its entrySet would throw ConcurrentModificationException.
	 */
	private void hideMarkers(Class<?> objectClass)
	{
		HashSet<String> markerIds=new HashSet<String>(47);
		for (Map.Entry<String, HAL2Object> entry: objectMap.entrySet()) {
			String id=entry.getKey();
			HAL2Object value=entry.getValue();
			if (objectClass.isInstance(value)) {
				markerIds.add(id);
			}
		}
		for (String markerId:markerIds) {
			Marker marker=markerMap.remove(markerId);
			if (marker!=null) {
				marker.remove();
			}
			objectMap.remove(markerId);
		}
	}
	
	/**
	 * Removes every multicity proposal marker whose vehicle uid equals the one given, using the
	 * same collect-then-remove pass.
	 */
	private void hideMarker(int vehicleUid)
	{
		HashSet<String> markerIds=new HashSet<String>(47);
		for (Map.Entry<String, HAL2Object> entry: objectMap.entrySet()) {
			String id=entry.getKey();
			HAL2Object value=entry.getValue();
			if (value instanceof MulticityProposal) {
				MulticityProposal prop=(MulticityProposal) value;
				if (prop.getVehicleUid()==vehicleUid) {
					TraceLog.Log("matched vehicle id "+vehicleUid);
					markerIds.add(id);
				}
			}
		}
		for (String markerId:markerIds) {
			Marker marker=markerMap.remove(markerId);
			if (marker!=null) {
				TraceLog.Log("removed marker "+markerId);
				marker.remove();
			}
			TraceLog.Log("removed object "+markerId);
			objectMap.remove(markerId);
		}
	}
	
	private void removeSearchResultMarkers()
	{
		hideMarkers(StationResultType.class);
	}
	
	/**
	 * Proposals that are single-vehicle results are skipped; they are drawn one by one instead.
	 * For example, proposals A and B at station 7 and C at station 9 give two entries, [7: A,B]
	 * and [9: C], in order of first appearance. Proposals without a station are dropped.
	 */
	private void groupResultsByStation()
	{
		if (searchResults==null) {
			return;
		}
		HashMap<Integer,StationResultType> resultMap=new HashMap<Integer,StationResultType>(10);
		resultsByStation=new ArrayList<StationResultType>(searchResults.size());
		for (BookProposalType result: searchResults) {
			if (!result.isVehicleResult) {
				// not single vehicle
				StationInfoType station=result.booking.getStation();
				if (station!=null) {
					StationResultType foundResult;
					if (resultMap.containsKey(station.uid)) {
						foundResult=resultMap.get(station.uid); 
					} else {
						foundResult=new StationResultType(station);
						resultMap.put(station.uid, foundResult);
						resultsByStation.add(foundResult);
					}
					foundResult.addProposal(result);
				}
			}
		}		
	}
	
	/**
	 * Needs resultsByStation to be built from the current searchResults. One marker is drawn per
	 * station group and one per single-vehicle proposal.
	 */
	private void addSearchResultMarkers() {
		if (searchResults==null) {
			TraceLog.Log("search", "no search results to show");
			return;
		}
    	if (mapFragment!=null) {
    		TraceLog.Log("search", "show result markers");
            StationResultMarkerFactory markerFactory=getFlinksterApplication().stationResultMarkerFactory();
    		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
            Marker marker;
            ArrayList<Marker> markers=new ArrayList<Marker>(10);
    		for (StationResultType result:resultsByStation) {
    			marker=markerFactory.addMarker(result, mapFragment, layerManager);
    			if (marker!=null) {
    				markerMap.put(marker.getId(),marker);
    				objectMap.put(marker.getId(),result);
    				markers.add(marker);
    			}
    		}
    		for (BookProposalType result:searchResults) {
    			if (result.isVehicleResult) {
    				marker=markerFactory.addMarker(result, mapFragment, layerManager);
    				if (marker!=null) {
    					markerMap.put(marker.getId(),marker);
    					objectMap.put(marker.getId(),result);
    					markers.add(marker);
    				}
    			}
    		}
    		// When bookings are cached, the camera is not fitted here and stays where
    		// addBookingMarkers put it, on the first booking.
    		if (DataManager.EnsureCurrent(getActivity()).bookings()==null)
    		{
    			// if dont show bookings
    			mapFragment.fitViewToMarkers(markers);
    		}
    	}
    	else
    	{
    		return;
    	}
	}
	
	/**
	 * Reuses convertView when the list supplies one, then fills in the vehicle name, the licence
	 * and the short address.
	 */
	public View createResultItemView(View convertView, BookProposalType proposal) {
		View resultView;
		if (convertView == null) {
		    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    resultView = vi.inflate(R.layout.list_item_result, null);
		}
		else
		{
			resultView=convertView;
		}
		TextView headerTextView = (TextView) resultView.findViewById(R.id.text_header);
		headerTextView.setText(proposal.getVehicleName() + "   " + proposal.getLicense());
		TextView textTextView = (TextView) resultView.findViewById(R.id.text_value);
		textTextView.setText(proposal.shortAddressString());
		return resultView;
	}
	
	/**
	 * Setting displayedResults to null switches handleAddressLookup back to marker mode.
	 */
	private void hideSearchResultList()
	{
		resultsLayout.setVisibility(View.GONE);
		resultsListView.setAdapter(null);
		displayedResults=null;
	}
	
	/**
	 * Starts at most one reverse geocode, for the first proposal at or after offset that has a
	 * vehicle position, with its index as lookup id. handleAddressLookup continues at the next
	 * index. For example, if index 0 has no position, the lookup is sent for index 1 with id "1".
	 */
	private void lookupNextAddress(int offset)
	{
		for (int index=offset;index<displayedResults.size();index++) {
			BookProposalType nextProposal=displayedResults.get(index);
			GeoPosType vehiclePosition=nextProposal.vehiclePosition();
			if (vehiclePosition!=null) {
				GeocodingServiceHelper.Current().addressFromCoordinates(vehiclePosition.lat,vehiclePosition.lon, String.valueOf(index));
				break;
			}
		}
	}
	
	/**
	 * Lists the search proposals first and the multicity proposals after them. When both are
	 * empty, nothing is shown and displayedResults stays null.
	 */
	private void showSearchResultList()
	{
		displayedResults=new ArrayList<BookProposalType>(30);
		if (searchResults!=null) {
			displayedResults.addAll(searchResults);
		}
		if (mcResults!=null) {
			displayedResults.addAll(mcResults);
		}
		if (displayedResults.size()==0) {
			displayedResults=null;
		} else {
			resultsLayout.setVisibility(View.VISIBLE);
			final ArrayAdapter<BookProposalType> listAdapter=new ArrayAdapter<BookProposalType>(getActivity(),android.R.layout.simple_list_item_1,displayedResults) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return createResultItemView(convertView, getItem(position));
				}
			};
			// Starts the address lookup chain before the adapter is attached. Each reply updates
			// one item and requests the next.
			lookupNextAddress(0);
			resultsListView.setAdapter(listAdapter);
			resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position,
						long arg3) {
					openProposalDetail(listAdapter.getItem(position));
					hideSearchResultList();
				}
			});		
		}
	}
	
	private void removeStationMarkers()
	{
		hideMarkers(StationInfoType.class);
	}

	/**
	 * Draws one marker per station, each registered in both lookup maps.
	 */
	private void addStationMarkers() {
		if (stations==null) {
			TraceLog.Log("search", "no stations to show");
			return;
		}
    	if (mapFragment!=null) {
    		TraceLog.Log("search", "show station markers");
            StationMarkerFactory markerFactory=getFlinksterApplication().stationMarkerFactory();
    		Marker marker;
    		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
    		for (StationInfoType station:stations) {
    			marker=markerFactory.addMarker(station, mapFragment, layerManager);
    			markerMap.put(marker.getId(), marker);
    			objectMap.put(marker.getId(),station);
    		}
    	}
    	else
    	{
    		return;
    	}
	}

	/**
	 * Skips proposals that objectMap already holds (an equals-based scan), then removes proposals
	 * of booked vehicles. Only the newly added markers are fitted into view.
	 */
	private void addMCResultMarkers() {
		if (mcResults==null) {
			TraceLog.Log("search", "no search results to show");
			return;
		}
    	if (mapFragment!=null) {
			TraceLog.Log("search", "show mc result markers");
            StationResultMarkerFactory markerFactory=getFlinksterApplication().stationResultMarkerFactory();
    		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
            Marker marker;
            ArrayList<Marker> markers=new ArrayList<Marker>(10);
    		for (MulticityProposal mcProposal:mcResults) {
    			if (!objectMap.containsValue(mcProposal)) {
    				marker=markerFactory.addMarker(mcProposal, mapFragment, layerManager);
    				if (marker!=null) {
    					markerMap.put(marker.getId(),marker);
    					objectMap.put(marker.getId(),mcProposal);
    					markers.add(marker);
    				}
    			} else {
    				TraceLog.Log("search", "already got marker "+mcProposal.shortAddressString());
    			}
    		}
    		hideNonBookingMarkers();
    		mapFragment.fitViewToMarkers(markers);
    	}
    	else
    	{
    		return;
    	}
	}

	/**
	 * Wraps every proposal in a MulticityProposal and replaces mcResults. A null list returns
	 * early and keeps the previous mcResults.
	 */
	private void addMulticityResultMarkers(ArrayList<BookProposalType> resultList) {
		if (resultList==null) {
			TraceLog.Log("search", "no search results to show");
			return;
		}
    	if (mapFragment!=null) {
        	mcResults=new ArrayList<MulticityProposal>(resultList.size());
        	for (BookProposalType proposal:resultList) {
        		MulticityProposal mcProposal=new MulticityProposal(proposal);
        		mcResults.add(mcProposal);
        	}
    		addMCResultMarkers();
    	}
    	else
    	{
    		return;
    	}
	}

	/**
	 * Takes the cached list as mcResults and draws only the proposals not yet on the map. The
	 * camera is not moved, so panning does not jump the view.
	 */
	private void processMulticityProposals(ArrayList<MulticityProposal> result) {
    	if (mapFragment!=null) {
    		mcResults=result;
			TraceLog.Log("search", "show mc markers");
            StationResultMarkerFactory markerFactory=getFlinksterApplication().stationResultMarkerFactory();
    		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
            Marker marker;
    		for (MulticityProposal result2:result) {
    			if (!objectMap.containsValue(result2)) {
    				marker=markerFactory.addMarker(result2, mapFragment, layerManager);
    				markerMap.put(marker.getId(),marker);
    				objectMap.put(marker.getId(),result2);
    			}
    		}
    		hideNonBookingMarkers();
    	}
	}
	
	private void addChargingMarkers() {
		if (chargingStations!=null) {
			addMulticityMarkers(chargingStations);
		}
	}
		
	private void addRegistrationMarkers() {
		if (registrationStations!=null) {
			addMulticityMarkers(registrationStations);
		}
	}

	/**
	 * Shared by charging and registration stations. Markers come from the multicity marker factory
	 * and are registered like all others.
	 */
	private void addMulticityMarkers(ArrayList<? extends MulticityStation> stations) {
		if (stations==null) {
			TraceLog.Log("search", "no mc stations to show");
			return;
		}
    	if (mapFragment!=null) {
    		TraceLog.Log("search", "show mc markers");
            StationMarkerFactory markerFactory=getFlinksterApplication().mcMarkerFactory();
    		MapLayerManager layerManager = getFlinksterApplication().mapLayerManager();
    		Marker marker; 
    		for (MulticityStation station2:stations) {
    			marker=markerFactory.addMarker(station2, mapFragment, layerManager);
    			markerMap.put(marker.getId(), marker);
    			objectMap.put(marker.getId(),station2);
    		}
    	}
	}

	/**
	 * Saves the city as the last user location and clears searchAddress before refreshing, so
	 * determineSearchPosition picks the city centre for the new search.
	 */
	private void zoomToCityAndRefresh(CityInfoType city)
	{
		if (city!=null) {
			mapFragment.moveTo(geoPos2LatLng(city.geoPos), CityZoomLevel);
			searchAddress=null;
			getFlinksterApplication().storeLastUserLocation(geoPos2LatLng(city.geoPos),CityZoomLevel);
			refreshMap();
		}
	}
	
	/**
	 * Zoom below 11 shows cities. For example, at zoom 9 with no city markers shown, every cached
	 * city that has a position gets a marker; at zoom 12 while they are shown, they are removed.
	 * Without a cached list the method returns with showingCities false, so the city list
	 * broadcast can retry through cityReceiver.
	 */
	private void showCityMarkers() {
		if (mapFragment!=null) {
			boolean showCities=false;
			if (mapFragment.currentZoomLevel()<ShowCityThreshold) {
				showCities=true;
			}
			if (showCities) {
				if (showingCities) {
					TraceLog.Log("city", "already showing city markers, done");
					return;
				} else {
					TraceLog.Log("city", "add city markers");
					if (DataManager.EnsureCurrent(getActivity()).hasCachedCityList()) {
						TraceLog.Log("city", "city count "+DataManager.EnsureCurrent(getActivity()).cachedCityList().size());
						Marker marker;
						for (CityInfoType city:DataManager.EnsureCurrent(getActivity()).cachedCityList()) {
							if (city.geoPos!=null) {
								marker=mapFragment.addMarker(geoPos2LatLng(city.geoPos), city.name,"", R.drawable.marker_city);
								if (marker!=null) {
									markerMap.put(marker.getId(), marker);
									objectMap.put(marker.getId(),city);
								}
							}
						}
					} else {
						TraceLog.Log("city", "no cached city markers");
						showingCities=false;
						return;
					}
				}
			} else {
				if (showingCities) {
					TraceLog.Log("city", "remove city markers");
					hideMarkers(CityInfoType.class);
				} else {
					TraceLog.Log("city", "not showing city markers and no need to");					
				}
			}
			showingCities=showCities;
		}
	}
	
    /**
     * Returns false at once when location services are off. The dialog only offers to open the
     * settings and does not wait for the user.
     */
    private boolean checkLocationEnabled()
    {
    	boolean locationEnabled=true;
    	if (!getFlinksterApplication().getLocationFixProvider().locationServicesEnabled()) {
        	// location not enabled, offer to open the location settings
    		locationEnabled=false;
        	AlertDialog.Builder welcome=new AlertDialog.Builder(getActivity());
        	welcome.setTitle(R.string.no_location_services);
        	welcome.setMessage(R.string.ask_enable_location);
        	welcome.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    			}
    		});
        	welcome.setNegativeButton(R.string.button_cancel, null);
        	welcome.create().show();    		
    	}
    	return locationEnabled;
    }

	/**
	 * Jumps to the last known fix at city zoom. Without a fix it starts the provider, and the fix
	 * later arrives through locationReceiver, which moves the map.
	 */
	private void setToLocation() {
		LocationFixProvider locationFixProvider=getFlinksterApplication().getLocationFixProvider();
		Location lastKnownLocation=LocationFixProvider.getLastKnownFix();
		if (lastKnownLocation!=null) {
	        mapFragment.moveTo(new LatLng(lastKnownLocation.getLatitude(),
	                lastKnownLocation.getLongitude()),CityZoomLevel);
		} else {
			locationFixProvider.startup();
			Toast.makeText(getActivity(), R.string.toast_looking_for_location, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * tryToGetFirstFix returning false means a first fix was already tried, so only the stored map
	 * position, or the default zoom, is used. Stored user data is read as latitude, longitude and
	 * zoom at indexes 0, 1 and 2. The method returns true only when the map was moved to a real
	 * device fix.
	 */
	public boolean getFirstFix() {
		boolean zoomToLocation=false;
		TraceLog.Log("loc", "first fix");
		LocationFixProvider locationFixProvider=getFlinksterApplication().getLocationFixProvider();
		// find actual location
		if (!getFlinksterApplication().tryToGetFirstFix()) {
			// already tried, use last user map center location
			TraceLog.Log("loc", "first fix already tried, trying user location only");
    		double[] userLocationData=locationFixProvider.getLastUserLocation();
    		if (userLocationData==null) {
    	        mapFragment.zoomToDefault();
    		} else {
    			TraceLog.Log("loc", "using last user");
    			mapFragment.moveTo(new LatLng(userLocationData[0], userLocationData[1]), (float)userLocationData[2]);
    		}
		} else {
			boolean locationEnabled=checkLocationEnabled();
			if (!locationEnabled) {
				TraceLog.Log("loc", "location not enabled bailing");
    	        mapFragment.zoomToDefault();
			} else {
				Location lastKnownLocation = LocationFixProvider.getLastKnownFix();
				if (lastKnownLocation!=null) {
					TraceLog.Log("loc", "using last known");
		            mapFragment.moveTo(new LatLng(lastKnownLocation.getLatitude(),
		                    lastKnownLocation.getLongitude()),CityZoomLevel);
				    zoomToLocation=true;
				} else {
			        mapFragment.zoomToDefault();
		    		double[] userLocationData=locationFixProvider.getLastUserLocation();
		    		if (userLocationData!=null) {
		    			TraceLog.Log("loc", "using last user");
		        		// have last user location data, try to center that better
		    			mapFragment.moveTo(new LatLng(userLocationData[0], userLocationData[1]), (float)userLocationData[2]);
		    		}
				}
			}
		}
		return zoomToLocation;
	}
    
	/**
	 * The receiver is only created if the map fragment exists when onActivityCreated or onStart runs.
	 * Without it, location broadcasts are not received.
	 */
	protected void createLocationReceiver() {
    	// Each call replaces the field with a new receiver. onResume registers whichever receiver
    	// is held at that time, and onPause unregisters it.
    	if (mapFragment!=null) {
			locationReceiver =
	        		new BroadcastReceiver() {
	    	        @Override
	    	        public void onReceive(Context context, Intent intent) {
	    				TraceLog.Log("loc", "received location broadcast");
	    	        	// The location.fix extra carries a Location that recentres the map and the
	    	        	// location marker. The location.fix.timeout extra only shows a toast.
	    	        	if (intent.hasExtra("location.fix")) {
	        				TraceLog.Log("loc", "received location fix");
	    	        		Location location=(Location) intent.getParcelableExtra("location.fix");
	    	        		LatLng center=new LatLng(location.getLatitude(), location.getLongitude());
	    	                mapFragment.moveTo(center);
	    	                setLocationMarkerAt(center);
	    	        	} else if (intent.hasExtra("location.fix.timeout")) {
	        				TraceLog.Log("loc", "received location timeout");
	    					Toast.makeText(getActivity(), R.string.toast_nolocation, Toast.LENGTH_LONG).show();
	    				}
	    	        }
	    	    };
    	}
	}

    /**
     * The bounding box follows the visible map, and the request asks for station position, KML and
     * address. The reply is matched by stationRequestId.
     */
    public void listAvailableStationsByGeoPos(LatLng searchPosition) {
        showProgress();
    	ListAvailableStationsByGeoPosRequestType stationRequest=new ListAvailableStationsByGeoPosRequestType();
        stationRequest.boundingBox=boundingBox(searchPosition);

        ListAvailableStationsByGeoPosDetailType stationDetail=new ListAvailableStationsByGeoPosDetailType();
        StationInfoDetailType stationDetailType=new StationInfoDetailType();
        stationDetailType.geoPos=true;
	    stationDetailType.kml=true;
	    stationDetailType.address=true;
        stationDetail.station=stationDetailType;
        stationRequest.detail=stationDetail;
        stationRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).listAvailableStationsByGeoPos(stationRequest);
        TraceLog.Log("search", "station request "+stationRequestId);
    }
    
    /**
     * Replaces searchResults with the layer manager's filtered list.
     */
    protected void filterSearchResults() {
    	searchResults=getFlinksterApplication().mapLayerManager().filterSearchResults(searchResults);
    }

    /**
     * Draws the station zone from the cache when it is available. Otherwise it removes the current
     * outline and requests the zone; resultReceiver later passes the REQUEST_ZONE_ID to
     * processZoneResult.
     */
    private void showStationZone(StationInfoType station)
    {
        StationZone zone=station.cachedZone(getActivity());
        if (zone==null) {
            hideCurrentZone();
            zoneRequestId=HAL2ServiceHelper.EnsureCurrent(getActivity()).loadZoneForStation(station);
        } else {
        	showStationZone(zone);
        }
    }
    
    private void hideCurrentZone()
    {
        if (currentPolygon!=null) {
            currentPolygon.remove();            
        }
        currentPolygon=null;
    }
    
    private void showStationZone(StationZone zone)
    {
    	hideCurrentZone();
        if (zone!=null) {
            StationResultMarkerFactory markerFactory=getFlinksterApplication().stationResultMarkerFactory();
            currentPolygon=markerFactory.addStationZone(zone, mapFragment);
        }
    }

    /**
     * Reads the zone that the service stored in DataManager under its id and draws it, replacing
     * the previous outline.
     */
    private void processZoneResult(String zoneId)
    {
        if (currentPolygon!=null) {
            currentPolygon.remove();
        }
        StationZone currentZone=DataManager.EnsureCurrent(getActivity()).cachedZone(zoneId);
        showStationZone(currentZone);
    }

    /**
     * The first press may only start loading the business zone. Once it is loaded, a press with a
     * known device fix checks the point: inside the zone it starts a reverse geocode whose reply,
     * matched by zoneCheckRequestId, shows the address. Without a fix, nothing happens.
     */
    private void zoneCheck() {
    	if (businessAreaZone==null) {
            preloadBusinessArea();    		
    	} else {
    		getFlinksterApplication().getLocationFixProvider();
    		Location currentLocation=LocationFixProvider.getLastKnownFix();
    		if (currentLocation!=null) {
    			if (businessAreaZone.checkPoint(currentLocation.getLatitude(), currentLocation.getLongitude())) {
    				zoneCheckRequestId=GeocodingServiceHelper.Current().
    						addressFromCoordinates(currentLocation.getLatitude(),currentLocation.getLongitude());
    			} else {
    				showOutsideZoneAlert();
    			}
    		}
    	}
    }

    private void showOutsideZoneAlert()
    {
    	AlertDialog.Builder welcome=new AlertDialog.Builder(getActivity());
    	welcome.setTitle(R.string.zone_check_title);
    	welcome.setMessage(R.string.zone_outside_label);
    	welcome.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	welcome.create().show(); 
    }

    /**
     * Fills the geocoded address into the zone_ok_label format string.
     */
    private void showZoneAlert(String addressString)
    {
    	AlertDialog.Builder welcome=new AlertDialog.Builder(getActivity());
    	welcome.setTitle(R.string.zone_check_title);
    	String message=String.format(getString(R.string.zone_ok_label), addressString);
    	welcome.setMessage(message);
    	welcome.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	welcome.create().show(); 
    }
    
    private void hideBusinessArea() {
        if (businessAreaPolygon!=null) {
        	businessAreaPolygon.remove();
        	businessAreaPolygon=null;
        }
    }
  
    /**
     * Returns true when the zone is in memory or in the DataManager cache. Otherwise it requests
     * the zone, returns false, and the reply reaches businessAreaReceiver.
     */
    private boolean preloadBusinessArea() {
    	boolean loaded=true;
    	if (businessAreaZone==null) {
    		businessAreaZone=DataManager.EnsureCurrent(getActivity()).cachedZone(getString(R.string.zone_business_id));
    	}
    	if (businessAreaZone==null) {
    		HAL2ServiceHelper.EnsureCurrent(getActivity()).loadBusinessZone();
    		loaded=false;
    	}    	
    	return loaded;
    }
    
    /**
     * Draws the polygon only once. When the zone is still loading, nothing is drawn until
     * processBusinessAreaResult calls this again.
     */
    private void showBusinessArea() {
    	if (preloadBusinessArea()) {
            if (businessAreaPolygon==null) {
        		StationResultMarkerFactory markerFactory=getFlinksterApplication().stationResultMarkerFactory();
            	businessAreaPolygon=markerFactory.addBusinessZone(businessAreaZone,mapFragment);
            }    		
    	}
    }
    
    /**
     * Called for every business zone broadcast, so the polygon appears when the zone arrives even
     * if the area layer is off.
     */
    private void processBusinessAreaResult() {
    	showBusinessArea();
    }

    
    /**
     * Removes the old result markers first. A parse fault or any server warning stops processing,
     * and warnings go to the application's error handler. A non-empty proposal list replaces
     * searchResults, is filtered and grouped, then drawn. An empty response leaves searchResults
     * as it was, and the no-hits toast appears only when searchResults is null or empty.
     */
    private void processSearchResult(byte[] result) {
    	removeSearchResultMarkers();
    	BookVehicleResponseType bookingResponse;
    	try
    	{
    		bookingResponse=new BookVehicleResponseType();
			bookingResponse.readFromRawResponse(result);
		} catch (SoapFault e) {
			e.printStackTrace();
			return;
		}
    	if (bookingResponse.warnings!=null) {
        	ArrayList<HalErrorType> warnings=bookingResponse.warnings.halWarning;
        	if (warnings.size()>0) {
        		getFlinksterApplication().handleErrors(warnings);
        		return;
        	}
    	}
    	if (bookingResponse.proposals!=null && bookingResponse.proposals.size()>0) {
    		searchResults=bookingResponse.proposals;
    		filterSearchResults();
    		groupResultsByStation();
    		addSearchResultMarkers();
    	}
        if (searchResults==null || searchResults.size()==0) {
        	TraceLog.Log("book", "no proposals");
        	String noProposalMessage=getString(R.string.no_hits_label);
        	// The search radius is formatted into the no_hits_label message.
        	noProposalMessage=String.format(noProposalMessage, String.valueOf(getFlinksterApplication().searchRadius()));
			Toast.makeText(getActivity(),
					noProposalMessage, Toast.LENGTH_LONG).show();
		}        
    }

    /**
     * Removes all multicity proposal markers before parsing. Only a non-empty proposal list
     * replaces mcResults and is drawn. Otherwise the no-hits toast is shown with the search
     * radius.
     */
    private void processMulticityResult(byte[] result) {
    	hideMarkers(MulticityProposal.class);
    	BookVehicleResponseType bookingResponse;
    	try
    	{
    		bookingResponse=new BookVehicleResponseType();
			bookingResponse.readFromRawResponse(result);
		} catch (SoapFault e) {
			e.printStackTrace();
			return;
		}
    	if (bookingResponse.warnings!=null) {
        	ArrayList<HalErrorType> warnings=bookingResponse.warnings.halWarning;
        	if (warnings.size()>0) {
        		getFlinksterApplication().handleErrors(warnings);
        		return;
        	}
    	}
    	ArrayList<BookProposalType> multicityProposals=null;
    	if (bookingResponse.proposals!=null) {
    		if (bookingResponse.proposals.size()>0) {
    			multicityProposals=bookingResponse.proposals;
    		}
    	}
    		addMulticityResultMarkers(multicityProposals);
        if (multicityProposals==null || multicityProposals.size()==0) {
        	TraceLog.Log("book", "no proposals");
        	String noProposalMessage=getString(R.string.no_hits_label);
        	noProposalMessage=String.format(noProposalMessage, String.valueOf(getFlinksterApplication().searchRadius()));
			Toast.makeText(getActivity(),
					noProposalMessage, Toast.LENGTH_LONG).show();
		}        
    }
    
    /**
     * Removes stations that already have a proposal, because those are drawn through their result
     * markers. When the checked_flinkster layer is off, stations that do not match the layer
     * manager's company are removed as well. For example, if station 7 has a proposal, it is
     * dropped from stations. Removal happens after the loop to avoid changing the list while
     * iterating it.
     */
    protected void filterStationList() {
		if (stations==null) {
			return;
		}
    	// get the stations with proposals
		HashSet<Integer> stationsWithHitsIds=new HashSet<Integer>(11);
		if (searchResults!=null) {
			for (BookProposalType result:searchResults) {
				StationInfoType station=result.booking.getStation();
				if (station!=null) {
					stationsWithHitsIds.add(Integer.valueOf(station.uid));
					TraceLog.Log("station with hit "+station.uid);
				}
			}
		}
		// remove duplicates and other stations, shown separately for each proposal
		ArrayList<StationInfoType> stationsToRemove=new ArrayList<StationInfoType>(5);
		MapLayerManager mapLayerManager = getFlinksterApplication().mapLayerManager();
		boolean dontShowFlinkster = !mapLayerManager.layerEnabled(getString(R.string.checked_flinkster));
		for (StationInfoType station:stations) {
			if (stationsWithHitsIds.contains(Integer.valueOf(station.uid))) {
				TraceLog.Log("remove with hit "+station.uid);
				stationsToRemove.add(station);
			} else if (dontShowFlinkster && !mapLayerManager.matchesCompany(station)) {
				TraceLog.Log("remove filtered "+station.uid);
				stationsToRemove.add(station);
			} else {
				TraceLog.Log("keep it "+station.uid);
			}
		}
		for (StationInfoType station:stationsToRemove) {
			stations.remove(station);
		}
    }

    /**
     * Replaces the station markers with the stations from the response, filtered against the
     * current proposals.
     */
    private void processStationResult(byte[] result) {
    	removeStationMarkers();
    	ListAvailableStationsByGeoPosResponseType stationResult;
    	try
    	{
    		stationResult=new ListAvailableStationsByGeoPosResponseType();
			stationResult.readFromRawResponse(result);
		} catch (SoapFault e) {
			e.printStackTrace();
			return;
		}
		stations=stationResult.stations;
    	filterStationList();
		addStationMarkers();
    }

    
    /**
     * Titles the marker with the booking uid. It then removes the multicity proposal markers of
     * the same vehicle, so a booked vehicle shows only its booking marker. Returns null when the
     * booking has no position.
     */
    private Marker addBookingMarker(BookingInfoType booking)
    {
    	Marker marker=null;
    	if (booking.getGeoPos()!=null) {
        	marker=mapFragment.addMarker(geoPos2LatLng(booking.getGeoPos()), String.valueOf(booking.uid),"", R.drawable.marker_preferred_allocated);
        	markerMap.put(marker.getId(),marker);
        	objectMap.put(marker.getId(),booking);
        	if (booking.vehicle!=null) {
            	int vUID=booking.vehicle.requestUID();
    			hideMarker(vUID);
        	}
    	}
    	return marker;
    }

    /**
     * Removes the multicity proposal markers of every vehicle that has a cached booking.
     */
    private void hideNonBookingMarkers()
    {
		if (DataManager.EnsureCurrent(getActivity()).bookings()!=null) {
			for (BookingInfoType booking:DataManager.EnsureCurrent(getActivity()).bookings()) {
		    	if (booking.vehicle!=null) {
		        	int vUID=booking.vehicle.requestUID();
		        	hideMarker(vUID);
		    	}				
			}
		}
    }
    
    /**
     * Only the first booking with a position opens its info window and moves the camera there.
     */
    private void addBookingMarkers() {
    	if (DataManager.EnsureCurrent(getActivity()).bookings()==null) {
    		TraceLog.Log("hal", "no booking markers to add");
    		return;
    	}
    	Marker firstMarker=null;
		TraceLog.Log("hal", "add booking markers "+DataManager.EnsureCurrent(getActivity()).bookings().size());
    	for (BookingInfoType booking:DataManager.EnsureCurrent(getActivity()).bookings()) {
    		if (booking.getGeoPos()!=null) {
    			Marker marker=addBookingMarker(booking);
    			if (firstMarker==null) {
    				// first in list
    				firstMarker=marker;
    				marker.showInfoWindow();
    				mapFragment.moveTo(geoPos2LatLng(booking.getGeoPos()));
    			}
    		}
    	}
    }
    
    /**
     * Caches the new booking list. If it is shorter than before, for example 3 cached and 2
     * returned, the whole map is rebuilt through refreshMap, because booking markers are never
     * removed one by one. Otherwise the booking markers are added again.
     */
    private void processBookingsResult(byte[] result) {
    	ListBookingsResponseType bookingsResult;
    	try
    	{
    		bookingsResult=new ListBookingsResponseType();
			bookingsResult.readFromRawResponse(result);
		} catch (SoapFault e) {
			e.printStackTrace();
			return;
		}
    	int oldCount;
    	if (DataManager.EnsureCurrent(getActivity()).bookings()==null) {
    		oldCount=0;
    	} else {
    		oldCount=DataManager.EnsureCurrent(getActivity()).bookings().size();
    	}
    	DataManager.EnsureCurrent(getActivity()).cacheBookings(bookingsResult.bookings);
    	if (oldCount>bookingsResult.bookings.size()) {
    		// bookings removed, have to redo the view
    		refreshMap();
    	} else {
			addBookingMarkers();
    	}
    }
    
	/**
	 * Lets map layers place markers through this fragment so their objects land in both lookup
	 * maps. The object must be a HAL2Object, or the cast throws.
	 */
	@Override
	public void addMarker(IMapLayer mapLayer, ILocationObject markerObject) {
		Marker marker=mapLayer.addMarker(markerObject, mapFragment);
		markerMap.put(marker.getId(), marker);
		objectMap.put(marker.getId(),(HAL2Object) markerObject);
	}
    
	/**
	 * Works in two modes. With the list closed, lookupId is a marker id: the proposal gets its
	 * address, and an open info window is hidden and shown again to redraw it. With the list open,
	 * lookupId is an index: a non-numeric id is ignored; otherwise the item is updated, the
	 * adapter refreshed, and the lookup for the next index started.
	 */
	private void handleAddressLookup(String lookupId,String addressString) {
		if (displayedResults==null) {
			HAL2Object object=objectMap.get(lookupId);
			if (object instanceof MulticityProposal) {
				MulticityProposal mcProposal=(MulticityProposal) object;
				mcProposal.setAddress(addressString);
				Marker marker=markerMap.get(lookupId);
				if (marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
					marker.showInfoWindow();
				}
			}
		} else {
			int position=0;
			try {
				position=Integer.parseInt(lookupId);
			} catch (Exception e) {
				return;
			}
			BookProposalType bookingProposal=displayedResults.get(position);
			if (bookingProposal instanceof MulticityProposal) {
				MulticityProposal mcProposal=(MulticityProposal) bookingProposal;
				mcProposal.setAddress(addressString);
			}
			if (resultsListView.getAdapter()!=null) {
				((ArrayAdapter) resultsListView.getAdapter()).notifyDataSetChanged();			
			}
			position++;
			lookupNextAddress(position);
		}
	}
	
	/**
	 * Result code 0 means success. The payload is fetched before the id is matched, and the
	 * matched id is reset to 0 before processing so the same request is not handled twice.
	 * Progress is hidden once neither a station request nor a search request is pending. Any other
	 * code hides progress and goes to the base class error handling.
	 */
	private void createResultReceiver() {
		if (resultReceiver==null) {
	        resultReceiver =
	        		new BroadcastReceiver() {
	    	        @Override
	    	        public void onReceive(Context context, Intent intent) {
	    	        	int resultCode=intent.getIntExtra("RESULT_CODE", -1);
	    	        	TraceLog.Log("hal", "station result code "+resultCode);
	    	            switch (resultCode) {
	    	                case 0 :
	    	                {
   	                	    	long requestId=intent.getLongExtra("REQUEST_ID", -1);
	        	            	TraceLog.Log("hal", "request id "+requestId);
	        	            	// must be one of ours
	        	            	byte[] result=HAL2ServiceHelper.EnsureCurrent(getActivity()).retrieveResult(requestId);
	        	            	if (requestId==stationRequestId) {
	    	                		stationRequestId=0;
	        	            		processStationResult(result);
	        	            	} else if (requestId==searchRequestId) {
	        	            		searchRequestId=0;
	        	            		processSearchResult(result);
	        	            	} else if (requestId==zoneRequestId) {
	        	            		zoneRequestId=0;
	        	            		// Zone replies carry the zone id in the RESULT bundle instead
	        	            		// of a payload to parse.
	        	            		Bundle bundle=intent.getBundleExtra(HAL2ServiceHelper.RESULT);
	        	            		String zoneId=bundle.getString("REQUEST_ZONE_ID");
	        	            		if (zoneId!=null) {
	        	            			processZoneResult(zoneId);
	        	            		}
	        	            	} else if (requestId==bookingsRequestId) {
	        	            		bookingsRequestId=0;
	        	            		processBookingsResult(result);
	        	            	} else {
	    	                		hideProgress();
        	            			TraceLog.Log("search", "no matching pending request "+requestId);
	        	            	}
	        	            	if (stationRequestId==0 && searchRequestId==0) {
	    	                		hideProgress();
	        	            	} else {
        	            			TraceLog.Log("hal", "station "+stationRequestId+" search "+searchRequestId);	        	            		
	        	            	}
	    	                	break;
	    	                }
	    	                default :
	    	                {
	    	                	hideProgress();
	    	                	handleErrorCases(resultCode, intent,-1);
	    	                	break;
	    	                }
	    	            }
	    	        }
	    	    };
		}
	}

	/**
	 * Any business zone broadcast redraws the area from the cache; the intent content is not read.
	 */
	private void createBusinessZoneReceiver() {
		if (businessAreaReceiver==null) {
			businessAreaReceiver =
	        		new BroadcastReceiver() {
	    	        @Override
	    	        public void onReceive(Context context, Intent intent) {
	    	        	processBusinessAreaResult();
	    	        }
	    	    };
		}
	}

	/**
	 * Redraws the city markers when the city list broadcast arrives, so a zoom-out made before the
	 * list was cached gets its markers.
	 */
	private void createCityReceiver() {
		if (cityReceiver==null) {
	        cityReceiver =
	        		new BroadcastReceiver() {
	    	        @Override
	    	        public void onReceive(Context context, Intent intent) {
	    	        	showCityMarkers();
	    	        }
	    	    };			
		}
	}

	/**
	 * On success the geocoded address is shortened first. The zone check request id shows the zone
	 * dialog; every other reply is routed by its LOOKUP_ID to handleAddressLookup. Failure codes
	 * are ignored.
	 */
	private void createAddressLookupReceiver() {
		if (addressLookupReceiver==null) {
	        addressLookupReceiver =
	        		new BroadcastReceiver() {
	    	        @Override
	    	        public void onReceive(Context context, Intent intent) {
	    	        	int resultCode=intent.getIntExtra("RESULT_CODE", -1);
	    	        	TraceLog.Log("hal", "mc result code "+resultCode);
	    	            switch (resultCode) {
	    	                case 0 :
	    	                {
	    	                	Bundle bundle=intent.getBundleExtra(GeocodingServiceHelper.RESULT);
	    	                	Address address=(Address) bundle.getParcelable(GeocodingServiceHelper.RESULT);
	    	                	String addressString=GeocodingServiceHelper.getShortAddressString(address);
        	            		long requestId=intent.getLongExtra("REQUEST_ID", -1);
        	            		TraceLog.Log("hal", "request id "+requestId);
        	            		if (requestId==zoneCheckRequestId) {
        	            			zoneCheckRequestId=0;
        	            			showZoneAlert(addressString);
        	            		} else {
        	            			String lookupId=bundle.getString("LOOKUP_ID");
        	            			handleAddressLookup(lookupId,addressString);
        	            		}
	    	                	break;
	    	                }
	    	                default :
	    	                {
	    	                	break;
	    	                }
	    	            }
	    	        }
	    	    };
		}
	}
	
	/**
	 * Matches multicity, cache, registration and charging replies. For a cache reply it queries
	 * the freshly filled cache within radius 2000 of the search position, draws the hits and runs
	 * continueSearch. Registration and charging results are read from DataManager, not from the
	 * payload. Failure codes hide the multicity progress and go to the base class error handling.
	 */
	private void createMulticityReceiver() {
		if (multicityReceiver==null) {
	        multicityReceiver =
	        		new BroadcastReceiver() {
	    	        @Override
	    	        public void onReceive(Context context, Intent intent) {
	    	        	int resultCode=intent.getIntExtra("RESULT_CODE", -1);
	    	        	TraceLog.Log("hal", "mc result code "+resultCode);
	    	            switch (resultCode) {
	    	                case 0 :
	    	                {
	        	            	long requestId=intent.getLongExtra("REQUEST_ID", -1);
	        	            	TraceLog.Log("hal", "request id "+requestId);
	        	            	byte[] result;
	        	            	boolean resetRequest=false;
	        	            	if (requestId==mcRequestId) {
	        	            		resetRequest=true;
	        	            		mcRequestId=0;
	        	            		result=HAL2ServiceHelper.EnsureCurrent(getActivity()).retrieveResult(requestId);
		    	                	processMulticityResult(result);
	        	            	} else if (requestId==mcCacheRequestId) {
	        	            		resetRequest=true;
	        	            		mcCacheRequestId=0;
	        	            		// first time with cache
	        	            		LatLng searchPosition=determineSearchPosition();
	    			    			ArrayList<MulticityProposal> cachedMCs=DataManager.EnsureCurrent(getActivity()).multicityCheck(searchPosition.latitude, searchPosition.longitude, 2000);
	    			    			if (cachedMCs!=null) {
	    			    				processMulticityProposals(cachedMCs);
	    			    			}
	        	            		continueSearch();
	        	            	} else if (requestId==registrationRequestId) {
	        	            		resetRequest=true;
	        	            		registrationRequestId=0;
	    			    			ArrayList<RegistrationStation> registrationStations=DataManager.EnsureCurrent(getActivity()).retrieveRegistrationStations();
	    							addMulticityMarkers(registrationStations);
	        	            	} else if (requestId==chargeStationRequestId) {
	        	            		resetRequest=true;
	        	            		chargeStationRequestId=0;
	        	            		chargingStations=DataManager.EnsureCurrent(getActivity()).retrieveChargingStations();
	        	            		addChargingMarkers();
	        	            	}
		        	            if (resetRequest) {
		    	                	hideMCProgress();
	        	            		TraceLog.Log("search", "no matching pending request "+requestId);
		        	            } else {
		        	            	if (chargeStationRequestId==0 && registrationRequestId==0 && (mcRequestId==0 || mcCacheRequestId==0)){
				    	            	// no other requests running
				    	            	hideMCProgress();
		        	            	} else {
	        	            			TraceLog.Log("hal", "charge "+chargeStationRequestId+" reg "+registrationRequestId
	        	            					+ " cache "+mcCacheRequestId+" mc "+mcRequestId);
		        	            	}
		        	            }
	    	                	break;
	    	                }
	    	                default :
	    	                {
	    	                	hideMCProgress();
	    	                	handleErrorCases(resultCode, intent,-1);
	    	                	break;
	    	                }
	    	            }
	    	        }
	    	    }; 		
		}
	}
}
