/*
 * IntentService that handles each queued intent on its worker thread: it first checks for an
 * active network, then dispatches on the integer MESSAGE extra. Negative and special ids go to
 * dedicated loaders (images, zones, events, inbox, tracking, charge and registration stations,
 * multicity proposals). All other ids become a SOAP call through HAL2Client. Outcomes reach the
 * caller through the intent's ResultReceiver as a result code plus Bundle. SOAP response bytes are
 * not put in that Bundle but are registered with HAL2ServiceHelper under the request id. The
 * dataManager and inboxLoader fields are refreshed from their shared current instances at the
 * start of every intent, before dispatch.
 */
package de.fenvonia.flinkster.lib.api.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.HAL2Object;
import de.fenvonia.flinkster.lib.api.events.EventLoader;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.inbox.InboxLoader;
import de.fenvonia.flinkster.lib.api.tracking.EventTracker;
import de.fenvonia.flinkster.multicity.ChargeStationLoader;
import de.fenvonia.flinkster.multicity.MulticityProposalLoader;
import de.fenvonia.flinkster.multicity.RegistrationStationLoader;

import java.net.ConnectException;
import java.util.Calendar;

import org.apache.http.HttpException;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class HAL2Service extends IntentService {

	/**
	 * Result codes sent to the ResultReceiver: zero is success and each negative value names a
	 * failure kind.
	 */
	public static final int REQUEST_SUCCEEDED = 0;
	public static final int REQUEST_FAILED = -1;
	public static final int REQUEST_SOAP_FAULT = -2;
	public static final int REQUEST_ERROR = -3;
	public static final int REQUEST_LOGIN_FAILED = -4;
	public static final int REQUEST_AUTH_KEY_FAILED = -5;
	public static final int REQUEST_SERVER_OVERLOAD = -6;

	/**
	 * Set from the shared current instances by the ensure methods during onHandleIntent;
	 * eventLoader is only set when an event locations intent arrives.
	 */
	private DataManager dataManager;
	private EventLoader eventLoader;
	private InboxLoader inboxLoader;
	
	/**
	 * Negative message ids select download paths that never touch the messages table.
	 */
	public static final int downloadImage = -1;
	public static final int downloadZone = -2;
	
	/**
	 * Positive message ids; ids 1 to 19 double as indexes into messages for SOAP calls, while the
	 * higher ids have their own branches in onHandleIntent.
	 */
	public static final int bookVehicle = 1;
	public static final int cancelReservation = 2;
	public static final int changeReservation = 3;
	public static final int getBookingInfo = 4;
	public static final int getCustomerInfo = 5;
	public static final int getMembershipCardInfo = 6;
	public static final int getStationInfo = 7;
	public static final int getVehicleInfo = 8;
	public static final int listAvailableCities = 9;
	public static final int listAvailableClassesByCity = 10;
	public static final int listAvailableStationsByCity = 11;
	public static final int listAvailableStationsByGeoPos = 12;
	public static final int listAvailableVehiclesByCity = 13;
	public static final int listAvailableVehiclesByClass = 14;
	public static final int listAvailableVehiclesByStation = 15;
	public static final int listCustomerBookings = 16;
	public static final int listBookings = 17;
	public static final int listVehicleOccupancyByStation = 18;
	public static final int multicityCheck = 19;
	public static final int multicityCache = 20;
	public static final int chargingStations = 21;
	public static final int registrationStations = 22;
	public static final int eventLocations = 23;
	public static final int deleteMessage = 25;
	public static final int seenMessage = 26;
	public static final int trackEvent = 27;
	public static final int pushOptOut = 28;

	// SOAP message names, indexed by message id
	private static final String[] messages = { "", "Hal2Api.bookVehicle",
			"Hal2Api.cancelReservation", "Hal2Api.changeReservation",
			"Hal2Api.getBookingInfo", "Hal2Api.getCustomerInfo",
			"Hal2Api.getMembershipCardInfo", "Hal2Api.getStationInfo",
			"Hal2Api.getVehicleInfo", "Hal2Api.listAvailableCities",
			"Hal2Api.listAvailableClassesByCity",
			"Hal2Api.listAvailableStationsByCity",
			"Hal2Api.listAvailableStationsByGeoPos",
			"Hal2Api.listAvailableVehiclesByCity",
			"Hal2Api.listAvailableVehiclesByClass",
			"Hal2Api.listAvailableVehiclesByStation",
			"Hal2Api.listCustomerBookings", "Hal2Api.listBookings",
			"Hal2Api.listVehicleOccupancyByStation", "Hal2Api.bookVehicle" };

	public HAL2Service() {
		super("HAL2Service");
	}

	/**
	 * Only asks whether any active network exists, not whether it is connected; a null NetworkInfo
	 * makes onHandleIntent report a ConnectException.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();

		return ni != null;
	}

	private void ensureEventLoader(Context baseContext) {
		eventLoader = EventLoader.ensureCurrent(baseContext);		
	}

	private void ensureInboxLoader(Context baseContext) {		
		inboxLoader = InboxLoader.EnsureCurrent(baseContext);		
	}
	
	
	private void ensureDataManager(Context baseContext) {		
		dataManager = DataManager.EnsureCurrent(baseContext);		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The helper must exist before executeRequest registers a SOAP result with it.
		HAL2ServiceHelper.EnsureCurrent(getBaseContext());
		
		ensureInboxLoader(getBaseContext());
		ensureDataManager(getBaseContext());
		// The receiver may be missing; only the no-network branch checks for null, and
		// executeRequest and ImageLoader call send on it directly.
		ResultReceiver receiver = intent
				.getParcelableExtra(HAL2ServiceHelper.RESULT_RECEIVER);
		
		// Without a network nothing is dispatched; the caller gets REQUEST_ERROR with a
		// ConnectException under RESULT_ERROR.
		if (!isNetworkAvailable(getBaseContext())) {
			if (receiver != null) {
				Bundle data = new Bundle();
				ConnectException  error = new ConnectException();
				
				data.putSerializable(HAL2ServiceHelper.RESULT_ERROR, error);
				receiver.send(REQUEST_ERROR, data);
			}
			
			return;
		}
		
		// Both extras default to -1, and -1 equals downloadImage, so an intent without a MESSAGE
		// extra takes the image branch.
		long id = intent.getLongExtra("REQUEST_ID", -1);
		int message = intent.getIntExtra(HAL2ServiceHelper.MESSAGE, -1);

		if (message == downloadImage) {
			// that's an image download intent
			String url = intent.getStringExtra("REQUEST_IMAGE_URL");
			String image = intent.getStringExtra("REQUEST_IMAGE_ID");
			
			ImageLoader.loadImage(getBaseContext(), id, url, image, receiver);
		} else if (message == multicityCache) {
			// Proposal loading uses neither the request id nor any other extra.
			MulticityProposalLoader.current.asyncLoadProposals(receiver);
		} else if (message == downloadZone) {
			// that's a zone download intent
			String url = intent.getStringExtra("REQUEST_ZONE_URL");
			String zone = intent.getStringExtra("REQUEST_ZONE_ID");
			
			ZoneLoader.loadZone(dataManager, id, url, zone, receiver);
		
		} else if (message == eventLocations) {
			// that's an event locations intent
			double lat = intent.getDoubleExtra("REQUEST_LATITUDE", 0);
			double lng = intent.getDoubleExtra("REQUEST_LONGITUDE", 0);
						
			ensureEventLoader(getBaseContext());
			eventLoader.asyncLoadEventLocations(id, lat, lng, receiver);
		} else if (message == deleteMessage) {
			String user = intent.getStringExtra("REQUEST_USER_ID");

			// Inbox deletes and seen marks get no receiver, so the caller is never told the
			// outcome.
			inboxLoader.deleteMessage(id, user);
			
		} else if (message == seenMessage) {
			String user = intent.getStringExtra("REQUEST_USER_ID");

			inboxLoader.seenMessage(id, user);
			
		} else if (message == trackEvent) {
						
			String label = intent.getStringExtra("REQUEST_TRACKING_LABEL");
			String value = intent.getStringExtra("REQUEST_TRACKING_VALUE");
			Calendar timestamp = (Calendar) intent.getSerializableExtra("REQUEST_TRACKING_TIMESTAMP");
			
			EventTracker.getCurrent().sendTrackingEvent(id, label, value, timestamp);
			
		} else if (message == pushOptOut) {
			
			String push_id = intent.getStringExtra("REQUEST_USER_ID");
			
			// Without the opt-out extra the intent does nothing, instead of defaulting to false.
			if (intent.hasExtra("REQUEST_OPT_OUT")) {
				boolean optState = intent.getBooleanExtra("REQUEST_OPT_OUT", false);
				inboxLoader.optInOut(id, push_id, optState);
			}			
		} else if (message == chargingStations) {
			// that's a charge stations intent
			double lat = intent.getDoubleExtra("REQUEST_LATITUDE", 0);
			double lng = intent.getDoubleExtra("REQUEST_LONGITUDE", 0);
			
			ChargeStationLoader.asyncLoadChargingStations(dataManager, id, lat, lng, receiver);

		} else if (message == registrationStations) {
			// that's a registration stations intent
			
			RegistrationStationLoader.asyncLoadRegistrationStations(dataManager, id, receiver);
		} else if (message == multicityCheck) {
			
			// executed synchronously like a regular HAL request
			HAL2Object obj = (HAL2Object) intent
					.getSerializableExtra(HAL2ServiceHelper.REQUEST);
			
			// multicityCheck (19) indexes messages[19], the last entry of the table.
			executeRequest(id, obj, message, receiver);
			
		} else {
			// that's a HAL Tag
			HAL2Object obj = (HAL2Object) intent
					.getSerializableExtra(HAL2ServiceHelper.REQUEST);

			// Any other id is used as an index into messages, so it must lie between 0 and 19;
			// otherwise the lookup throws before the try block is reached.
			executeRequest(id, obj, message, receiver);
		}
	}
	
	/**
	 * Builds the SOAP message from obj for the named operation and sends it with callRaw. On
	 * success it stores the raw response bytes with the helper under id, and the receiver only
	 * gets the code. Faults are mapped to result codes; an auth key fault instead triggers a
	 * retry.
	 */
	private void executeRequest(long id, HAL2Object obj, int message,
			ResultReceiver receiver) {
		SoapObject request = obj.createMessageObject(messages[message]);

		// A new client is created on every call, including each retry, with the server URL taken
		// from the string resource.
		HAL2Client client = new HAL2Client(getBaseContext().getString(
				R.string.server_url));

		Bundle data = new Bundle();

		try {
			byte[] doc = client.callRaw(request);
			HAL2ServiceHelper.EnsureCurrent(getBaseContext())
					.registerResult(id, doc);

			// the result itself is delivered through the helper,
			// the receiver only gets the result code
			receiver.send(REQUEST_SUCCEEDED, data);
		} catch (SoapFault e) {

			// Walks the fault detail's children, casting each to Element. The first "detail" child
			// that is an auth key or login failure ends the method. Any other child falls through,
			// so the caller then gets REQUEST_SOAP_FAULT.
			Node detail = e.detail;
			
			for (int i = 0; i < detail.getChildCount(); i++) {
				Element child = (Element) detail.getChild(i);
				if (child.getName().equals("detail")) {
					HalErrorType error = new HalErrorType(child);
					
					if (error.isAuthKeyFail()) {
						// auth key fail:
						// kickstart an authorization request
						TraceLog.Log("hal", "auth key fault, retrying with login");
						
						// The auth key is reset and the customer auth type refreshed before
						// retrying, so the retried request is built from the new state.
						DataManager.EnsureCurrent(getBaseContext()).resetAuthKey();
						obj.customer = DataManager.EnsureCurrent(getBaseContext()).customerAuthType();
						
						// after resetting the auth key a new request can be tried
						executeRequest(id, obj, message, receiver);						
						// Returning here stops this call from also sending REQUEST_SOAP_FAULT
						// after the recursive call has reported its own result.
						return;						
					} else if (error.isLoginFail()) {
						// invalidate logindata and request new
						TraceLog.Log("hal", "login fail");
						
						// Login data is marked invalid and the caller gets REQUEST_LOGIN_FAILED;
						// no retry is made.
						DataManager.EnsureCurrent(getBaseContext()).markLoginInvalid();
						data.putSerializable(HAL2ServiceHelper.RESULT_ERROR, e);
						receiver.send(REQUEST_LOGIN_FAILED, data);						
						return;						
					}
				} else {
					TraceLog.Log("hal", "Unknown fault returned");
					
					e.printStackTrace();					
				}
			}
		
			// Reached when no detail child was an auth key or login failure.
			data.putSerializable(HAL2ServiceHelper.RESULT_ERROR, e);
			receiver.send(REQUEST_SOAP_FAULT, data);
		} catch (HttpException e) {
			e.printStackTrace();
			data.putSerializable(HAL2ServiceHelper.RESULT_ERROR, e);
			receiver.send(REQUEST_SERVER_OVERLOAD, data);			
		}  catch (Exception e) {
			e.printStackTrace();
			data.putSerializable(HAL2ServiceHelper.RESULT_ERROR, e);
			receiver.send(REQUEST_ERROR, data);
		}
	}
}
