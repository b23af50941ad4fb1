/*
 * Starts GeocodingService requests and turns the service's replies into local broadcasts. Each
 * request method makes a request id, attaches an anonymous ResultReceiver and starts the service.
 * The search and coordinate receivers rebroadcast the reply under INTENT_RESULT_GEOCODING with the
 * id and result code, while the store receiver only logs. EnsureCurrent must run before Current()
 * returns non-null, and it also sets the broadcast action that listeners register for.
 */
package com.seltetec.core.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.ResultReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.logging.TraceLog;

import java.util.UUID;

public class GeocodingServiceHelper {

	/**
	 * Extra keys shared with GeocodingService, which reads and writes extras under these same
	 * names.
	 */
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final String LOOKUP_ID = "LOOKUP_ID";
	public static final String REQUEST_QUERY = "REQUEST_QUERY";
	public static final String REQUEST_ADDRESS="REQUEST_ADDRESS";
	public static final String REQUEST_LATITUDE = "REQUEST_LATITUDE";
	public static final String REQUEST_LONGITUDE = "REQUEST_LONGITUDE";
	public static String REQUEST = "REQUEST";
	public static String ACTION = "ACTION";
	public static String RESULT = "RESULT";
	public static String RESULT_ERROR = "RESULT_ERROR";
	public static String RESULT_RECEIVER = "RESULT_RECEIVER";
	/**
	 * Null until the first helper is built, then "intent.geocoding." followed by the package name.
	 */
	public static String INTENT_RESULT_GEOCODING;
	public static final String RESULT_CODE = "RESULT_CODE";

	/**
	 * Single shared instance; creation is guarded by lock, while Current reads it without locking.
	 */
	private static GeocodingServiceHelper curent;

	private Context context;

	private static Object lock = new Object();
	
	private GeocodingServiceHelper(Context context) {
		super();
		// Keeps the application context so the static instance does not hold a shorter-lived
		// context.
		this.context = context.getApplicationContext();
		INTENT_RESULT_GEOCODING = "intent.geocoding." + context.getPackageName();
	}

	/**
	 * Only the first call creates the instance; later contexts are ignored.
	 */
	public static void EnsureCurrent(Context context) {
		synchronized(lock) {
			if (curent == null) {
				curent = new GeocodingServiceHelper(context);
			}
		}
	}

	public static GeocodingServiceHelper Current() {
		return curent;
	}
	
	
	public long addressFromCoordinates(double latitude, double longitude) {
		return addressFromCoordinates(latitude, longitude, null);
	}
	
