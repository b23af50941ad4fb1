/*
 * Resolves one latitude/longitude pair to an Address in the background and reports through the
 * request's ResultReceiver. It sends REQUEST_SUCCEEDED with a serialized ReverseGeocodingResponse,
 * or REQUEST_FAILED with the exception. lookupAddress tries the platform Geocoder when present and
 * otherwise the HTTP geocoding service. If that gives no address or throws, doInBackground calls
 * the HTTP service once more. The HTTP path fetches JSON with OkHttp and builds an Address from
 * the first result's formatted address.
 */
package com.seltetec.core.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.seltetec.core.geocoder.requests.GeocodingAPIResponse;
import com.seltetec.core.geocoder.requests.ReverseGeocodingRequest;
import com.seltetec.core.geocoder.requests.ReverseGeocodingResponse;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeocodingTask extends AsyncTask<ReverseGeocodingRequest, Void, Void> {
    private Context context;
    private OkHttpClient httpClient;

    public ReverseGeocodingTask(Context context) {
        this.context = context;
    }

    /**
     * Created lazily on first HTTP use and reused by later calls of this task instance.
     */
    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    @Override
    protected final Void doInBackground(ReverseGeocodingRequest... params) {
        // Only the first request is handled; any further params are ignored.
        ReverseGeocodingRequest request = params[0];

        double lat = request.getLatitude();
        double lng = request.getLongitude();
        ResultReceiver receiver = request.getResultReceiver();
        Bundle resultData = new Bundle();

        Address address = null;
        try {
            // A null address from either source falls through to the second HTTP lookup below
            // rather than being reported.
            address = this.lookupAddress(lat, lng);
            if (address != null) {
                GeocodingAPIResponse response = new ReverseGeocodingResponse(address);
                response.setKey(request.getKey());
                resultData.putSerializable(GeocodingAPI.RESULT, response);
                receiver.send(GeocodingAPI.REQUEST_SUCCEEDED, resultData);
                return null;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }


        try {
            address = googleApiLookupAddress(lat, lng);
            GeocodingAPIResponse response = new ReverseGeocodingResponse(address);
            response.setKey(request.getKey());
            resultData.putSerializable(GeocodingAPI.RESULT, response);
            receiver.send(GeocodingAPI.REQUEST_SUCCEEDED, resultData);
        } catch (Exception exception) {
            exception.printStackTrace();
            resultData.putSerializable(GeocodingAPI.RESULT_ERROR, exception);
            receiver.send(GeocodingAPI.REQUEST_FAILED, resultData);

        }

        return null;
    }

    private Address geocoderLookupAddress(double lat, double lng) {
        List<Address> addresses = null;
        try {
            Geocoder geocoder = new Geocoder(context);
            // Asks for at most one match. Because every exception is caught here, this returns
            // null for no match or any error, and the catch in lookupAddress never fires for it.
            addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }


    protected Address lookupAddress(double lat, double lng) {
        if (Geocoder.isPresent()) {
            try {
                return geocoderLookupAddress(lat, lng);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return googleApiLookupAddress(lat, lng);
    }

    /**
     * Returns null when the results array is empty or its first entry is not an object.
     */
    protected Address googleApiLookupAddress(double lat, double lng) {
        JSONObject jsonObject = googleAPIGetLocationInfo(lat, lng);
        Address address = null;

        // If "results" is absent, optJSONArray gives null and length() throws, which
        // doInBackground catches.
        JSONArray resultsArray = jsonObject.optJSONArray("results");
        int length = resultsArray.length();
        if (length > 0) {
            JSONObject results = resultsArray.optJSONObject(0);
            // The coordinates come from the request, not from the response.
            address = new Address(Locale.getDefault());
            address.setLatitude(lat);
            address.setLongitude(lng);
            if (results != null) {
                String formattedAddress = results.optString("formatted_address");
                // Drops the text after the last comma, e.g. "Street 1, 12345 City, Country"
                // becomes "Street 1, 12345 City"; with no comma, or one only at index 0, the text
                // is kept whole.
                int last = formattedAddress.lastIndexOf(",");
                if (last > 0) {
                    formattedAddress = formattedAddress.substring(0, last);
                }
                address.setAddressLine(0, formattedAddress);
                return address;
            }
        }
        return null;
    }


    private JSONObject googleAPIGetLocationInfo(double lat, double lng) {
        // Locale.US keeps the decimal point in the coordinates regardless of the device locale
        // The service address is a setting (system property geocoding.url), the web service by default
        String url = String.format(Locale.US, System.getProperty("geocoding.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=%f,%f&sensor=true&language=de", lat, lng);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        try {
            OkHttpClient client = getHttpClient();
            Response response = client.newCall(request).execute();
            // A non-2xx status is thrown so that it takes the same null return as network and
            // parse errors.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            String responseBody = response.body().string();
            return new JSONObject(responseBody);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }
}
