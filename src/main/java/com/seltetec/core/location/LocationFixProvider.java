/*
 * Finds a current device location fix and hands it to a listener or to a local broadcast, and
 * saves and restores a user-chosen map position in default shared preferences. Each constructor
 * calls startup, which first tries the best recent last-known location from the location
 * providers. If none is acceptable, it starts a background thread with its own Looper that
 * registers one listener on every provider and arms a 30-second timeout. The first acceptable fix
 * or the timeout is reported, and shutdown then quits that Looper and removes updates unless
 * shutdownAfterFirstFix is false. The last reported fix is kept in a static field shared by all
 * instances.
 */
package com.seltetec.core.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.R;
import com.seltetec.core.logging.TraceLog;

import java.util.Calendar;
import java.util.List;

public class LocationFixProvider  {

    public static final String LOCATION_FIX = "location.fix";
    public static final String LOCATION_FIX_TIMEOUT = "location.fix.timeout";
    /**
     * Static, so each construction overwrites it with the action built from that context's package
     * name; receivers must register for this exact string.
     */
    public static String INTENT_LOCATION_FIX;

    private Context context;

    private LocationFixProvider() {
    }

    public LocationFixProvider(Context context) {
        // Both public constructors call startup immediately, so location lookup begins as soon as
        // an instance exists.
        this.context = context;
        INTENT_LOCATION_FIX = "intent.location.fix." + context.getPackageName();
        startup();
    }

    public LocationFixProvider(Context context, boolean shutdownAfterFirstFix) {
        this.context = context;
        // Assigned before startup so an immediate fix already sees the caller's choice; the
        // one-argument constructor keeps the field default of true.
        this.shutdownAfterFirstFix = shutdownAfterFirstFix;
        INTENT_LOCATION_FIX = "intent.location.fix." + context.getPackageName();
        startup();
    }

    private static void FixLog(String identifier, String msg ) {
        TraceLog.Log(identifier, msg);
    }

    /**
     * Milliseconds; the timeout Runnable is posted with this delay.
     */
    private static int FIX_TIME_OUT = 30000;   // 30 seconds before we give up on trying to get a fix
    /**
     * Milliseconds; a fix older than 1,200,000 ms (20 minutes) is rejected by
     * isAcceptableLocation.
     */
    private static int FIX_TIME_LIMIT = 1200000;   // admit fixes non more than 20 minutes old
    /**
     * Milliseconds; two fixes whose times differ by more than 120,000 ms (two minutes) are
     * compared by time alone in isBetterLocation.
     */
    private static int OLDER_THRESHOLD = 120000;

    private List<LocationListener> listeners;
    private LocationManager locationManager;
    private boolean shutdownAfterFirstFix = true;
    private LocationFixListener locationFixListener;
    private boolean hasBroadcastFix;
    /**
     * A single listener instance is shared by every provider, so one removeUpdates call in
     * shutdownListeners unregisters all of them.
     */
    private LocationListener locationListener;

    /**
     * Non-null only while the worker thread's Looper is running; startup uses it to avoid starting
     * a second lookup, and shutdown uses it to reach and quit that Looper.
     */
    private Handler userLocationThreadHandler = null;

    private static Location lastFix;
    /**
     * Clears the shared fix once it fails the age or 0,0 checks, so callers get null rather than a
     * stale position.
     */
    public static Location getLastKnownFix(){
        if (!isAcceptableLocation(lastFix)) {
            lastFix = null;
        }
        return lastFix;
    }

    public double[] getLastUserLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys are the pref_user_location string plus a suffix, matching the keys written by
        // storeUserLocation.
        float z = prefs.getFloat(context.getString(R.string.pref_user_location)+"zoom",0);
        // A missing zoom reads as the default 0, so any zoom below 1 falls back to 12.
        if (z < 1) {
            z = 12;
        }
        // Coordinates are stored as whole millionths of a degree, so 52123456 becomes 52.123456; a
        // missing value yields 0.0.
        long lat = prefs.getLong(context.getString(R.string.pref_user_location)+"lat",0);
        long lng = prefs.getLong(context.getString(R.string.pref_user_location)+"long",0);
        double[] pos =  new double[3];
        pos[0] = ((double) lat) / 1000000;
        pos[1] = ((double) lng) / 1000000;
        // Result layout is latitude, longitude, zoom.
        pos[2] = z;
        TraceLog.Log("loc", "fetched position " + pos);