	/**
	 * Perform lookup of full address from latitude and longitude
	 * Performed asynchronously on background thread
	 * The result is sent as a local broadcast
	 * @param lookupId secondary id may be returned and passed back 
	 * @return request ID for the request
	 */
	public long addressFromCoordinates(double latitude, double longitude, String lookupId) {
		final long requestId = generateRequestID();
		final String id = lookupId;
		// With a null Handler the callback is not posted to a looper; broadcastResponse runs on
		// whichever thread delivers the result.
		ResultReceiver resultReceiver = new ResultReceiver(null) {
			
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				TraceLog.Log("geo helper", "3 result code "+resultCode);
				// Adds the caller's lookup id to the reply so a listener can tie it back; a null
				// id adds nothing.
				if (id!=null)
					resultData.putString(LOOKUP_ID, id);
				broadcastResponse(requestId, resultCode, resultData);
			}
		};

		
		Intent intent = new Intent(context, GeocodingService.class);
		intent.putExtra(REQUEST_ID, requestId);
		intent.putExtra(RESULT_RECEIVER, resultReceiver);
		intent.putExtra(REQUEST_LATITUDE, latitude);
		intent.putExtra(REQUEST_LONGITUDE, longitude);
		intent.putExtra(ACTION, GeocodingService.GEOCODING_ADDRESS_FROM_COORDINATES);
		TraceLog.Log("geo", "start service 3");
		context.startService(intent);
		// Returned before any result arrives; listeners match the broadcast's REQUEST_ID against
		// it.
		return requestId;
	}

	/**
	 * Search for an address - includes partial addresses, and may return multiple results.
	 * @return request ID for the request
	 */
	public long searchForAddress(String query) {
		final long requestId = generateRequestID();
		ResultReceiver resultReceiver = new ResultReceiver(null) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				TraceLog.Log("geo helper", "1 result code "+resultCode);
				broadcastResponse(requestId, resultCode, resultData);
				
			}
		};
		
		Intent intent = new Intent(context, GeocodingService.class);
		intent.putExtra(REQUEST_ID, requestId);
		intent.putExtra(RESULT_RECEIVER, resultReceiver);
		intent.putExtra(ACTION, GeocodingService.GEOCODING_ADDRESS_SEARCH);
		intent.putExtra(REQUEST_QUERY, query);
		TraceLog.Log("geo", "start service 1");
		context.startService(intent);
		return requestId;
		
	}

	/**
	 * Used to store selected address and query, in order to include in future search suggestions
	 * @param address selected address
	 * @param query that yielded the selected address
	 * @return request ID for the request
	 */
	public long storeAddressResult(String address, String query) {
		final long requestId = generateRequestID();
		// This receiver only logs and never broadcasts.
		ResultReceiver resultReceiver = new ResultReceiver(null) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				TraceLog.Log("geo helper", "2 result code "+resultCode);
				
			}
		};
		
		Intent intent = new Intent(context, GeocodingService.class);
		intent.putExtra(REQUEST_ID, requestId);
		intent.putExtra(RESULT_RECEIVER, resultReceiver);
		intent.putExtra(ACTION, GeocodingService.GEOCODING_ADDRESS_STORE);
		intent.putExtra(REQUEST_QUERY, query);
		intent.putExtra(REQUEST_ADDRESS, address);
		TraceLog.Log("geo", "start service 2");
		context.startService(intent);
		return requestId;
		
	}
	
	/**
	 * The service's bundle is nested under RESULT, so an address sits under RESULT inside that
	 * bundle. LocalBroadcastManager delivers it only within this process.
	 */
	private void broadcastResponse(long requestId, int resultCode, Bundle resultData) {
		Intent resultBroadcast = new Intent(INTENT_RESULT_GEOCODING);
		resultBroadcast.putExtra(REQUEST_ID, requestId);
		resultBroadcast.putExtra(RESULT_CODE, resultCode);
		resultBroadcast.putExtra(RESULT, resultData);
		TraceLog.Log("geo helper", "broadcast "+INTENT_RESULT_GEOCODING);
		LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
	}
	
	
	private long generateRequestID() {
		// Takes 64 bits of a fresh random UUID; ids can be negative.
		return UUID.randomUUID().getLeastSignificantBits();
	}
	
	
	/**
	 * Returns the first address line up to its first comma, e.g. "Main St 1, Town" gives "Main St
	 * 1". An address with no lines gives its toString, and null gives an empty string.
	 */
	static public String getShortAddressString(Address address) {
		String address_briefDescription = "";
		if (address == null)
			address_briefDescription = "";
		else {
	        // Capping at 1 makes the check only ask whether at least one line exists.
	        final int maxAddressLineIndex = Math.min(1, address.getMaxAddressLineIndex());

	        if (maxAddressLineIndex>=0) {
				address_briefDescription = address.getAddressLine(0);
				int idx = address_briefDescription.indexOf(',');
				if (idx>0)
					address_briefDescription = address_briefDescription.substring(0, idx);
	        }
			else
				address_briefDescription = address.toString();
		}
		return address_briefDescription;
	}
	
	/**
	 * Joins at most the first two address lines with a bare comma: "Main St 1" and "Town" give
	 * "Main St 1,Town".
	 */
	static public String getAddressString(Address address) {
		String address_briefDescription = "";
		if (address == null)
			address_briefDescription = "";
		else {
	        final int maxAddressLineIndex = Math.min(1, address.getMaxAddressLineIndex());

	        if (maxAddressLineIndex>=0) {
				address_briefDescription = address.getAddressLine(0);
				for(int i=1; i<=maxAddressLineIndex; i++) {
					address_briefDescription += "," + address.getAddressLine(i);
				}
	        }
			else
				address_briefDescription = address.toString();
		}
		return address_briefDescription;
	}
}
