/*
 * Sets up and holds the app-wide state that the screens share: the location provider, search and
 * booking result lists, a keyed result cache, and the current vehicle search request with its time
 * frame. onCreate writes intent names onto HAL2ServiceHelper, prepares the service singletons,
 * clears the auth key and configures Concierge notifications. initialSetup later reports progress,
 * creates the location provider, attempts a server login and prefetches the city list before it
 * initialises RemoteController. The search request is built lazily from preferences and kept in
 * vehicleRequest; preference setters and time-frame updates either patch it or discard it so the
 * next currentVehicleRequest rebuilds it. Subclasses customise behaviour through protected hooks
 * such as initMapLayerManager, prefetchData, updateFilterSettings and
 * conciergeNotificationBuilder.
 */
package de.fenvonia.flinkster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.seltetec.core.CoreApplication;
import com.seltetec.core.CoreStartupTask;
import com.seltetec.core.DateUtils;
import com.seltetec.core.ISetupMonitor;
import com.seltetec.core.location.GeocodingServiceHelper;
import com.seltetec.core.location.LocationFixProvider;
import com.seltetec.core.logging.TraceLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalDetailType;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleDetailType;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ClassInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.hal2.ListBookingsRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListCustomerBookingsRequestDetailType;
import de.fenvonia.flinkster.lib.api.hal2.MembershipCardInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.StationResultType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal3.HAL3Client;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.map.FlinksterInfoWindowAdapter;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.StationMarkerFactory;
import de.fenvonia.flinkster.map.StationResultMarkerFactory;
import de.fenvonia.flinkster.multicity.ChargingStation;
import de.fenvonia.flinkster.multicity.MulticityProposal;
import de.fenvonia.flinkster.multicity.RegistrationStation;
import de.fenvonia.flinkster.remote.RemoteController;
import de.fenvonia.flinkster.utils.DateTimeUtils;
import de.fenvonia.flinkster.utils.FormattingUtils;
import de.calrilio.concierge.clientlib.ConciergeClient;
import de.calrilio.concierge.clientlib.IConciergeNotificationBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class FlinksterCoreApplication extends CoreApplication {

	public static final int REQUEST_SEARCH_SETTINGS = 2;

	private LocationFixProvider 		locationProvider;
	private DateTimeUtils dateTimeUtils;
    private FormattingUtils formattingUtils;
	private MapLayerManager mapLayerManager;
	/**
	 * Written only by cacheResults and read only by retrieveResults; nothing in this class removes
	 * entries, so they live as long as the application object.
	 */
	private HashMap<String, Object> resultCache 	= new HashMap<String, Object>();
	/**
	 * True only until the first call of tryToGetFirstFix(), which flips it, so exactly one caller
	 * per process gets true.
	 */
	private boolean tryToGetFirstFix 				= true;
	/**
	 * Shared search request, built lazily by currentVehicleRequest; null means the next call
	 * rebuilds it from the current preferences and time frame.
	 */
	private BookVehicleRequestType vehicleRequest;
	private LatLng lastSearchPosition;

	/**
	 * Public result lists shared between screens; they are not initialised here, so they stay null
	 * until other code assigns them.
	 */
	public ArrayList<StationInfoType> stations;
	public ArrayList<BookingInfoType> bookings;
	public ArrayList<BookProposalType> searchResults;
	public ArrayList<StationResultType> resultsByStation;
	public ArrayList<MulticityProposal> mcResults;
	public ArrayList<ChargingStation>   chargingStations;
	public ArrayList<RegistrationStation>   registrationStations;

	/**
	 * User-chosen time frame; a null value is filled by updateTimeFrame from
	 * DateTimeUtils.getStartTime() and the default duration.
	 */
	private Calendar beginDate;
	private Calendar endDate;

	@Override
	public void onCreate() {
		super.onCreate();

		// The static intent names are written before the service helper singletons are ensured in
		// the lines below.
		setupIntentStrings();
		mapLayerManager(); 	// ensure map layer manager is initialized
		HAL2ServiceHelper.EnsureCurrent(this);
		HAL3Client.EnsureCurrent(this);
		GeocodingServiceHelper.EnsureCurrent(this);
		DataManager dm = DataManager.EnsureCurrent(this);
		// The stored auth key is cleared on every process start; initialSetup then attempts a
		// server login unless the login state is unverified.
		dm.resetAuthKey();
		setupConcierge();
	}

	protected void setupConcierge() {
		ConciergeClient.EnsureCurrent(getApplicationContext());
		// notifications() reads the stored preference, which defaults to true.
		ConciergeClient.showNotifications(notifications());
		IConciergeNotificationBuilder builder = conciergeNotificationBuilder();
		// The base class returns null from conciergeNotificationBuilder, so a builder is installed
		// only when a subclass overrides that hook.
		if (builder != null) {
			ConciergeClient.setNotificationBuilder(builder);
		}
	}

	@Override
	protected void initialSetup(CoreStartupTask sut, ISetupMonitor monitor) throws Exception {
		super.initialSetup(sut, monitor);

		sut.showProgress(getString(R.string.init_service_label));

		sut.showProgress(getString(R.string.init_location_label));
		getLocationFixProvider();

		sut.showProgress(getString(R.string.init_user_label));
	    DataManager dm = DataManager.EnsureCurrent(this);
	    // The login is skipped only in the unverified state; every other login state triggers
	    // tryServerLogin.
	    if (dm.getLoginState() != DataManager.LoginState.unverified) {
	    	tryServerLogin();
	    }

	    prefetchData(sut);

	    // Runs last, after the login attempt and the prefetch have been started.
	    RemoteController.Init(this);
	}

	private void setupIntentStrings() {
		HAL2ServiceHelper.INTENT_RESULT_MC   =	getString(R.string.intent_result_mc);
		HAL2ServiceHelper.INTENT_RESULT_HAL2 =	getString(R.string.intent_result_hal2);
		HAL2ServiceHelper.INTENT_RESULT_CITY_LIST = getString(R.string.intent_city_list_available); 
		HAL2ServiceHelper.INTENT_RESULT_LOGIN = getString(R.string.intent_login_completed); 
	}

	public String versionInfoString() {
		// Stays "?" if the package lookup fails, giving for example "<app name> Version ? (DEBUG)"
		// in a debuggable build.
		String versionName = "?";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (TraceLog.debuggable()) {
			versionName = versionName + " (DEBUG)";
		}
		return getString(R.string.app_name) + " Version " + versionName;
	}

	protected MapLayerManager initMapLayerManager() {
		return new MapLayerManager(this);
	}
	
	public MapLayerManager mapLayerManager() {
		// Created on first use through the overridable initMapLayerManager hook; onCreate calls
		// this early so the manager already exists.
		if (mapLayerManager == null ) {
			mapLayerManager = initMapLayerManager();
		}
		return mapLayerManager;
	}
	
	public void cacheResults(String key, Object result) {
		resultCache.put(key, result);
	}

	public Object retrieveResults(String key) {
		return resultCache == null ? null :resultCache.get(key);
	}

	public boolean tryToGetFirstFix() {
		// The provider is created as a side effect even when false is returned.
		boolean result = false;
		getLocationFixProvider();
		if (tryToGetFirstFix) {
			tryToGetFirstFix = false;
			result = true;
		}
		return result;
	}

	public void storeLastUserLocation(LatLng location, float zoom ) {
		// Both coordinates must be more than 0.001 away from zero, so (52.5, 0.0005) is rejected
		// as well as (0, 0).
		if (location != null 
			    && (Math.abs(location.latitude) > 0.001) 
				&& (Math.abs(location.longitude) > 0.001)) {
			LocationFixProvider lfp = getLocationFixProvider();
			lfp.storeUserLocation(location.latitude, location.longitude, zoom);
		}
		else {
			TraceLog.Log("geo", "invalid user location");
		}

	}

	public LatLng getLastUserLocation() {
		double [] location = getLocationFixProvider().getLastUserLocation();
		// note: location could be  (not null) but  with 0,0 values..
		// in this case return null and hopefully the map will set the location with the next location update
		return location != null && !(Math.abs(location[0]) < 0.001 && Math.abs(location[1]) < 0.001) ? new LatLng(location[0], location[1]) : null;
	}
	
	public LocationFixProvider getLocationFixProvider() {
		if (this.locationProvider == null) {
			this.locationProvider = new LocationFixProvider(this);
		}
		return locationProvider;
	}

	public DateTimeUtils dateTimeUtils() {
	    if (dateTimeUtils == null) {
	    	dateTimeUtils = new DateTimeUtils(this);
        }
        return dateTimeUtils;
    }

	public FormattingUtils formattingUtils() {
	    if (formattingUtils == null) {
	    	formattingUtils = new FormattingUtils(this);
        }
        return formattingUtils;
    }

	protected void initPreferredIDSet() {
		new HashSet<String>();
	}

	protected HashSet<String> preferredIDSet = new HashSet<String>();

	/**
	 * take this place to prefetch data asked regular by the user and therefore to be shown quickly 
	 * (e.g. city list)
	 */
	protected void prefetchData(CoreStartupTask sut) {
		sut.showProgress(getString(R.string.init_cities_label));
		HAL2ServiceHelper.EnsureCurrent(this).fetchCityList();
	}

	protected IConciergeNotificationBuilder conciergeNotificationBuilder() {
		return null;
	}

	public void makePhoneCall(Activity activity, String phoneNo) {
		// phoneNo goes to Uri.parse unchanged, so callers must pass a full URI such as a tel: URI;
		// ACTION_CALL also needs the CALL_PHONE permission on Android.
		Uri uri = Uri.parse(phoneNo);
		if (uri != null) {
		    Intent intent = new Intent(Intent.ACTION_CALL, uri);
			activity.startActivity(intent);
		}
	}

	public void handleErrors(ArrayList<HalErrorType> errors) {
		// Falls back to the generic request error text when no text can be extracted from the
		// list, including an empty list.
		String errorText = HalErrorType.extractErrorText(this,  errors);
		if (errorText == null) {
			errorText = getString(R.string.error_request);
		}
		Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
	}

	public void indicateErrorMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private  ArrayList<HalErrorType> readErrorList(Node element) {
		int nrobjects = 0;
		ArrayList<HalErrorType> result = new ArrayList<HalErrorType>(nrobjects);
		// A null node yields an empty list rather than null, so callers can pass SoapFault.detail
		// directly.
		if (element == null) {
			return result;
		}
		int count = element.getChildCount();
		for (int i = 0; i < count; i++) {

			// Each child at an index is read as an Element and wrapped in one HalErrorType.
			Element subelement = element.getElement(i);
			HalErrorType errorInfo = new HalErrorType(subelement);
			result.add(errorInfo);
		}
		return result;
	}

	public void indicateSOAPError(SoapFault errorInfo) {
		// Structured errors in the fault detail are tried first; if they give no text, the fault
		// string is shown, followed by the text of a nested detail/errorText element when one
		// exists, e.g. "Server error\nbooking not possible".
		ArrayList<HalErrorType> flinksterErrors = readErrorList(errorInfo.detail);
		String errorText = HalErrorType.extractErrorText(this, flinksterErrors);
		if (errorText != null) {
			indicateErrorMessage(errorText);
		}
		else {
			if (errorInfo.detail != null) {
				// The lookups use the empty namespace and stop at the first match; a missing
				// element at any level leaves requestInfo null.
				int detailIndex = errorInfo.detail.indexOf("", "detail", 0);
				Element detaillElement = detailIndex >= 0 ? errorInfo.detail.getElement(detailIndex) : null;
				int textIndex = detaillElement != null ? detaillElement.indexOf("", "errorText", 0) : -1;
				Element textElement = textIndex >= 0 ? detaillElement.getElement(textIndex) : null;
				String requestInfo = textElement != null && textElement.getChildCount() > 0 ? textElement.getText(0) : null;
				if (requestInfo != null) {
					indicateErrorMessage(errorInfo.faultstring + "\n" + requestInfo);
				}
				else {
					indicateErrorMessage(errorInfo.faultstring);
				}
			}
			else {
				indicateErrorMessage(errorInfo.faultstring);
			}
		}
	}

	public void goToBookingList(Activity activity) {
		String launchAction = getString(R.string.intent_launch);
		// An empty intent_launch string turns this navigation off.
		if (launchAction.length() != 0) {
			Intent intent = new Intent(launchAction);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This replaces the action given to the constructor, so launchAction only decides
			// whether to navigate; the intent is sent with the bookings action and CLEAR_TOP.
			intent.setAction(getString(R.string.intent_bookings));
			activity.startActivity(intent);
		}
	}


	public void tryServerLogin() {
	    HAL2ServiceHelper.EnsureCurrent(this).tryServerLogin();
    }

	public GoogleMap.InfoWindowAdapter infoWindowAdapter(HashMap markerMap) {
	    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    return new FlinksterInfoWindowAdapter(markerMap, inflater, formattingUtils());
    }
	
	public StationResultMarkerFactory stationResultMarkerFactory() {
		// Anonymous subclasses with default behaviour; subclasses of the application override
		// these factory methods to change marker appearance.
		return new StationResultMarkerFactory() {};
	}
	
	public int myStationMarkerDrawable() {
		return R.drawable.marker_station_not_matched;
	}

	public StationMarkerFactory myStationMarkerFactory() {
		return  new StationMarkerFactory() {
			@Override
			protected int stationMarkerDrawable(StationInfoType station,
					MapLayerManager manager) {
				// Every station marker from this factory uses the same drawable, whatever the
				// station or manager.
				return myStationMarkerDrawable();
			}
		};
	}

	public StationMarkerFactory stationMarkerFactory() {
		return  new StationMarkerFactory() {};
	}

	public StationMarkerFactory mcMarkerFactory() {
		return  new StationMarkerFactory() {};
	}

	public LatLng lastSearchPosition() {
		return lastSearchPosition;
	}

	public void lastSearchPosition(LatLng location) {
		lastSearchPosition = location;
	}

	public boolean showUnLockCar() {
	    return true;
    }

	public boolean showOpenCarHint() {
	    // A missing preference means the hint is shown.
	    return preferences().getBoolean(getString(R.string.pref_open_car_hint), true);
    }

	public void showOpenCarHint(boolean showHint) {
	    preferenceEditor().putBoolean(getString(R.string.pref_open_car_hint), showHint);
		preferenceEditor().apply();
    }

	public boolean hitsOnly() {
	    // The default comes from a boolean resource, so it can differ per build.
	    return preferences().getBoolean(getString(R.string.pref_hits_only), 
	    		getResources().getBoolean(R.bool.default_hits_only));
    }

	public void hitsOnly(boolean hitsOnly) {
	    preferenceEditor().putBoolean(getString(R.string.pref_hits_only), hitsOnly);
		preferenceEditor().apply();
    }

	public boolean notifications() {
	    return preferences().getBoolean(getString(R.string.pref_notifications), true);
    }
	
	public void notifications(boolean notifications) {
		// Concierge is updated immediately as well as the stored preference, which setupConcierge
		// reads on the next start.
		ConciergeClient.showNotifications(notifications);
	    preferenceEditor().putBoolean(getString(R.string.pref_notifications), notifications);
		preferenceEditor().apply();
	}

	public boolean savePassword() {
	    return preferences().getBoolean(getString(R.string.pref_save_password), true);
    }
	
	public void savePassword(boolean save) {
	    preferenceEditor().putBoolean(getString(R.string.pref_save_password), save);
		preferenceEditor().apply();
	}

	public long searchRadius() {
		// Returns 1000 when nothing is stored.
		return preferences().getLong(getString(R.string.pref_search_radius), 1000);
	}

    public void searchRadius(long km) {
	    preferenceEditor().putLong(getString(R.string.pref_search_radius), km);
		preferenceEditor().apply();
    }

	public int nrOfHits() {
	    return preferences().getInt(getString(R.string.pref_nr_of_hits), 20);
    }

	public int defaultDuration() {
		// Stored as a string and parsed here; the default "1" gives 1 hour, and a non-numeric
		// stored value makes parseInt throw NumberFormatException.
		String value = preferences().getString(getString(R.string.pref_default_duration), "1");
		return Integer.parseInt(value);
	}

    public void nrOfHits(int nr) {
    	preferenceEditor().putInt(getString(R.string.pref_nr_of_hits), nr);
    	preferenceEditor().apply();
    	// Patches the cached request in place instead of discarding it.
    	if (vehicleRequest != null) {
    		vehicleRequest.maxResults = nrOfHits();
    	}
    }

	public void setDefaultDuration(int nrhours) {
		// The cached request gets the time frame under the old duration first; if the duration
		// changes, endDate is cleared so the next updateTimeFrame recomputes it, e.g. begin 10:00
		// with 3 hours gives 13:00 before adjustTimeframe runs.
		if (vehicleRequest != null) {
			updateTimeFrame(vehicleRequest);
		}
		if (nrhours != defaultDuration()) {
			endDate = null;
		}
    	preferenceEditor().putString(getString(R.string.pref_default_duration), Integer.toString(nrhours));
    	preferenceEditor().apply();
    	// The request is discarded anyway, so the next currentVehicleRequest rebuilds it with the
    	// new duration.
    	resetVehicleRequest();
    }

	protected void resetVehicleRequest() {
	    vehicleRequest = null;
    }

	/**
	 * Empty hook, called before the shared request is handed out, so subclasses can copy filter
	 * preferences into it.
	 */
	protected void updateFilterSettings() {
    }

	private void setupRequest(ListBookingsRequestType request) {
		ListCustomerBookingsRequestDetailType detail = new ListCustomerBookingsRequestDetailType();
		detail.bookingDetail = setupBookingInfoDetail();
		request.detail = detail;
	}

	public ListBookingsRequestType currentBookingListRequest() {
		// Open bookings from now until twelve months ahead, at most 100 entries, with the full
		// booking detail descriptor.
		ListBookingsRequestType request = new ListBookingsRequestType();
		request.openBookings = true;
		request.dateStart = Calendar.getInstance();
		request.dateEnd = DateUtils.monthsFromNow(12);
		request.maxEntries = 100;
		setupRequest(request);
		return request;
	}

	public BookVehicleRequestType currentMulticityRequest() {
		// Builds a fresh request on every call without touching the cached vehicleRequest; the
		// time frame set by defaultVehicleRequest is reset and replaced by an open-ended,
		// instant-access query for at most 10 results.
		BookVehicleRequestType request = defaultVehicleRequest();
		request.maxResults = 10;
		request.resetTimeframe();
		request.openEnd = true;
		request.instantAccess = true;
		return request;
    }

	public BookVehicleRequestType currentVehicleRequest() {
		if (vehicleRequest == null) {
			vehicleRequest = defaultVehicleRequest();
		}
		updateFilterSettings();
		// The time frame is reapplied on every call, so dates changed through updateTimeFrame
		// reach the cached request.
		updateTimeFrame(vehicleRequest);
		return vehicleRequest;
	}

	public BookVehicleRequestType vehicleRequestForBooking() {
		BookVehicleRequestType request;
		if (vehicleRequest == null) {
			request = defaultVehicleRequest();
		}
		else {
			updateFilterSettings();
			// Hands out the result of DataManager.duplicate rather than the shared search request;
			// if that result is null, a default request is built instead. When no search request
			// exists yet, updateFilterSettings is not called.
			request = (BookVehicleRequestType) DataManager.EnsureCurrent(this).duplicate(vehicleRequest);
			if (request == null) {
				request = defaultVehicleRequest();
			}
		}
		return request;
	}

	public void updateTimeFrame(Calendar startDate, Calendar endDate) {
		// Null arguments are accepted and later replaced with defaults by the private
		// updateTimeFrame.
		beginDate 		= startDate;
		this.endDate 	= endDate;

		if (vehicleRequest != null) {
			updateTimeFrame(vehicleRequest);
		}
    }

	private void updateTimeFrame(BookVehicleRequestType request) {
		// The missing dates are written back into the fields, so later calls reuse the same
		// computed frame until one is cleared.
		if (beginDate == null) {
			beginDate = DateTimeUtils.getStartTime();
		}
		if (endDate == null) {
			// The end date is cloned so that adding the duration does not move beginDate too.
			endDate = (Calendar) beginDate.clone();
			endDate.add(Calendar.HOUR_OF_DAY,  defaultDuration());
		}
		
		dateTimeUtils().adjustTimeframe(beginDate, endDate);
		request.setTimeFrame(beginDate, endDate);
	}

	private VehicleInfoDetailType setupVehicleDetail() {
	    // Fills a detail descriptor with every flag shown set to true plus a nested class-info
	    // descriptor; setupBookingInfoDetail calls it twice so the booked vehicle and the example
	    // vehicle get separate instances.
	    VehicleInfoDetailType vehicleDetail = new VehicleInfoDetailType(); 
	    vehicleDetail.modelAndBrand 			= true;
	    vehicleDetail.hourlyRate 				= true;
	    vehicleDetail.additionalInfo 			= true;
	    vehicleDetail.equipment					= true;
	    vehicleDetail.accessIcon				= true;
	    vehicleDetail.vehicleImage				= true;
	    vehicleDetail.poolFix					= true;
	    vehicleDetail.bookingInfoSubmission		= true;
	    
	    ClassInfoDetailType classInfo 			= new ClassInfoDetailType();
	    classInfo.bookMode						= true;
	    classInfo.examples						= true;
	    vehicleDetail.vehicleClass				= classInfo;
	    return vehicleDetail;
    }

	public BookingInfoDetailType setupBookingInfoDetail() {
		// Builds the descriptor shared by booking list requests and vehicle search proposals; one
		// station descriptor is attached both to the booking and to its vehicle.
		BookingInfoDetailType bookingDetail = new BookingInfoDetailType();
		bookingDetail.price					= true;
		bookingDetail.bookingText			= true;
		bookingDetail.extension				= true;

		StationInfoDetailType stationDetail = new StationInfoDetailType();
		stationDetail.geoPos				= true;
		stationDetail.kml					= true;
		stationDetail.bookMode 				= true;
		stationDetail.address				= true;
	    stationDetail.image					= true;
	    stationDetail.kml					= true;
	    stationDetail.accessInfo			= true;
	    stationDetail.fixedParkings			= true;

	    VehicleInfoDetailType vehicleDetail = setupVehicleDetail();
	    vehicleDetail.exampleVehicle = setupVehicleDetail(); // detail for cars other than actually booked

	    // set this station detail for bookings
	    // and also to the vehicle details
	    // this way the same item is exported by vehicle requests and booking requests
	    vehicleDetail.station = stationDetail;
		bookingDetail.station = stationDetail;
		bookingDetail.vehicle = vehicleDetail;

		return bookingDetail;
	}

	/**
	 * Create a default vehicle request.
	 * This has a limited timeframe and limited maximal number of responses.
	 */
	protected BookVehicleRequestType defaultVehicleRequest() {
		// This local shadows the field, so building a default request never replaces the cached
		// vehicleRequest.
		BookVehicleRequestType vehicleRequest = new BookVehicleRequestType();

		vehicleRequest.maxResults = nrOfHits();
		// As a side effect, this fills beginDate and endDate if they were null.
		updateTimeFrame(vehicleRequest);

		BookVehicleDetailType vehicleDetail = new BookVehicleDetailType();
		MembershipCardInfoDetailType cardDetail = new MembershipCardInfoDetailType();
		// The same card descriptor object is attached to both the vehicle detail and the proposal
		// detail.
		cardDetail.additionalInfo	= true;
		vehicleDetail.membershipCard = cardDetail;

		BookProposalDetailType proposalDetail = new BookProposalDetailType();
		proposalDetail.bookingInfoSubmission	= true;
		proposalDetail.membershipCard			= cardDetail;

		BookingInfoDetailType bookingDetail		= setupBookingInfoDetail();
		proposalDetail.booking = bookingDetail;
		vehicleDetail.proposal = proposalDetail;
		vehicleRequest.detail = vehicleDetail;
		return vehicleRequest;
	}

	private Uri directionsURI(LatLng from, LatLng to) {
		Uri.Builder uri = new Uri.Builder();

		uri.fragment(null);
		uri.scheme("http");
		uri.authority("maps.google.com");
		uri.path("maps");
		uri.appendQueryParameter("f", 		"d");
		uri.appendQueryParameter("hl", 		"en");
		uri.appendQueryParameter("saddr", 	Double.toString(from.latitude) + "," + Double.toString(from.longitude));
		uri.appendQueryParameter("daddr", 	Double.toString(to.latitude) +   "," + Double.toString(to.longitude));
		uri.appendQueryParameter("ie", 		"UTF8");
		uri.appendQueryParameter("om", 		"0");
		return uri.build();
	}

	
	public void getDirections(Activity activity, LatLng from, LatLng to ) {
		// Android's startActivity throws ActivityNotFoundException if no app can handle the
		// ACTION_VIEW intent.
		Intent intent = new Intent( Intent.ACTION_VIEW, directionsURI(from, to ));
		activity.startActivity(intent);
    }
}
