/*
 * Shows one rental object with its timeframe, loads the booking proposal details for it, and
 * submits a booking that it then polls until the booking is confirmed, rejected or the polling
 * times out. onCreate restores the state fields or reads them from the intent, wires the static
 * views in setupViews, and then calls fetchAdditionalData; the broadcast receiver for that request
 * builds the info rows and calls fillUi, which enables or disables the book button. The book
 * button runs checkAndSubmit, which validates the info entries and passes them to confirmBooking
 * for the CarDataService call. Pending receivers and Rx subscriptions are kept in fields so that
 * onDestroy can drop them, and picking a new timeframe or account runs the detail fetch again.
 */
package de.fenvonia.flinkster.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.geocoder.GeocodingAPI;
import com.seltetec.core.geocoder.requests.ReverseGeocodingResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.animation.ActivityAnimationsKt;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.error.CustomFaultCode;
import de.fenvonia.flinkster.api.hal3.model.CostsAndFees;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.MembershipCard;
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.fenvonia.flinkster.api.hal3.requests.GetBookingProposalDetailsRequest;
import de.fenvonia.flinkster.api.hal3.requests.PrefillBooking;
import de.fenvonia.flinkster.api.hal3.responses.GetBookingProposalDetailsResponse;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.availability.AvailabilityActivity;
import de.fenvonia.flinkster.booking.delegates.BookingInfoValidator;
import de.fenvonia.flinkster.booking.delegates.ConfirmBookingViewHelper;
import de.fenvonia.flinkster.booking.info.BookingInfo;
import de.fenvonia.flinkster.booking.info.BookingInfoPlace;
import de.fenvonia.flinkster.bottomsheet.LocationRouteListener;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.dialog.CreatePinDialogFragment;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.BookingChangedEvent;
import de.fenvonia.flinkster.rentalModel.FlinksterPrice;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.uimanager.SnackbarManager;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.LongPollBuilder;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.utils.Timeframe;
import de.fenvonia.flinkster.views.TimeframeView;
import de.melbevan.carsharing.R;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.bookingList.Booking;

public class ConfirmBookingActivity extends BaseActivity {

	/**
	 * Overload without a timeframe; no "timeframe" extra is set, so extractParameters builds the
	 * timeframe from SearchSettings.
	 */
	public static void start(Activity activty,
                             BookRequest bookRequest,
                             FlinksterRentalObject rentalObject,
                             ILocation location, boolean available) {

		start(activty, bookRequest, rentalObject, location, null, available);
	}

	/**
	 * Puts the arguments under the keys that extractParameters reads back. A pool vehicle is
	 * always passed as available, so its book button is enabled whatever the caller passes.
	 * rentalObject must not be null, because isPoolVehicle is called on it.
	 */
	public static void start(Activity activty,
                             BookRequest bookRequest,
                             FlinksterRentalObject rentalObject,
                             ILocation location, Timeframe timeframe,
			                 boolean available) {
		Intent intent = new Intent(activty, ConfirmBookingActivity.class);
		intent.putExtra("rentalObject", rentalObject);
		intent.putExtra("rentalPoint", location);
		// The extra is added only when a timeframe is given, and extractParameters uses
		// containsKey to choose between it and the search settings.
		if (timeframe != null ) intent.putExtra("timeframe", timeframe);
		intent.putExtra("available", available || rentalObject.isPoolVehicle());
		intent.putExtra(IntentKeys.BOOK_REQUEST.name(), bookRequest);
		ActivityAnimationsKt.startActivityWithAnimation(activty, intent);
	}

	@State
	FlinksterRentalObject flinksterRentalObject;
	@State
    ILocation location;
	@State
	Timeframe timeframe;
	@State
	boolean isAvailable;
	@State
	BookRequest bookRequest;
	/**
	 * Remark text copied from bookRemarkView in onSaveInstanceState and put back into the view by
	 * setupViews.
	 */
	@State
	CharSequence descriptionText;

	private CardView selectAccountCard;
	private EditText bookRemarkView;
	private Spinner cardSpinner;
	private TimeframeView timeframeView;

	/**
	 * Injected fields stay null until BaseApp.getAppComponent().inject runs in onCreate.
	 */
	@Inject
    GeocodingAPI geocoder;
    @Inject
	AccountManager accountManager;
	@Inject
	FormattingHelper formattingHelper;
	@Inject
	AnalyticManager analyticManager;
	@Inject
	HAL3Client hal3Client;
	@Inject
	CarDataService carDataService;

