/*
 * Stand-in for play-services-base's GooglePlayServicesUtil (it checks for the Play services app,
 * which the Robolectric host lacks). The Play services this program uses are in-memory stand-ins
 * here, so they count as available; an error code other than SUCCESS still gets a plain dialog
 * naming it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Null for SUCCESS, as there is nothing to resolve. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        // requestCode is ignored and the dialog only names the error code, whereas the real dialog
        // offers to install or update Play services.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(cancelListener)
                .create();
    }

    /** Shows the dialog of getErrorDialog; false when there is none. */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity,
            Fragment fragment, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = getErrorDialog(errorCode, activity, requestCode, cancelListener);
        if (dialog == null) {
            return false;
        }
        dialog.show();
        return true;
    }
}
