/*
 * Acts as a process-wide gateway that turns app calls into Intents for HAL2Service and relays each
 * service result as an in-process LocalBroadcastManager broadcast. Most public methods fill a
 * request with the shared technical user and, where needed, the customer auth. They tag it with a
 * random request id and a message code, attach a ResultReceiver, and start the service. The
 * receiver later rebroadcasts the result code and data under an action name, either a shared
 * INTENT_RESULT_* string or the request id as text. Requests that need a customer key but find
 * none are parked while a server login runs, then resent under the same id. Results the service
 * hands back out of band are kept in id-keyed concurrent maps until a receiver takes them once.
 */
package de.fenvonia.flinkster.lib.api.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.DateUtils;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.HAL2Object;
import de.fenvonia.flinkster.lib.api.hal2.BookVehicleRequestType;
import de.fenvonia.flinkster.lib.api.hal2.CancelReservationRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ChangeReservationRequestType;
import de.fenvonia.flinkster.lib.api.hal2.CityInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.CityInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ClassInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.CustomerAuthType;
import de.fenvonia.flinkster.lib.api.hal2.CustomerInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.GetCustomerInfoRequestDetailType;
import de.fenvonia.flinkster.lib.api.hal2.GetCustomerInfoRequestType;
import de.fenvonia.flinkster.lib.api.hal2.GetCustomerInfoResponseType;
import de.fenvonia.flinkster.lib.api.hal2.GetStationInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.GetStationInfoRequestType;
import de.fenvonia.flinkster.lib.api.hal2.GetVehicleInfoRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableCitiesDetailType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableCitiesRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableClassesByCityRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableStationsByGeoPosRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableVehiclesByStationDetailType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableVehiclesByStationRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListBookingsRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListCustomerBookingsRequestType;
import de.fenvonia.flinkster.lib.api.hal2.ListVehicleOccupancyByStationRequestType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.UserAuthentificationType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoDetailType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.lib.api.inbox.InboxLoader;
import de.fenvonia.flinkster.lib.api.tracking.EventTracker;
import de.fenvonia.flinkster.multicity.MulticityProposalLoader;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

/**
 * Single instance per process, reached through EnsureCurrent; it owns the result maps, the
 * deferred-intent map and the cached technical user that all requests share.
 */
public class HAL2ServiceHelper
{
    /**
     * Names of the extras this helper puts on service Intents and on result broadcasts; receivers
     * look values up by these keys.
     */
    public final static String REQUEST_ID = "REQUEST_ID";
    public final static String REQUEST_USER_ID = "REQUEST_USER_ID";
    public final static String REQUEST_TRACKING_LABEL = "REQUEST_TRACKING_LABEL";
    public final static String REQUEST_TRACKING_VALUE = "REQUEST_TRACKING_VALUE";
    public final static String REQUEST_TRACKING_TIMESTAMP = "REQUEST_TRACKING_TIMESTAMP";
    public final static String REQUEST_OPT_OUT = "REQUEST_OPT_OUT";
    public final static String REQUEST_LATITUDE = "REQUEST_LATITUDE";
    public final static String REQUEST_LONGITUDE = "REQUEST_LONGITUDE";
    public final static String REQUEST_ZONE_URL = "REQUEST_ZONE_URL";
    public final static String REQUEST_ZONE_ID = "REQUEST_ZONE_ID";
    public final static String REQUEST_IMAGE_URL = "REQUEST_IMAGE_URL";
    public final static String REQUEST_IMAGE_ID = "REQUEST_IMAGE_ID";
    public static String REQUEST = "REQUEST";
    public static String MESSAGE = "MESSAGE";
    public static String RESULT = "RESULT";
    public static String RESULT_ERROR = "RESULT_ERROR";
    public static String RESULT_RECEIVER = "RESULT_RECEIVER";
    /**
     * The INTENT_RESULT_* action names stay null until the first instance runs setupIntentStrings,
     * so code that registers receivers or sends requests must call EnsureCurrent first.
     */
    public static String INTENT_RESULT_CITY_CLASSES;
    public static String INTENT_RESULT_CITY_LIST;
    public static String INTENT_RESULT_BOOKINGS;
    public static String INTENT_RESULT_HAL2;
    public static String INTENT_RESULT_MC;
    public static String INTENT_RESULT_LOGIN;
    public static String INTENT_RESULT_ZONE;
    public static final String RESULT_OPT_OUT = "RESULT_OPT_OUT";
    public static final String RESULT_INBOX_COUNT = "INBOX_COUNT";
    public final static String RESULT_CODE = "RESULT_CODE";
    /**
     * Created lazily under lock by EnsureCurrent and kept for the life of the process.
     */
    private static HAL2ServiceHelper current = null;
    private static Object lock = new Object();
    private DataManager dataManager;
    private InboxLoader inboxLoader;
    private UserAuthentificationType technicalUser;
    /**
     * Raw response bytes keyed by request id, stored by registerResult(long, byte[]) and taken
     * once by retrieveResult.
     */
    private ConcurrentHashMap<Long, byte[]> pendingResults = new ConcurrentHashMap<Long, byte[]>();
    /**
     * Parsed result objects keyed by request id; both registerResult(long, HAL2Object) and
     * registerParsedResult write here, and retrieveParsedResult takes each entry once.
     */
    private ConcurrentHashMap<Long, Object> parsedResults = new ConcurrentHashMap<Long, Object>();
    /**
     * Broadcast action names for authorized requests parked during a server login, keyed by the
     * parked request id, so the retry broadcasts on the action the caller asked for.
     */
    private ConcurrentHashMap<Long, String> deferredIntents = new ConcurrentHashMap<Long, String>();
    /**
     * The application context rather than the caller's, so the long-lived singleton does not keep
     * an Activity alive.
     */
    private Context context;

