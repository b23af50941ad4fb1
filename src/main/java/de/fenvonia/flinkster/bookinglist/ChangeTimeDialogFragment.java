/*
 * Shows a dialog that lets the user push a booking's end time back by a fixed amount (15 min, 30
 * min, 1 h or 2 h), open the availability screen for a custom change, or cancel the booking if it
 * has not begun yet. A fixed extension clones the booking, moves the clone's end forward and sends
 * that end to CarDataService. Once the request is accepted, the dialog polls the returned change
 * URL until the status is CONFIRMED or REJECTED or the polling timeout passes. Each outcome is
 * reported through a message, an EventBus event (BookingErrorEvent, or a sticky
 * BookingChangedEvent), and dismissal of the dialog.
 */
package de.fenvonia.flinkster.bookinglist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.availability.AvailabilityActivity;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.FlinksterBooking;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.BookingChangedEvent;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.LongPollBuilder;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import galrofen.de.broker.model.book.BookingChange;

public class ChangeTimeDialogFragment extends AbstractBookingDialogFragment {

    @Inject
    AnalyticManager analyticManager;
    @Inject
    CarDataService carDataService;

    private TextView changeTimeText;

    public ChangeTimeDialogFragment() {
        // Injection runs in the constructor, so both injected fields are set before any lifecycle
        // callback uses them; this requires the app component to exist already.
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * Stores the booking as a Parcelable under the "booking" key of the fragment arguments, which
     * are kept across fragment recreation.
     */
    public static ChangeTimeDialogFragment newInstance(IBooking booking) {
        ChangeTimeDialogFragment fragment = new ChangeTimeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("booking", booking);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by onStart, so the layout can be widened to the full
        // screen width here; the height still wraps the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle paramBundle) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_booking, null);
        AlertDialog.Builder builder = getDialogBuilder(getActivity());
        builder.setView(view);
        builder.setTitle(getActivity().getString(R.string.change_time_options_title));
        // Kept in a field so extendBooking can replace this view's text with a progress message
        // once an extension is chosen.
        changeTimeText = (TextView) view.findViewById(R.id.text_loading);

        setupButtons(view);

        return builder.create();
    }

    private void setupButtons(View view) {
        // Intervals are in milliseconds: 15 * 60 * 1000 = 900000, and the largest, 120 * 60 * 1000
        // = 7200000, still fits easily in an int.
        setupExtendTimeButton(view, R.id.button_15min, 15 * 60 * 1000);
        setupExtendTimeButton(view, R.id.button_30min, 30 * 60 * 1000);
        setupExtendTimeButton(view, R.id.button_1hour, 60 * 60 * 1000);
        setupExtendTimeButton(view, R.id.button_2hour, 120 * 60 * 1000);

        view.findViewById(R.id.button_change_time).setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View view) {
                // Hands the booking to the availability screen in extending mode for a custom
                // time, then closes this dialog.
                AvailabilityActivity.Companion.start(getActivity(), new AvailabilityActivity.Type.Extending(getBooking()));
                dismissAllowingStateLoss();
            }
        });

        // Cancelling is offered only while the booking's begin is not yet past; for a started
        // booking the cancel button is hidden instead.
        if (!DateUtils.isPast(getBooking().getBegin())) {
            view.findViewById(R.id.button_cancel_booking).setOnClickListener(new SynchronizedOnClickListener() {
                @Override
                public void click(@NonNull View view) {
                    // The cancel dialog is shown under the tag "cancelDialog" before this dialog
                    // dismisses itself.
                    ExtensionUtilsKt.showAllowingStateLoss(CancelBookingDialogFragment.newInstance(getBooking()), getFragmentManager(), "cancelDialog");
                    dismissAllowingStateLoss();
                }
            });
        } else {
            view.findViewById(R.id.button_cancel_booking).setVisibility(View.GONE);
        }

        view.findViewById(R.id.button_ok).setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View view) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * buttonId is the id of the button view.
     */
    private void setupExtendTimeButton(View view, int buttonId, final int timeIntervall) {
        Button extendButton = (Button) view.findViewById(buttonId);
        extendButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                extendBooking(getBooking(), timeIntervall);
            }
        });
        // The button label format string receives the interval rendered by FormattingHelper, so
        // each of the four buttons shows its own duration.
        String text = getString(R.string.button_time_extension);
        extendButton.setText(String.format(Locale.getDefault(), text, FormattingHelper.durationString(getContext(), timeIntervall)));
    }

    private void extendBooking(final IBooking booking, final int timeIntervall) {
        String textTop = getString(R.string.change_time_loading_text);
        String text = String.format(Locale.getDefault(), textTop, FormattingHelper.durationString(getContext(), timeIntervall));
        // The loading text is set at once, before the request runs, so the user sees which
        // extension is being processed.
        changeTimeText.setText(text);

        postChangeRequest(new Runnable() {

            @Override
            public void run() {
                // From here on the dialog stops being cancelable, so the user cannot close it
                // while the change request and polling are in progress.
                stopBeingCancelable();
                // The change is computed on a clone so the booking held by the dialog keeps its
                // old end. The cast requires the booking to be a FlinksterBooking; any other
                // IBooking would throw ClassCastException.
                IBooking clone = ((FlinksterBooking) booking).clone();
                // Example: an end of 10:00 plus 1800000 ms gives 10:30, which is sent as an ISO
                // 8601 string.
                clone.getEnd().add(Calendar.MILLISECOND, timeIntervall);
                // Only the new end is sent, with null as the second argument. The request runs on
                // the io scheduler, and its callbacks return to the main thread so they can touch
                // views.
                carDataService.changeBooking(booking.getUid(), null, DateUtils.toISO8601(clone.getEnd()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApingErrorSubscriber<IBooking>(getContext()) {
                            @Override
                            public void onApingError(@NonNull ApingError error) {
                                handleError(error);
                            }

                            @Override
                            public void onNext(final IBooking result) {
                                // The analytics event is sent when the server accepts the request,
                                // before the change is confirmed.
                                sendGAEvents();
                                // Start time of the polling, used by the timeout branch below.
                                final long startTime = System.currentTimeMillis();
                                // Polls the change URL repeatedly. takeUntil ends the stream as
                                // soon as the predicate returns true, so each branch that returns
                                // true stops the polling.
                                LongPollBuilder.addPausingAndRunningThread(carDataService.getBookingChange(result.getChangeUrl()))
                                        .takeUntil(new Func1<BookingChange, Boolean>() {
                                            @Override
                                            public Boolean call(BookingChange bookingChange) {
                                                // Status names are compared without regard to case.
                                                // On confirmation, the begin and end from the server
                                                // are copied into the result before it is passed to
                                                // dismissWithChange.
                                                if (BookingStatus.CONFIRMED.name().equalsIgnoreCase(bookingChange
                                                        .getStatus())) {
                                                    showMessage(R.string.message_extension_success);
                                                    result.setBegin(bookingChange.getNewBegin());
                                                    result.setEnd(bookingChange.getNewEnd());
                                                    dismissWithChange(result);
                                                } else if (BookingStatus.REJECTED.name().equalsIgnoreCase(bookingChange
                                                        .getStatus())) {
                                                    // Any status info from the server is appended on its
                                                    // own line. The BookingErrorEvent is handled by
                                                    // CurrentBookingsFragment, which makes the matching
                                                    // card in the list shake.
                                                    String error = getString(R.string.message_extension_rejected);
                                                    if (bookingChange.getStatusInfo() != null) {
                                                        error = error + "\n" + bookingChange.getStatusInfo();
                                                    }
                                                    showMessage(error);
                                                    EventBus.getDefault().post(new BookingErrorEvent(getBooking().getUid()));

                                                    dismissAllowingStateLoss();
                                                } else if (System.currentTimeMillis() > startTime + CarDataService.POLLING_TIMEOUT_MS) {
                                                    // gave up waiting for a final status
                                                    dismissAllowingStateLoss();
                                                    // Timeout case: this dialog is dismissed and a
                                                    // separate message dialog is shown. Closing that
                                                    // message posts a sticky BookingChangedEvent, which
                                                    // reaches the booking list even if that list
                                                    // registers later, and which the list then clears.
                                                    String error = getString(R.string.confirm_booking_unknown);
                                                    Dialog dialog = DialogCreator.createSimpleMessageDialog(getActivity(), error, getString(R.string.confirm_booking_unknown_title), new Function0<Object>() {
                                                        @Override
                                                        public Object invoke() {
                                                            EventBus.getDefault().postSticky(new BookingChangedEvent());
                                                            return null;
                                                        }
                                                    });
                                                    dialog.show();
                                                } else {
                                                    // No final status yet and still within the timeout,
                                                    // so polling continues.
                                                    return false;
                                                }
                                                // Reached by every final branch above, which ends
                                                // the polling.
                                                return true;
                                            }
                                        })
                                        .subscribe(new ApingErrorSubscriber<BookingChange>(getContext()) {
                                            @Override
                                            public void onApingError(@NonNull ApingError error) {
                                                // Errors while polling go through the same handler
                                                // as errors from the change request itself.
                                                handleError(error);
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Shows the error through the inherited overload with the extension error text as its message,
     * tells the list to shake the booking's card, and closes the dialog.
     */
    private void handleError(ApingError error) {
        handleError(error, getString(R.string.message_extension_error));
        EventBus.getDefault().post(new BookingErrorEvent(getBooking().getUid()));
        dismissAllowingStateLoss();
    }

    private void sendGAEvents() {
        // Records one analytics event with the category "booking" and the action "forwarded".
        analyticManager.sendEvent("booking", "forwarded");
    }
}
