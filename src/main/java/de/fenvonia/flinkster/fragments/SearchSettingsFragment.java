/*
 * Lets the user choose where and how to search for vehicles: an address typed into a SearchView or
 * resolved from the device location, a number of hits, a search radius, a vehicle class and, when
 * the map layer manager allows it, a time frame held in a child TimeFrameFragment. Address lookups
 * go to GeocodingServiceHelper and come back as local broadcasts, which are matched to the pending
 * lookup by request id. A chosen address sets the search position, finds the closest city and
 * fills the class spinner, either from cached classes or from a HAL2 request whose result arrives
 * through a second broadcast. The geocoding and classes receivers are created in
 * onActivityCreated, registered in onResume and unregistered in onPause; the location receiver is
 * created on demand. The search button writes the dates and class into the shared vehicle request
 * and hands the address to the MainSearchFragment tagged "search".
 */
package de.fenvonia.flinkster.fragments;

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

import android.widget.AdapterView;
import android.widget.Spinner;
import android.view.Menu;
import androidx.appcompat.widget.SearchView;
import com.seltetec.core.location.GeocodingServiceHelper;
import com.seltetec.core.location.LocationFixProvider;
import com.seltetec.core.logging.TraceLog;
import com.seltetec.core.ui.dialog.AbstractListDialogFragment;
import com.seltetec.core.ui.dialog.IDialogParentActivity;
import com.seltetec.core.ui.dialog.SimpleListDialogFragment;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.CityInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ClassInfoType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.util.ArrayList;

/**
 * connectDialogListeners, required by IDialogParentActivity, attaches the pick listener to the
 * address list dialog by its dialog id.
 */
public class SearchSettingsFragment extends FlinksterBaseFragment implements IDialogParentActivity
{
    /**
     * Tag of the child TimeFrameFragment in the child fragment manager; onCreateView, onStart,
     * onStop, onDestroy and startSearch all find the child by this tag.
     */
    private static final String TAG_TIME_FRAME = "timeFrame";
    
    public static final String SEARCH_ADDRESS = "searchAddress";
    
    private Spinner hitSpinner;
    private Spinner radiusSpinner;
    private Spinner classSpinner;
    private TextView resultView;
    private SearchView searchView;
    /**
     * Items are a placeholder entry with uid -1 followed by the classes of the closest city,
     * rebuilt by setupCarClasses.
     */
    private ArrayAdapter<ClassInfoType> carClassAdapter;
    
    /**
     * The application's current request object, shared with other code; this fragment writes the
     * time frame and the vehicle class UID into it.
     */
    private BookVehicleRequestType vehicleRequest;
    
    /**
     * Values parallel to the label arrays of the spinners: a spinner position is used directly as
     * an index into these arrays, so each pair must have equal length.
     */
    private int[] nrOfHitsValues;
    private int[] searchRadiusValues;
    /**
     * Coordinates of the chosen search address, used to find the closest city and to store the
     * last user location.
     */
    private LatLng currentSearchPosition;
    /**
     * Address resolved from the device location; cleared in onPause when a location receiver
     * exists.
     */
    private Address currentLocationAddress;
    /**
     * Address that startSearch requires; while it is null the search button does nothing.
     */
    private Address currentSearchAddress;
    /**
     * Id of the pending typed-address lookup; 0 means none is pending, which the focus listener
     * checks before collapsing the SearchView.
     */
    private long addressSearchRequestId;
    /**
     * Id of the last coordinate-to-address lookup; only assigned in startLocationAddressLookup, so
     * onResume starts its automatic lookup only while it is still 0.
     */
    private long locationAddressRequestId;
    /**
     * Candidates of the last multi-result search, kept so the index picked in the list dialog maps
     * back to an Address.
     */
    private ArrayList<Address> searchAddresses;
    /**
     * Query of the last processed search, passed along when a dialog pick selects an address.
     */
    private String addressQuery;
    /**
     * Set when a location lookup is started by onResume or the location button; only then is a
     * location result applied as the search address, and the first such result clears it.
     */
    private boolean waitingForAFix;
    private BroadcastReceiver geocodingReceiver;
    private BroadcastReceiver locationReceiver;
    private CityInfoType closestCity;
    private ArrayList<ClassInfoType> carClasses = new ArrayList<ClassInfoType>();
    private BroadcastReceiver classesReceiver;
    /**
     * True after onStop removed the time frame child while the view was kept, so onStart adds a
     * fresh one; onCreateView resets it because a new view gets its child there.
     */
    private boolean timeFrameRemoved;
    
