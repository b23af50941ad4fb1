package de.fenvonia.flinkster.main;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.Station;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.RefreshAccountEventListener;
import de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter;
import de.fenvonia.flinkster.bottomsheet.RentalObjectItemAnimator;
import de.fenvonia.flinkster.bottomsheet.RentalObjectListView;
import de.fenvonia.flinkster.bottomsheet.RentalObjectPresenter;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.rxbus.RentalItemClickedBus;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.melbevan.carsharing.R;

import java.lang.reflect.Field;
import java.util.List;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Shows the signed-in user's home station: map marker, name, address, a note, and its vehicle
 * list. loadMyStation takes an Account from AccountManager. It shows the login hint or the
 * no-station text, or passes the station to RentalObjectPresenter. The presenter then calls back
 * into the RentalObjectListView methods, and setData ends the loading state. Account changes and
 * the refresh menu item both rerun loadMyStation. MapView lifecycle calls are forwarded by hand,
 * and saved map state is kept in a nested bundle.
 */
public class MyStationFragment extends LoginRequiredFragment
    implements AccountChangeListener, RentalObjectListView {

  @Inject AnalyticManager analyticManager;
  @Inject AccountManager accountManager;
  @Inject DataManager dataManager;

  /**
   * Id from addAccountChangeListener. onDetach needs it to unregister the same listener.
   */
  private int accountChangeListenerId;

  private RentalObjectPresenter rentalObjectPresenter;

  private View rootView;
  private View loadingView;

  private MapView mapView;
  private NestedScrollView scrollContainer;
  private TextView stationAddress;
  private TextView stationFullName;
  private View stationDetails;
  private TextView stationDetailsLabel;

  private RentalObjectAdapter vehicleAdapter;
  /**
   * Holds the row-click bus subscription made in onCreateView. onDestroy unsubscribes it.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  /**
   * Null until onMapReady delivers the map. setupMap and setupBackdropPolygon dereference it, so
   * the presenter's map callbacks must arrive after that point.
   */
  private GoogleMap map;

  public MyStationFragment() {
    BaseApp.getAppComponent().inject(this);
  }

  public static Fragment newInstance() {
    return new MyStationFragment();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // An empty bundle is stored even without a MapView, so the key is always present for
    // setupMapView to read.
    Bundle mapViewSaveState = new Bundle();
    if (null != mapView) {
      mapView.onSaveInstanceState(mapViewSaveState);
    }
    outState.putBundle("map.state.bundle", mapViewSaveState);

    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    rootView = layoutInflater.inflate(R.layout.fragment_static_simple_bottomsheet, viewGroup, false);
    // Runs before the header lookups because setupMapView reads rootView, which is assigned on the
    // line above.
    setupMapView(bundle);
    rootView.findViewById(R.id.header).setBackgroundResource(R.color.colorPrimary);
    ((TextView) rootView.findViewById(R.id.station_name)).setTextColor(
        ContextCompat.getColor(getActivity(), R.color.back_white));
    ((TextView) rootView.findViewById(R.id.station_address)).setTextColor(
        ContextCompat.getColor(getActivity(), R.color.back_white));

    loadingView = rootView.findViewById(R.id.progress_view);

    scrollContainer = rootView.findViewById(R.id.scroll_container);
    stationAddress = rootView.findViewById(R.id.station_address);
    stationFullName = rootView.findViewById(R.id.station_name);

    stationDetails = rootView.findViewById(R.id.station_details);
    stationDetailsLabel = rootView.findViewById(R.id.station_text_details);

    RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
    // Nested scrolling is disabled so the list moves as part of the surrounding scroll container
    // rather than scrolling on its own.
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    vehicleAdapter = new RentalObjectAdapter(RouteLabel.VEHICLE_MY_STATION);
    recyclerView.setAdapter(vehicleAdapter);
    recyclerView.setItemAnimator(new RentalObjectItemAnimator());
    subscriptions.add(RentalItemClickedBus.Companion.getInstance().getEvents().subscribe(new Action1<Integer>() {
      @Override
      public void call(Integer position) {
        // The bus is shared, so events arriving while this screen is hidden are ignored. -1 means
        // no position.
        if (!isVisible() || position == -1) {
          return;
        }
        // Returns null for rows that are not laid out, and in that case no scroll happens.
        // Example: the list at y=600 and the row at y=150 scroll the page to y=750.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (null != viewHolder) {
          float y = recyclerView.getY();
          // we scroll the page down and not the list, so we have to add the list's position
          scrollContainer.scrollTo(0, (int) (viewHolder.itemView.getY() + y));
        }
      }
    }));

    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ButterKnife.bind(this, view);

    accountChangeListenerId = accountManager.addAccountChangeListener(this);

    // The presenter is created after the listener registration and before loadMyStation, which
    // calls onLocationChange on it.
    rentalObjectPresenter = new RentalObjectPresenter(this);

    Account account = accountManager.getCurrent();

    loadMyStation(account);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    if (!isAdded()) {
      return;
    }

    menu.clear();

    // Reuses the bookings menu. Its refresh item is handled in onOptionsItemSelected.
    inflater.inflate(R.menu.fragment_bookings, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.menu_refresh) {
      // Loading stays visible until setData, onError, onRefreshFailed or the no-station path hides
      // it.
      showLoading();
      refresh();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void loadMyStation(Account account) {
    Station station = checkRequiredStation(account);

    // A null station also results when login is required. In that case both the login hint and the
    // no-station layout are shown.
    if (null == station) {
      hideLoading();
      showNoStationView();
    } else {
      // The loading view is shown after the request starts. The presenter's later setData or
      // onError hides it.
      rentalObjectPresenter.onLocationChange(station, getActivity());
      showLoading();
      hideNoStationView();
    }
  }

  @Override
  public void onError(@NonNull ApingError error) {
    hideLoading();
    handleError(error);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Initializes the Maps SDK so CameraUpdateFactory and BitmapDescriptorFactory can be used in
    // setupMap.
    MapsInitializer.initialize(getActivity());
  }

  private Station checkRequiredStation(Account account) {

    // Login is required for no account, a try-out account, or an account without customer info. A
    // signed-in customer with no station returns null without showing the login hint.
    if (null == account || account.isTryOutAccount() || null == account.getCustomerInfo()) {

      showLoginView();
      return null;
    } else {

      hideLoginView();

      return account.getCustomerInfo().getStation();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // MapView needs each host lifecycle call forwarded to it.
    mapView.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // With no MapView, the screen-view analytics event is skipped as well.
    if (null == mapView) {
      Timber.d("Map should not be null on resuming");
      return;
    }
    analyticManager.sendScreen(getActivity(), "station-my");
    mapView.onResume();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    try {
      // Uses reflection to clear androidx Fragment's private "mChildFragmentManager" field. If the
      // field is missing or cannot be set, the exception is rethrown unchecked and the app
      // crashes.
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);

    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }

    accountManager.removeAccountChangeListener(accountChangeListenerId);
  }

  @Override
  public void onDestroy() {
    if (null != mapView) {
      mapView.onDestroy();
    }

    // Order: map destroyed first, then the bus subscription, presenter and adapter, and finally
    // super.onDestroy.
    subscriptions.unsubscribe();
    rentalObjectPresenter.destroy();
    vehicleAdapter.destroy();

    super.onDestroy();
  }

  @Override
  public void onAccountChange(Account account) {
    loadMyStation(account);
  }

  //region UI
  private void setupMapView(Bundle bundle) {
    mapView = rootView.findViewById(R.id.layout_map_view);
    mapView.setDuplicateParentStateEnabled(false);
    // Reads the nested bundle saved in onSaveInstanceState under the same key. On first creation
    // it is null.
    Bundle mapBundle = bundle != null ? bundle.getBundle("map.state.bundle") : null;
    mapView.onCreate(mapBundle);
    mapView.getMapAsync(new OnMapReadyCallback() {

      @Override
      public void onMapReady(GoogleMap googleMap) {
        // Starts with the backdrop map type from DataManager. setupMap later switches to hybrid.
        googleMap.setMapType(dataManager.getBackdropMapType());
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
          @Override
          public void onMapClick(LatLng latLng) {
          }
        });

        map = googleMap;
      }
    });
  }

  private void showNoStationView() {
    TextView textView = rootView.findViewById(R.id.text_no_station);

    String url = getString(R.string.home_page);
    String noPrefixedUrl = url.replaceFirst("^(http[s]?://)", "");

    CharSequence text = getString(R.string.label_no_my_station, url, noPrefixedUrl);
    textView.setText(text);
    // Linkify turns web URLs in the set text into tappable links.
    Linkify.addLinks(textView, Linkify.WEB_URLS);

    rootView.findViewById(R.id.layout_no_station).setVisibility(View.VISIBLE);
  }

  private void hideNoStationView() {
    rootView.findViewById(R.id.layout_no_station).setVisibility(View.GONE);
  }

  private void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  private void refresh() {

    Account currentAccount = accountManager.getCurrent();

    // On success the refreshed account is reloaded, which ends the loading indicator through
    // setData or the no-station path. On failure the indicator is hidden and the error is shown.
    accountManager.refreshAccount(currentAccount, new RefreshAccountEventListener() {
      @Override
      public void onRefreshSuccess(Account account) {
        loadMyStation(account);
      }

      @Override
      public void onRefreshFailed(HAL3Error error) {
        hideLoading();
        handleError(error);
      }
    });
  }

  @Override
  public int getLoginRequestCode() {
    // The enum's ordinal serves as the request code, so results must be matched against the same
    // ordinal.
    return RequestCode.LOGIN_REQUEST_STATION.ordinal();
  }

  @Override
  public ViewGroup getViewContainer() {
    // The cast requires the layout's root to be a ViewGroup. The login hint is attached directly
    // to it.
    return (ViewGroup) rootView;
  }

  @Override
  public void setHeaderAddress(@NonNull String address) {
    stationAddress.setText(address);
  }

  @Override
  public void setHeaderName(@NonNull String name) {
    stationFullName.setText(name);
  }

  @Override
  public void setFooterNote(@NonNull String details) {

    // Only an exactly empty string hides the details block. Whitespace is still shown.
    if (details.equals("")) {
      stationDetails.setVisibility(View.GONE);
    } else {
      stationDetails.setVisibility(View.VISIBLE);
      stationDetailsLabel.setText(details);
    }
  }

  @Override
  public void setupMap(@NonNull LatLng position, int markerImageResource) {
    // Zoom level 17 is fixed. clear() removes all earlier markers and polygons, including any
    // backdrop polygon added before this call.
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);

    map.animateCamera(cameraUpdate);
    map.clear();

    MarkerOptions markerOptions = new MarkerOptions().position(position)
        .icon(BitmapDescriptorFactory.fromResource(markerImageResource));

    map.addMarker(markerOptions);
    // Overrides the backdrop type set in onMapReady.
    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
  }

  @Override
  public void setupBackdropPolygon(@NonNull PolygonOptions polygonOptions) {
    map.addPolygon(polygonOptions);
  }

  @Override
  public void setData(@NonNull ILocation location, @NonNull List<FlinksterRentalObject> rentalObjects) {
    // Receiving data is the normal end of loading.
    vehicleAdapter.setLocation(location, rentalObjects);
    hideLoading();
  }

  @Override
  public Context provideContext() {
    return getActivity();
  }

  @Override
  public void updateData(@NonNull List<FlinksterRentalObject> rentalObjects, List<FlinksterRentalObject> oldObjects) {
    // The presenter passes new objects first, while the adapter expects old objects first, hence
    // the swap.
    vehicleAdapter.updateRentalObjects(oldObjects, rentalObjects);
  }
  //endregion

  @Override
  public int getFragmentTitle() {
    return R.string.action_my_station;
  }
}
