/*
 * Process-wide entry point for HAL 3 calls. EnsureCurrent creates one instance that holds the
 * application context, the endpoint URL and the technical user read from resources.
 * sendIntentRequest assigns an id and optionally registers a BroadcastReceiver for the result
 * intent. It then stamps the technical user and customer auth key onto the request and starts an
 * AsyncRequestTask. When the task reports through its ResultReceiver, broadcastResponse turns the
 * code into a local broadcast. The parsed object travels separately through registerResult and
 * retrieveResult, keyed by request id.
 */
package de.fenvonia.flinkster.lib.api.hal3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.hal2.CustomerAuthType;
import de.fenvonia.flinkster.lib.api.hal3.model.UserAuthentificationType;
import de.fenvonia.flinkster.lib.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.lib.api.hal3.requests.HasBookingVehicleLockControlRequest;
import de.fenvonia.flinkster.lib.api.hal3.requests.LockVehicleRequest;
import de.fenvonia.flinkster.lib.api.hal3.requests.UnlockVehicleRequest;

import java.util.concurrent.ConcurrentHashMap;

public class HAL3Client {

	public static String REQUEST= "REQUEST";
	public static String MESSAGE = "MESSAGE";
	public static String RESULT = "RESULT";
	public static String RESULT_ERROR = "RESULT_ERROR";
	public static String RESULT_RECEIVER = "RESULT_RECEIVER";
	
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final String RESULT_CODE = "RESULT_CODE";
	/**
	 * Codes sent through the ResultReceiver and copied into the broadcast under RESULT_CODE.
	 */
	public static final int REQUEST_SUCCEEDED = 0;
	public static final int REQUEST_FAILED = -1;
	
	// singleton implementation
	private static HAL3Client current;
	private Context context;
	private static Object lock = new Object();
	
	// multithreading results
	private long requestId = 0;
	/**
	 * Holds parsed responses between the background task's registerResult and the caller's
	 * retrieveResult. An entry that is never retrieved stays in the map.
	 */
	private ConcurrentHashMap<Long,Object> parsedResults = new ConcurrentHashMap<Long,Object>() ;
	private String baseURL;
	
	// technical user sent with every hal 3 request
	public UserAuthentificationType technicalUser;

	private HAL3Client(Context context){
		// keep only the application context
		this.context = context.getApplicationContext();
		// The endpoint and technical credentials are read from string resources once, when the
		// singleton is first created.
		baseURL = context.getString(R.string.hal_api_3_url);
		this.technicalUser = new UserAuthentificationType();
		technicalUser.username = context.getString(R.string.technical_user);
		technicalUser.password = context.getString(R.string.technical_pwd);
	}
	
	public static HAL3Client EnsureCurrent(Context context){
		// The lock makes concurrent first calls create a single instance. Later calls return that
		// instance and ignore the context they pass.
		synchronized (lock) {
			if (current == null) current = new HAL3Client(context);
		}
		return current;
	}
	
	private static HAL3Client Current(){
		return current;
	}
	
	public void registerResult(long requestId, Object result) {
		// Called from the background task, which is why a concurrent map is used.
		parsedResults.put(requestId, result);
		TraceLog.Log("hal", "added, result count " + parsedResults.size());
	}
	
	public Object retrieveResult(long requestId) {
		// Retrieval removes the entry, so a second call for the same id returns null.
		Object result = parsedResults.get(requestId);
		parsedResults.remove(requestId);
		TraceLog.Log("hal", "removed, result count " + parsedResults.size());
		return result;
	}
	
	/**
	 * Broadcasts under the caller's intent name and registers no receiver.
	 */
	public long getVehicleLockControl(HasBookingVehicleLockControlRequest halRequest, String resultIntent) {
		return sendIntentRequest(halRequest, resultIntent, null);
	}
	
	public long unlockVehicle(UnlockVehicleRequest halRequest, BroadcastReceiver receiver){
		return sendIntentRequest(halRequest, receiver);
	}
	/**
	 * Without a receiver, the result is still broadcast with the request id text as action, but no
	 * receiver is registered for it here.
	 */
	public long lockVehicle(LockVehicleRequest halRequest){
		return sendIntentRequest(halRequest, null);
	}
	
	
	// request sender 
	public long sendIntentRequest(HAL3RequestObject halRequest, BroadcastReceiver receiver) {
		return sendIntentRequest(generateRequestID(), halRequest, receiver);
	}
	
	public long sendIntentRequest(HAL3RequestObject halRequest, String resultIntent, BroadcastReceiver receiver){
		return sendIntentRequest(generateRequestID(), halRequest, resultIntent, receiver);
	}
	
	public long sendIntentRequest(long requestId, HAL3RequestObject halRequest, BroadcastReceiver receiver) {
		// With no explicit intent name, the request id as text becomes the action; for example, id
		// 5 broadcasts "5".
		return sendIntentRequest(requestId, halRequest, String.valueOf(requestId), receiver);
	}
		
	public long sendIntentRequest(final long requestId, HAL3RequestObject halRequest, final String resultIntent, BroadcastReceiver receiver) {
		// The receiver is registered before the task starts, so it cannot miss the broadcast.
		// Unregistering it is left to the caller.
		if (receiver != null) {
			TraceLog.Log("hal", "register receiver id " + requestId + " intent " + resultIntent);
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(resultIntent));
		}
		
		// A null handler makes onReceiveResult run on the thread that calls send, which is the
		// task's background thread.
		ResultReceiver resultReceiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				broadcastResponse(requestId, resultCode, resultData, resultIntent);
			}			
		};

		// add technical user 
		halRequest.setTechnicalUser(technicalUser);
		
		// add customer authentification
		CustomerAuthType customerAuth = DataManager.EnsureCurrent(context).customerAuthType();
		// Every request carries the current customer's auth key, taken from DataManager.
		halRequest.setAuthKey(customerAuth.authKey);
		
		// create request and execute
		AsyncRequest request = new AsyncRequest(requestId, halRequest, halRequest.getResponseObject(), resultIntent, resultReceiver, baseURL);
		executeRequest(request);
		return requestId;
	}

	private void executeRequest(AsyncRequest request){
		AsyncRequestTask task = new AsyncRequestTask(context);
		// A new task is needed for each request, because an AsyncTask instance can execute only
		// once.
		task.execute(request);
	}

	private void broadcastResponse(long requestId, int resultCode, Bundle resultData, String resultIntent) {
		// The broadcast carries the id, the result code and the ResultReceiver bundle. It does not
		// include the parsed object, which must be fetched with retrieveResult.
		Intent resultBroadcast = new Intent(resultIntent);
		resultBroadcast.putExtra(REQUEST_ID, requestId);
		resultBroadcast.putExtra(RESULT_CODE, resultCode);
		resultBroadcast.putExtra(RESULT, resultData);
		TraceLog.Log("hal", "broadcast " + resultIntent);
		LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
	}
		

	private long generateRequestID() {
		// Post-increment, so ids start at 0 and rise by one per request on this instance.
		return requestId++;
	}
}
