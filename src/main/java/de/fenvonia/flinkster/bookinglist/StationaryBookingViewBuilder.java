/*
 * Fills one booking-list row for a booking and wires its action buttons. createBookingView first
 * writes the text fields and timeframe, then cancels any rental-object lookup still pending from
 * an earlier binding of the same recycled view, and then picks buttons by booking status. For a
 * confirmed booking it starts an asynchronous lookup through the injected CarDataService. The
 * Subscription of that lookup is kept as a tag on the row, so the next binding can cancel it
 * before it writes into the reused views. The booking always comes from getBooking() on the
 * superclass, and is read again inside click handlers at click time.
 */
package de.fenvonia.flinkster.bookinglist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;

import javax.inject.Inject;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.FlinksterMVPView;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.animation.ActivityAnimationsKt;
import de.fenvonia.flinkster.animation.AnimationUtils;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.booking.BookingButtonListenerFactory;
import de.fenvonia.flinkster.booking.BookingDetailActivity;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.bottomsheet.LocationRouteListener;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.ResourceUtils;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.views.TimeframeView;
import de.melbevan.carsharing.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import galrofen.de.broker.model.proposal.RentalObject;

public class StationaryBookingViewBuilder extends AbstractBookingViewBuilder {

    /**
     * Set by the injection call in the constructor, so it is available before any row is built.
     */
    @Inject
    CarDataService carDataService;

    @Inject
    AccountManager accountManager;