	/**
	 * Info rows built from the proposal details. The field is null until the first successful
	 * details response, and it is read by validateBookingDetail and by the place helpers.
	 */
	private ArrayList<BookingInfo> infos;

	/**
	 * Each receiver is set back to null once it has fired or been unregistered, so a non-null
	 * value means its request is still outstanding.
	 */
	private ResponseReceiver geocodingReceiver;
	private ResponseReceiver proposalDetailsReceiver;
	/**
	 * Holds the booking and polling subscriptions so that onDestroy can stop them together.
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Injection has to come before any step below that uses the injected fields.
		BaseApp.getAppComponent().inject(this);

		// Keeps the keyboard closed when the screen opens, even though the screen contains an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_confirm_booking);

		// With a null Bundle this leaves the state fields untouched; otherwise it refills them
		// from the saved copy.
		Icepick.restoreInstanceState(this, savedInstanceState);

		setupActionBar();

		Bundle extras = getIntent().getExtras();
		// Intent extras are read only on first creation. After recreation the restored fields win,
		// so a timeframe changed on this screen is not overwritten by the one in the original
		// intent.
		if (savedInstanceState==null) {
			extractParameters(extras);
		}

		// setupViews and fetchAdditionalData both read flinksterRentalObject and timeframe, so
		// they must run after those fields are set.
		setupViews();

		fetchAdditionalData();
	}

	/**
	 * Fills the state fields from the extras written by start. When no timeframe extra is present,
	 * it calls validateStartTime on the shared SearchSettings and then builds the timeframe from
	 * cloneBegin and cloneEnd.
	 */
	private void extractParameters(Bundle extras) {
		flinksterRentalObject = extras.getParcelable("rentalObject");
		location = extras.getParcelable("rentalPoint");
		isAvailable = extras.getBoolean("available");
		if(extras.containsKey("timeframe")) {
			timeframe = extras.getParcelable("timeframe");
		} else {
			SearchSettings settings = SearchSettings.INSTANCE;
			settings.validateStartTime();
			timeframe = new Timeframe(settings.cloneBegin(), settings.cloneEnd());
		}
		bookRequest = extras.getParcelable(IntentKeys.BOOK_REQUEST.name());
	}