    private HAL2ServiceHelper(Context context)
    {
        // Only the application context is stored, while MulticityProposalLoader.init below still
        // receives the context exactly as passed in.
        this.context = context.getApplicationContext();

        MulticityProposalLoader.init(context);

        // This is a static field, so the encoding applies to every SoapObject in the process, and
        // it is set before any request is built here.
        SoapObject.defaultEncoding = "ISO-8859-1";
        // The action strings must be filled before any receiver created below can broadcast with
        // them.
        setupIntentStrings(context);
        dataManager = DataManager.EnsureCurrent(context);
        inboxLoader = InboxLoader.EnsureCurrent(context);
    }

    public static HAL2ServiceHelper EnsureCurrent(Context context)
    {
        // Creation runs inside the lock so two threads racing on first use cannot build two
        // instances and split the result maps between them.
        synchronized (lock) {
            // Only the first caller's context is used; any context passed on a later call is
            // ignored.
            if (current == null)
                current = new HAL2ServiceHelper(context);
        }
        return current;
    }

    private static HAL2ServiceHelper Current()
    {
        return current;
    }

    private void setupIntentStrings(Context context)
    {
        INTENT_RESULT_MC = context.getString(R.string.intent_result_mc);
        INTENT_RESULT_HAL2 = context.getString(R.string.intent_result_hal2);
        INTENT_RESULT_BOOKINGS = context.getString(R.string.intent_result_bookings);
        INTENT_RESULT_CITY_LIST = context.getString(R.string.intent_city_list_available);
        // Derived from the city-list action plus a suffix; for a resource value of "cities" the
        // classes action would be "citiesclasses", which keeps the two from matching each other's
        // receivers.
        INTENT_RESULT_CITY_CLASSES = context.getString(R.string.intent_city_list_available) + "classes";
        INTENT_RESULT_LOGIN = context.getString(R.string.intent_login_completed);
        // Built the same way from the generic action, so zone results go to their own action and
        // not to INTENT_RESULT_HAL2 listeners.
        INTENT_RESULT_ZONE = context.getString(R.string.intent_result_hal2) + "zone";
    }

    // result store

    public void registerResult(long requestId, HAL2Object result)
    {
        // Stores into parsedResults, the same map registerParsedResult uses, so a later
        // retrieveParsedResult for this id returns it.
        parsedResults.put(requestId, result);
        TraceLog.Log("hal", "added, result count "+pendingResults.size());
    }

    public void registerResult(long requestId, byte[] rawResult)
    {
        // A second registration for the same id replaces the first bytes before they are read.
        pendingResults.put(requestId, rawResult);
        TraceLog.Log("hal", "added, result count "+pendingResults.size());
    }

    public byte[] retrieveResult(long requestId)
    {
        // The entry is read and then removed, so a result can be consumed only once; a second call
        // for the same id, or a call for an unknown id, returns null.
        byte[] result = pendingResults.get(requestId);
        pendingResults.remove(requestId);
        TraceLog.Log("hal", "removed, result count "+pendingResults.size());
        return result;
    }

    public void registerParsedResult(long requestId, Object result)
    {
        parsedResults.put(requestId, result);
        TraceLog.Log("hal", "added, result count "+pendingResults.size());
    }

    public Object retrieveParsedResult(long requestId)
    {
        // Same one-shot rule as retrieveResult: after this call the id has no stored object.
        Object result = parsedResults.get(requestId);
        parsedResults.remove(requestId);
        TraceLog.Log("hal", "removed, result count "+pendingResults.size());
        return result;
    }

    // login

    public UserAuthentificationType technicalUser()
    {
        // Built once from string resources and then reused; every request filled by this helper
        // points at this same object.
        if (technicalUser == null) {
            technicalUser = new UserAuthentificationType();
            technicalUser.username = context.getString(R.string.technical_user);
            technicalUser.password = context.getString(R.string.technical_pwd);
        }
        return technicalUser;
    }