        return pos;
    }

    public void storeUserLocation(double latitude, double longitude, float zoom) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Multiplying by 1,000,000 and casting truncates toward zero, so 52.1234567 is stored as
        // 52123456 and digits past the sixth decimal are lost.
        editor.putLong(context.getString(R.string.pref_user_location)+"lat", (long) (latitude * 1000000));
        editor.putLong(context.getString(R.string.pref_user_location)+"long", (long) (longitude * 1000000));
        editor.putFloat(context.getString(R.string.pref_user_location)+"zoom", zoom);
        // apply writes asynchronously, so a failed write is not reported here.
        editor.apply();
        TraceLog.Log("loc", "stored position lat " + latitude + " long " + longitude + " zoom " + zoom);
    }

    /**
     * Returns true as soon as any provider is enabled; relies on locationManager having been set
     * by startup.
     */
    public boolean locationServicesEnabled(){
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    public boolean didBroadcastFix() {
        return hasBroadcastFix;
    }

    private void broadcastLocationFix(Location location){
        // Recording the fix and setting the flag before notifying lets the timeout Runnable see
        // that a fix already went out and stay silent.
        lastFix = location;
        hasBroadcastFix = true;

        if (locationFixListener != null){
            locationFixListener.onLocationFixReceived(location);
        }
        else {
            // Without a listener, receivers get the Location under LOCATION_FIX on the
            // package-specific action.
            Intent intent = new Intent(INTENT_LOCATION_FIX);
            intent.putExtra(LOCATION_FIX, location);
            TraceLog.Log("fix", "broadcast " + INTENT_LOCATION_FIX);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void broadcastLocationTimeOut(){
        this.lastFix = null;

        if (locationFixListener != null){
            locationFixListener.onLocationFixTimedOut();
        }
        else {
            Intent intent = new Intent(INTENT_LOCATION_FIX);
            // A timeout uses the same action as a fix; receivers tell them apart by which extra is
            // present.
            intent.putExtra(LOCATION_FIX_TIMEOUT, "");
            TraceLog.Log("fix", "broadcast timeout " + INTENT_LOCATION_FIX);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void startTimeOut(){
        TraceLog.Log("fix", "provider timeout");
        // The no-argument Handler binds to the calling thread's Looper; this is called from
        // UserLocationThread after Looper.prepare, so the check runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fix reported within the 30 seconds suppresses the timeout.
                if (hasBroadcastFix) {
                    return;
                }
                broadcastLocationTimeOut();
                if (shutdownAfterFirstFix){
                    shutdown();
                }
            }
        }, FIX_TIME_OUT);
    }

    private void startListeners(){
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            // Every provider is registered, enabled or not.
            startListener(provider);
        }
    }

    private static boolean isAcceptableLocation(Location location) {
        boolean ret = true;

        if (location == null){
            ret = false;
            FixLog("gpsfix", "not acceptable: null");
        }
        else if (Math.abs(location.getLatitude()) < 0.001 && Math.abs(location.getLongitude()) < 0.001) {
            ret = false;
            FixLog("gpsfix", "not acceptable: location 0,0");
        }
        else {
            long now = Calendar.getInstance().getTimeInMillis();
            // A timestamp in the future gives a negative age and passes the check.
            long age = now - location.getTime();
            if (age > FIX_TIME_LIMIT) {
                ret = false;
                FixLog("gpsfix", "not acceptable: too old");
            }
        }

        return ret;
    }

    private void receivedLocation(Location location){
        FixLog("gpsfix","new " + printLocationInfo(location));

        if (isAcceptableLocation(location)) {
            broadcastLocationFix(location);

            // With shutdownAfterFirstFix false, listeners stay registered and each later
            // acceptable update is reported again.
            if (shutdownAfterFirstFix){
                shutdown();
            }
        }
    }

    private String printLocationInfo(Location location){
        if (location == null) return "null location";
        long now = Calendar.getInstance().getTimeInMillis();
        long age = now - location.getTime();
        float ageSeconds = ((float)age)/1000;
        StringBuilder sb = new StringBuilder();
        sb.append("provider: ").append(location.getProvider()).append(", age: ").append(ageSeconds).append(", coordinates: ").append(location.getLatitude()).append("X").append(location.getLongitude()).append(", accuracy: ").append(location.getAccuracy());
        return sb.toString();
    }

    private Location bestLastKnownLocation() {
        Location bestResult = null;

        // The false argument lets getBestProvider return a provider even when it is disabled; its
        // cached location only seeds the comparison.
        String criteriaProvider = locationManager.getBestProvider(new Criteria(), false);
        if (criteriaProvider != null){
            Location location = locationManager.getLastKnownLocation(criteriaProvider);
            FixLog("gpsfix","best? " + printLocationInfo(location));
            bestResult = location;
        }

        // An unusable seed is dropped so any enabled provider's fix can replace it.
        if (!isAcceptableLocation(bestResult)){
            bestResult = null;
        }

        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                FixLog("gpsfix","last " + printLocationInfo(location));
                if (location == null) {
                    continue;
                }

                // Candidates from enabled providers are not age-checked here; startup checks
                // acceptability of the final result.
                if (isBetterLocation(location, bestResult)) {
                    bestResult = location;
                }
            }
        }

        return bestResult;
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean ret = true;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }
        else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a new fix 60 s newer than the current one is newer but not significantly
            // newer, so accuracy decides.
            boolean isSignificantlyNewer = timeDelta > OLDER_THRESHOLD;
            boolean isSignificantlyOlder = timeDelta < -OLDER_THRESHOLD;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                return true;
            }
            else {
                // If the new location is more than two minutes older, it must be worse
                if (isSignificantlyOlder) {
                    ret = false;
                }
                else {
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy()- currentBestLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                    // Determine location quality using a combination of timeliness and accuracy
                    if (isMoreAccurate) {
                        return true;
                    } else if (isNewer && !isLessAccurate) {
                        return true;
                    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        return true;
                    }
                    else {
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private LocationListener startListener(String provider){
        // Enabled state is only logged; updates are requested either way.
        if (!locationManager.isProviderEnabled(provider)) {
            FixLog("gpsfix", "Provider Disabled " + provider);
        }
        else {
            FixLog("gpsfix", "Provider Enabled " + provider);
        }

        if (locationListener == null) {
            // Created once and reused for every provider and later call.
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    receivedLocation(location);
                }

                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                public void onProviderEnabled(String s) {
                }

                public void onProviderDisabled(String s) {
                }
            };
        }

        // Request location updates
        locationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener);

        return locationListener;
    }

    private void startupListeners(){
        TraceLog.Log("fix", "provider starting");
        // Reset so a fresh lookup's timeout is not suppressed by an earlier fix.
        hasBroadcastFix = false;
        startListeners();
        startTimeOut();
    }

    private void shutdownListeners() {
        TraceLog.Log("fix", "provider shutting down");
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Dropping locationFixListener means later reports from this instance go out as local
        // broadcasts.
        listeners = null;
        locationFixListener = null;
    }

    public void startup(){
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (userLocationThreadHandler == null) {
            // A good cached fix answers immediately and avoids starting the worker thread and the
            // 30-second wait.
            Location location = bestLastKnownLocation();
            if (isAcceptableLocation(location))  {
                FixLog("accepted first fix", printLocationInfo(location));

                if (locationFixListener != null) {
                    locationFixListener.onLocationFixReceived(location);
                }
                else {
                    broadcastLocationFix(location);
                }

                if (shutdownAfterFirstFix) {
                    shutdown();
                }
            }
            else {
                // Spin up a thread, attach a Looper and proceed
                UserLocationThread locThread = new UserLocationThread();
                // userLocationThreadHandler is assigned inside the thread, so it can still be null
                // briefly after this returns.
                locThread.start();
            }
        }
    }

    public void shutdown(){
        if (userLocationThreadHandler != null)
            userLocationThreadHandler.getLooper().quit();
        userLocationThreadHandler = null;
        shutdownListeners();
    }

    private class UserLocationThread extends Thread {
        @Override
        public void run() {
            TraceLog.Log("loc", "thread running");
            try {
                // Looper.prepare must come before creating the Handler and registering listeners,
                // since both need this thread's Looper.
                Looper.prepare();
                userLocationThreadHandler = new Handler();
                startupListeners();
                // Blocks, dispatching location callbacks and the timeout, until shutdown quits the
                // Looper.
                Looper.loop();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