	private void setupActionBar() {
		ActionBar actionbar = getSupportActionBar();
		// Returns without changes when the theme provides no action bar.
		if (actionbar == null) {
			return;
		}
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setTitle(R.string.activity_confirm_booking);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Freefloat bookings and station bookings are reported under separate screen names.
		if (flinksterRentalObject.isFreefloat()) {
			analyticManager.sendScreen(this, "booking-new-freefloat");
		} else {
			analyticManager.sendScreen(this, "booking-new-station");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request codes are compared by enum ordinal. An account pick is handled only with
	    // ResultCode.SUCCESS; any other result keeps the current account.
	    if (requestCode == RequestCode.ACCOUNT_SELECT.ordinal()
	            && resultCode == ResultCode.SUCCESS.ordinal()) {
	        Account account = (Account) data.getSerializableExtra(IntentKeys.ACCOUNT.name());
	        onNewAccountPicked(account);
	    } else if (requestCode == RequestCode.PLACE_AUTOCOMPLETE.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                updatePlaceFields(Autocomplete.getPlaceFromIntent(data));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Timber.e("An error occurred: %s", Autocomplete.getStatusFromIntent(data).getStatusMessage());
            }
        } else if (requestCode == RequestCode.BOOKING_REQUEST_TIMEFRAME.ordinal()) {
           if (resultCode == Activity.RESULT_OK) {
               Timeframe newTimeframe = data.getParcelableExtra("ARG_TIMEFRAME");
               // A timeframe returned by AvailabilityActivity counts as available, so isAvailable
               // is set to true before the views are rebuilt and the details are fetched again for
               // the new times.
               if (newTimeframe != null) {
                   isAvailable = true;
                   timeframe = newTimeframe;
                   setupViews();
                   fetchAdditionalData();
               }
           }
        } else {
	        super.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the remark into descriptionText before the state is saved, so that setupViews can
		// put it back after recreation.
		descriptionText = bookRemarkView.getText();
		Icepick.saveInstanceState(this, outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Unregister pending receivers and stop pending requests so a late answer cannot touch this
		// destroyed activity's views.
		if (geocodingReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(geocodingReceiver);
			geocodingReceiver = null;
		}
		if (proposalDetailsReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(proposalDetailsReceiver);
			proposalDetailsReceiver = null;
		}
		// An unsubscribed CompositeSubscription also unsubscribes anything added to it later, so
		// callbacks that arrive after this point cannot start new polling.
		subscriptions.unsubscribe();
		super.onDestroy();
	}

	/**
	 * Writes the picked place's address into the first BookingInfoPlace row only. A
	 * reverse-geocoding request that is still pending is unregistered first, so its answer cannot
	 * overwrite the address the user chose.
	 */
	private void updatePlaceFields(Place place) {
        for (BookingInfo info : infos) {
            if (info instanceof BookingInfoPlace) {
                if (geocodingReceiver != null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(geocodingReceiver);
                    geocodingReceiver = null;
                }
                ((BookingInfoPlace) info).getValueView().setText(place.getAddress());
                return;
            }
        }
    }

	/**
	 * Starts one reverse geocoding of the current search location for the first BookingInfoPlace
	 * row, if there is one. The receiver is created before reverseGeocode is called because it is
	 * passed into that call.
	 */
	private void initPlaceFields() {
		for (BookingInfo info : infos) {
			if (info instanceof BookingInfoPlace) {
				LatLng location = SearchSettings.INSTANCE.getSearchLocation();
				createReverseGeoReceiver((BookingInfoPlace) info);
				geocoder.reverseGeocode(location.latitude, location.longitude, geocodingReceiver);
				return;
			}
		}
    }

	/**
	 * Replaces any earlier geocoding receiver so that only the latest request can fill the field.
	 * The new receiver unregisters itself on its first answer and clears the field; on failure, or
	 * when no response is decoded, the place field stays as it was.
	 */
	private void createReverseGeoReceiver(final BookingInfoPlace recipient) {
		if (geocodingReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(geocodingReceiver);
		}
		geocodingReceiver = new ResponseReceiver()
		{
			@Override
			public void onReceive(@NonNull Context context, @NonNull Intent intent)
			{
				LocalBroadcastManager.getInstance(ConfirmBookingActivity.this).unregisterReceiver(this);
				geocodingReceiver = null;
				boolean success = intent.getBooleanExtra("RESULT_SUCCESS", false);
				if (success)
				{
					// The result arrives as a Bundle nested under GeocodingAPI.RESULT, and that
					// Bundle holds the response under the same key.
					Bundle data = intent.getBundleExtra(GeocodingAPI.RESULT);
					ReverseGeocodingResponse decoded = (ReverseGeocodingResponse) data.getSerializable(GeocodingAPI.RESULT);
					if (null != decoded) {
						recipient.initPlaceField(geocoder.getAddressString(decoded.getAddress()));
					}
				}
			}
		};
	}

    /**
     * Opens the booking list, posts a sticky BookingChangedEvent so that a subscriber registering
     * later still receives it, and then closes this screen. bookResponse is null after a polling
     * timeout.
     */
    private void viewBooking(Booking bookResponse)
	{
		IntentStarter.startBookingList(this);
		EventBus.getDefault().postSticky(new BookingChangedEvent(bookResponse, 0));
		finish();
	}

	protected void updateDates(Timeframe timeframe) {
		timeframeView.updateTimeframe(formattingHelper,
				timeframe.getBegin(),
				timeframe.getEnd());
	}

	/**
	 * Wires the views that do not depend on the proposal details, and it runs again after a
	 * timeframe change. Tapping the hint, or the timeframe row for station vehicles, opens
	 * AvailabilityActivity for a BookApply result under BOOKING_REQUEST_TIMEFRAME, which
	 * onActivityResult handles.
	 */
	private void setupViews() {
		View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvailabilityActivity.Companion.startForResult(
						ConfirmBookingActivity.this,
                        new AvailabilityActivity.Type.BookApply(bookRequest, flinksterRentalObject, location, timeframe),
                        RequestCode.BOOKING_REQUEST_TIMEFRAME.ordinal()
                );
            }
        };
		findViewById(R.id.change_time_hint).setOnClickListener(clickListener);

		timeframeView = findViewById(R.id.timeframe);
		View timeFrameContainer = findViewById(R.id.timeframe_container);
		if(!flinksterRentalObject.isFreefloat()) {
			timeFrameContainer.setOnClickListener(clickListener);
		} else {
			// Freefloat vehicles hide the whole timeframe row instead of making it clickable.
			timeFrameContainer.setVisibility(View.GONE);
		}

        bookRemarkView = findViewById(R.id.text_book_remark);
        bookRemarkView.setText(descriptionText);

        selectAccountCard = findViewById(R.id.select_account_card);
        // The account chooser is shown only when more than one account exists; otherwise
        // setupCardsView may still make the card visible for membership cards.
        if (accountManager.getAllAccounts().size() > 1) {
            selectAccountCard.setVisibility(View.VISIBLE);
            setupSelectAccount(accountManager.getCurrent());
        }
	}