    public void tryServerLogin()
    {
        // Passing id 0, message 0 and no deferred request means a successful login only broadcasts
        // INTENT_RESULT_LOGIN and resends nothing.
        tryServerLogin(0, 0, null);
    }

    private void tryServerLogin(long deferredId, int message, HAL2Object deferredRequest)
    {
        TraceLog.Log("login", "try server login");
        // When no stored login data exists, no request is started and no INTENT_RESULT_LOGIN
        // broadcast follows, so a parked deferred request is never sent.
        CustomerAuthType authType = dataManager.authTypeForLogin();
        if (authType == null) {
            TraceLog.Log("login", "server login not possible");
        } else {
            GetCustomerInfoRequestType request = new GetCustomerInfoRequestType();
            GetCustomerInfoRequestDetailType requestDetail = new GetCustomerInfoRequestDetailType();
            CustomerInfoDetailType infoDetail = new CustomerInfoDetailType();
            // The detail flags ask the server for the customer's name and for the address and geo
            // position of the customer's station.
            infoDetail.name = true;
            StationInfoDetailType stationDetail = new StationInfoDetailType();
            stationDetail.address = true;
            stationDetail.geoPos = true;
            infoDetail.station = stationDetail;
            requestDetail.customer = infoDetail;
            request.detail = requestDetail;
            request.customer = authType;
            // The deferral arguments are only carried through so the login receiver can resend the
            // parked request after success.
            getCustomerInfo(request, deferredId, message, deferredRequest);
        }
    }