    public StationaryBookingViewBuilder() {
        // Fills the @Inject fields at construction, so instances can be created with new and still
        // have their services.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public void createBookingView(View convertView, final FragmentManager fragmentManager) {
        // The text and timeframe setters handle a null booking themselves, so they run before the
        // null check below.
        setVehicleName(convertView);
        setLicensePlate(convertView);
        setStationName(convertView);
        setTimeframeView(convertView);
        // Must run before a new lookup is started: a lookup left over from an earlier binding of
        // this recycled view would otherwise later show buttons for a different booking's vehicle.
        cancelRentalObjectLookup(convertView);
        IBooking booking = getBooking();
        // With no booking the adapter is told to refresh, and every status-specific button and the
        // cancel button are left unchanged.
        if (booking == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Status strings are compared without regard to case against the enum names, so
        // "confirmed" and "CONFIRMED" both count as confirmed.
        if (BookingStatus.CONFIRMED.name().equalsIgnoreCase(booking.getStatus())) {
            // Must come before setRentalObjectDependendButtons, which hides the open/close
            // controls again that this call has just made visible, until the lookup returns.
            unsetNotConfirmedWarning(convertView);
            setBookingDetailButton(convertView);
            setChangeTimeButton(convertView, fragmentManager);
            setNavigationButton(convertView, booking.getRentalObjectLocation());
            setRentalObjectDependendButtons(convertView, fragmentManager, booking.getRentalObjectUid());
        } else if (BookingStatus.CREATED.name().equalsIgnoreCase(booking.getStatus())
              || BookingStatus.UNKNOWN.name().equalsIgnoreCase(booking.getStatus())) {
            // Any other status changes neither group, so those controls keep the visibility left
            // over from the view's last binding.
            setNotConfirmedWarning(convertView);
        }
        setCancelBookingButton(convertView, fragmentManager);
    }

    @Override
    public void createBookingDetailView(View convertView) {
        // The detail screen shows only the timeframe, and no buttons are bound there.
        setTimeframeView(convertView);
    }

    protected void setVehicleName(View convertView) {
        final TextView vehicleNameTextView = convertView.findViewById(R.id.vehicle_name);
        // A null booking shows an empty name rather than leaving the previous row's text in the
        // recycled view.
        vehicleNameTextView.setText(getBooking() == null ? "" : getBooking().getRentalObjectName());
    }

    protected void setLicensePlate(View convertView) {
        final TextView licensePlateTextView = convertView.findViewById(R.id.license_plate);
        licensePlateTextView.setText(getBooking() == null ? "" : getBooking().getLicensePlate());
    }

    protected void setStationName(View convertView) {
        final TextView stationNameTextView = convertView.findViewById(R.id.station_name);
        stationNameTextView.setText(getBooking() == null ? "" : getBooking().getAreaName());
    }

    protected void setTimeframeView(View convertView) {
        TimeframeView timeframeView = convertView.findViewById(R.id.timeframe);
        IBooking booking = getBooking();
        if (booking == null) {
            // INVISIBLE rather than GONE keeps the row's layout the same height whether or not a
            // timeframe is shown.
            timeframeView.setVisibility(View.INVISIBLE);
        } else if (booking.getBegin() != null && booking.getEnd() != null) {
            timeframeView.setVisibility(View.VISIBLE);
            // Shown only when both begin and end are set; a booking with either one missing is
            // treated like no booking.
            timeframeView.updateTimeframe(
                    new FormattingHelper(convertView.getContext()), booking.getBegin(), booking.getEnd());
        } else {
            timeframeView.setVisibility(View.INVISIBLE);
        }
    }

    protected void setBookingDetailButton(View convertView) {
        final ImageButton bookingDetailButton = convertView.findViewById(R.id.button_booking_detail);
        final TextView textBookingDetailButton = convertView.findViewById(R.id.text_booking_detail);

        final View.OnClickListener listener = new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                // The booking is read when the button is clicked, not when it is bound, so the
                // detail screen gets whatever booking the builder holds at that moment.
                IBooking booking = getBooking();
                if (booking == null) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), BookingDetailActivity.class);
                intent.putExtra("booking", booking);
                ActivityAnimationsKt.startActivityWithAnimationIfPossible(v.getContext(), intent);
            }
        };
        // Icon and label share one listener, so tapping either one opens the same screen.
        bookingDetailButton.setOnClickListener(listener);
        textBookingDetailButton.setOnClickListener(listener);
        setTooltip(bookingDetailButton, convertView.getContext().getString(R.string.tooltip_detail));
    }

    protected void setRentalObjectDependendButtons(View convertView, FragmentManager fragmentManager, String rentalObjectUid) {

        final ImageButton damagesReportButton = convertView.findViewById(R.id.button_booking_damages);
        final TextView textDamagesReportButton = convertView.findViewById(R.id.text_booking_damages);
        // Both the damages and the open/close controls start hidden and reappear only when the
        // lookup below delivers a rental object; on error they stay hidden.
        damagesReportButton.setVisibility(View.GONE);
        textDamagesReportButton.setVisibility(View.GONE);

        final ImageButton switchOpenClosedButton = convertView.findViewById(R.id.button_open_close);
        final TextView textOpenCloseButton = convertView.findViewById(R.id.text_open_close);
        switchOpenClosedButton.setVisibility(View.GONE);
        textOpenCloseButton.setVisibility(View.GONE);

        // The lookup runs on the io scheduler, and its result is delivered on the main thread
        // because onNext changes views.
        Subscription subscription = carDataService.getRentalObjectById(rentalObjectUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ApingErrorSubscriber<RentalObject>(convertView.getContext()) {

                            @Override
                            public void onNext(RentalObject rentalObject) {
                                FlinksterRentalObject flinksterRentalObject = new FlinksterRentalObject(rentalObject);
                                setOpenCloseButton(convertView, fragmentManager, flinksterRentalObject);
                                setDamagesButton(convertView, flinksterRentalObject);
                            }

                            @Override
                            public void onApingError(ApingError error) {
                                // The error is shown only if the row view itself implements
                                // FlinksterMVPView; otherwise it is dropped here.
                                if (convertView instanceof FlinksterMVPView) {
                                    ((FlinksterMVPView) convertView).showError(error);
                                }
                            }
                        });
        // The view id is used as the tag key, and the same key is read in
        // cancelRentalObjectLookup.
        convertView.setTag(R.id.button_open_close, subscription);
    }

    private void cancelRentalObjectLookup(View convertView) {
        // On a fresh view there is no tag, so nothing is cancelled.
        Object pending = convertView.getTag(R.id.button_open_close);
        if (pending instanceof Subscription) {
            ((Subscription) pending).unsubscribe();
        }
    }

    protected void setChangeTimeButton(View convertView, FragmentManager fragmentManager) {

        final ImageButton changeTimeButton = convertView.findViewById(R.id.button_change_time);
        final TextView textChangeTimeButton = convertView.findViewById(R.id.text_change_time);
        // The listener gets this builder rather than a booking, so it can read the current booking
        // when clicked.
        final View.OnClickListener listener = BookingButtonListenerFactory.getChangeTimeButtonListener(
                this, fragmentManager);

        changeTimeButton.setOnClickListener(listener);
        textChangeTimeButton.setOnClickListener(listener);
        setTooltip(changeTimeButton, convertView.getContext().getString(R.string.tooltip_time_change));
    }

    protected void setOpenCloseButton(
            View convertView, FragmentManager fragmentManager, FlinksterRentalObject
            flinksterRentalObject) {
        final ImageButton switchOpenClosedButton = convertView.findViewById(R.id.button_open_close);
        final TextView textOpenCloseButton = convertView.findViewById(R.id.text_open_close);
        // Called from the lookup's onNext; this undoes the hiding done when the lookup started.
        switchOpenClosedButton.setVisibility(View.VISIBLE);
        textOpenCloseButton.setVisibility(View.VISIBLE);
        // The view's context must be an Activity here, or the cast throws a ClassCastException.
        final View.OnClickListener listener = BookingButtonListenerFactory.getOpenCloseButtonListener(getBooking(),
                (Activity) convertView.getContext(), fragmentManager, flinksterRentalObject);
        switchOpenClosedButton.setOnClickListener(listener);
        switchOpenClosedButton.setEnabled(true);
        textOpenCloseButton.setOnClickListener(listener);
        setTooltip(switchOpenClosedButton, convertView.getContext().getString(R.string.tooltip_open_close));
    }

    protected void setNavigationButton(View convertView, LatLng rentalObjectPosition) {
        final ImageButton mapIcon = convertView.findViewById(R.id.button_navigation);
        final TextView navButton = convertView.findViewById(R.id.text_navigation);
        // The route label is attached to the icon even when no position is known.
        mapIcon.setTag(RouteLabel.VEHICLE_CURRENT_BOOKINGS);
        // Without a position both listeners are cleared, so a recycled row cannot route to the
        // previous booking's location; only the icon is disabled, not the label.
        if (rentalObjectPosition != null) {
            LocationRouteListener listener = new LocationRouteListener(rentalObjectPosition);
            mapIcon.setOnClickListener(listener);
            navButton.setOnClickListener(listener);
            mapIcon.setEnabled(true);
        } else {
            mapIcon.setOnClickListener(null);
            navButton.setOnClickListener(null);
            mapIcon.setEnabled(false);
        }
        setTooltip(mapIcon, convertView.getContext().getString(R.string.tooltip_directions));
    }

    protected void setDamagesButton(View convertView, FlinksterRentalObject flinksterRentalObject) {
        // With no damage report nothing is touched, so the controls stay hidden as set when the
        // lookup started.
        if (flinksterRentalObject.getHasDamageReport()) {
            final ImageButton damagesReportButton = convertView.findViewById(R.id.button_booking_damages);
            final TextView damagesReportText = convertView.findViewById(R.id.text_booking_damages);
            damagesReportButton.setVisibility(View.VISIBLE);
            damagesReportText.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new SynchronizedOnClickListener() {
                @Override
                protected void click(@NonNull View v) {
                    // The activity is resolved from the row view when the button is clicked, and
                    // the rental object captured at bind time is passed on.
                    IntentStarter.startDamageActivity(ResourceUtils.getActivity(convertView), flinksterRentalObject);
                }
            };
            damagesReportButton.setOnClickListener(listener);
            damagesReportText.setOnClickListener(listener);
        }
    }

    protected void setCancelBookingButton(View convertView, FragmentManager fragmentManager) {
        final ImageButton btnCancelBooking = convertView.findViewById(R.id.button_cancel_booking);
        final TextView textCancelBooking = convertView.findViewById(R.id.text_cancel_booking);
        IBooking booking = getBooking();
        // Cancelling is offered only while DateUtils.isPast reports the begin as not yet past;
        // otherwise both controls are disabled, stripped of listeners and removed from the layout
        // with GONE.
        if (booking == null || DateUtils.isPast(booking.getBegin())) {
            btnCancelBooking.setEnabled(false);
            btnCancelBooking.setOnClickListener(null);
            textCancelBooking.setOnClickListener(null);
            btnCancelBooking.setVisibility(View.GONE);
            textCancelBooking.setVisibility(View.GONE);
        } else {
            btnCancelBooking.setEnabled(true);
            View.OnClickListener listener = BookingButtonListenerFactory.getCancelBookingButtonListener(
                    booking, fragmentManager);
            btnCancelBooking.setOnClickListener(listener);
            textCancelBooking.setOnClickListener(listener);
            btnCancelBooking.setVisibility(View.VISIBLE);
            textCancelBooking.setVisibility(View.VISIBLE);
            // The tooltip is attached only in the visible case.
            setTooltip(btnCancelBooking, convertView.getContext().getString(R.string.tooltip_cancel_booking));
        }
    }

    private void setTooltip(View v, final String text) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click counts as handled only when showToolTip returns true.
                return AnimationUtils.showToolTip(v, text);
            }
        });
    }

    protected void setNotConfirmedWarning(View convertView) {
        // booking is not confirmed yet -> hide actions and show the warning
        convertView.findViewById(R.id.button_open_close).setVisibility(View.GONE);
        convertView.findViewById(R.id.button_change_time).setVisibility(View.GONE);
        convertView.findViewById(R.id.button_booking_detail).setVisibility(View.GONE);
        convertView.findViewById(R.id.button_navigation).setVisibility(View.GONE);
        convertView.findViewById(R.id.text_open_close).setVisibility(View.GONE);
        convertView.findViewById(R.id.text_change_time).setVisibility(View.GONE);
        convertView.findViewById(R.id.text_booking_detail).setVisibility(View.GONE);
        convertView.findViewById(R.id.text_navigation).setVisibility(View.GONE);
        convertView.findViewById(R.id.not_confirmed_icon).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.not_confirmed_text).setVisibility(View.VISIBLE);
    }

    protected void unsetNotConfirmedWarning(View convertView) {
        // This exactly reverses setNotConfirmedWarning, so a recycled row that last showed an
        // unconfirmed booking gets its actions back.
        convertView.findViewById(R.id.button_open_close).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.button_change_time).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.button_booking_detail).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.button_navigation).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.text_open_close).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.text_change_time).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.text_booking_detail).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.text_navigation).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.not_confirmed_icon).setVisibility(View.GONE);
        convertView.findViewById(R.id.not_confirmed_text).setVisibility(View.GONE);
    }
}