    private static final String TAG_LIST_DIALOG = "fragment_list_dialog";
    /**
     * Dialog id checked in connectDialogListeners to recognise the address list dialog.
     */
    private static final int DIALOG_ADDRESS_LIST = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The request is captured once here and later mutated in place by updateDates and
        // returnResult.
        vehicleRequest = getFlinksterApplication().currentVehicleRequest();
        
        nrOfHitsValues = getResources().getIntArray( R.array.nr_hits_ints );
        searchRadiusValues = getResources().getIntArray( R.array.search_radius_ints );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_search_settings, container, false);
        // A new view gets its time frame child below, so any earlier removal no longer needs to be
        // undone in onStart.
        timeFrameRemoved = false;
        if (getFlinksterApplication().mapLayerManager().shouldShowTimeframe())
        {
            // A child restored by the fragment manager under the tag is reused; only when none
            // exists is a new one created, seeded with the request's current dates.
            TimeFrameFragment timeFrameFragment = (TimeFrameFragment)getChildFragmentManager().findFragmentByTag(TAG_TIME_FRAME);
            if (timeFrameFragment == null)
            {
                TraceLog.Log("frag", "time fragment not there");
                timeFrameFragment = new TimeFrameFragment();
                timeFrameFragment.setArguments(vehicleRequest.beginDate(), vehicleRequest.endDate());
            }
            TraceLog.Log("frag", "add time frag");
            getChildFragmentManager().beginTransaction().replace(R.id.layout_time_frame, timeFrameFragment, TAG_TIME_FRAME).commit();
        }
        else
        {
            // Without a time frame the whole section is hidden, and startSearch then skips date
            // validation.
            rootView.findViewById(R.id.layout_flinkster).setVisibility(View.GONE);
        }
        ((ImageButton)rootView.findViewById(R.id.button_location)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshLocation();
            }
        });
        
        ((Button)rootView.findViewById(R.id.button_search)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSearch();
            }
        });
        nrOfHitsValues = getResources().getIntArray( R.array.nr_hits_ints );
        searchRadiusValues = getResources().getIntArray( R.array.search_radius_ints );
        
        hitSpinner = (Spinner)rootView.findViewById(R.id.spinner_nr_hits);
        radiusSpinner = (Spinner)rootView.findViewById(R.id.spinner_search_radius);
        classSpinner = (Spinner)rootView.findViewById(R.id.spinner_car_classes);
        resultView = (TextView)rootView.findViewById(R.id.text_result);
        searchView = (SearchView)rootView.findViewById(R.id.search_view);
        setupSearchView();

        return rootView;
    }
    
    /**
     * The spinners and receivers are set up here, after the view exists; the receivers only start
     * listening once onResume registers them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        setupNrOfHits();
        setupSearchRadius();
        setupCarClassSpinner();
       
        createGeocodingReceiver();
        createClassesReceiver();
    }
    
    @Override
    public void onPause()
    {
        // Each receiver is unregistered here and registered again in onResume, so broadcasts that
        // arrive while paused are not delivered to this fragment.
        if (classesReceiver != null)
        {
            TraceLog.Log("geo", "unregister classes receiver");
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classesReceiver);
        }
        if (geocodingReceiver != null)
        {
            TraceLog.Log("geo", "unregister geocoding receiver");
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(geocodingReceiver);
        }
        if (locationReceiver != null)
        {
            TraceLog.Log("loc", "unregister");
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
            // The location address is dropped while paused, so it has to be resolved again after
            // resuming.
            currentLocationAddress = null;
        }

        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
       
        if (geocodingReceiver != null)
        {
            TraceLog.Log("geo", "register receiver for " + GeocodingServiceHelper.INTENT_RESULT_GEOCODING);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(geocodingReceiver, new IntentFilter(
                GeocodingServiceHelper.INTENT_RESULT_GEOCODING));            
        }
        else
        {
            TraceLog.Log("geo", "no geocoding receiver");
        }
        if (classesReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(classesReceiver, new IntentFilter(HAL2ServiceHelper.INTENT_RESULT_CITY_CLASSES));            
        }
        if (locationReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver, new IntentFilter(LocationFixProvider.INTENT_LOCATION_FIX));
        }

        // An automatic lookup runs only when no search address is chosen and no location lookup
        // has ever been started; it uses the last stored user location, and its result arrives
        // through the geocoding receiver with waitingForAFix set.
        if (currentSearchAddress == null && locationAddressRequestId == 0)
        {
            LatLng userLocation = getFlinksterApplication().getLastUserLocation();
            if (userLocation != null)
            {
                // start search for address
                waitingForAFix = true;
                resultView.setVisibility(View.VISIBLE);
                resultView.setText(R.string.search_searching);
                startLocationAddressLookup(userLocation.latitude, userLocation.longitude);
            }
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        // Restores the child removed in onStop when the view was kept.
        if (timeFrameRemoved && getFlinksterApplication().mapLayerManager().shouldShowTimeframe())
        {
            timeFrameRemoved = false;
            TimeFrameFragment timeFrameFragment = new TimeFrameFragment();
            timeFrameFragment.setArguments(vehicleRequest.beginDate(), vehicleRequest.endDate());
            getChildFragmentManager().beginTransaction().replace(R.id.layout_time_frame, timeFrameFragment, TAG_TIME_FRAME).commit();
        }
    }
    
    /**
     * Before the child is removed, its dates are written to the request and the application; if
     * they fail validation nothing is written, but the child is still removed.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        
        if (getFlinksterApplication().mapLayerManager().shouldShowTimeframe())
        {
            TimeFrameFragment timeFrameFragment = (TimeFrameFragment)getChildFragmentManager().findFragmentByTag(TAG_TIME_FRAME);
            if (timeFrameFragment != null)
            {
                updateDates(timeFrameFragment);
                // commitAllowingStateLoss avoids the exception that commit throws once the
                // instance state has been saved, which can already have happened by onStop.
                getChildFragmentManager().beginTransaction().remove(timeFrameFragment).commitAllowingStateLoss();
                timeFrameRemoved = true;
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        if (getFlinksterApplication().mapLayerManager().shouldShowTimeframe())
        {
            TimeFrameFragment timeFrameFragment = (TimeFrameFragment)getChildFragmentManager().findFragmentByTag(TAG_TIME_FRAME);
            if (timeFrameFragment != null)
            {
                // Any exception from the removal is only printed, so destruction continues.
                try
                {
                    getChildFragmentManager().beginTransaction().remove(timeFrameFragment).commitAllowingStateLoss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        
        // The findItem results are used without a null check, so each of these items must exist in
        // the menu.
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.menu_refresh).setVisible(false);
        menu.findItem(R.id.menu_try).setVisible(false);
        menu.findItem(R.id.menu_logout).setVisible(false);
    }
    
    /**
     * Writes the selected class into the request and starts the search in the parent; if no
     * fragment is tagged "search", the request is updated but no search starts.
     */
    private void returnResult()
    {
        ClassInfoType vehicleClass = (ClassInfoType)classSpinner.getSelectedItem();
        if (vehicleClass == null)
        {
            // No selection is stored as -1, the same uid as the placeholder entry, so both mean
            // all classes.
            vehicleRequest.vehicleClassUID(-1);
        }
        else
        {
            vehicleRequest.vehicleClassUID(vehicleClass.uid);            
        }
        
        MainSearchFragment parentFragment = (MainSearchFragment)getActivity().getSupportFragmentManager().findFragmentByTag("search");
        if (parentFragment != null)
        {
            parentFragment.hideSearchSettings();
            parentFragment.startSearch(currentSearchAddress);
        }
    }
    
    /**
     * Example: with the time frame shown and an end date that fails validation, updateDates
     * returns false and the settings stay open; if the child is missing, updateDates returns true
     * and the search proceeds.
     */
    private void startSearch()
    {
        if (currentSearchAddress != null)
        {
            if (getFlinksterApplication().mapLayerManager().shouldShowTimeframe())
            {
                TimeFrameFragment timeFrameFragment = (TimeFrameFragment)getChildFragmentManager().findFragmentByTag(TAG_TIME_FRAME);
                if (updateDates(timeFrameFragment))
                {
                    returnResult();
                }
            }
            else 
            {
                returnResult();
            }
         }
    }
    
    /*
     * Here we configure the SearchView
     */
    private void setupSearchView()
    {
        // Assumes current activity is the searchable activity
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Takes the searchable configuration of the hosting activity's component.
        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(info);
        
        
        searchView.setIconified(true);
        // The result text is hidden while the query field has focus; on losing focus the
        // SearchView collapses and the result is shown again only when no address lookup is
        // pending.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                TraceLog.Log("search", "focus change " + hasFocus);
                if (hasFocus)
                {
                    resultView.setVisibility(View.GONE);
                }
                else
                {
                    if (addressSearchRequestId == 0)
                    {
                        // no search request pending
                        searchView.setIconified(true);
                        resultView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        // Tapping the collapsed icon expands the field and hides the result text in the same step.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (searchView.isIconified())
                {
                    resultView.setVisibility(View.GONE);
                    searchView.setIconified(false);
                }
                
            }
        });
        
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            
            // Collapses the field, shows the searching text and sends the query; returning false
            // leaves the SearchView's own submit handling in place.
            public boolean onQueryTextSubmit(String query) {
                TraceLog.Log("search", "search started");
                searchView.setIconified(true);
                resultView.setText(R.string.search_searching);
                submitAddressSearch(query);
                return false;
            }
            
            public boolean onQueryTextChange(String arg0) {
                return false;
            }
        });
        
        // disable the search button on the right side of the SearchView
        searchView.setSubmitButtonEnabled(false);
    }

    /**
     * A new search overwrites the pending id, so a result broadcast for an older search no longer
     * matches and is ignored by the geocoding receiver.
     */
    private void submitAddressSearch(String query)
    {
        addressSearchRequestId = GeocodingServiceHelper.Current().searchForAddress(query);
        TraceLog.Log("geo", "pending request id " + addressSearchRequestId);
    }
    
    /**
     * Public entry point that collapses the field; a null or empty query only collapses it and
     * sends nothing.
     */
    public void startAddressSearch(String query)
    {
        searchView.setIconified(true);
        
        if (query != null && query.length() > 0)
        {
            submitAddressSearch(query);
        }
    }
    
    /**
     * Returns false only when a child exists and its dates fail validation; a null child counts as
     * success and writes nothing.
     */
    private boolean updateDates(TimeFrameFragment timeFrameFragment)
    {
        if (timeFrameFragment != null)
        {
            if (timeFrameFragment.validateDates())
            {
                vehicleRequest.setTimeFrame(timeFrameFragment.beginDate, timeFrameFragment.endDate);
                getFlinksterApplication().updateTimeFrame(timeFrameFragment.beginDate, timeFrameFragment.endDate);
            }
            else
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Linear search for the first match, returning -1 when the value is absent or the array is
     * empty; example: value 10 in {5, 10, 20} gives 1.
     */
    public int getIndexOf(int value, int[] values) {
        int result = -1;
        for (int ii=0; ii < values.length; ++ii) {
            int val = values[ii];
            if (val == value) {
                result = ii;
                break;
            }
        }
        return result;
    }
    
    /**
     * With a class list, the adapter is rebuilt as the placeholder followed by each class; with a
     * null list the classes of the closest city are requested, and the classes receiver calls back
     * here with the cached result.
     */
    private void setupCarClasses()
    {
        if (carClasses != null)
        {
            carClassAdapter.clear();
            ClassInfoType allClasses = new ClassInfoType();
            allClasses.uid = -1;
            allClasses.name = "Alle Klassen";
            carClassAdapter.add(allClasses);
            for (ClassInfoType carClass: carClasses)
            {
                carClassAdapter.add(carClass);
            }
            carClassAdapter.notifyDataSetChanged();
        }
        else
        {
            if (closestCity != null)
            {
                // If no closest city is known either, the spinner keeps its previous items.
                HAL2ServiceHelper.EnsureCurrent(getActivity()).listAvailableClasses(closestCity);
            }
        }
    }
    
    /**
     * Both getView and getDropDownView inflate their own layout only when no recycled view is
     * given, then getCardView writes the class name into it.
     */
    private void setupCarClassSpinner()
    {
        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        carClassAdapter = new ArrayAdapter<ClassInfoType>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                carClasses) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View cardView = ( convertView == null )
                        ? inflater.inflate(R.layout.list_item_class_check_spinner, parent, false)
                        : convertView;

                return getCardView(position, cardView, parent);
            }

            @Override
            public View getView(int position, View convertView,  ViewGroup parent)
            {
                View cardView = ( convertView == null )
                        ?  inflater.inflate(R.layout.list_item_class_simple_spinner, parent, false)
                        : convertView;
              
                return getCardView(position, cardView, parent);
            }

            private View getCardView(int position, View convertView, ViewGroup parent)
            {
                ClassInfoType carClass = this.getItem(position);
                ((TextView)convertView).setText(carClass.name);

                return convertView;
            }
            
        };
        
        carClassAdapter.setDropDownViewResource(R.layout.list_item_check_spinner);
        classSpinner.setAdapter(carClassAdapter);
    }
    
    private void setupNrOfHits()
    {
        // Labels come from R.array.nr_hits_labels, while the value for a position comes from
        // nrOfHitsValues.
        ArrayAdapter<CharSequence> nrHitsAdapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.nr_hits_labels, 
                android.R.layout.simple_spinner_item);
        nrHitsAdapter.setDropDownViewResource(R.layout.list_item_check_spinner);
        hitSpinner.setAdapter(nrHitsAdapter);
        
        int nrOfHits = getFlinksterApplication().nrOfHits();
        // The stored setting is mapped back to a spinner position; a value missing from the array
        // leaves the spinner at its default position.
        int index = getIndexOf(nrOfHits, nrOfHitsValues);
        if (index != -1)
        {
            hitSpinner.setSelection(index);
        }
        
        hitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View arg1,
                    int index, long arg3) {
                // Every selection is saved to the application right away, so the setting persists
                // even if no search is started.
                getFlinksterApplication().nrOfHits(nrOfHitsValues[index]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }            
        });
    }
    
    private void setupSearchRadius()
    {
        ArrayAdapter<CharSequence> searchRadiusAdapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.search_radius_labels, 
                android.R.layout.simple_spinner_item);
        searchRadiusAdapter.setDropDownViewResource(R.layout.list_item_check_spinner);
        radiusSpinner.setAdapter(searchRadiusAdapter);
        
        // The stored radius is a long but is compared as an int against the resource values.
        long searchRadius = getFlinksterApplication().searchRadius();
        int index = getIndexOf((int)searchRadius, searchRadiusValues);
        if (index != -1)
        {
            radiusSpinner.setSelection(index);
        }
        
        radiusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View arg1,
                    int index, long arg3) {
                getFlinksterApplication().searchRadius(searchRadiusValues[index]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }            
        });
    }
    
    /**
     * Used for a single search result, a pick from the list dialog and a resolved device location,
     * where the query is null.
     */
    private void selectedSearchAddress(String query,
                                       Address address)
    {
        currentSearchAddress = address;
        String addressString = GeocodingServiceHelper.getAddressString(address);
        // Records the displayed address string together with the query that produced it.
        GeocodingServiceHelper.Current().storeAddressResult(addressString, query);
        resultView.setVisibility(View.VISIBLE);
        resultView.setText(addressString);
        currentSearchPosition = new LatLng(address.getLatitude(), address.getLongitude());
        if (query != null)
        {
            // query is null when taking the current location's address; this prevents it from overwriting
            // the user's last map focus
            getFlinksterApplication().storeLastUserLocation(currentSearchPosition, 14.0f);
        }
        
        // The class spinner follows the chosen position: the nearest city decides which classes
        // are offered.
        closestCity = DataManager.EnsureCurrent(getActivity()).closestCity(currentSearchPosition);
        carClasses = DataManager.EnsureCurrent(getActivity()).classesForCity(closestCity);
        setupCarClasses();
    }
    
    private void processAddressResults(String query,
                                       ArrayList<Address> addresses)
    {
        // The previously chosen address is shown again and the field collapsed, so a search with
        // no results leaves the old selection visible.
        if (currentSearchAddress != null)
        {
            String addressString = GeocodingServiceHelper.getAddressString(currentSearchAddress);
            resultView.setVisibility(View.VISIBLE);
            resultView.setText(addressString);
            searchView.setIconified(true);
        }
        
        addressQuery = query;
        // Example: three results build a dialog with three address strings; picking index 2
        // selects searchAddresses.get(2) with this query.
        if (addresses.size() == 1)
        {
            selectedSearchAddress(query, addresses.get(0));
        }
        else if (addresses.size() == 0)
        {
            // show message
            Toast.makeText(getActivity(), R.string.no_results_label, Toast.LENGTH_LONG).show();
        }
        else
        {
            // show list dialog with options

            ArrayList<String> options = new ArrayList<String>(addresses.size());
            for(int index=0; index < addresses.size(); ++index)
            {
                Address address = addresses.get(index);
                String addressString = GeocodingServiceHelper.getAddressString(address);
                options.add(addressString);
            }
            // Kept in step with the options list, so a picked index maps to the same address.
            searchAddresses = addresses;
            
            SimpleListDialogFragment dlg = new SimpleListDialogFragment();
            dlg.dialogId(DIALOG_ADDRESS_LIST);
            dlg.setTitle(getString(R.string.search_label));
            dlg.setOptions(options);
            dlg.setupArguments();
            dlg.show(getChildFragmentManager(), TAG_LIST_DIALOG);
        }
    }
    
    @Override
    public void connectDialogListeners(DialogFragment dialog,
                                       int dialogId)
    {
        // Only the address list dialog gets a listener; other dialog ids are ignored.
        switch (dialogId)
        {
        case DIALOG_ADDRESS_LIST:
            SimpleListDialogFragment dlg = (SimpleListDialogFragment)dialog;
            dlg.setOnListItemPickedListener( new AbstractListDialogFragment.OnListItemPickedListener<String>() {
                @Override
                public void onListItemPicked(int index,
                                             String result) {
                    // Uses the query and candidates of the latest multi-result search.
                    selectedSearchAddress(addressQuery, searchAddresses.get(index));
                }
            });
            
            break;
        }
    }
    
    private void startLocationAddressLookup(double latitude, double longitude)
    {
        // The returned id lets the geocoding receiver tell this lookup's result apart from a typed
        // search.
        locationAddressRequestId = GeocodingServiceHelper.Current().addressFromCoordinates(latitude, longitude);
    }
    
    /**
     * A last known fix is resolved at once; without one, the location receiver is created and
     * registered only once, the provider is started and a toast tells the user to wait.
     */
    private void refreshLocation()
    {
        waitingForAFix = true;
        LocationFixProvider provider = getFlinksterApplication().getLocationFixProvider();
        Location fix = LocationFixProvider.getLastKnownFix();
        if (fix != null)
        {
            startLocationAddressLookup(fix.getLatitude(), fix.getLongitude());
        }
        else
        {
            if (locationReceiver == null)
            {
                createLocationReceiver();
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver, new IntentFilter(LocationFixProvider.INTENT_LOCATION_FIX));
            }
            provider.startup();
            Toast.makeText(getActivity(), R.string.toast_looking_for_location, Toast.LENGTH_LONG).show();
        }
    }            
    
    protected void createClassesReceiver()
    {
        // The request id names a stored HAL2 result; its bytes are parsed and cached by
        // DataManager, and the returned classes rebuild the spinner.
        classesReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context,
                                  Intent intent)
            {
                TraceLog.Log("loc", "received classes broadcast");
                // A missing extra gives -1, which is passed to retrieveResult unchanged.
                long requestId = intent.getLongExtra("REQUEST_ID", -1);
                byte[] result = HAL2ServiceHelper.EnsureCurrent(getActivity()).retrieveResult(requestId);
                
                carClasses = DataManager.EnsureCurrent(getActivity()).cacheClassesForCity(result);
                
                setupCarClasses();                
            }
        };
    }
    
    protected void createLocationReceiver()
    {
        // A fix starts the coordinate-to-address lookup and a timeout shows a toast; the receiver
        // stays registered until onPause.
        locationReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context,
                                  Intent intent)
            {
                TraceLog.Log("loc", "received location broadcast");
                if (intent.hasExtra("location.fix"))
                {
                    TraceLog.Log("loc", "received location fix");
                    Location fix = (Location)intent.getParcelableExtra("location.fix");
                    startLocationAddressLookup(fix.getLatitude(), fix.getLongitude());
                }
                else if (intent.hasExtra("location.fix.timeout"))
                {
                    TraceLog.Log("loc", "received location timeout");
                    Toast.makeText(getActivity(), R.string.toast_nolocation, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
        
    private void createGeocodingReceiver()
    {
        // Created only once, so onResume always re-registers the same receiver instance.
        if (geocodingReceiver == null)
        {
            geocodingReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only result code 0 is handled; other codes, including the -1 default for a
                    // missing extra, change nothing.
                    int result = intent.getIntExtra("RESULT_CODE", -1);
                    TraceLog.Log("geo", "geo result code " + result);
                    switch(result)
                    {
                    case 0:
                    {
                        long requestId = intent.getLongExtra("REQUEST_ID", -1);
                        TraceLog.Log("geo", "request id " + requestId);
                        Bundle bundle = intent.getBundleExtra(GeocodingServiceHelper.RESULT);
                        if (requestId == addressSearchRequestId)
                        {
                            // Clearing the id marks the search as done, so the focus listener can
                            // collapse the SearchView again and a repeated broadcast no longer
                            // matches.
                            addressSearchRequestId = 0;
                            String addressQuery = bundle.getString("REQUEST_QUERY");
                            ArrayList<Address> addresses = bundle.getParcelableArrayList(GeocodingServiceHelper.RESULT);

                            processAddressResults(addressQuery, addresses);
                        }
                        else if (requestId == locationAddressRequestId)
                        {
                            Address address = (Address)bundle.getParcelable(GeocodingServiceHelper.RESULT);
                            currentLocationAddress = address;
                            
                            // A location result applies only when a lookup was started from
                            // onResume or the location button; otherwise it is just stored.
                            if (waitingForAFix)
                            {
                                waitingForAFix = false;
                                
                                if (currentLocationAddress != null)
                                {
                                    // The query is cleared and the field collapsed, and the null
                                    // query keeps the stored map location from being overwritten.
                                    searchView.setQuery("", false);
                                    searchView.setIconified(true);
                                    selectedSearchAddress(null, currentLocationAddress);
                                }
                            }
                        }
                        break;
                    }
                    
                    }
                    
                }
            };              
        }
    }
}