    public void getCustomerInfo(GetCustomerInfoRequestType request, long deferredId, final int message, final HAL2Object deferredRequest)
    {
        TraceLog.Log("login", "getg customer info");
        // The login call gets its own fresh id; the deferred id is kept separately so the retry
        // reuses the id the original caller already holds.
        final long requestId = generateRequestID();
        request.technicalUser = technicalUser();
        final long finalId = deferredId;
        // With a null Handler, onReceiveResult runs on whatever thread the service uses to send
        // the result, not on the main thread.
        ResultReceiver resultReceiver = new ResultReceiver(null)
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                GetCustomerInfoResponseType result;
                Intent resultBroadcast;
                TraceLog.Log("hal", "helper login result code "+resultCode);
                switch (resultCode) {
                    // These codes are passed straight on under the login action with the code and
                    // the raw result Bundle; result codes not listed in this switch produce no
                    // broadcast at all.
                    case -4:
                    case -3:
                    case -2:
                        resultBroadcast = new Intent(INTENT_RESULT_LOGIN);
                        resultBroadcast.putExtra(RESULT_CODE, resultCode);
                        resultBroadcast.putExtra(RESULT, resultData);
                        TraceLog.Log("hal", "broadcast error "+INTENT_RESULT_LOGIN);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
                        break;
                    case 0:
                        // The success path expects the raw response bytes to have been registered
                        // under this login requestId before code 0 is sent; taking them also
                        // removes them from pendingResults.
                        byte[] resultRaw = retrieveResult(requestId);
                        result = null;
                        try {
                            result = new GetCustomerInfoResponseType();
                            result.readFromRawResponse(resultRaw);
                        } catch (SoapFault soapFault) {
                            soapFault.printStackTrace();
                            result = null;
                        }
                        // A SOAP fault while parsing is reported with HAL2Service.REQUEST_ERROR
                        // and no RESULT extra, so login listeners see a failure code rather than
                        // code 0.
                        if (result == null) {
                            resultBroadcast = new Intent(INTENT_RESULT_LOGIN);
                            resultBroadcast.putExtra(RESULT_CODE, HAL2Service.REQUEST_ERROR);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
                        } else if (dataManager != null) {
                            // Customer data is stored before the success broadcast, so receivers
                            // reacting to INTENT_RESULT_LOGIN read the updated customer.
                            dataManager.updateCustomerInfo(result.customer);
                            resultBroadcast = new Intent(INTENT_RESULT_LOGIN);
                            resultBroadcast.putExtra(RESULT_CODE, 0);
                            TraceLog.Log("hal", "broadcast "+INTENT_RESULT_LOGIN);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
                            // retry
                            if (deferredRequest != null) {
                                TraceLog.Log("login", "retrying request "+finalId);
                                // The parked request gets the customer auth that the data manager
                                // now holds after the update above, replacing whatever it carried
                                // when it was parked.
                                deferredRequest.customer = dataManager.customerAuthType();
                                // Removing the stored action here keeps the map from growing; if
                                // nothing was stored for this id, the retry falls back to the
                                // generic HAL2 action.
                                String deferredIntent = deferredIntents.remove(finalId);
                                sendIntentRequest(finalId, message, deferredRequest,
                                                  deferredIntent != null ? deferredIntent : INTENT_RESULT_HAL2);
                            }
                        }
                        break;
                }
            }
        };

        Intent intent = new Intent(context, HAL2Service.class);
        // Message code 5 tells the service which call this is, and the request object travels as
        // an extra alongside the id and receiver.
        intent.putExtra(MESSAGE, 5);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST, request);
        TraceLog.Log("hal", "start service 5");
        context.startService(intent);
    }

    // city list and classes

    public void fetchCityList()
    {
        dataManager.cachedCityList();
        // The network request is made only when the data manager reports no cached city list;
        // otherwise the method returns without starting the service or broadcasting.
        if (!dataManager.hasCachedCityList()) {
            ListAvailableCitiesRequestType request = new ListAvailableCitiesRequestType();
            request.technicalUser = technicalUser();
            // The request asks for cities with franchise included and, through the detail object,
            // for each city's geo position.
            request.withFranchise = true;
            ListAvailableCitiesDetailType detail = new ListAvailableCitiesDetailType();
            CityInfoDetailType cityDetail = new CityInfoDetailType();
            cityDetail.geoPos = true;
            detail.city = cityDetail;
            request.detail = detail;
            listAvailableCities(request);
        }
    }

    public void listAvailableCities(ListAvailableCitiesRequestType request)
    {
        final long requestId = generateRequestID();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "helper cities result code "+resultCode);
                Intent resultBroadcast;
                switch (resultCode) {
                    case 0:
                        byte[] rawResult = retrieveResult(requestId);
                        // cacheCityList both stores the raw bytes and reports whether they were
                        // usable; a false result falls through to the error branch below.
                        boolean resultValid = dataManager.cacheCityList(rawResult);
                        if (resultValid) {
                            // Success and error broadcasts use the same action with no extras, so
                            // receivers cannot tell them apart from the Intent and must check the
                            // data manager's cache instead.
                            resultBroadcast = new Intent(INTENT_RESULT_CITY_LIST);
                            TraceLog.Log("hal", "broadcast " + INTENT_RESULT_CITY_LIST);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
                            break;
                        }
                        // an invalid result is reported like an error
                    case -3:
                    case -2:
                        resultBroadcast = new Intent(INTENT_RESULT_CITY_LIST);
                        TraceLog.Log("hal", "broadcast error " + INTENT_RESULT_CITY_LIST);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
                        break;
                }
            }
        };

        Intent intent = new Intent(context, HAL2Service.class);
        // Message code 9 selects the city-list call; this method returns nothing, so callers only
        // learn the outcome through the city-list broadcast.
        intent.putExtra(MESSAGE, 9);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST, request);
        TraceLog.Log("hal", "start service 9");
        context.startService(intent);
    }

    public long listAvailableClasses(CityInfoType cityInfo)
    {
        ListAvailableClassesByCityRequestType request = new ListAvailableClassesByCityRequestType(cityInfo);
        request.technicalUser = technicalUser();
        // The customer auth is attached if present, but the request goes out through the
        // unauthorized path, so a missing auth key does not trigger a server login here.
        request.customer = dataManager.customerAuthType();
        return sendIntentRequest(10, request, INTENT_RESULT_CITY_CLASSES);
    }

    // generic

    public long getVehicleInfo(GetVehicleInfoRequestType request)
    {
        request.technicalUser = technicalUser();
        // Results broadcast on the shared INTENT_RESULT_HAL2 action, so receivers match on the
        // REQUEST_ID extra against the returned id.
        return sendIntentRequest(8, request, INTENT_RESULT_HAL2);
    }

    public long getStationInfo(int stationUID)
    {
        GetStationInfoRequestType request = new GetStationInfoRequestType(stationUID);
        GetStationInfoDetailType requestDetail = new GetStationInfoDetailType();
        StationInfoDetailType stationDetail = new StationInfoDetailType();
        // Asks for geo position, address, access info and fixed parkings of the station; the
        // overload below then adds the technical user.
        stationDetail.geoPos = true;
        stationDetail.address = true;
        stationDetail.accessInfo = true;
        stationDetail.fixedParkings = true;
        requestDetail.station = stationDetail;
        request.detail = requestDetail;
        return getStationInfo(request);
    }

    public long getStationInfo(GetStationInfoRequestType request)
    {
        request.technicalUser = technicalUser();
        return sendIntentRequest(7, request, INTENT_RESULT_HAL2);
    }

    public long listCustomerBookings(ListCustomerBookingsRequestType request)
    {
        request.technicalUser = technicalUser();
        // Goes through the authorized path, so with no customer auth key a server login runs first
        // and the booking list arrives later under the same id.
        return sendAuthorizedIntentRequest(16, request,
                                           INTENT_RESULT_BOOKINGS);
    }

    public long listBookings(ListBookingsRequestType request)
    {
        request.technicalUser = technicalUser();
        // Uses the bookings action explicitly; the message-17 check in sendAuthorizedIntentRequest
        // logs when a caller passes the generic HAL2 action instead.
        return sendAuthorizedIntentRequest(17, request,
                                           INTENT_RESULT_BOOKINGS);
    }

    public long fetchEventLocations(double latitude, double longitude)
    {
        final long requestId = generateRequestID();

        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "download result code "+resultCode);
                // The action is the request id as text, so only a receiver registered for that
                // exact id gets it; for id 42 the action is "42".
                Intent resultBroadcast = new Intent(String.valueOf(requestId));
                resultBroadcast.putExtra(REQUEST_ID, requestId);
                resultBroadcast.putExtra(RESULT_CODE, resultCode);
                resultBroadcast.putExtra(RESULT, resultData);
                TraceLog.Log("hal", "broadcast "+String.valueOf(requestId));
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
            }
        };

        Intent intent = new Intent(context, HAL2Service.class);
        // Message code 23 carries only coordinates, with no HAL2 request object attached.
        intent.putExtra(MESSAGE, 23);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST_LATITUDE, latitude);
        intent.putExtra(REQUEST_LONGITUDE, longitude);
        TraceLog.Log("hal", "start service event locations");
        context.startService(intent);
        return requestId;
    }

    public long fetchInboxCount(String userId) {
        final long requestId = generateRequestID();

        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "download result code "+resultCode);
                Intent resultBroadcast = new Intent(String.valueOf(requestId));
                resultBroadcast.putExtra(REQUEST_ID, requestId);
                resultBroadcast.putExtra(RESULT_CODE, resultCode);
                resultBroadcast.putExtra(RESULT, resultData);
                TraceLog.Log("hal", "broadcast "+String.valueOf(requestId));
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
            }
        };

        // Handled by InboxLoader instead of the service; the receiver still rebroadcasts on the
        // id-named action like the other download methods.
        inboxLoader.asyncLoadInboxCount(requestId, userId, resultReceiver);
        return requestId;
    }

    public long fetchInbox(String userId)
    {
        final long requestId = generateRequestID();

        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "download result code "+resultCode);
                Intent resultBroadcast = new Intent(String.valueOf(requestId));
                resultBroadcast.putExtra(REQUEST_ID, requestId);
                resultBroadcast.putExtra(RESULT_CODE, resultCode);
                resultBroadcast.putExtra(RESULT, resultData);
                TraceLog.Log("hal", "broadcast "+String.valueOf(requestId));
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
            }
        };

        // Same id-named broadcast pattern as fetchInboxCount, with the full inbox loaded by
        // InboxLoader.
        inboxLoader.asyncLoadInbox(requestId, userId, resultReceiver);
        return requestId;
    }

    public long deleteMessage(String queryString)
    {
        long requestId = generateRequestID();
        // No ResultReceiver is attached, so no broadcast follows; the returned id can only serve
        // as a reference.
        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, 25);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(REQUEST_USER_ID, queryString);
        TraceLog.Log("hal", "start service delete message");
        context.startService(intent);
        return requestId;
    }

    public long seenMessage(String queryString)
    {
        long requestId = generateRequestID();
        // Like deleteMessage but with message code 26; fire-and-forget, with no result broadcast.
        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, 26);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(REQUEST_USER_ID, queryString);
        TraceLog.Log("hal", "start service seen message");
        context.startService(intent);
        return requestId;
    }

    public long optOut(String userId, boolean on)
    {
        long requestId = generateRequestID();
        Intent intent = new Intent(context, HAL2Service.class);
        // Sends the requested flag in REQUEST_OPT_OUT and attaches no receiver, so the caller gets
        // no result broadcast.
        intent.putExtra(MESSAGE, 28);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(REQUEST_USER_ID, userId);
        intent.putExtra(REQUEST_OPT_OUT, on);
        TraceLog.Log("hal", "start service set opt out to "+on);
        context.startService(intent);
        return requestId;
    }

    public long optedOut(final String userId)
    {
        final long requestId = generateRequestID();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "download result code "+resultCode);
                Intent resultBroadcast = new Intent(String.valueOf(requestId));
                resultBroadcast.putExtra(REQUEST_ID, requestId);
                resultBroadcast.putExtra(RESULT_CODE, resultCode);
                resultBroadcast.putExtra(RESULT, resultData);
                TraceLog.Log("hal", "broadcast "+String.valueOf(requestId));
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
            }
        };
        Intent intent = new Intent(context, HAL2Service.class);
        // Uses the same message code as optOut but adds no REQUEST_OPT_OUT extra and attaches a
        // receiver, and the result comes back on the id-named action.
        intent.putExtra(MESSAGE, 28);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(REQUEST_USER_ID, userId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        TraceLog.Log("hal", "start service get opt out");
        context.startService(intent);
        return requestId;
    }

    private void ensureEventTracker(Context context)
    {
        // Sets up the EventTracker singleton once if it is absent before any tracking request is
        // started.
        if (EventTracker.getCurrent() == null) {
            EventTracker.initCurrent(context);
        }
    }

    public long sendEvent(String label, String value, Calendar timeStamp)
    {
        ensureEventTracker(context);
        long requestId = generateRequestID();
        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, 27);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(REQUEST_TRACKING_LABEL, label);
        intent.putExtra(REQUEST_TRACKING_VALUE, value);
        // The Calendar goes in as a Serializable extra, so the service receives a deserialized
        // copy, not the caller's object.
        intent.putExtra(REQUEST_TRACKING_TIMESTAMP, timeStamp);
        TraceLog.Log("hal", "start service track event");
        context.startService(intent);
        return requestId;
    }

    public long chargingStations(double latitude, double longitude)
    {
        final long requestId = generateRequestID();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "download result code "+resultCode);
                // Results go to the shared INTENT_RESULT_MC action with the id in REQUEST_ID, so
                // listeners handling several requests filter by that id.
                Intent resultBroadcast = new Intent(INTENT_RESULT_MC);
                resultBroadcast.putExtra(REQUEST_ID, requestId);
                resultBroadcast.putExtra(RESULT_CODE, resultCode);
                resultBroadcast.putExtra(RESULT, resultData);
                TraceLog.Log("hal", "broadcast "+INTENT_RESULT_MC);
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
            }
        };
        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, 21);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST_LATITUDE, latitude);
        intent.putExtra(REQUEST_LONGITUDE, longitude);
        TraceLog.Log("hal", "start service charging stations");
        context.startService(intent);
        return requestId;
    }

    public long registrationStations(double latitude, double longitude)
    {
        final long requestId = generateRequestID();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "download result code "+resultCode);
                // Same shape as chargingStations with message code 22; both share the MC action,
                // so receivers must compare REQUEST_ID.
                Intent resultBroadcast = new Intent(INTENT_RESULT_MC);
                resultBroadcast.putExtra(REQUEST_ID, requestId);
                resultBroadcast.putExtra(RESULT_CODE, resultCode);
                resultBroadcast.putExtra(RESULT, resultData);
                TraceLog.Log("hal", "broadcast "+INTENT_RESULT_MC);
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
            }
        };
        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, 22);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST_LATITUDE, latitude);
        intent.putExtra(REQUEST_LONGITUDE, longitude);
        TraceLog.Log("hal", "start service registration stations");
        context.startService(intent);
        return requestId;
    }

    public long multicityCheck(BookVehicleRequestType request)
    {
        request.technicalUser = technicalUser();
        request.customer = dataManager.customerAuthType();
        // Marks the booking request as a search only; it goes out unauthorized, and the customer
        // auth may be null if no one has logged in.
        request.bookingRequestMode = "search";
        return sendIntentRequest(19, request, INTENT_RESULT_MC);
    }

    public long multicityCache()
    {
        // This request carries neither technical user nor customer; only the message code and id
        // tell the service what to do.
        BookVehicleRequestType request = new BookVehicleRequestType();
        return sendIntentRequest(20, request, INTENT_RESULT_MC);
    }

    public long bookVehicleCheck(BookVehicleRequestType request)
    {
        request.technicalUser = technicalUser();
        request.customer = dataManager.customerAuthType();
        // Shares message code 1 with bookVehicle; the "search" mode and the unauthorized path
        // separate this check from a real booking.
        request.bookingRequestMode = "search";
        return sendIntentRequest(1, request, INTENT_RESULT_HAL2);
    }


    public long bookVehicle(BookVehicleRequestType request)
    {
        request.technicalUser = technicalUser();
        // The "book" mode goes through the authorized path, so without a customer auth key the
        // booking is parked and resent after a successful server login.
        request.bookingRequestMode = "book";
        return sendAuthorizedIntentRequest(1, request);
    }

    public long changeVehicleBooking(ChangeReservationRequestType request)
    {
        // Defaults the result action to the generic HAL2 action; the two-argument overload lets
        // callers route the result to their own action.
        return changeVehicleBooking(request, INTENT_RESULT_HAL2);
    }

    public long changeVehicleBooking(ChangeReservationRequestType request, String requestIntent)
    {
        request.technicalUser = technicalUser();
        return sendAuthorizedIntentRequest(3,
                                           request,
                                           requestIntent);
    }

    public long cancelVehicleBooking(CancelReservationRequestType request)
    {
        request.technicalUser = technicalUser();
        // Authorized with the default HAL2 action; a missing auth key defers the cancellation
        // behind a server login.
        return sendAuthorizedIntentRequest(2, request);
    }

    public long listAvailableStationsByGeoPos(ListAvailableStationsByGeoPosRequestType request)
    {
        request.technicalUser = technicalUser();
        return sendIntentRequest(12, request, INTENT_RESULT_HAL2);
    }

    private VehicleInfoDetailType setupVehicleDetail() {
        // A new detail object is built on each call, so callers can nest or change one without
        // affecting another.
        VehicleInfoDetailType vehicleDetail = new VehicleInfoDetailType();
        vehicleDetail.modelAndBrand = true;
        vehicleDetail.hourlyRate = true;
        vehicleDetail.additionalInfo = true;
        vehicleDetail.equipment = true;
        vehicleDetail.accessIcon = true;
        vehicleDetail.vehicleImage = true;
        vehicleDetail.poolFix = true;
        vehicleDetail.bookingInfoSubmission = true;
        ClassInfoDetailType classInfo = new ClassInfoDetailType();
        classInfo.bookMode = true;
        classInfo.examples = true;
        vehicleDetail.vehicleClass = classInfo;
        return vehicleDetail;
    }

    public long listAvailableVehiclesByStation(int stationUID)
    {
        ListAvailableVehiclesByStationRequestType request = new ListAvailableVehiclesByStationRequestType(stationUID);
        ListAvailableVehiclesByStationDetailType requestDetail = new ListAvailableVehiclesByStationDetailType();
        StationInfoDetailType stationDetail = new StationInfoDetailType();
        stationDetail.geoPos = true;
        stationDetail.address = true;
        stationDetail.accessInfo = true;
        stationDetail.fixedParkings = true;
        requestDetail.station = stationDetail;
        VehicleInfoDetailType vehicleDetail = setupVehicleDetail();
        // The example vehicle gets its own detail instance with the same flags, so both levels ask
        // for the same fields without sharing one object.
        vehicleDetail.exampleVehicle = setupVehicleDetail();
        requestDetail.vehicle = vehicleDetail;
        request.detail = requestDetail;
        return listAvailableVehiclesByStation(request);
    }

    public long listVehicleOccupancyByStation(int stationUID, int vehicleUID)
    {
        ListVehicleOccupancyByStationRequestType request = new ListVehicleOccupancyByStationRequestType(stationUID, vehicleUID);
        // The occupancy window starts at the current time, and its end comes from
        // DateUtils.monthsFromNow(1).
        request.begin = Calendar.getInstance();
        request.end = DateUtils.monthsFromNow(1);
        return listVehicleOccupancyByStation(request);
    }

    public long listVehicleOccupancyByStation(ListVehicleOccupancyByStationRequestType request)
    {
        request.technicalUser = technicalUser();
        // Authorized with the default HAL2 action; the overload taking IDs only fills the window
        // and delegates here.
        return sendAuthorizedIntentRequest(18,
                                           request);
    }

    public long listAvailableVehiclesByStation(ListAvailableVehiclesByStationRequestType request)
    {
        request.technicalUser = technicalUser();
        // Authorized with the default HAL2 action, so receivers identify this result by its
        // returned id in REQUEST_ID.
        return sendAuthorizedIntentRequest(15, request);
    }

    // zone

    public long loadBusinessZone()
    {
        // The business zone is loaded from a fixed URL, while its zone id comes from a string
        // resource, unlike station zones which use their URL as id.
        String kmlUrl = "https://s3-eu-west-1.amazonaws.com/multicity/operation_area.kml";
        final long requestId = generateRequestID();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                TraceLog.Log("hal", "download result code "+resultCode);
                // Broadcasts on the zone action, separate from the generic HAL2 action used for
                // station zones.
                broadcastResponse(requestId, resultCode, resultData, INTENT_RESULT_ZONE);
            }
        };

        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, -2);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST_ZONE_URL, kmlUrl);
        intent.putExtra(REQUEST_ZONE_ID, context.getString(R.string.zone_business_id));
        TraceLog.Log("hal", "start service download zone");
        context.startService(intent);
        return requestId;
    }

    public long loadZoneForStation(StationInfoType station)
    {
        String kmlUrl = station.kmlLink();
        // A station without a zone link returns -1 at once; no service is started and no broadcast
        // follows.
        if (kmlUrl == null)
            return -1;
        final long requestId = generateRequestID();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                broadcastResponse(requestId, resultCode, resultData, INTENT_RESULT_HAL2);
                TraceLog.Log("hal", "download result code "+resultCode);
            }
        };

        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, -2);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST_ZONE_URL, kmlUrl);
        // The URL also serves as the zone id, so two stations with the same link share one zone
        // id.
        intent.putExtra(REQUEST_ZONE_ID, kmlUrl);
        TraceLog.Log("hal", "start service download zone");
        context.startService(intent);
        return requestId;
    }

    public long loadImageForVehicle(VehicleInfoType vehicle)
    {
        String imageUrl = vehicle.imageLink();
        // Like loadZoneForStation, -1 means no image link and nothing was sent.
        if (imageUrl == null)
            return -1;
        // The vehicle supplies a separate image id that is sent alongside the URL under
        // REQUEST_IMAGE_ID.
        String imageId = vehicle.imageId();
        final long requestId = generateRequestID();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                broadcastResponse(requestId, resultCode, resultData, INTENT_RESULT_HAL2);
                TraceLog.Log("hal", "download result code "+resultCode);
            }
        };

        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, -1);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST_IMAGE_URL, imageUrl);
        intent.putExtra(REQUEST_IMAGE_ID, imageId);
        TraceLog.Log("hal", "start service download image");
        context.startService(intent);
        return requestId;
    }

    // generic

    public long sendAuthorizedIntentRequest(final int message, HAL2Object request)
    {
        // Sends to the generic HAL2 action; receivers match REQUEST_ID against the returned id.
        return sendAuthorizedIntentRequest(message, request, INTENT_RESULT_HAL2);
    }

    public long sendAuthorizedIntentRequest(final int message, HAL2Object request,
                                            String broadcastIntent)
    {
        // Diagnostic only: for message 17 it logs the chosen action and adds a second log line
        // when that action is the generic HAL2 one; the request proceeds either way.
        if (message == 17) {
            TraceLog.Log("bookings intent "+broadcastIntent);
            if (broadcastIntent != null && broadcastIntent.equalsIgnoreCase(INTENT_RESULT_HAL2))
                TraceLog.Log("WRONG bookings intent "+broadcastIntent);
        }
        final long requestId = generateRequestID();
        String intentString;
        // A null action makes the result broadcast on the request id as text, so the caller must
        // register for String.valueOf(id).
        if (broadcastIntent == null)
            intentString = String.valueOf(requestId);
        else
            intentString = broadcastIntent;
        final String resultIntentName = intentString;
        CustomerAuthType authType = dataManager.customerAuthType();
        // A request needs both an auth object and its key; either one missing sends it down the
        // deferred login path instead.
        if ((authType == null) || (authType.authKey == null)) {
            TraceLog.Log("login", "no auth for "+message+", trying server login");
            // If the login succeeds, the parked request is resent with the customer auth and
            // broadcasts on resultIntentName. If no login data exists, nothing is sent and no
            // broadcast follows, but the id is still returned.
            deferredIntents.put(requestId, resultIntentName);
            tryServerLogin(requestId, message, request);
            return requestId;
        }
        // Fetched again from the data manager at send time; the check above and this assignment
        // read the same source.
        request.customer = dataManager.customerAuthType();
        ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, Bundle resultData) {
                // Logs the message code so results of different calls can be told apart in the
                // trace.
                TraceLog.Log("hal", message+" result code "+resultCode);
                broadcastResponse(requestId, resultCode, resultData, resultIntentName);
            }
        };
        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, message);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST, request);
        TraceLog.Log("hal", "start service " + message +" intent "+broadcastIntent);
        context.startService(intent);
        return requestId;
    }

    public long sendIntentRequest(final int message, HAL2Object request, String broadcastIntent)
    {
        // without a broadcast intent the request id is used as the broadcast
        long requestId = generateRequestID();
        return sendIntentRequest(requestId,
                                 message,
                                 request,
                                 broadcastIntent == null ? String.valueOf(requestId) : broadcastIntent);
    }

    public long sendIntentRequest(long requestId, int message, HAL2Object request)
    {
        return sendIntentRequest(requestId, message, request, INTENT_RESULT_HAL2);
    }

    /**
     * Core sender used by the non-authorized methods and by the login retry; it takes the id from
     * the caller, so a retried request keeps the id its caller already holds.
     */
    public long sendIntentRequest(final long requestId,
                                  final int message,
                                  HAL2Object request,
                                  final String resultIntent)
    {
        ResultReceiver resultReceiver = new ResultReceiver(null)
        {
            @Override
            protected void onReceiveResult(final int resultCode, Bundle resultData)
            {
                TraceLog.Log("hal", message+" result code "+resultCode);
                // Every result code is forwarded unchanged, with no filtering, unlike the login
                // and city-list receivers.
                broadcastResponse(requestId, resultCode, resultData, resultIntent);
            }
        };
        Intent intent = new Intent(context, HAL2Service.class);
        intent.putExtra(MESSAGE, message);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(RESULT_RECEIVER, resultReceiver);
        intent.putExtra(REQUEST, request);
        TraceLog.Log("hal", "start service " + message);
        context.startService(intent);
        return requestId;
    }

    private void broadcastResponse(long requestId, int resultCode, Bundle resultData, String resultIntent)
    {
        // Each broadcast carries the request id, the result code and the service's Bundle; the
        // Bundle may be null if the service sent none.
        Intent resultBroadcast = new Intent(resultIntent);
        resultBroadcast.putExtra(REQUEST_ID, requestId);
        resultBroadcast.putExtra(RESULT_CODE, resultCode);
        resultBroadcast.putExtra(RESULT, resultData);
        TraceLog.Log("hal", "broadcast "+resultIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultBroadcast);
    }

    private long generateRequestID()
    {
        // Uses the low 64 bits of a random UUID as the id, so ids are not sequential, may be
        // negative, and can also be 0 or -1.
        return UUID.randomUUID().getLeastSignificantBits();
    }
}
