/*
 * Runs reverse geocoding off the main thread and delivers each result as a local broadcast whose
 * action is the request ID as a string. EnsureCurrent creates one process-wide instance, and
 * Current returns null until it has run. reverseGeocode registers the caller's receiver for that
 * action and starts a ReverseGeocodingTask. The task reports through a ResultReceiver whose
 * callback calls broadcastResponse, which wraps the result code and bundle into the intent.
 * getAddressString formats an Address for display.
 */
package com.seltetec.core.geocoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.geocoder.requests.ReverseGeocodingRequest;

import java.util.UUID;

public class GeocodingAPI {
    private static GeocodingAPI current;
    private static Object lock = new Object();
    public static String RESULT_ERROR = "RESULT_ERROR";
    public static String RESULT = "RESULT";
    public static int REQUEST_FAILED = 2;
    public static int REQUEST_SUCCEEDED = 3;
    private Context context;

    private GeocodingAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronizing on lock makes concurrent first calls create only one instance; the context of
     * any later call is ignored.
     */
    public static void EnsureCurrent(Context context) {
        synchronized (lock) {
            if (current == null) {
                current = new GeocodingAPI(context);
            }
        }
    }

    public static GeocodingAPI Current() {
        return current;
    }

    public long reverseGeocode(double lat, double lng, BroadcastReceiver receiver) {
        return reverseGeocode(null, lat, lng, receiver);
    }

    /**
     * The key travels on the request and is copied onto the response by the task; the overload
     * without a key passes null.
     */
    public long reverseGeocode(String key, double lat, double lng, BroadcastReceiver receiver) {
        final long requestID = generateRequestID();
        // With a null Handler, onReceiveResult runs directly on the thread that calls send, here
        // the task's background thread.
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                broadcastResponse(requestID, resultCode, resultData);
            }
        };

        String intentAction = String.valueOf(requestID);
        // The receiver is registered before the task starts, so even a fast result finds it
        // listening.
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter(intentAction);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        }

        AsyncTask<ReverseGeocodingRequest, Void, Void> task = new ReverseGeocodingTask(context);
        ReverseGeocodingRequest request = new ReverseGeocodingRequest(requestID, lat, lng, resultReceiver);
        request.setKey(key);
        task.execute(request);

        return requestID;
    }

    private void broadcastResponse(long requestID, int resultCode, Bundle resultData) {
        String intentAction = String.valueOf(requestID);
        Intent intent = new Intent(intentAction);
        intent.putExtra("REQUEST_ID", requestID);
        // RESULT_SUCCESS is true only for code 3 (REQUEST_SUCCEEDED); code 2 gives false. The
        // task's bundle is nested under RESULT, holding either RESULT or RESULT_ERROR.
        intent.putExtra("RESULT_SUCCESS", resultCode == REQUEST_SUCCEEDED);
        intent.putExtra(RESULT, resultData);
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(intent);
    }

    private long generateRequestID() {
        // Takes the low 64 bits of a random UUID, which may be negative, e.g. -42 becomes the
        // action "-42".
        return UUID.randomUUID().getLeastSignificantBits();
    }

    public String getAddressString(Address address) {
        if (address == null) {
            return "";
        }
        int maxAddressLineIndex = address.getMaxAddressLineIndex();
        // At most the first two lines are joined: max index 3 gives last 1 and "line0,line1"; max
        // index -1 (no lines) gives last -1 and falls back to toString().
        int last = Math.min(1, maxAddressLineIndex);

        if (last >= 0) {
            String str = address.getAddressLine(0);
            for (int i = 1; i <= last; i++) {
                str = str + "," + address.getAddressLine(i);
            }
            return str;
        }

        return address.toString();
    }
}
