/*
 * Runs geocoding requests on the IntentService worker thread, one intent at a time. Each intent
 * carries an action code, a request id and a ResultReceiver, and onHandleIntent sends it to
 * address search, reverse lookup from coordinates, or saving a chosen address as a recent search
 * suggestion. Search and reverse lookup try the platform Geocoder first and fall back to HTTP
 * calls to the Google geocoding web service, whose JSON replies are turned into Address objects.
 * Replies go back through the receiver with one of the REQUEST_ result codes, in a bundle that
 * echoes the request id.
 */
package com.seltetec.core.location;

import com.seltetec.core.R;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.SearchRecentSuggestions;

import com.seltetec.core.logging.TraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingService extends IntentService {
	
	/**
	 * Action codes read from the ACTION extra; onHandleIntent does nothing for any other value,
	 * including the -1 default when the extra is missing.
	 */
	public static final int GEOCODING_ADDRESS_SEARCH = 1;
	public static final int GEOCODING_ADDRESS_STORE = 2;
	public static final int GEOCODING_ADDRESS_FROM_COORDINATES = 3;

	/**
	 * Result codes passed to ResultReceiver.send; the helper forwards them unchanged in its
	 * broadcast.
	 */
	public static final int REQUEST_SUCCEEDED = 0;
	public static final int REQUEST_FAILED = -1;
	public static final int REQUEST_NO_NETWORK = -2;
	
	/**
	 * Replaced by each intent's receiver; because intents are handled one at a time on one worker
	 * thread, it always holds the receiver of the request being handled.
	 */
	private ResultReceiver resultReceiver;

	public GeocodingService() {
		super("GeocodingService");
	
	}

	
	/**
	 * Counts the network as available whenever any active network exists, without asking whether
	 * it is connected.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		TraceLog.Log("geo", "intent launch");
		resultReceiver = requestIntent.getParcelableExtra(GeocodingServiceHelper.RESULT_RECEIVER);
		Bundle resultBundle = new Bundle();
		// A missing id arrives as -1; it is echoed in every reply so the caller can match results
		// to requests.
		long requestId = requestIntent.getLongExtra(GeocodingServiceHelper.REQUEST_ID, -1);
		resultBundle.putLong(GeocodingServiceHelper.REQUEST_ID, requestId);
		int action = requestIntent.getIntExtra(GeocodingServiceHelper.ACTION, -1);
		// Search and coordinate lookups end here, so their caller receives only
		// REQUEST_NO_NETWORK.
		if (!isNetworkAvailable(getBaseContext())) {
			resultReceiver.send(REQUEST_NO_NETWORK, resultBundle);
			// Storing a chosen address needs no network and sends no second result.
			if (action != GEOCODING_ADDRESS_STORE) {
				return;
			}
		}
		
		String query;
		double latitude, longitude;
		switch(action) {
		// search for an address
		case GEOCODING_ADDRESS_SEARCH:
			TraceLog.Log("geo", "address search");
			query = requestIntent.getStringExtra(GeocodingServiceHelper.REQUEST_QUERY);
			searchForAddress(query, resultBundle, resultReceiver);
			break;
		
		case GEOCODING_ADDRESS_FROM_COORDINATES:
			TraceLog.Log("geo", "address from coordinates");
			// Missing coordinates default to 0,0, which is looked up like any other point.
			latitude = requestIntent.getDoubleExtra(GeocodingServiceHelper.REQUEST_LATITUDE, 0);
			longitude = requestIntent.getDoubleExtra(GeocodingServiceHelper.REQUEST_LONGITUDE, 0);
			// The four-argument overload sends its own success or failure result.
			lookupAddress(latitude, longitude, resultBundle, resultReceiver);
			break;
			
		case GEOCODING_ADDRESS_STORE:
			TraceLog.Log("geo", "address store");
			String address = requestIntent.getStringExtra(GeocodingServiceHelper.REQUEST_ADDRESS);
			query = requestIntent.getStringExtra(GeocodingServiceHelper.REQUEST_QUERY);
			// Nothing is sent on the receiver for a store, so a caller hears back only when
			// offline.
			storeAddressResult(address, query);
			break;

		}
	}
	
	protected void storeAddressResult(String selectedAddressText, String searchQuery) {
		// In two-line mode the query is saved as the suggestion text and the address as the second
		// line shown under it; the authority string must match the app's suggestions provider.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				getBaseContext().getString(R.string.search_authority),
				android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
	
		suggestions.saveRecentQuery(searchQuery, selectedAddressText);
		
	}

	/**
	 * Decodes the stream as UTF-8 in chunks of bufferSize chars until read returns -1, closing the
	 * reader in finally. Any exception is only printed, so the caller gets whatever text was read
	 * before it, possibly an empty string.
	 */
	public String slurp(final InputStream is, final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			final Reader in;
			in = new InputStreamReader(is, "UTF-8");
			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					if (rsz < 0)
						break;

					out.append(buffer, 0, rsz);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out.toString();
	}
	
	/**
	 * Forward geocoding over HTTP: returns null when the request or read throws, an empty
	 * JSONObject when the body is not valid JSON, and the parsed reply otherwise.
	 */
	private JSONObject googleAPIGetLocationInfo(String query) {
		String queryEncoded = "";
		try {
			// If encoding throws, the address parameter is sent empty.
			queryEncoded = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + queryEncoded + "&ka&sensor=false");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		String stringText;
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			stringText = slurp(stream, 4096);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringText);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Returns null when "results" is empty, and skips entries that parseAddressFromJson rejects,
	 * so the list can be shorter than the array.
	 */
	protected ArrayList<Address> googleApiGetLocationAddressList(String query) {
		JSONObject o = googleAPIGetLocationInfo(query);
		// A null reply or a missing results array makes these calls throw; searchForAddress
		// catches that and reports REQUEST_FAILED with the exception.
		JSONArray arr = o.optJSONArray("results");
		if (arr.length() == 0)
			return null;

		ArrayList<Address> addresses = new ArrayList<Address>(arr.length());
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			Address address = parseAddressFromJson(obj);
			if (address != null)
				addresses.add(address);
		}
		return addresses;

	}

	protected void searchForAddress(String query, Bundle resultBundle, ResultReceiver resultReceiver) {
		Geocoder geocoder = new Geocoder(this);

		List<Address> addressList;
		try {
			// Asks for at most five matches; only an IOException from the Geocoder leads to the
			// web fallback.
			addressList = geocoder.getFromLocationName(query, 5);
		} catch (IOException ie) {
			TraceLog.Log("geo", "exception in address search");
			ie.printStackTrace();
			try {
				// try google API
				addressList = googleApiGetLocationAddressList(query);
			} catch (Exception e) {
				resultBundle.putSerializable(GeocodingServiceHelper.RESULT_ERROR, e);
				resultReceiver.send(REQUEST_FAILED, resultBundle);
				return;
			}
		}
		// No matches still counts as success: the receiver gets REQUEST_SUCCEEDED with an empty
		// RESULT list.
		if (addressList == null) {
			addressList = new ArrayList<Address>();
		}

		// Copied into an ArrayList because putParcelableArrayList accepts only that type.
		ArrayList<Address> addresses = new ArrayList<Address>(addressList.size());
		for (Address a : addressList) {
			addresses.add(a);
		}
		
		// The query is echoed so the listener knows which search these results answer.
		resultBundle.putString(GeocodingServiceHelper.REQUEST_QUERY, query);
		resultBundle.putParcelableArrayList(GeocodingServiceHelper.RESULT, addresses);
		resultReceiver.send(REQUEST_SUCCEEDED, resultBundle);
	}
	
	/**
	 * The query is placed into the URL as raw query-string text, so callers must pass it already
	 * in key=value form. A failed request, a null response (which leaves the body empty) or a body
	 * that is not JSON all yield an empty JSONObject.
	 */
	protected JSONObject getLocationInfo(String query) {
		HttpPost httppost;
		String stringResult = "";
		JSONObject jsonObject = new JSONObject();
		try {
			String baseUrl = "http://maps.googleapis.com/maps/api/geocode/json?%s&sensor=true&language=de";
			String url = String.format(baseUrl, query);
			TraceLog.Log("geo", url);
			httppost = new HttpPost(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httppost);
			if (response != null) {
				stringResult = EntityUtils.toString(response.getEntity(), "UTF-8");
				TraceLog.Log("geo", stringResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return jsonObject;
		}

		try {
			jsonObject = new JSONObject(stringResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// builds a latlng=<lat>,<lng> query
	protected JSONObject getLocationInfo(double latitude, double longitude) {
		// Locale.US keeps a decimal point: 48.1, 11.5 becomes "latlng=48.100000,11.500000", while
		// a comma-decimal locale would produce "48,100000" and break the pair.
		String query = String.format(Locale.US, "latlng=%f,%f", latitude, longitude);
		return getLocationInfo(query);
	}
	
	/**
	 * Perform lookup on Google API, and return queried address properties as returned from API
	 */
	protected Address googleApiLookupAddress(double latitude, double longitude) {
		JSONObject o = getLocationInfo(latitude, longitude);
		JSONArray results = o.optJSONArray("results");
		if (results.length() > 0) {
			JSONObject firstResult = results.optJSONObject(0);
			Address address=new Address(Locale.getDefault());
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			if (firstResult != null) {
				String result = firstResult.optString("formatted_address");
				
				// drop the last comma-separated part
				int idx = result.lastIndexOf(",");
				// For example "Main St 1, 12345 Town, Country" becomes "Main St 1, 12345 Town";
				// text without a comma, or with its only comma at index 0, is kept whole.
				if (idx > 0)
					result = result.substring(0, idx);
	
				address.setAddressLine(0, result);
				
				return address;
			}
		}
		return null;
	}
	
	/**
	 * Every exception, including network errors, is printed and turned into a null return, as is
	 * an empty result list.
	 */
	private Address geocoderLookupAddress(double latitude, double longitude) {
		Address address=null;
		try {
			Geocoder geocoder = new Geocoder(this);
			List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
			if (addressList.size()>0){
				address=addressList.get(0);
			}
			else {
				TraceLog.Log("geo", "no address returned");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
		
	}

	/**
	 * Lookup an address from coordinates
	 * Automatically uses either platform geocoder, or google API depending on platform support of geocoder
	 */
	protected Address lookupAddress(double latitude, double longitude) {
		Address address=null;
		// Geocoder.isPresent exists only from API level 9, so older releases call the platform
		// geocoder without that check.
		if(Build.VERSION.SDK_INT>=9) {
			if (Geocoder.isPresent()) {
				TraceLog.Log("geo", "geocoder present");
				try {
					address = geocoderLookupAddress(latitude, longitude);
				} catch (Exception e) {
					e.printStackTrace();
					// fallback to google API
					TraceLog.Log("geo", "geocoder not present");
					address = googleApiLookupAddress(latitude, longitude);
				}
			} else {
				// fallback to google API
				TraceLog.Log("geo", "geocoder not present");
				address = googleApiLookupAddress(latitude, longitude);
			}
		} else {
			TraceLog.Log("geo", "geocoder old OS");
			address = geocoderLookupAddress(latitude, longitude);
		}
		return address;
	}
	
	/**
	 * Lookup an address from coordinates on a background thread
	 * Automatically uses either platform geocoder, or google API depending on platform support of geocoder 
	 */
	protected void lookupAddress(double latitude, double longitude, Bundle resultBundle, ResultReceiver resultReceiver) {
		try {
			Address address = lookupAddress(latitude, longitude);
			if (address != null) {
				TraceLog.Log("geo", "got address "+address);
				resultBundle.putParcelable(GeocodingServiceHelper.RESULT, address);
				resultReceiver.send(REQUEST_SUCCEEDED, resultBundle);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// fallback to google API
		try {
			TraceLog.Log("geo", "geocoder not present");
			Address address = googleApiLookupAddress(latitude, longitude);
			TraceLog.Log("geo", "got address "+address);
			resultBundle.putParcelable(GeocodingServiceHelper.RESULT, address);
			resultReceiver.send(REQUEST_SUCCEEDED, resultBundle);
		} catch (Exception e) {
			e.printStackTrace();
			resultBundle.putSerializable(GeocodingServiceHelper.RESULT_ERROR, e);
			resultReceiver.send(REQUEST_FAILED, resultBundle);
		}
	}


	/**
	 * Builds an Address from one web-service result: the trimmed formatted address plus the
	 * coordinates under geometry.location. Returns null when lat or lng is missing or not numeric;
	 * without geometry the Address has no coordinates set.
	 */
	private Address parseAddressFromJson(JSONObject jsonAddress) {
		Address location = new Address(Locale.getDefault());

		String result = jsonAddress.optString("formatted_address");
		
		// drop the last comma-separated part
		int idx = result.lastIndexOf(",");
		if (idx > 0)
			result = result.substring(0, idx);

		location.setAddressLine(0, result);

		JSONObject geometry = jsonAddress.optJSONObject("geometry");
		if (geometry != null) {
			JSONObject geoLocation = geometry.optJSONObject("location");
			
			try {
				double latitude = geoLocation.getDouble("lat");
				double longitude = geoLocation.getDouble("lng");

				location.setLatitude(latitude);
				location.setLongitude(longitude);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		return location;
	}




}
