/*
 * Shows the rental search map: a main map of rental locations, a small backdrop map for one chosen
 * spot, a search panel, a toolbar and a bottom sheet that lists the rental objects of a tapped
 * marker. The camera drives the search. When the camera settles, its target goes into
 * SearchSettings, and if the view is zoomed in far enough, MapLayerManager searches all layers.
 * The result comes back through MapSearchCompletedBus and stops the progress bar. Rx buses
 * subscribed in onCreate route search-panel edits, list clicks and toolbar requests into the
 * fragment. Work that needs the map waits in searchPending or pendingDeepLinkLocation until
 * onMapReady, which also asks for location permission two seconds later.
 */
package de.fenvonia.flinkster.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.booking.delegates.ApiClientHelper;
import de.fenvonia.flinkster.bottomsheet.BottomSheetBehaviorGoogleMapsLike;
import de.fenvonia.flinkster.bottomsheet.FlinksterBottomSheet;
import de.fenvonia.flinkster.bottomsheet.HideFABBehavior;
import de.fenvonia.flinkster.bottomsheet.RentalObjectListView;
import de.fenvonia.flinkster.bottomsheet.RentalObjectPresenter;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.rxbus.MapSearchCompletedBus;
import de.fenvonia.flinkster.events.rxbus.RentalItemClickedBus;
import de.fenvonia.flinkster.events.rxbus.SearchDurationEditedBus;
import de.fenvonia.flinkster.events.rxbus.SearchPanelEditedBus;
import de.fenvonia.flinkster.events.rxbus.ToolbarChangeRequestedBus;
import de.fenvonia.flinkster.map.IMapFragment;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterAreaPolygon;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.search.FiltersActivity;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.uimanager.SnackbarManager;
import de.fenvonia.flinkster.utils.PermissionUtils;
import de.fenvonia.flinkster.utils.PromotionUtils;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.views.SearchPanelView;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

