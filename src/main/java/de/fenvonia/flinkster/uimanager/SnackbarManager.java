/*
 * Shows a Snackbar whose message may wrap over several lines. With a null parent it only writes a
 * debug log and shows nothing.
 */
package de.fenvonia.flinkster.uimanager;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.melbevan.carsharing.R;

import timber.log.Timber;

public final class SnackbarManager {

    public static void showMultiLinesBar(View parent, String message, int duration) {
        if (parent != null) {
            Snackbar snack = Snackbar.make(parent, message, duration);
            // Reaches the message view inside the Snackbar so its line mode is changed before
            // show().
            TextView text = snack.getView().findViewById(R.id.snackbar_text);
            text.setSingleLine(false);
            snack.show();
        } else {
            Timber.d("snack parent view cannot be null");
        }
    }
}
