/*
 * A search panel that lets the user pick a search location and a begin/end timeframe, then hands
 * both to the shared SearchSettings. setupSearchPanel must run once after the child views are
 * inflated, because it looks up the buttons, loads the animations and subscribes to the
 * map-search-completed bus. openSearchPanel records the location, starts a reverse-geocoding
 * lookup and reloads a private Timeframe copy from SearchSettings. Each picker edit changes that
 * copy through Timeframe's setters and validate methods, redraws the buttons and emits an edit
 * event, showing the loading view until a completed search hides it. setSearchData writes the copy
 * and the location back, and destroy drops the bus subscription.
 */
package de.fenvonia.flinkster.views;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.geocoder.GeocodingAPI;
import com.seltetec.core.geocoder.requests.ReverseGeocodingResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.booking.delegates.SelectTimeframeHelper;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.rxbus.MapSearchCompletedBus;
import de.fenvonia.flinkster.events.rxbus.SearchPanelEditedBus;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.utils.Timeframe;
import de.melbevan.carsharing.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class SearchPanelView extends ConstraintLayout {

    private Button buttonBeginTime;
    private Button buttonBeginDate;
    private Button buttonEndTime;
    private Button buttonEndDate;
    private View searchPanelContent;
    private View searchPanelBackground;
    private View loadingView;
    private SelectTimeframeHelper timeFrameHelper;
    private Timeframe timeFrame;

    private TextView searchField;

    private Fragment hostedFragment;

    List<Place.Field> searchPlacesFields;

    private FragmentActivity activity;

    private Animation fadeIn;
    private Animation fadeOut;

    private Animation slideIn;
    private Animation slideOut;

    private ResponseReceiver reverseGeoReceiver;

    /**
     * Location the search will use; set on open, by an autocomplete result or by the my-location
     * button, and stored in SearchSettings only when non-null.
     */
    private LatLng currentLocation;
    private Address currentLocationAddress;

    /**
     * Cleared on each autocomplete launch so a second tap cannot start another one; it is set
     * again only by enableSearchField, or when the launch throws.
     */
    private boolean searchFieldEnable = true;
    /**
     * Device position captured on open, or currentLocation when no device fix was passed.
     */
    private LatLng myLocation;

    @Inject
    GeocodingAPI geocoder;

    private SearchPanelEditedBus searchPanelEditedBus = SearchPanelEditedBus.Companion.getInstance();

    private boolean isOpen = false;

    /**
     * Holds the bus subscription made in setupSearchPanel so destroy can end it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject
    FormattingHelper formattingHelper;
    @Inject
    AnalyticManager analyticManager;

    public SearchPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Autocomplete returns only ID, name and coordinates; onSearchResultReturned uses the name
        // for the field text.
        this.searchPlacesFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

        // The layout editor preview has no app component, so injection is skipped there and the
        // injected fields stay null.
        if (!isInEditMode()) {

            BaseApp.getAppComponent().inject(this);
        }
    }

    /**
     * Must be called after inflation, since every view is found with findViewById here; the
     * context must be a FragmentActivity or the cast below throws ClassCastException.
     */
    public void setupSearchPanel(Fragment hostedFragment) {

        this.searchPanelContent = findViewById(R.id.search_panel_content);
        this.searchPanelBackground = findViewById(R.id.search_panel_background);
        this.loadingView = findViewById(R.id.loadingView);

        // Animation
        this.slideIn = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.slide_from_top);
        this.slideOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.slide_to_top);
        this.fadeIn = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fade_in_medium);
        this.fadeOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fade_out_medium);

        // Both layers start hidden; openSearchPanel reveals them.
        this.searchPanelContent.setVisibility(View.GONE);

        this.searchPanelContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consume click event so parent view will not trigger it.
                // Search panel in main activity will close on click event outside itself.
            }
        });

        this.searchPanelBackground.setVisibility(View.GONE);
        // A tap on the dimmed background outside the content closes the panel.
        this.searchPanelBackground.setClickable(true);
        this.searchPanelBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchPanel();
            }
        });

        // Timeframe
        this.buttonBeginTime = (Button) findViewById(R.id.button_begin_time);
        this.buttonBeginDate = (Button) findViewById(R.id.button_begin_date);
        this.buttonEndTime = (Button) findViewById(R.id.button_end_time);
        this.buttonEndDate = (Button) findViewById(R.id.button_end_date);
        this.activity = (FragmentActivity) getContext();

        // Search Field Callback
        this.hostedFragment = hostedFragment;

        // Search field opens the Places autocomplete
        setupSearchAutoComplete();

        setupMyLocationButton();

        // After each completed map search, the background blinks if the panel is open, and the
        // spinner shown by emitSearchPanelEdited is hidden; the error list is ignored.
        Subscription subscription = MapSearchCompletedBus.INSTANCE.getEvents().subscribe(new Action1<List<ApingError>>() {

            @Override
            public void call(List<ApingError> errors) {
                if(isOpen) flashBackground();
                loadingView.setVisibility(View.GONE);
            }
        });
        subscriptions.add(subscription);

        // Runs last because refreshDates needs the buttons and the injected formattingHelper to be
        // in place.
        setupTimeframeView();
    }

    private void setupTimeframeView() {
        // Creates timeFrame before any picker listener can read it.
        refreshDates();
        this.timeFrameHelper = new SelectTimeframeHelper(this.activity.getFragmentManager());
        this.buttonBeginTime.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            protected void click(View v)
            {
                timeFrameHelper.pickTime(new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
                    {
                        // setBeginTime rounds to a quarter hour: 10:52 gives mod 7 and becomes
                        // 10:45, 10:53 gives mod 8 and becomes minute 60, which a lenient Calendar
                        // rolls to 11:00; validateBeginChanged may then move begin and end.
                        timeFrame.setBeginTime(hourOfDay, minute);
                        timeFrame.validateBeginChanged();
                        onDateUpdated();
                    }
                }, timeFrame.getBegin());
            }
        });

        this.buttonEndTime.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            protected void click(View v)
            {
                timeFrameHelper.pickTime(new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
                    {
                        // Same quarter-hour rounding as for begin; validateEndChanged may pull
                        // begin along, or clamp end to the start time when only the end is
                        // checked.
                        timeFrame.setEndTime(hourOfDay, minute);
                        timeFrame.validateEndChanged();
                        onDateUpdated();

                    }
                }, timeFrame.getEnd());
            }
        });

        this.buttonBeginDate.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            protected void click(View v) {
                timeFrameHelper.pickDate(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // Only year, month and day change; the begin time of day is kept.
                        timeFrame.setBeginDate(year, monthOfYear, dayOfMonth);
                        timeFrame.validateBeginChanged();
                        onDateUpdated();
                    }
                }, timeFrame.getBegin());
            }
        });

        this.buttonEndDate.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            protected void click(View v) {
                timeFrameHelper.pickDate(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // If the current end already lies before the start of today, setEndDate
                        // ignores the picked date and uses today's date.
                        timeFrame.setEndDate(year, monthOfYear, dayOfMonth);
                        timeFrame.validateEndChanged();
                        onDateUpdated();
                    }
                }, timeFrame.getEnd());
            }
        });
    }

    /**
     * No-op when closed, so repeated taps do not replay the slide-out.
     */
    public void closeSearchPanel() {
        if (this.isOpen) {
            this.searchPanelContent.startAnimation(this.slideOut);
            this.searchPanelContent.setVisibility(View.GONE);
            this.searchPanelBackground.startAnimation(this.fadeOut);
            this.searchPanelBackground.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.GONE);
            this.isOpen = false;
        }
    }

    /**
     * currentLocation must be non-null, because refreshLocation reads its coordinates.
     * refreshDates discards any unsaved picker edits by reloading from SearchSettings.
     */
    public void openSearchPanel(LatLng currentLocation, Location myLocation) {
        this.searchPanelContent.startAnimation(this.slideIn);
        this.searchPanelContent.setVisibility(View.VISIBLE);
        this.searchPanelBackground.startAnimation(this.fadeIn);
        this.searchPanelBackground.setVisibility(View.VISIBLE);
        this.analyticManager.sendScreen(this.activity, "search");
        this.currentLocation = currentLocation;
        if (myLocation != null) {
            this.myLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        } else {
            this.myLocation = currentLocation;
        }
        this.refreshLocation();
        this.refreshDates();
        this.isOpen = true;
    }

    public boolean isOpen() {
        return this.isOpen;
    }

    /**
     * Does not re-enable the search field, so it stays blocked until enableSearchField is called.
     */
    public void onSearchResultReturned(LatLng location, Place place) {

        this.currentLocation = location;
        this.searchField.setText(place.getName());
        this.emitSearchPanelEdited(SearchPanelEditedBus.EditType.LOCATION);
    }

    public void enableSearchField() {
        this.searchFieldEnable = true;
    }

    public void disableSearchField() {
        this.searchFieldEnable = false;
    }

    private void setupMyLocationButton(View.OnClickListener callback) {

        findViewById(R.id.button_my_location).setOnClickListener(callback);
    }

    private void setupSearchAutoComplete() {
        searchField = (TextView) findViewById(R.id.panel_search_field);
        searchField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (searchFieldEnable) {
                        // Disabled before the launch so a quick second tap does nothing.
                        disableSearchField();
                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, searchPlacesFields)
                                .build(activity);
                        // The result goes to the hosted fragment's onActivityResult with the
                        // PLACE_AUTOCOMPLETE ordinal as its request code.
                        hostedFragment.startActivityForResult(intent, RequestCode.PLACE_AUTOCOMPLETE.ordinal());

                        analyticManager.sendScreen(activity, "search-address");
                    }
                } catch (Exception e) {
                    enableSearchField();
                    Timber.d(e);
                }

            }
        });
    }

    private void setupMyLocationButton() {

        setupMyLocationButton(new SynchronizedOnClickListener() {

            @Override
            public void click(@NonNull View v) {
                // Resets the search to the device position and announces a location edit, which
                // shows the loading view.
                currentLocation = myLocation;
                refreshLocation();
                emitSearchPanelEdited(SearchPanelEditedBus.EditType.LOCATION);
            }
        });
    }

    private void refreshLocation() {
        // The lookup is asynchronous, so the next line first shows the last cached address; the
        // receiver redraws the text when the reply arrives.
        this.startLocationAddressLookup(this.currentLocation.latitude, this.currentLocation.longitude);
        this.refreshTextLocation();
    }

    public void refreshDates() {

        SearchSettings searchSettings = SearchSettings.INSTANCE;
        // Timeframe clones both calendars, so edits stay local until setSearchData copies them
        // back.
        this.timeFrame = new Timeframe(searchSettings.cloneBegin(), searchSettings.cloneEnd());
        this.updateTimeframe();
    }

    private void updateTimeframe() {
        Calendar beginCal = this.timeFrame.getBegin();
        String times = this.formattingHelper.timeString(beginCal);
        this.buttonBeginTime.setText(times);
        String dateString = this.formattingHelper.shortDateString(beginCal);
        this.buttonBeginDate.setText(dateString);

        Calendar endCal = this.timeFrame.getEnd();
        times = this.formattingHelper.timeString(endCal);
        this.buttonEndTime.setText(times);
        dateString = this.formattingHelper.shortDateString(endCal);
        this.buttonEndDate.setText(dateString);
    }

    private void refreshTextLocation() {
        String addressString = geocoder.getAddressString(this.currentLocationAddress);
        this.searchField.setText(addressString);
    }

    private void createReverseGeoReceiver() {
        // Only the newest lookup may update the text; a reply to an earlier request is no longer
        // received.
        if (reverseGeoReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reverseGeoReceiver);
        }

        reverseGeoReceiver = new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One-shot: the receiver unregisters itself and clears the field before handling
                // the result.
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
                reverseGeoReceiver = null;
                boolean success = intent.getBooleanExtra("RESULT_SUCCESS", false);
                // On failure the field keeps its current text.
                if (success) {
                    Bundle b = intent.getBundleExtra(GeocodingAPI.RESULT);
                    ReverseGeocodingResponse response = (ReverseGeocodingResponse) b.getSerializable(GeocodingAPI.RESULT);
                    if (response != null) {
                        currentLocationAddress = response.getAddress();
                    }
                    // The text is redrawn even when the response is null, then showing the
                    // previous address.
                    refreshTextLocation();
                }
            }
        };
    }

    private void startLocationAddressLookup(double lat, double lng) {
        this.createReverseGeoReceiver();
        geocoder.reverseGeocode(lat, lng, reverseGeoReceiver);

    }


    /**
     * SearchSettings receives the panel's begin and end as they are, before validateDatesSearch
     * adjusts the local copy below.
     */
    public void setSearchData() {

        SearchSettings searchSettings = SearchSettings.INSTANCE;
        searchSettings.setBegin(this.timeFrame.getBegin());
        searchSettings.setEnd(this.timeFrame.getEnd());
        searchSettings.validateStartTime();

        if (getResources().getBoolean(R.bool.showTimeframe)) {

            // validateDatesSearch clamps begin to the earliest start time; if end is not after
            // begin, end takes begin's date and hour plus one hour, keeping end's minutes. Begin
            // 14:30 with end 14:00 on the same day gives end 15:00, which is not before begin, so
            // it returns true. On false, a toast is shown and no location is stored.
            if (this.timeFrame.validateDatesSearch()) {
                this.setSearchLocation();
            } else {
                Toast.makeText(this.activity, R.string.date_today, Toast.LENGTH_LONG).show();
            }
        } else {
            this.setSearchLocation();
        }
    }


    private void setSearchLocation() {
        if (this.currentLocation != null) {

            SearchSettings.INSTANCE.setSearchLocation(this.currentLocation);
        }
    }

    private void flashBackground() {

        // A fresh blink animation is loaded on every call.
        Animation flash = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        this.searchPanelBackground.startAnimation(flash);
    }

    private void emitSearchPanelEdited(SearchPanelEditedBus.EditType editType) {
        // The loading view stays visible until the next map-search-completed event, or until the
        // panel closes.
        loadingView.setVisibility(View.VISIBLE);
        searchPanelEditedBus.emitSearchPanelEdited(editType);
    }

    /**
     * After this call the panel no longer reacts to completed searches.
     */
    public void destroy() {
        subscriptions.unsubscribe();
    }

    /**
     * Called after each picker edit to redraw the four buttons and announce a timeframe edit.
     */
    public void onDateUpdated() {
        this.updateTimeframe();
        this.emitSearchPanelEdited(SearchPanelEditedBus.EditType.TIMEFRAME);
    }
}