@RuntimePermissions
public class SearchMapFragment extends MainFragment
        implements IMapFragment,
        AccountChangeListener,
        OnMapReadyCallback,
        RentalObjectListView {

    /**
     * Argument key for the LatLng a deep link opens at; only newInstance(LatLng) puts it into the
     * arguments.
     */
    private static final String ARG_DEEPLINK = "deep_link_arg";
    /**
     * Key of the one Bundle that both MapViews save into and are later restored from.
     */
    private static final String BUNDLE_KEY_MAP_STATE = "BUNDLE_KEY_MAP_STATE";
    /**
     * Keys for the map centre written in onSaveInstanceState; onCreate reads them only when no
     * deep-link argument is present.
     */
    private static final String BUNDLE_KEY_MAP_CENTER_LAT = "lat.center.map.state";
    private static final String BUNDLE_KEY_MAP_CENTER_LON = "lon.center.map.state";
    /**
     * Keys for the backdrop marker and the selected rental point, which let the backdrop map and
     * the bottom sheet content come back after recreation.
     */
    private static final String STATE_BACKDROP_MARKER = "state.backdropMarker";
    private static final String STATE_RENTAL_POINT_MARKER = "retnal.point.marker.map.state";
    /**
     * Pause in milliseconds between search errors shown by onSearchComplete, so each error appears
     * 3 s after the one before it.
     */
    private static final long HANDLE_ERROR_DELAY = 3000L;

    @Inject
    AnalyticManager analyticManager;
    @Inject
    DataManager dataManager;
    @Inject
    AppMode appMode;
    @Inject
    AccountManager accountManager;
    @Inject
    SharedPreferences preferences;
    @Inject
    MapLayerManager layerManager;

    private MapView googleMapView;
    private FloatingActionButton myLocationButton;
    /**
     * Null until onMapReady delivers the map; code that runs earlier either checks it or defers
     * through searchPending and pendingDeepLinkLocation.
     */
    protected GoogleMap map;
    /**
     * Set when a search is asked for before the map exists; onMapReady clears it and runs that
     * search.
     */
    private boolean searchPending;
    /**
     * Makes refreshLocation show its location-settings dialog at most once per fragment instance.
     */
    private boolean isLocationDialogConsumed;
    /**
     * Turns true after the first usable fused location. From then on, the API client connect
     * callback no longer recentres the map; only the location button does.
     */
    private boolean isGPSLocationConsumed;
    private ApiClientHelper apiClientHelper;
    @VisibleForTesting
    public FlinksterBottomSheet flinksterBottomSheet;
    private SearchPanelView searchPanelView;
    /**
     * Deep-link target that arrived before the map was ready; onMapReady applies it and then
     * clears it.
     */
    private LatLng pendingDeepLinkLocation;
    /**
     * Epoch milliseconds of the last zoom-in snackbar; starting at 0 lets the first warning always
     * show.
     */
    private long lastZoomInWarningTs;
    private BaseMainActivity mainActivity;

    /**
     * Id returned when registering as account listener; onDestroy needs it to unregister.
     */
    private int accountChangeListenerId;
    private View toolbar;
    ProgressBar progressBar;
    /**
     * Client ids of back-press broadcasts already handled; the Integer value only marks presence.
     */
    private Map<String, Integer> backPressMap = new HashMap<>();
    /**
     * Centre the map animates to in onMapReady, chosen in onCreate.
     */
    private LatLng lastCenter;
    @VisibleForTesting
    final Handler searchCompleteHandler = new Handler();
    /**
     * Marker of the station whose sheet is open; onResume prefers it over selectedRentalPoint when
     * refreshing.
     */
    private Marker selectedMapMarker = null;
    private FlinksterRentalPoint selectedRentalPoint = null;
    /**
     * True once a deep link chose the position; the first GPS fix is then only marked as consumed,
     * so it does not pull the map away from the linked place.
     */
    private boolean withDeepLinkLocation = false;

    /**
     * Second map that only shows one marker at zoom 17, set up by setupMap through
     * updateBackdropMap.
     */
    MapView backdropMapView;
    GoogleMap backdropMap;
    /**
     * Marker for the backdrop map; null means updateBackdropMap does nothing.
     */
    private MarkerOptions backdropMarkerOptions;
    private RentalObjectPresenter rentalObjectPresenter;
    /**
     * Holds every bus subscription made in onCreate, so onDestroy can end them with one call.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Place fields requested from autocomplete; LAT_LNG must stay because both result branches
     * read place.getLatLng().
     */
    private List<Place.Field> searchPlacesFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

    // Each back-press broadcast id is handled only once.
    private BroadcastReceiver onBackPressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ID extra names one back press. An id already in backPressMap is ignored, so the
            // same press is not handled twice; a new id is handled only if the intent carries
            // ACTION_BACK_PRESSED.
            String clientId = intent.getStringExtra("ID");
            if (backPressMap.get(clientId) != null) {
                return;
            }
            if (intent.hasExtra("ACTION_BACK_PRESSED")) {
                onActionBackPressed(clientId);
            }
        }
    };

    /**
     * Injection runs in the constructor, so accountManager, appMode, dataManager and layerManager
     * are set before onCreate uses them.
     */
    public SearchMapFragment() {
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * An empty argument Bundle is still set because onCreate calls getArguments().getParcelable
     * without a null check.
     */
    public static SearchMapFragment newInstance() {
        SearchMapFragment fragment = new SearchMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The location stored here makes onCreate start the map there and set withDeepLinkLocation.
     */
    protected static SearchMapFragment newInstance(LatLng location) {
        SearchMapFragment fragment = new SearchMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEEPLINK, location);
        fragment.setArguments(args);
        return fragment;
    }

    public int getFragmentId() {
        return R.id.nav_item_map;
    }

    /**
     * Does nothing for this view.
     */
    @Override
    public void setHeaderName(@NonNull String name) {

    }

    @Override
    public int getFragmentTitle() {
        return R.string.title_activity_flinkster;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Account changes trigger onAccountChange, which reloads the search once the map exists.
        accountChangeListenerId = accountManager.addAccountChangeListener(this);

        // Start-centre priority: deep-link argument first, then the saved map centre, then the
        // data manager's default in test mode, otherwise the last search location from
        // SearchSettings.
        Bundle args = getArguments();
        LatLng argLoc = args.getParcelable(ARG_DEEPLINK);
        if (argLoc != null) {
            lastCenter = argLoc;
            withDeepLinkLocation = true;
        } else {
            if (savedInstanceState != null) {
                double lat = savedInstanceState.getDouble(BUNDLE_KEY_MAP_CENTER_LAT);
                double lon = savedInstanceState.getDouble(BUNDLE_KEY_MAP_CENTER_LON);
                lastCenter = new LatLng(lat, lon);
            } else if (appMode.isTestMode()) {
                lastCenter = dataManager.defaultMapCenter();
            } else {
                lastCenter = SearchSettings.INSTANCE.getSearchLocation();
            }
        }

        // Paired with unregisterEventBus in onDestroy.
        layerManager.registerEventBus();

        // Any search-panel edit clears the map and searches again; see onSearchPanelEdited.
        Subscription searchPanelEditedSub = SearchPanelEditedBus.Companion.getInstance().getEvents().subscribe(new Action1<SearchPanelEditedBus.EditType>() {
            @Override
            public void call(SearchPanelEditedBus.EditType editType) {
                onSearchPanelEdited(editType);
            }
        });
        subscriptions.add(searchPanelEditedSub);

        // A duration change first refreshes the dates shown in the panel, then is handled like a
        // TIMEFRAME edit.
        Subscription searchDurationEditedSub = SearchDurationEditedBus.INSTANCE.getEvents().subscribe(new Action1<Unit>() {
            @Override
            public void call(Unit unit) {
                searchPanelView.refreshDates();
                onSearchPanelEdited(SearchPanelEditedBus.EditType.TIMEFRAME);
            }
        });
        subscriptions.add(searchDurationEditedSub);

        // List clicks arrive as positions; the sheet scrolls only while this fragment is visible.
        Subscription rentalItemClickedSub = RentalItemClickedBus.Companion.getInstance().getEvents().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer position) {
                if (isVisible()) {
                    flinksterBottomSheet.scrollToItem(position);
                }
            }
        });
        subscriptions.add(rentalItemClickedSub);

        // true shows the toolbar and false hides it, both animated.
        Subscription toolbarStateSub = ToolbarChangeRequestedBus.Companion.getInstance().getEvents().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                if (visible) {
                    showToolBar();
                } else {
                    hideToolBar();
                }
            }
        });
        subscriptions.add(toolbarStateSub);

        // Search completion from the layers, with any errors, ends in onSearchComplete.
        Subscription mapSearchCompletedSub = MapSearchCompletedBus.INSTANCE.getEvents().subscribe(new Action1<List<ApingError>>() {
            @Override
            public void call(List<ApingError> apingErrors) {
                onSearchComplete(apingErrors);
            }
        });
        subscriptions.add(mapSearchCompletedSub);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_map, container, false);
        Timber.d("googleMapView.onCreate(savedInstanceState = %s", savedInstanceState);

        // MapsInitializer runs before the map views are created so that Maps classes such as
        // BitmapDescriptorFactory, used later in setupMap, are ready.
        MapsInitializer.initialize(getActivity());

        // Both MapViews restore from the same saved Bundle they wrote in onSaveInstanceState.
        Bundle mapViewSaveState = null;
        if (savedInstanceState != null) {
            mapViewSaveState = savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE);
        }

        googleMapView = (MapView) v.findViewById(R.id.map_view);
        // MapView needs each lifecycle step passed on by hand: onCreate here, and onStart,
        // onResume, onPause, onStop, onLowMemory, onSaveInstanceState and onDestroy in the
        // matching fragment callbacks. getMapAsync ends in onMapReady.
        googleMapView.onCreate(mapViewSaveState);
        googleMapView.getMapAsync(this);

        backdropMapView = (MapView) v.findViewById(R.id.backdrop_map);
        backdropMapView.onCreate(mapViewSaveState);

        toolbar = v.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // Tints the indeterminate progress drawable with the primary colour.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(colorFilter);

        initBackdropMap();

        myLocationButton = (FloatingActionButton) v.findViewById(R.id.button_my_location);
        // Below Lollipop the location button gets HideFABBehavior through its CoordinatorLayout
        // params.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) myLocationButton.getLayoutParams();
            layoutParams.setBehavior(new HideFABBehavior());
        }

        LinearLayout bottomSheet = (LinearLayout) v.findViewById(R.id.bottom_sheet_layout);
        flinksterBottomSheet = new FlinksterBottomSheet((BaseMainActivity) getActivity(), bottomSheet);

        // Restores the sheet state, the backdrop marker and the selected rental point. onResume
        // uses the rental point to reload the sheet, because the marker itself is not saved.
        if (savedInstanceState != null) {
            flinksterBottomSheet.restoreInstanceState(savedInstanceState);
            backdropMarkerOptions = savedInstanceState.getParcelable(STATE_BACKDROP_MARKER);
            selectedRentalPoint = savedInstanceState.getParcelable(STATE_RENTAL_POINT_MARKER);
        }

        // The presenter receives this fragment as its RentalObjectListView, so its results come
        // back through the view methods at the end of this class.
        rentalObjectPresenter = new RentalObjectPresenter(this);

        setupSearchPanel(v);
        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        UiSettings mapSettings = googleMap.getUiSettings();
        // Turns off the map toolbar and compass; the location button is replaced by this
        // fragment's own FAB in actOnLocationPermissionGranted.
        mapSettings.setMapToolbarEnabled(false);
        mapSettings.setCompassEnabled(false);

        // Empties the layer manager's state before any search is run on this map.
        layerManager.clearAll();

        int offsetDimension = getResources().
                getDimensionPixelSize(R.dimen.map_button_offset);
        // Bottom padding of map_button_offset pixels shifts the map's controls and its camera
        // centre up by that amount.
        googleMap.setPadding(0, 0, 0, offsetDimension);

        setupMapListeners(map, layerManager);

        // Animates to the start centre at zoom 14, which is not below the zoom-13 limit in
        // isZoomTooHigh, so the camera-idle listener can search when the animation ends.
        zoomTo(lastCenter, 14f);
        SearchSettings.INSTANCE.setSearchLocation(lastCenter);

        // A deep link waiting for the map wins over a deferred search. Its moveTo also produces a
        // camera-idle event, which starts the search there.
        if (pendingDeepLinkLocation != null) {
            updateNewMapLocation(pendingDeepLinkLocation, map);
            pendingDeepLinkLocation = null;
        } else if (searchPending) {
            searchPending = false;
            runSearchWithHeightCheck(map);
        }

        // Asks for location permission only after the map exists, since the granted path uses the
        // map directly.
        requestLocationPermission(map);

        if (getResources().getBoolean(R.bool.show_whatapp_dialog)) {
            PromotionUtils.showWhatsappDialog(preferences, getChildFragmentManager(), getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (BaseMainActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleMapView != null)
            googleMapView.onStart();
        if (backdropMapView != null)
            backdropMapView.onStart();
        // Lets SearchSettings check its start time each time the fragment starts.
        SearchSettings.INSTANCE.validateStartTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticManager.sendScreen(getActivity(), "map");
        if (googleMapView != null)
            googleMapView.onResume();
        if (backdropMapView != null)
            backdropMapView.onResume();
        // Listens for local BACKPRESS broadcasts; onStop unregisters the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onBackPressReceiver, new IntentFilter("BACKPRESS"));

        // apiClientHelper exists only after location permission was granted, so before that there
        // is no client to start here.
        if (apiClientHelper != null) {
            apiClientHelper.onStart();
        }

        // Refreshes the bottom sheet content unless the sheet is in STATE_HIDDEN. The marker is
        // preferred, but only the rental point survives a recreation through saved state, so it
        // serves as the fallback.
        if (flinksterBottomSheet.sheetBehavior.getState() != BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN) {
            if (selectedMapMarker != null)
                rentalObjectPresenter.refreshLocation(selectedMapMarker);
            else if (selectedRentalPoint != null)
                rentalObjectPresenter.refreshLocation(selectedRentalPoint);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleMapView != null)
            googleMapView.onPause();
        if (backdropMapView != null)
            backdropMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        if (googleMapView != null)
            googleMapView.onDestroy();
        if (backdropMapView != null)
            backdropMapView.onDestroy();
        // The presenter is created in onCreateView, so it is destroyed with the view.
        rentalObjectPresenter.destroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Both MapViews write into the same Bundle, which onCreateView hands back to both.
        Bundle mapViewSaveState = new Bundle();
        if (googleMapView != null)
            googleMapView.onSaveInstanceState(mapViewSaveState);
        if (backdropMapView != null)
            backdropMapView.onSaveInstanceState(mapViewSaveState);

        outState.putBundle(BUNDLE_KEY_MAP_STATE, mapViewSaveState);

        // The centre is saved only if the map exists and mapCenter finds usable bounds; it is also
        // written to SearchSettings as the map centre.
        if (map != null) {
            LatLng center = mapCenter(map);
            if (center != null) {
                outState.putDouble(BUNDLE_KEY_MAP_CENTER_LAT, center.latitude);
                outState.putDouble(BUNDLE_KEY_MAP_CENTER_LON, center.longitude);
                SearchSettings.INSTANCE.setMapCenter(center);
            }
        }
        if (apiClientHelper != null) {
            apiClientHelper.onSaveInstanceState(outState);
        }
        flinksterBottomSheet.onSaveInstanceState(outState);
        if (backdropMarkerOptions != null)
            outState.putParcelable(STATE_BACKDROP_MARKER, backdropMarkerOptions);
        if (selectedRentalPoint != null)
            outState.putParcelable(STATE_RENTAL_POINT_MARKER, selectedRentalPoint);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (googleMapView != null)
            googleMapView.onLowMemory();
        if (backdropMapView != null)
            backdropMapView.onLowMemory();
        layerManager.onLowMemory();
    }

    @Override
    public void onStop() {
        // Hides the progress bar and closes an open search panel, so the fragment restarts without
        // a running spinner or open panel.
        stopRefreshAnimation();
        if (googleMapView != null)
            googleMapView.onStop();
        if (backdropMapView != null)
            backdropMapView.onStop();

        if (apiClientHelper != null) {
            apiClientHelper.onStop();
        }
        if (searchPanelView.isOpen()) {
            searchPanelView.closeSearchPanel();
        }
        if (onBackPressReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onBackPressReceiver);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Undoes the onCreate registrations: account listener, layer event bus and all bus
        // subscriptions.
        accountManager.removeAccountChangeListener(accountChangeListenerId);
        layerManager.clearAll();
        layerManager.unregisterEventBus();
        subscriptions.unsubscribe();
        // The panel and sheet come from onCreateView, yet they are destroyed here with the
        // fragment, not with the view.
        searchPanelView.destroy();
        flinksterBottomSheet.destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Drops queued error steps from onSearchComplete so none run against a detached fragment.
        searchCompleteHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Stops the spinner and shows the errors one by one. With three errors, e0 shows at once, e1
     * after 3 s, e2 after 6 s, and a last run at 9 s finds current == size and stops. An empty
     * list just stops the spinner. If the activity is gone when a step runs, current still
     * advances, but nothing is reposted, so the remaining errors are not shown.
     */
    public void onSearchComplete(final List<ApingError> errors) {
        stopRefreshAnimation();

        Runnable errorReporter = new Runnable() {
            int current = 0;

            @Override
            public void run() {
                if (current < errors.size()) {
                    ApingError e = errors.get(current);
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.handleError(e);
                        searchCompleteHandler.postDelayed(this, HANDLE_ERROR_DELAY);
                    }

                    current++;
                }
            }
        };
        searchCompleteHandler.post(errorReporter);
    }

    @Override
    public void onAccountChange(Account account) {
        // Clears the layers and searches again for the new account, but only once the map exists.
        if (map != null)
            menuRefreshAction(map);
    }

    /**
     * With a ready map the camera moves at once; otherwise onMapReady applies the location. Either
     * way the next GPS fix is kept from recentring.
     */
    public void handleDeepLink(LatLng loc) {
        if (map != null)
            updateNewMapLocation(loc, map);
        else
            pendingDeepLinkLocation = loc;
        withDeepLinkLocation = true;
    }

    private void showFilter() {
        FiltersActivity.Companion.startForResult(mainActivity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Skips the menu when the fragment is not attached, because getResources needs a context.
        if (!isAdded()) {
            return;
        }
        menu.clear();
        inflater.inflate(R.menu.fragment_map, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_layer);
        boolean showLayers = getResources().getBoolean(R.bool.show_layer_selection);
        // The layer item is hidden when the show_layer_selection resource is false.
        if (menuItem != null && !showLayers) {
            menuItem.setVisible(false);
        }
    }

    private void startRefreshAnimation() {
        if (getActivity() != null & isVisible()) {
            // The spinner is shown only while the fragment is visible.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void stopRefreshAnimation() {
        if (getActivity() != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the layers and searches again for the current view. An open sheet then reloads its
     * selected rental point. Always returns true, so it can stand as the result of the menu
     * handler.
     */
    private boolean menuRefreshAction(GoogleMap map) {
        layerManager.clearAll();
        runSearchWithHeightCheck(map);
        if (flinksterBottomSheet.sheetBehavior.getState() != BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN) {
            if (selectedRentalPoint != null)
                rentalObjectPresenter.refreshLocation(selectedRentalPoint);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no map yet, any menu item only shows a snackbar and is consumed.
        if (map == null) {
            SnackbarManager.showMultiLinesBar(getView(), getString(R.string.map_not_ready),
                    Snackbar.LENGTH_LONG);
            return true;
        }
        int menuItem = item.getItemId();
        if (menuItem == R.id.menu_refresh) {
            return menuRefreshAction(map);
        } else if (menuItem == R.id.menu_search) {
            // When direct_search is true, the item opens full-screen place autocomplete, and its
            // result comes back as PLACE_AUTOCOMPLETE_DIRECT. Otherwise it opens or closes the
            // search panel.
            if (getResources().getBoolean(R.bool.direct_search)) {
                searchPanelView.disableSearchField();
                Intent intent =
                        new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, searchPlacesFields).build(getActivity());
                startActivityForResult(intent, RequestCode.PLACE_AUTOCOMPLETE_DIRECT.ordinal());
                analyticManager.sendScreen(getActivity(), "search-address");

            } else {
                if (searchPanelView.isOpen()) {
                    searchPanelView.closeSearchPanel();
                } else {
                    // The panel opens at the current camera target with the device location. The
                    // location is passed only when fine-location permission is granted and the
                    // my-location layer is on, else null.
                    LatLng searchLocation = map.getCameraPosition().target;
                    Location lastLocation =
                            PermissionUtils.isGranted(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) && map.isMyLocationEnabled() ? map.getMyLocation() : null;
                    openSearchPanel(searchLocation, lastLocation);
                }
            }
            return true;
        } else if (menuItem == R.id.menu_layer) {
            showFilter();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every edit hides the sheet and clears layers and markers. A LOCATION edit only moves the
     * camera, leaving the search to the camera-idle listener. Other edits search at once, or, when
     * zoomed out too far, emit an empty completion so the spinner stops. Without a map, nothing is
     * searched.
     */
    private void onSearchPanelEdited(SearchPanelEditedBus.EditType editType) {
        setSearchData();
        layerManager.clearAll();
        flinksterBottomSheet.sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN);
        if (map != null) {
            // Removes all markers and polygons, so results from the old search do not stay
            // visible.
            map.clear();
            if (editType == SearchPanelEditedBus.EditType.LOCATION) {
                moveTo(SearchSettings.INSTANCE.getSearchLocation(), 14f, map);
            } else {
                if (isZoomTooHigh(map)) {
                    MapSearchCompletedBus.INSTANCE.emitSearchCompleted(new ArrayList<ApingError>());
                } else {
                    runSearchOrPending();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Panel-started autocomplete: the search field is re-enabled whatever the result, and a
        // chosen place goes to the panel with its LatLng.
        if (requestCode == RequestCode.PLACE_AUTOCOMPLETE.ordinal()) {
            searchPanelView.enableSearchField();
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                searchPanelView.onSearchResultReturned(place.getLatLng(), place);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Timber.d("An error occurred: %s", status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Timber.d("Cancelled");
            }
        } else if (requestCode == RequestCode.PLACE_AUTOCOMPLETE_DIRECT.ordinal()) {
            // A place chosen in direct search becomes both the search location and the map centre.
            // The camera jumps there at zoom 14 and a new search starts.
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                updateSearchSettingLocation(place.getLatLng());
                persistLocation(place.getLatLng());
                layerManager.clearAll();
                moveTo(SearchSettings.INSTANCE.getSearchLocation(), 14f, map);
                runSearchOrPending();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Timber.d("An error occurred: %s", status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Timber.d("Cancelled");
            }
        } else if (requestCode == ApiClientHelper.REQUEST_RESOLVE_ERROR) {
            if (apiClientHelper != null) {
                apiClientHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode.FILTERS.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                startRefreshAnimation();
                layerManager.clearAll();
                layerManager.startSearchAll(this);
                flinksterBottomSheet.sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Timber.d("Filters Cancelled");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupMapListeners(final GoogleMap map, final MapLayerManager layerManager) {
        // The layer manager's return value decides whether the map's default marker handling, such
        // as centring and showing the info window, still runs.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return layerManager.onMarkerClick(SearchMapFragment.this, marker);
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // After the layer manager handles the tap, the info window is closed.
                layerManager.onInfoWindowClick(marker);
                marker.hideInfoWindow();
            }
        });
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here keeps the default window frame, filled by getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return layerManager.getMarkerInfoWindow(marker);
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng location) {
                // A tap on empty map first hides the sheet, then lets the layer manager react to
                // the spot.
                flinksterBottomSheet.sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN);
                layerManager.onMapClick(SearchMapFragment.this, location);
            }
        });
        // Each settled camera stores its target as the search location. The target becomes the
        // persisted map centre only when the zoom check lets the search run.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = map.getCameraPosition();
                updateSearchSettingLocation(cameraPosition.target);
                if (runSearchWithHeightCheck(map))
                    persistLocation(cameraPosition.target);
            }
        });
    }

    @Override
    public void onError(ApingError e) {
        // Errors reported through the view interface go to the base fragment's error handling.
        handleError(e);
    }

    public void hideToolBar() {
        // Slides the toolbar up by its height over 220 ms, then places it two heights above its
        // top.
        toolbar.animate()
                .translationY(-toolbar.getHeight()).setDuration(220)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setY(-toolbar.getHeight() - toolbar.getHeight());
                    }
                })
                .start();

        TypedValue typedValue = new TypedValue();
        int[] attribute = new int[]{android.R.attr.actionBarSize};
        TypedArray array = getActivity().obtainStyledAttributes(typedValue.data, attribute);
        // Reads the theme's actionBarSize in pixels (-1 if it cannot be resolved) and slides the
        // progress bar up by that much over 220 ms.
        int height = array.getDimensionPixelSize(0, -1);
        progressBar.animate().translationY(-height)
                .setDuration(220)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        // The TypedArray must be recycled once the dimension has been read.
        array.recycle();
    }

    public void showToolBar() {
        // Brings toolbar and progress bar back to their own positions, reversing hideToolBar.
        toolbar.animate()
                .translationY(0).setDuration(220)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        progressBar.animate().translationY(0)
                .setDuration(220)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private void setupSearchPanel(View v) {
        searchPanelView = v.findViewById(R.id.search_panel);
        // The panel gets this fragment as its host.
        searchPanelView.setupSearchPanel(this);
    }

    private void requestLocationPermission(final GoogleMap map) {
        // Waits 2000 ms after the map is ready and skips the request if the fragment is no longer
        // added. The generated dispatcher then calls actOnLocationPermissionGranted when the
        // permission is held; otherwise it shows the rationale or asks for it.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            SearchMapFragmentPermissionsDispatcher.actOnLocationPermissionGrantedWithPermissionCheck(SearchMapFragment.this, map);
                        }
                    }
                }, 2000
        );
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    @SuppressLint("MissingPermission")
    void actOnLocationPermissionGranted(final GoogleMap map) {
        // Turns on the device-location dot but hides the map's built-in button; the FAB below
        // takes its role.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // On connect, the map recentres on the device only if no fix was used yet and no deep link
        // set the position.
        apiClientHelper = new ApiClientHelper(this, new ApiClientHelper.OnConnectedListener() {
            @Override
            public void onApiClientConnected(Bundle bundle, GoogleApiClient apiClient) {
                if (!isGPSLocationConsumed && !withDeepLinkLocation)
                    refreshLocation(apiClient, map);
            }
        });

        // Started here because onResume, which also starts the helper, ran before this helper
        // existed.
        apiClientHelper.onStart();

        // The FAB always recentres. Once isGPSLocationConsumed is true, refreshLocation moves the
        // map to every fix it gets.
        myLocationButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                GoogleApiClient apiClient = apiClientHelper.getApiClient();
                refreshLocation(apiClient, map);
            }
        });
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void showExplainDialog(PermissionRequest request) {
        // Shows the rationale dialog; the request it receives can go on with the system prompt or
        // cancel it.
        DialogCreator.createPermissionRationalDialog(getContext(), request).show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void showDeniedForLocation() {
        // With permission denied, the FAB asks again when tapped, and the search still runs for
        // the current view or is deferred.
        setMyLocationButtonDenied();
        runSearchOrPending();
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showNeverAskForLocation() {
        // After "never ask again", the FAB only offers the settings dialog, and the search still
        // runs.
        setMyLocationButtonAlwaysDenied();
        runSearchOrPending();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the generated dispatcher, which calls the granted, denied or
        // never-ask method.
        SearchMapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
                grantResults);
    }

    @Override
    public Marker addMarker(@NonNull MarkerOptions markerOptions) {
        // Options without a position give null instead of a marker, so callers must handle null.
        // The map must already be ready here.
        if (markerOptions.getPosition() == null) {
            return null;
        }

        return map.addMarker(markerOptions);
    }

    @Override
    public Polygon addPolygon(@NonNull PolygonOptions polygonOptions) {

        return map.addPolygon(polygonOptions);
    }

    @Override
    public void focusMap(LatLng latLng) {
        // Pans to the point over 250 ms without changing zoom.
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 250, null);
    }

    @Override
    public void openBottomSheet(FlinksterRentalPoint data, Observable<FlinksterAreaPolygon> areaObservable, Marker marker) {
        // Opens the sheet collapsed, remembers the marker and passes point, area stream and marker
        // to the presenter.
        analyticManager.sendScreen(getActivity(), "map-station");
        flinksterBottomSheet.sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED);
        selectedMapMarker = marker;
        // The marker's data (the item its layer stored) decides selectedRentalPoint, which is what
        // onResume refreshes and onSaveInstanceState stores. Any other data clears it.
        Object markerData = ExtensionUtilsKt.getData(marker);
        if (markerData instanceof FlinksterRentalPoint)
            selectedRentalPoint = (FlinksterRentalPoint) markerData;
        else
            selectedRentalPoint = null;
        rentalObjectPresenter.onLocationChange(data, areaObservable, marker);
    }

    public void openSearchPanel(LatLng position, Location gpsLocation) {
        searchPanelView.openSearchPanel(position, gpsLocation);
    }

    public void setSearchData() {
        searchPanelView.setSearchData();
    }

    @SuppressLint("MissingPermission")
    private void refreshLocation(GoogleApiClient apiClient, GoogleMap map) {
        // Does nothing while the API client is not connected.
        if (apiClient.isConnected()) {

            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            if (lm != null) {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            // Shows at most one dialog per fragment. With both providers off, the general location
            // dialog appears. With GPS off but network on, for example, the GPS dialog appears
            // instead.
            if (!(gps_enabled || network_enabled) && !isLocationDialogConsumed) {
                DialogCreator.createLocationDialog(getActivity()).show();
                isLocationDialogConsumed = true;

            } else if (!gps_enabled && !isLocationDialogConsumed) {
                DialogCreator.createGPSLocationDialog(getActivity()).show();
                isLocationDialogConsumed = true;
            }

            FusedLocationProviderApi fusedLocationApi = LocationServices.FusedLocationApi;

            // Reads the last fused location only when the API reports location as available; a
            // null fix changes nothing.
            LocationAvailability locAvail = fusedLocationApi.getLocationAvailability(apiClient);
            if (locAvail != null && locAvail.isLocationAvailable()) {
                Location gpsLocation = fusedLocationApi.getLastLocation(apiClient);
                if (gpsLocation != null) {
                    LatLng gpsLatLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                    // With a deep link, the first fix only sets isGPSLocationConsumed. Every later
                    // fix, and every fix without a deep link, moves the map there at zoom 14.
                    if (!isGPSLocationConsumed && withDeepLinkLocation) {
                        isGPSLocationConsumed = true;
                    } else {
                        updateNewMapLocation(gpsLatLng, map);
                        isGPSLocationConsumed = true;
                    }
                }
            }
        }
    }

    private double visibleLatitude(int zoom) {
        return 0.00045596044250117984 * (20 - zoom ^ 2);
    }

    private double visibleLongitude(int zoom) {
        return 0.0004824623465538025 * (20 - zoom ^ 2);
    }

    /**
     * Gives the map's real visible bounds, or null when the map or its visible region is missing
     * or the northeast latitude lies within 0.01 of zero.
     */
    private LatLngBounds validVisibleBounds(@Nullable GoogleMap map) {
        if (map == null)
            return null;
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        if (visibleRegion != null) {
            LatLngBounds bounds =  visibleRegion.latLngBounds;
            if (Math.abs(bounds.northeast.latitude) < 0.01) {
                return null;
            } else
                return bounds;
        } else
            return null;
    }

    /**
     * Builds an estimated box centred on center, with visibleLatitude and visibleLongitude of the
     * truncated zoom as its height and width, half on each side of the centre.
     */
    private LatLngBounds visibleBounds(@Nullable LatLng center, float zoom) {
        if (center == null)
            return null;
        int zoomLevel = (int) zoom;
        double radLat = visibleLatitude(zoomLevel) / 2;
        double radLon = visibleLongitude(zoomLevel) / 2;

        LatLng sw = new LatLng(center.latitude - radLat, center.longitude - radLon);
        LatLng ne = new LatLng(center.latitude + radLat, center.longitude + radLon);
        return new LatLngBounds(sw, ne);
    }

    /**
     * When the real bounds are unusable, uses the estimated box around the search location at the
     * current zoom.
     */
    private LatLngBounds visibleBounds(@Nullable GoogleMap map) {
        LatLngBounds bounds = validVisibleBounds(map);
        if (bounds == null) {
            return visibleBounds(SearchSettings.INSTANCE.getSearchLocation(), currentZoomLevel());
        } else if (Math.abs(bounds.northeast.latitude) < 0.01)
            return null;
        else
            return bounds;
    }

    /**
     * Width of the real visible bounds in degrees of longitude. For example, northeast 13.6 and
     * southwest 13.2 give 0.4, below the 0.7 limit. With no usable bounds it returns 0.0, leaving
     * only the zoom check.
     */
    private double visibleHorizontalSpan(@Nullable GoogleMap map) {
        LatLngBounds bounds = validVisibleBounds(map);
        if (bounds == null) {
            return 0.0;
        } else if (Math.abs(bounds.northeast.latitude) < 0.01)
            return 0.0;
        else
            return Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
    }

    private float currentZoomLevel() {
        // Falls back to 14 when there is no map, the same zoom the map starts at.
        return map == null ? 14f : map.getCameraPosition().zoom;
    }

    private void zoomTo(LatLng location, float zoom) {
        // Animated and uses the field map, so it needs the map to be ready.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }

    private void moveTo(LatLng location, float zoom, GoogleMap map) {
        // Jumps without animation; the camera-idle listener then triggers the search for the new
        // spot.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }

    /**
     * Sets both the search location and the persisted map centre before moving, so both stay in
     * line with the new position.
     */
    private void updateNewMapLocation(LatLng newLatLng, GoogleMap map) {
        updateSearchSettingLocation(newLatLng);
        persistLocation(newLatLng);
        moveTo(newLatLng, 14f, map);
    }

    private void persistLocation(LatLng latLng) {
        // The map centre is written only when a search is actually run or a location is chosen
        // outright. The search location in updateSearchSettingLocation follows every camera stop.
        SearchSettings.INSTANCE.setMapCenter(latLng);
    }

    private void updateSearchSettingLocation(LatLng latLng) {
        SearchSettings.INSTANCE.setSearchLocation(latLng);
    }

    /**
     * Without a map, the request is parked for onMapReady; with a map, it runs now.
     */
    private void runSearchOrPending() {
        if (map == null)
            searchPending = true;
        else {
            searchPending = false;
            runSearchWithHeightCheck(map);
        }
    }

    /**
     * Returns true only when a search started. The camera-idle listener uses that result to decide
     * whether to persist the centre.
     */
    private boolean runSearchWithHeightCheck(GoogleMap map) {
        if (isZoomTooHigh(map)) {
            showZoomInWarningInInterval();
            return false;
        } else {
            startRefreshAnimation();

            layerManager.startSearchAll(this);
            return true;
        }
    }

    private boolean isZoomTooHigh(GoogleMap map) {
        // Too far out means visible width of at least 0.7 degrees of longitude or zoom below 13.
        // For example, zoom 12.5 blocks the search even when the width is small.
        return visibleHorizontalSpan(map) >= 0.7 || map.getCameraPosition().zoom < 13f;
    }

    private void showZoomInWarningInInterval() {
        long now = System.currentTimeMillis();
        // Limits the warning to once per 4000 ms. After a snackbar at 10 s, a blocked search at 12
        // s stays silent and one at 14 s shows it again.
        if (now - lastZoomInWarningTs >= 4000) {
            SnackbarManager.showMultiLinesBar(getView(), getString(R.string.search_zoom_in), Snackbar.LENGTH_SHORT);
            lastZoomInWarningTs = now;
        }
    }

    /**
     * Midpoint of the visible bounds. For example, southwest (52.0, 13.0) and northeast (52.2,
     * 13.4) give (52.1, 13.2); null when no bounds are available.
     */
    private LatLng mapCenter(GoogleMap map) {
        LatLngBounds visibleBounds = visibleBounds(map);
        if (visibleBounds == null)
            return null;
        else {
            double lonSpan = visibleBounds.northeast.longitude - visibleBounds.southwest.longitude;
            double latSpan = visibleBounds.northeast.latitude - visibleBounds.southwest.latitude;
            return new LatLng(visibleBounds.southwest.latitude + latSpan / 2, visibleBounds.southwest.longitude + lonSpan / 2);
        }
    }

    private void initBackdropMap() {
        backdropMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Sets the map type from the data manager, then draws any marker that setupMap or
                // saved state already provided.
                backdropMap = googleMap;
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                backdropMap.setMapType(dataManager.getBackdropMapType());
                updateBackdropMap();
            }
        });
    }

    private void updateBackdropMap() {
        // Without marker options the backdrop keeps its old content.
        if (backdropMarkerOptions == null)
            return;
        backdropMap.clear();
        // Clears old content and adds the marker only once the map has loaded. Any exception from
        // addMarker is caught and dropped. The camera jumps to the marker at zoom 17.
        backdropMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                try {
                    backdropMap.addMarker(backdropMarkerOptions);
                } catch (Exception ignore) {
                }
            }
        });
        backdropMap.moveCamera(CameraUpdateFactory.newLatLngZoom(backdropMarkerOptions.getPosition(), 17f));
    }

    protected void onActionBackPressed(String clientId) {
        // The id is recorded first, so a repeated broadcast of the same press is ignored. An open
        // panel is closed first; else the sheet handles the press; if it does not, the activity
        // goes home.
        backPressMap.put(clientId, 1);
        if (searchPanelView.isOpen()) {
            searchPanelView.closeSearchPanel();
        } else {
            boolean handled = flinksterBottomSheet.onBackPressed();
            if (!handled) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((BaseActivity) activity).goHome();
                }
            }
        }
    }

    /**
     * Tapping the FAB runs the permission check again, and the granted path then enables location.
     */
    protected void setMyLocationButtonDenied() {
        if (myLocationButton != null) {
            myLocationButton.setOnClickListener(new SynchronizedOnClickListener() {
                @Override
                public void click(@NonNull View v) {
                    SearchMapFragmentPermissionsDispatcher.actOnLocationPermissionGrantedWithPermissionCheck(SearchMapFragment.this, map);
                }
            });
        }
    }

    /**
     * Because the system prompt will not show again, tapping the FAB only opens a dialog that
     * leads to the settings.
     */
    protected void setMyLocationButtonAlwaysDenied() {
        if (myLocationButton != null) {
            myLocationButton.setOnClickListener(new SynchronizedOnClickListener() {
                @Override
                public void click(@NonNull View v) {
                    DialogCreator.createPermissionsSettingsDialog(getActivity()).show();
                }
            });
        }
    }

    @Override
    public void setHeaderAddress(@NonNull String address) {
        // Header and footer texts from the presenter go straight into the bottom sheet.
        flinksterBottomSheet.setStationAddress(address);
    }

    @Override
    public void setFooterNote(@NonNull String note) {
        flinksterBottomSheet.setFooterLocationNote(note);
    }

    @Override
    public void setupMap(@NonNull LatLng position, int iconRes) {
        // Stores the marker so it survives recreation, then draws it on the backdrop map.
        backdropMarkerOptions = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(iconRes));
        updateBackdropMap();
    }

    @Override
    public void setupBackdropPolygon(PolygonOptions options) {
        // Needs backdropMap to be ready; the polygon is added right away, without waiting for the
        // map to load.
        backdropMap.addPolygon(options);
    }

    @Override
    public void setData(@NonNull ILocation location, @NonNull List<FlinksterRentalObject> items) {
        // Fills the sheet with the location and its rental objects.
        flinksterBottomSheet.setData(location, items);
    }

    @Override
    public void updateData(@NonNull List<FlinksterRentalObject> items, List<FlinksterRentalObject> oldData) {
        // The sheet's updateData takes the old data first and the new items second.
        flinksterBottomSheet.updateData(oldData, items);
    }

    @Override
    public Context provideContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }
}