	/**
	 * Fills the parts of the screen that depend on one proposal details response: rental object
	 * summary with time cost, km price hint, book button, card spinner, dates, info rows and the
	 * place field. costsAndFees may be null, in which case a null time cost is passed to the
	 * layout; membershipCards may be null or empty.
	 */
	private void fillUi(List<BookingInfoSubmission> bookingInfos,
						CostsAndFees costsAndFees,
						final ArrayList<MembershipCard> membershipCards) {

		String timeCost = costsAndFees!=null ?
				formattingHelper.formatAmount(costsAndFees.getTimeCost()) :
				null;

		RentalObjectLayout rentalObjectLayout = findViewById(R.id.layout_rental_object);
		rentalObjectLayout.feed(location, flinksterRentalObject, isAvailable, timeCost);
		rentalObjectLayout.setOnRouteClickListener(new LocationRouteListener(location.getGeoPos()), RouteLabel.VEHICLE_BOTTOMSHEET);

		FlinksterPrice kmPrice = flinksterRentalObject.getKmPrice();
		// The km price hint is shown only for a non-zero gross amount with a non-empty formatted
		// string; otherwise the view keeps its layout text.
		if(kmPrice != null && !(kmPrice.getGrossAmount() == 0.0)) {
			String additional_fees = FormattingHelper.formatAmountLast(this, kmPrice.getGrossAmount(), kmPrice.getCurrency());

			if(!(additional_fees == null || additional_fees.isEmpty())) {
				((TextView) findViewById(R.id.additional_fees)).setText(String.format(getResources().getString(R.string.hint_km_price), additional_fees));
			}

		}
		{
			Button bookButton = findViewById(R.id.button_book);
			// When the object is unavailable, the button is disabled, greyed out and also loses
			// its listener, so a stale handler from an earlier fill cannot fire.
			bookButton.setEnabled(isAvailable);
			if (isAvailable) {
				bookButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// membershipCards is captured from this call, while flinksterRentalObject
						// and timeframe are fields and are read at tap time.
						checkAndSubmit(flinksterRentalObject, membershipCards, timeframe);
					}
				});
				bookButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
			} else {
				bookButton.setOnClickListener(null);
				bookButton.setBackgroundColor(getResources().getColor(R.color.background_gray));
			}
		}
		{
			// setup the card spinner
			setupCardsView(membershipCards);
		}

		updateDates(timeframe);

		ConfirmBookingViewHelper confirmBookingViewHelper = new ConfirmBookingViewHelper();
		ViewGroup infoViews = findViewById(R.id.book_info_list);
		// Existing rows are removed so that a repeated fetch does not append a second set.
		infoViews.removeAllViews();

		infos = confirmBookingViewHelper.addInfoViews(
				bookingInfos,
				infoViews,
				bookRemarkView,
				getLayoutInflater());

		if (!isAvailable) {
			timeframeView.showWarning();
		} else {
			timeframeView.hideWarning();
        }

        // The place lookup starts last because it searches infos, which now holds the new rows.
        initPlaceFields();
	}

    /**
     * Labels the account button with the customer number, falling back to the card number when the
     * customer number is null. A click opens SelectAccountActivity for a result under
     * ACCOUNT_SELECT.
     */
    private void setupSelectAccount(Account selectedAccount) {
		RelativeLayout container = findViewById(R.id.select_account_button);
	    container.setVisibility(View.VISIBLE);
	    TextView text = findViewById(R.id.select_account_button_text);
	    if (selectedAccount.getCustomerNr() != null) {
	        text.setText(String.format(getString(R.string.select_account_customer_number),
                        selectedAccount.getCustomerNr()));
	    } else {
            text.setText(String.format(getString(R.string.select_account_card_number),
                    selectedAccount.getCardNr()));
	    }
	    container.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                Intent intent = new Intent(ConfirmBookingActivity.this, SelectAccountActivity.class);
                ActivityAnimationsKt.startActivityForResultWithAnimation(ConfirmBookingActivity.this, intent, RequestCode.ACCOUNT_SELECT.ordinal());
            }
        });
    }

	/**
	 * Shows the card spinner, and the account card around it, only when at least one membership
	 * card exists; with null or an empty list the spinner is hidden.
	 */
	private void setupCardsView(@Nullable final ArrayList<MembershipCard> membershipCards) {
		cardSpinner = findViewById(R.id.spinner_cards);

		if (membershipCards != null && membershipCards.size() != 0) {
			selectAccountCard.setVisibility(View.VISIBLE);
			cardSpinner.setVisibility(View.VISIBLE);

			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ArrayAdapter<MembershipCard> adapter = new ArrayAdapter<MembershipCard>(this, R.layout.booking_info_card, membershipCards) {

                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                    return getCardView(position, convertView, parent);
                }

				@NonNull
				@Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    return getCardView(position, convertView, parent);
                }

                // The dropdown rows and the selected view use the same layout; a given convertView
                // is reused, and a new one is inflated only when none is given.
                private View getCardView(int position, View convertView, ViewGroup parent) {
                    MembershipCard card = getItem(position);

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.booking_info_card, parent, false);
                    }

                    String cardNrFormat = getString(R.string.card_nr_format);
                    ((TextView) convertView.findViewById(R.id.label_nr)).setText(String.format(cardNrFormat, card.getNumber()));
                    ((TextView) convertView.findViewById(R.id.label_desc)).setText(card.getDescription());

                    return convertView;
                }
            };

			cardSpinner.setAdapter(adapter);
		} else {
			cardSpinner.setVisibility(View.GONE);
		}
	}

	private void checkAndSubmit(
			final FlinksterRentalObject rentalObject,
			final ArrayList<MembershipCard> membershipCards,
			Timeframe timeframe)
	{
		final PrefillBooking entries = new PrefillBooking();

		// Validation writes into entries, and only when it passes are those entries sent on to
		// confirmBooking.
		boolean continueBooking = validateBookingDetail(membershipCards, entries);

		if (continueBooking) {
            confirmBooking(entries, timeframe);
		} else {
			// Snackbar.LENGTH_LONG
			int duration = 0;
			SnackbarManager.showMultiLinesBar(
					findViewById(android.R.id.content),
					getString(R.string.booking_info_required),
					duration);
		}
	}

    /**
     * Sets the membership card UID from the spinner's selection when cards exist, then returns
     * BookingInfoValidator's verdict for infos and entries. With no selection the UID is left
     * unset.
     */
    private boolean validateBookingDetail(final ArrayList<MembershipCard> membershipCards, final PrefillBooking entries) {
        if (membershipCards != null && membershipCards.size() > 0) {
            MembershipCard card = (MembershipCard) cardSpinner.getSelectedItem();
            if (card != null) {
                entries.setMembershipCardUID(card.getUid());
            }
        }

        return new BookingInfoValidator().validateBookingInfo(
                infos, entries);
    }

	/**
	 * Copies the timeframe as ISO 8601 strings, the card UID, the info entries and the remark into
	 * bookRequest and sends it. The progress dialog opened here stays up until a final status, a
	 * rejection, a polling timeout or an error hides it.
	 */
	private void confirmBooking(final PrefillBooking entries, Timeframe timeframe) {
		entries.setBookingText(bookRemarkView.getText().toString());
		entries.setSendConfirmationEmail(true);

		showProgressDialog(
				R.string.confirm_booking_label);

		bookRequest.setBegin(DateUtils.toISO8601(timeframe.getBegin()));
		bookRequest.setEnd(DateUtils.toISO8601(timeframe.getEnd()));
		bookRequest.setMembershipCardUID(entries.getMembershipCardUID());
		bookRequest.setBookingInfos(entries.getBookingInfoEntries());
		bookRequest.setBookingUserMessage(entries.getBookingText());

		subscriptions.add(carDataService.book(bookRequest)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ApingErrorSubscriber<Booking>(this) {
					@Override
					public void onNext(final Booking bookResponse) {
						// Only a CREATED status starts polling; any other status is shown at once
						// as a failure, with its status info appended when present.
						if (BookingStatus.CREATED.name().equals(bookResponse.getStatus())) {

							analyticManager.sendEvent("booking", "created", bookResponse.getStatus());

							// Polling start time, compared below against
							// CarDataService.POLLING_TIMEOUT_MS.
							final long startTime = System.currentTimeMillis();

							// Polls the booking by uid. takeUntil ends the stream after the first
							// response for which the predicate returns true, so each branch that
							// shows a result returns true, and a still pending status returns
							// false to keep polling.
							subscriptions.add(LongPollBuilder.addPausingAndRunningThread(carDataService.getBooking(bookResponse.getUid()))
									.takeUntil(new Func1<Booking, Boolean>() {

										@Override
										public Boolean call(final Booking response) {

											// Confirmed: the dialog cannot be dismissed with back
											// or an outside touch, so the user has to press its
											// button, which calls viewBooking with the confirmed
											// booking.
											if (BookingStatus.CONFIRMED.name().equals(response.getStatus())) {
												hideProgressDialog();
												analyticManager.sendEvent("booking", "status", response.getStatus());

												String text = getString(R.string.confirm_booking_success);
												Dialog dialog = DialogCreator.createSimpleMessageDialog(ConfirmBookingActivity.this, text, getString(R.string.confirm_booking_success_title), new Function0() {
													@Override
													public Object invoke() {
														viewBooking(response);
														return null;
													}
												});
												dialog.setCancelable(false);
												dialog.setCanceledOnTouchOutside(false);
												dialog.show();
												return true;
											} else if (BookingStatus.REJECTED.name().equals(response.getStatus())) {
												hideProgressDialog();
												analyticManager.sendEvent("booking", "status", response.getStatus());

												String text = getString(R.string.confirm_booking_fail);
												if (response.getStatusInfo() != null) {
													text = text + "\n" + response.getStatusInfo();
												}
												DialogCreator.createSimpleMessageDialog(ConfirmBookingActivity.this, text, getString(R.string.error_dialog_title)).show();
												return true;
											} else if (System.currentTimeMillis() > startTime + CarDataService.POLLING_TIMEOUT_MS) {
												// polling timed out
												hideProgressDialog();
												analyticManager.sendEvent("booking", "status", "timeout");

												String text = getString(R.string.confirm_booking_unknown);
												Dialog dialog = DialogCreator.createSimpleMessageDialog(ConfirmBookingActivity.this, text, getString(R.string.confirm_booking_unknown_title), new Function0() {
													@Override
													public Object invoke() {
														viewBooking(null);
														return null;
													}
												});
												dialog.setCancelable(false);
												dialog.setCanceledOnTouchOutside(false);
												dialog.show();

												return true;
											} else {
												return false;
											}
										}
									}).subscribe(new ApingErrorSubscriber<Booking>(ConfirmBookingActivity.this) {
										@Override
										public void onApingError(@NonNull ApingError error) {
											handleBookingError(error, "status");
										}
									}));
						} else {
							hideProgressDialog();
							String text = getString(R.string.confirm_booking_fail);
							if (bookResponse.getStatusInfo() != null) {
								text = text + "\n" + bookResponse.getStatusInfo();
							}
							analyticManager.sendEvent("booking", "created", text);
							DialogCreator.createSimpleMessageDialog(ConfirmBookingActivity.this, text).show();
						}
					}

					@Override
					public void onApingError(@NonNull ApingError error) {
						handleBookingError(error, "created");
					}
				}));
	}

	/**
	 * Shared error path for the create call and for polling, where errorScope says which of the
	 * two failed for analytics. A message containing the missing-access-media text, in German or
	 * English, opens the PIN creation dialog instead of the plain error dialog.
	 */
	private void handleBookingError(final ApingError error, String errorScope) {
		hideProgressDialog();

		// runOnUiThread runs the block at once when already on the main thread, and posts it
		// otherwise.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String text = error.getMessage();

				if (text != null  &&
						(text.contains("kein Zugangsmedium (Karte oder PIN)") ||
								text.contains("You don't have any access media (card or PIN)"))) {

					text = getResources().getString(R.string.create_pin_text);

					DialogFragment dialog = CreatePinDialogFragment.newInstance(text);
					ExtensionUtilsKt.showAllowingStateLoss(dialog, getSupportFragmentManager(), "CreatePinDialogFragment");
				} else {
					DialogCreator.createSimpleMessageDialog(
							ConfirmBookingActivity.this,
							text,
							getString(R.string.error_dialog_title)).show();
				}

				// Analytics receive the displayed text, which in the access-media case is the PIN
				// hint rather than the server message.
				analyticManager.sendEvent("booking", errorScope, text);
			}
		});
	}

	/**
	 * Switches the current account first, because fetchAdditionalData reads
	 * accountManager.getCurrent for its request.
	 */
	private void onNewAccountPicked(Account account) {
		accountManager.switchAccount(account);
		setupSelectAccount(account);
		fetchAdditionalData();
	}

	/**
	 * Requests booking proposal details for the rental object and timeframe as the current
	 * account; the answer arrives as a local broadcast to proposalDetailsReceiver.
	 * createProposalDetailsReceiver runs before the field is overwritten so that it can still
	 * unregister the previous receiver.
	 */
	private void fetchAdditionalData() {
		showProgressDialog(R.string.dialog_title_loading);

		proposalDetailsReceiver = createProposalDetailsReceiver();
		Account account = accountManager.getCurrent();
		hal3Client.getBookingProposalsDetail(
				new GetBookingProposalDetailsRequest(
						flinksterRentalObject.getType(),
						flinksterRentalObject.getProviderRentalObjectId(),
						timeframe.asCalendarPair()),
				proposalDetailsReceiver,
				account);
	}

	@NonNull
	private ResponseReceiver createProposalDetailsReceiver() {
		if (proposalDetailsReceiver != null) {
			// drop a still pending receiver before creating a new one
			LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(proposalDetailsReceiver);
		}

		// Fires once: it unregisters itself and clears the field before handling the answer.
		return new ResponseReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(this);
				proposalDetailsReceiver = null;

				hideProgressDialog();

				// On success, the response's info submissions, costs and cards drive the rows and
				// fillUi.
				if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
					GetBookingProposalDetailsResponse result = (GetBookingProposalDetailsResponse) intent.getSerializableExtra("RESULT");
					ConfirmBookingViewHelper helper = new ConfirmBookingViewHelper();
					ViewGroup infoViews = findViewById(R.id.book_info_list);
					infos = helper.addInfoViews(result.getInfoSubmission(), infoViews, bookRemarkView, getLayoutInflater());
					fillUi(result.getInfoSubmission(), result.getCostsAndFees(), result.getMembershipCards());
				} else {
					hideProgressDialog();
					final HAL3Error error = (HAL3Error) intent.getSerializableExtra("RESULT_ERROR");

					StringBuilder msgBuilder = new StringBuilder();

					// Message priority: generic text when no error object is present, the timeout
					// text for a SERVER_UNAVAILABLE fault code matched without regard to case,
					// then the error's text resource, then its fault string, and otherwise the
					// generic text.
					if (error == null) {
						// no error object supplied, give generic error
						msgBuilder.append(getString(R.string.error_request));
					} else if (CustomFaultCode.SERVER_UNAVAILABLE.getValue().equalsIgnoreCase(error.getFaultCode())) {
						// request timeout error
						msgBuilder.append(context.getString(R.string.error_request_timeout));
					} else {
						int erroResId = error.getUserErrorTextId();
						// A resource id of 0 means no text resource, because Android never assigns
						// 0 as a resource id.
						if (erroResId != 0) {
							msgBuilder.append(context.getString(erroResId));
				} else if (!TextUtils.isEmpty(error.getFaultString())) {
							msgBuilder.append(error.getFaultString());
						} else {
							msgBuilder.append(getString(R.string.error_request));
						}
		}
		// The error dialog cannot be cancelled: Retry runs fetchAdditionalData again, and Cancel
		// leaves through goHome.
		DialogCreator.getDialogBuilder(ConfirmBookingActivity.this)
				.setTitle(R.string.error_dialog_title)
				.setMessage(msgBuilder.toString())
				.setCancelable(false)
				.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						fetchAdditionalData();
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									goHome();
								}
				})
						.create().show();
					}
			}
		};
	}

	@Override
	protected AnalyticManager getAnalyticManager() {
		return analyticManager;
	}
}
