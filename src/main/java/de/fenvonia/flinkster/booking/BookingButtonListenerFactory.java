/*
 * Builds click listeners for booking screens that open dialogs through a given fragment manager.
 * Every listener extends SynchronizedOnClickListener and does its work in click(). The change-time
 * and cancel listeners show a dialog fragment for the booking, allowing state loss; the open/close
 * listener first shows a pre-open health check dialog and then either the open options dialog or
 * the damage screen.
 */
package de.fenvonia.flinkster.booking;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.bookinglist.AbstractBookingViewBuilder;
import de.fenvonia.flinkster.bookinglist.CancelBookingDialogFragment;
import de.fenvonia.flinkster.bookinglist.ChangeTimeDialogFragment;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;

public class BookingButtonListenerFactory {

    /**
     * Reads the booking from the view builder at click time, not at creation, so a booking set
     * later is used; a click before a booking exists does nothing.
     */
    public static View.OnClickListener getChangeTimeButtonListener(final AbstractBookingViewBuilder viewBuilder, final FragmentManager fragmentManager) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View view) {
                if (viewBuilder.getBooking() == null) {
                    return;
                }

                ExtensionUtilsKt.showAllowingStateLoss(ChangeTimeDialogFragment.newInstance(viewBuilder.getBooking()), fragmentManager, "dialog");
            }
        };
    }

    /**
     * Uses the booking passed at creation for the whole life of the listener.
     */
    public static View.OnClickListener getChangeTimeButtonListener(final IBooking booking, final FragmentManager fragmentManager) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View view) {
                ExtensionUtilsKt.showAllowingStateLoss(ChangeTimeDialogFragment.newInstance(booking), fragmentManager, "dialog");
            }
        };
    }

    /**
     * Shows the cancel dialog under the tag "cancelDialog", separate from the "dialog" tag used by
     * the change-time dialog.
     */
    public static View.OnClickListener getCancelBookingButtonListener(final IBooking booking, final FragmentManager fragmentManager) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View view) {
                ExtensionUtilsKt.showAllowingStateLoss(CancelBookingDialogFragment.newInstance(booking), fragmentManager, "cancelDialog");
            }
        };
    }

    /**
     * On a positive health check the open options dialog for the booking is shown; otherwise the
     * damage activity starts for the rental object fro.
     */
    public static View.OnClickListener getOpenCloseButtonListener(final IBooking booking, final Activity activity, final FragmentManager fragmentManager,
                                                                  final FlinksterRentalObject fro) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View view) {
                // A null booking makes the click do nothing, before any dialog is built.
                if (booking == null) {
                    return;
                }

                DialogCreator.createPreOpenHealthCheckDialog(activity, (canOpen) -> {
                    if (canOpen) {
                        DialogCreator.createOpenOptionsDialog(activity, booking, fragmentManager).show();
                    } else {
                        IntentStarter.startDamageActivity(activity, fro);
                    }
                    return new Object();
                }).show();
            }
        };
    }
}
