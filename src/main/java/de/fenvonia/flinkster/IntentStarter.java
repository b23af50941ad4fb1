/*
 * Static helpers that start the app's own screens and external apps. The in-app starters for
 * login, SMS check and the main screen first return early when the activity is null or finishing.
 * They then build an Intent, add extras and pass it to the fade or animation helpers. The damage
 * flow asks the user through a dialog first and picks the target screen from the answer. The
 * browser and map starters send ACTION_VIEW with a new-task flag and handle a missing handler app
 * instead of crashing.
 */
package de.fenvonia.flinkster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.animation.ActivityAnimationsKt;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.auth.VerifySMSActivity;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.damage.DamageActivity;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafeActivity;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.melbevan.carsharing.R;

public class IntentStarter {

    public static void startLoginActivity(Activity activity) {
        startLoginActivity(activity, null);
    }

    public static void startLoginActivity(Activity activity, Bundle bundle) {
        // A finishing activity is about to be torn down, so nothing is started from it.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ActivityAnimationsKt.startActivityWithFade(activity, intent);
    }

    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, LoginActivity.class);
        // The flag extra tells the login screen it was opened for a result, and requestCode comes
        // back to the caller's onActivityResult.
        intent.putExtra("hasCallingActivity", true);
        ActivityAnimationsKt.startActivityForResultWithFade(activity, intent, requestCode);
    }

    public static void startVerifySMSCodeActivity(Activity activity, String smsVerificationHash) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, VerifySMSActivity.class);
        // The hash is passed under a literal key, so the SMS screen must read exactly
        // "smsVerification.hash".
        intent.putExtra("smsVerification.hash", smsVerificationHash);
        ActivityAnimationsKt.startActivityWithFade(activity, intent);
    }

    public static void startMainActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The main screen is reached through an action string from resources rather than a class.
        // An empty string means no launch action is set, so the method returns without starting
        // anything.
        String intentStr = activity.getString(R.string.intent_launch);
        if (!(intentStr.length() > 0)) {
            return;
        }

        Intent intent = new Intent(intentStr);
        // Copies every extra of the current activity's intent, so data handed to this screen
        // travels on to the main screen.
        intent.putExtras(activity.getIntent());
        ActivityAnimationsKt.startActivityWithFade(activity, intent);
    }

    public static void startCallActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The hotline resource string is parsed as a URI, so its scheme decides which app
        // ACTION_VIEW opens.
        intent.setData(Uri.parse(activity.getResources().getString(R.string.car_remote_hotline)));
        ActivityAnimationsKt.startActivityWithAnimation(activity, intent);
    }

    public static void startBookingList(Activity activity) {
        Intent intent = new Intent(activity.getString(R.string.intent_bookings));
        ActivityAnimationsKt.startActivityWithAnimation(activity, intent);
    }

    public static void startDamageActivity(Activity activity, FlinksterRentalObject rentalObject) {
        // When the dialog reports true, DamageActivity opens; otherwise the report screen opens.
        // Both receive the rental object under the RENTAL_OBJECT enum name.
        DialogCreator.createUnsafeCheckDialog(activity, isSafe -> {

            if (isSafe) {
                Intent intent = new Intent(activity, DamageActivity.class);
                intent.putExtra(IntentKeys.RENTAL_OBJECT.name(), rentalObject);
                ActivityAnimationsKt.startActivityWithAnimation(activity, intent);

            } else {
                Intent intent = new Intent(activity, DamageReportUnsafeActivity.class);
                intent.putExtra(IntentKeys.RENTAL_OBJECT.name(), rentalObject);
                ActivityAnimationsKt.startActivityWithAnimation(activity, intent);
            }

            // The callback has to return a value, and this object carries no data.
            return new Object();

        }).show();
    }

    public static void startExternalBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the context may not be an Activity, and starting an
        // activity from a non-Activity context without it throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            // The toast replaces the crash that an unhandled ActivityNotFoundException would cause
            // when no browser is installed.
            Toast.makeText(
                    context, R.string.error_browser_not_found, Toast.LENGTH_LONG).show();
        }
    }

    public static void startGoogleRoute(Context context, LatLng destination) {
        String lat = String.valueOf(destination.latitude);
        String lng = String.valueOf(destination.longitude);

        // For destination 52.5, 13.4 this gives "geo:52.5,13.4?q=52.5,13.4", a point plus a query
        // on the same coordinates.
        String googleNav = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleNav));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            // No app handles geo: URIs, open the route in the browser instead
            startExternalBrowser(context, "http://maps.google.com/maps?daddr=" + lat + "," + lng);
        }
    }

}
