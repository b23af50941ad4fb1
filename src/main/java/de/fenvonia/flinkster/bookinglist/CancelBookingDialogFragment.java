/*
 * Dialog that asks whether to cancel a booking, then cancels it and polls until the server reports
 * the cancellation. onCreate fetches the booking first: success shows the fee notice and the
 * buttons, while an error shows a message and closes the dialog. The cancel button sends the
 * cancel request, then reads the booking repeatedly until its status is CANCELLED or the polling
 * timeout passes, and the dialog closes either way. newInstance stores the booking in the
 * arguments under the key "booking".
 */
package de.fenvonia.flinkster.bookinglist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import javax.inject.Inject;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.LongPollBuilder;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import galrofen.de.broker.model.bookingList.Booking;

public class CancelBookingDialogFragment extends AbstractBookingDialogFragment {

  @Inject
  CarDataService carDataService;

  private TextView cancelFee;
  private View loadingView;
  private View layoutOptions;

  public CancelBookingDialogFragment() {
    // Fills carDataService from the app component before onCreate uses it.
    BaseApp.getAppComponent().inject(this);
  }

  public static CancelBookingDialogFragment newInstance(IBooking booking) {
    CancelBookingDialogFragment fragment = new CancelBookingDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable("booking", booking);
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with a null parent because the dialog builder, not a view group, holds the layout.
    @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_cancel_booking, null);
    final AlertDialog.Builder dialogBuilder = getDialogBuilder(getActivity());
    dialogBuilder.setView(dialogView);
    dialogBuilder.setTitle(getActivity().getString(R.string.cancel_stationary_booking_confirm_message));

    cancelFee = dialogView.findViewById(R.id.text);

    /*
     * - Click Listener for the Cancel-Button.
     */
    dialogView.findViewById(R.id.button_cancel_booking).setOnClickListener(new SynchronizedOnClickListener() {
      @Override
      public void click(@NonNull View v) {
        cancelBooking();
      }
    });

    // The OK button only closes the dialog and leaves the booking unchanged.
    dialogView.findViewById(R.id.button_ok).setOnClickListener(new SynchronizedOnClickListener() {
      @Override
      public void click(@NonNull View v) {
        dismissAllowingStateLoss();
      }
    });

    loadingView = dialogView.findViewById(R.id.layout_loading);
    layoutOptions = dialogView.findViewById(R.id.layout_options);

    return dialogBuilder.create();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fetched Booking is not read. A successful response only unlocks the dialog, and the fee
    // text is worked out from the booking in the arguments.
    carDataService.getBooking(getBooking().getUid()).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ApingErrorSubscriber<Booking>(getContext()) {
          @Override
          public void onApingError(@NonNull ApingError e) {
            // The reply arrives later on the main thread, when the fragment may already have been
            // removed, so views and messages are touched only while it is still attached.
            if (getActivity() != null && isAdded())
            {
              showMessage(R.string.message_cancel_load_error);
              dismissAllowingStateLoss();
            }
          }

          @Override
          public void onNext(Booking booking) {
            if (getActivity() != null && isAdded()) {
              updateDialogCost();
              loadingView.setVisibility(View.GONE);
              layoutOptions.setVisibility(View.VISIBLE);
            }
          }
    });
  }

  private void updateDialogCost() {
    long tsBegin = getBooking().getBegin().getTimeInMillis();
    long tsNow = DateUtils.now().getTimeInMillis();

    // Counts whole hours until the booking begins, truncated. Begin in 23 h 59 min gives 23, under
    // 24, so the fee message shows; 25 h gives the free message. A begin in the past gives a
    // negative number and also shows the fee message.
    String text = ((int) TimeUnit.MILLISECONDS.toHours(tsBegin - tsNow) < 24) ?
        getString(R.string.cancel_cost_message) : getString(R.string.cancel_cost_free_message);

    cancelFee.setText(text);
  }

  private void cancelBooking() {
    postChangeRequest(new Runnable() {
      @Override
      public void run() {
        stopBeingCancelable();
        // Start time of the request, against which the polling timeout is measured.
        final long requestStartMillis = System.currentTimeMillis();
        carDataService.cancelBooking(getBooking().getUid()).subscribeOn(Schedulers.io()).observeOn
            (AndroidSchedulers.mainThread()).subscribe(new ApingErrorSubscriber<IBooking>(getContext()) {
          @Override
          public void onApingError(@NonNull ApingError e) {
            handleError(e);
          }

          @Override
          public void onNext(IBooking iBooking) {
            // A successful cancel call does not end the flow: the booking is read again and again
            // through LongPollBuilder until the predicate below stops it.
            Observable<Booking> publisher = LongPollBuilder.addPausingAndRunningThread(carDataService.getBooking(getBooking().getUid()));

            // takeUntil stops polling as soon as this returns true. That happens on a CANCELLED
            // status in any letter case, or once more than POLLING_TIMEOUT_MS have passed since
            // the request started; false keeps polling.
            publisher.takeUntil(new Func1<Booking, Boolean>() {
              @Override
              public Boolean call(Booking booking) {
                if (BookingStatus.CANCELLED.name().equalsIgnoreCase(booking.getStatus())) {
                  showMessage(R.string.message_cancel_success);
                  // The polled status is copied onto the booking returned by the cancel call
                  // before that booking is passed on through dismissWithChange.
                  iBooking.setStatus(booking.getStatus());
                  dismissWithChange(iBooking);
                } else {
                  long deltaMillis = System.currentTimeMillis() - requestStartMillis;
                  if (deltaMillis > CarDataService.POLLING_TIMEOUT_MS) {
                    // On timeout the outcome is unknown, so the dialog closes and a separate
                    // message dialog tells the user; that dialog's callback does nothing.
                    dismissAllowingStateLoss();
                    DialogCreator.createSimpleMessageDialog(getActivity(),  getString(R.string.confirm_booking_unknown),
                        getString(R.string.confirm_booking_unknown_title), new Function0() {
                          @Override
                          public Object invoke() {
                            return null;
                          }
                        }).show();
                  } else {
                    return false;
                  }
                }
                return true;
              }
            }).subscribe(new ApingErrorSubscriber<Booking>(getContext()) {
              @Override
              public void onApingError(@NonNull ApingError error) {
                handleError(error);
              }
            });
          }
        });
      }
    });
  }

  /**
   * Shows the cancel error message through the base-class handler, then closes the dialog.
   */
  private void handleError(ApingError error) {
    handleError(error, getString(R.string.message_cancel_error));
    dismissAllowingStateLoss();
  }
}
