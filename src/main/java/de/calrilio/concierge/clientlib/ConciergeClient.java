/*
 * Turns service calls into intents for ConciergeService, each carrying an HTTP method, a path,
 * optional credentials, a JSON body, a random request ID and a ResultReceiver, and returns that ID
 * to the caller. EnsureCurrent creates the single shared instance under a lock and starts a chain
 * of callbacks: device registration, then GCM registration, then upload of the message token. When
 * the caller gives no receiver, each response is rebroadcast locally with the request ID as the
 * intent action and the HTTP code mapped to a ConciergeStatus. Current() returns null until
 * EnsureCurrent has run.
 */
package de.calrilio.concierge.clientlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ConciergeClient is the root class for all operations with the
 * Concierge web service.
 *
 */
public class ConciergeClient {

    // POST request will be used when no other method is provided
    public static final String METHOD = "METHOD";
    public static final String USER = "USER";
    public static final String USER_SECRET = "USERSECRET";
    // Represents the ID associated with every async request,
    // useful for tracking a request
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String REQUEST = "REQUEST";
    public static final String CONCIERGE_STATUS = "CONCIERGE_STATUS";
    public static final String CONCIERGE_INBOX_MESSAGE = "de.calrilio.concierge.INBOX_MESSAGE";
    public static final String CONCIERGE_ACTION_MESSAGE = "de.calrilio.concierge.ACTION_MESSAGE";
    public static final String RESULT_RAW = "RESULT_RAW";
    public static final String RESULT_CODE = "RESULT_CODE";
    public static final String RESULT_ID = "RESULT_ID";
    public static final String RESULT_ERROR = "RESULT_ERROR";
    public static final String MESSAGE_URL = "MESSAGE_URL";
    public static final String STATUS_CODE = "STATUS_CODE";
    public static final String RESULT = "RESULT";
    public static final String RESULT_RECEIVER = "RESULT_RECEIVER";
    /**
     * The shared instance, assigned once inside EnsureCurrent and read by Current() and by the
     * device-registration callback.
     */
    private static ConciergeClient current;
    private static IConciergeNotificationBuilder notificationBuilder;
    private static boolean showNotifications = true;
    // array to keep track and map the concierge service status codes to HTTP
    // status code
    private static int[] ConciergeStatusCodes = new int[]{200, 201, 202, 400, 401, 403, 500};
    /**
     * Guards the null check and creation in EnsureCurrent, so concurrent first callers build the
     * client and register the device only once.
     */
    private static Object lock = new Object();
    private Context context;
    /**
     * Results stored by request ID, kept in a concurrent map so one thread can store a result and
     * another can read it.
     */
    private ConcurrentHashMap<Long, byte[]> pendingResults = new ConcurrentHashMap<Long, byte[]>();

    private ConciergeClient(Context context) {
        // keep only the application context
        this.context = context.getApplicationContext();
    }

    /**
     * Logs and returns null when EnsureCurrent has not run yet, so callers must check the result
     * before using it.
     */
    public static ConciergeClient Current() {
        if (current == null)
            ConciergeDataManager.logD("cnc", "concierge client not set up");

        return current;
    }

    public static void showNotifications(boolean show) {
        showNotifications = show;

    }

    static IConciergeNotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }

    public static void setNotificationBuilder(IConciergeNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    // sets up the client once and registers the device with the service
    // as well as with the push notifications service
    public static void EnsureCurrent(Context context) {

        // only one caller may set up the client
        synchronized (lock) {
            // Only the first call does any work; later calls return without registering the device
            // again.
            if (current == null) {
                ConciergeDataManager.logD("cnc", "setting up concierge client");
                // Uses the application context for both the data manager and the client, so the
                // static instance never holds the caller's activity.
                context = context.getApplicationContext();
                // The data manager must exist before registerDevice runs, because registerDevice
                // reads the first-time flag from it straight away.
                ConciergeDataManager.EnsureCurrent(context);
                current = new ConciergeClient(context);

                // once the device is registered, set up GCM
                ResultReceiver rr = new ResultReceiver(null) {

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // setupGCM runs whatever the status code is, so GCM registration goes
                        // ahead even when device registration failed.
                        ConciergeDataManager.logD("cnc", "register device, status code "
                                + String.valueOf(resultCode));


                        // device registered
                        current.setupGCM();

                    }
                };

                ConciergeDataManager.logD("cnc", "registering device");

                // register device first and start async chain for
                // device registration and push notifications services
                current.registerDevice(rr);

            }
        }
    }

    // register with GCM, falling back to the older registrar on failure
    private void setupGCM() {
        // gcm.register blocks until the registration ID comes back, so this method must not be
        // called on the main thread.
        GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(this.context);
        ConciergeDataManager.logD("cnc", "check device");
        String registrationId = "";
        try {
            registrationId = gcm.register(ConciergeDataManager.EnsureCurrent(
                    this.context).gcmId());
        } catch (IOException e) {
            e.printStackTrace();
            ConciergeDataManager.logD("cnc","Trying old registration method");
            // Falls back to GCMRegistrar; the return stops the empty ID from being stored and
            // sent.
            setupGCMold();
            return;
        }
        ConciergeDataManager.logD("cnc", "Registered " + registrationId);
        // registration ID was returned so store it and
        // send it to the server
        setGCMRegistrationId(registrationId);
    }

    @SuppressWarnings("deprecation")
    private void setupGCMold() {

        try {
            ConciergeDataManager.logD("cnc", "check device");
            GCMRegistrar.checkDevice(this.context);
            ConciergeDataManager.logD("cnc", "check manifest");
            GCMRegistrar.checkManifest(this.context);
            ConciergeDataManager.logD("cnc", "get reg id");
            final String regId = GCMRegistrar.getRegistrationId(this.context);
            ConciergeDataManager.logD("cnc", "queried id and got: -" + regId + "-");
            // An empty ID means GCMRegistrar has no stored registration, so nothing is stored here
            // and the ID only arrives later, outside this method.
            if (regId.length() == 0) {
                ConciergeDataManager.logD("cnc", "no id, registering device");
                // register and wait for callbacks
                GCMRegistrar.register(this.context, ConciergeDataManager
                        .EnsureCurrent(this.context).gcmId());
            } else {
                ConciergeDataManager.logD("cnc", "Already registered");
                // already registered, store the id
                // and send it to the server
                setGCMRegistrationId(regId);

            }
        } catch (Exception ex) {
            // Any failed check, such as a missing manifest entry, is only printed, and no
            // registration ID is stored.
            ex.printStackTrace();

        }

    }

    /**
     * A second result under the same ID replaces the first.
     */
    public void registerResult(long reqId, byte[] result) {
        this.pendingResults.put(reqId, result);
    }

    /**
     * Gets the result and then removes it, so each result can be read only once; unknown or
     * already read IDs give null.
     */
    public byte[] retrieveResult(long reqId) {
        byte[] result = this.pendingResults.get(reqId);
        pendingResults.remove(reqId);
        return result;
    }

    private ConciergeDataManager dataManager() {
        return ConciergeDataManager.EnsureCurrent(this.context);
    }

    public User currentUser() {
        return dataManager().currentUser();
    }

    public void ensureConciergeUser(String userDisplayName) {
        ConciergeDataManager.EnsureCurrent(this.context).ensureConciergeUser(
                userDisplayName);
    }

    public void logout() {
        removeUser();
    }

    public void getTime() {
        this.sendIntentRequest("GET", null, "time", null, null);
    }

    public void registerDevice(ResultReceiver resultReceiver) {
        // Reads the first-time flag before it is cleared, so only the first registration request
        // reports true.
        String firstTime = JsonStringBuilder.firstTime(dataManager()
                .isFirstTime());
        this.sendIntentRequest(resultReceiver, firstTime, "installation");
        // The flag is cleared as soon as the request is queued, not when the service confirms it,
        // so a failed first registration still counts as the first run.
        this.dataManager().ranForFirstTime();

    }

    // can be used as "send" and "resend" messages as it just sets the current
    // associations for the device installation
    public long assignUser() {
        String assUser = JsonStringBuilder.authorizationEntity(this
                .currentUser());
        return this.sendIntentRequest(assUser, "installation/user");

    }

    public long removeUser() {
        // Sends only the DELETE request; no user data stored on the device is changed here.
        return this.sendIntentRequest("DELETE", null, "installation/user", null, null);
    }

    private void sendMessageToken(String registrationId) {
        String msgToken = JsonStringBuilder.tokenEntity(registrationId);
        this.sendIntentRequest(msgToken, "installation/messagetoken");

    }

    public void sendMessage(String message, String receiverId) {
        String jsonMsg = JsonStringBuilder.messageEntity(message, receiverId);
        this.sendIntentRequest(jsonMsg, "message");
    }

    public long registerUser(String displayName, String auth) {
        return this.registerUser(new User(displayName, auth));
    }

    public long registerUser(User user) {
        String usrJson = JsonStringBuilder.userEntity(user);
        return this.sendIntentRequest(usrJson, "user");

    }

    public void getCurrentUser() {
        User currUser = ConciergeDataManager.EnsureCurrent(this.context)
                .currentUser();
        // Without a stored user nothing is sent, and the call is only logged.
        if (currUser == null)
            ConciergeDataManager.logD("cnc","can't retrieve user, current user not set");
        else {
            // The custom auth key and the secret become the USER and USER_SECRET extras of a GET
            // on "user".
            this.getUser(currUser.authKey(User.AuthType.custom),
                    currUser.getSecret());
        }
    }

    public long getUser(String auth, String keyOrDisplayName) {
        ConciergeDataManager.logD("cnc", "get user " + auth);
        return this.sendIntentRequest("GET", null, "user", auth,
                keyOrDisplayName);
    }

    public void addAuthKey(User u, User.AuthType kind, String context) {
        String authItem = JsonStringBuilder.authItem(u, kind);
        this.sendIntentRequest(authItem, "user/authkey");

    }

    public void getUserAttributes() {
        this.sendIntentRequest("GET", null, "user/attributes", null, null);
    }

    public void setUserAttributes() {
        String usrAtts = JsonStringBuilder
                .userAttributesEntity(this.currentUser());
        this.sendIntentRequest(usrAtts, "user/attributes");
    }

    public void addUserAttributes(String key, String val) {
        // Adds the attribute to the local user first, then sends an entity built for that single
        // key.
        this.currentUser().addAttribute(key, val);
        String usrAttEntity = JsonStringBuilder.userAttributeEntity(
                this.currentUser(), key);
        this.sendIntentRequest(usrAttEntity, "user/attributes");
    }

    /**
     * Same as the single-argument overload, but also passes the auth value to the JSON builder.
     */
    public void setUserSecret(String auth, String secret) {
        this.currentUser().setSecret(secret);
        String usrSecJson = JsonStringBuilder.userSecretEntity(
                this.currentUser(), auth);
        this.sendIntentRequest(usrSecJson, "user/secret");
    }

    public void setUserSecret(String secret) {
        this.currentUser().setSecret(secret);
        String usrSecJson = JsonStringBuilder.userSecretEntity(this
                .currentUser());
        this.sendIntentRequest(usrSecJson, "user/secret");
    }

    /*
     * Stores a new or changed GCM registration ID and sends it to the
     * Concierge API unless it was already sent.
     */
    void setGCMRegistrationId(String regId) {
        // A null stored ID or a new non-null ID that differs from it is saved and clears the sent
        // flag. For example, stored "A" and incoming "B" saves "B" and sends it. Stored "A" and
        // incoming "A" keeps the flag, so nothing is sent again.
        String currentRegId = this.dataManager().registrationId();

        if (currentRegId == null
                || (regId != null && !currentRegId.equals(regId))) {
            ConciergeDataManager.logD("cnc","new or changed reg id");
            this.dataManager().registrationId(regId);
            this.dataManager().sentMessageToken(false);
        }

        // The persisted flag stops the same token from being uploaded each time setup runs.
        if (!dataManager().wasMessageTokenSent()) {
            ConciergeDataManager.logD("cnc", "send message token");
            // send the registration ID to the Concierge API
            this.sendMessageToken(regId);
        } else {
            ConciergeDataManager.logD("cnc", "message token already sent");
        }
    }

    /**
     * Shorthand for a POST with no credentials and no receiver, so the response is broadcast.
     */
    public long sendIntentRequest(String request, String path) {
        return sendIntentRequest("POST", request, path, null, null);
    }

    public long sendIntentRequest(ResultReceiver resultReceiver,
                                  String request, String path) {
        return sendIntentRequest(resultReceiver, "POST", request, path, null, null);
    }

    public long sendIntentRequest(String method, String request,
                                  String path, String auth, String key) {
        return sendIntentRequest(null, method, request, path, auth, key);
    }

    public long sendIntentRequest(ResultReceiver resultReceiver,
                                  String method, String request, final String path, String auth,
                                  String key) {

        // The ID is the low 64 bits of a random UUID, so two requests are unlikely, but not
        // certain, to get the same ID.
        final long requestId = generateRequestID();

        ConciergeDataManager.logD("cnc", "request path " + path + " id: "
                + requestId);

        // A receiver given by the caller replaces the broadcast path completely, and no local
        // broadcast is sent for that request.
        ResultReceiver rr = resultReceiver == null ? new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                ConciergeDataManager.logD("cnc",
                        (path + " status code " + String.valueOf(resultCode)));
                broadcastResponse(requestId, resultCode, resultData);

            }

        } : resultReceiver;

        Intent servIntent = new Intent(this.context, ConciergeService.class);

        servIntent.putExtra(METHOD, method);
        servIntent.putExtra(MESSAGE_URL, path);

        // The secret is only attached together with an auth value; with auth null, neither extra
        // is set.
        if (auth != null) {
            servIntent.putExtra(USER, auth);
            servIntent.putExtra(USER_SECRET, key);
        }

        servIntent.putExtra(REQUEST_ID, requestId);
        // ResultReceiver is Parcelable, which lets the service send the status code and data back
        // through it.
        servIntent.putExtra(RESULT_RECEIVER, rr);
        servIntent.putExtra(REQUEST, request);

        // Returns as soon as the service is started; the returned ID is how callers match the
        // later broadcast.
        this.context.startService(servIntent);

        return requestId;
    }

    // broadcasts a notification regarding the status code to the registered
    // receiver
    private void broadcastResponse(long requestId, int sCode, Bundle resultData) {
        // The action is the request ID as a string, so a listener must register an IntentFilter
        // for String.valueOf(id) to receive this response.
        Intent response = new Intent(String.valueOf(requestId));

        response.putExtra(REQUEST_ID, requestId);
        response.putExtra(CONCIERGE_STATUS, mapHTTPStatus(sCode));
        response.putExtra(RESULT, resultData);

        ConciergeDataManager.logD("cnc","broadcast response " + String.valueOf(requestId));

        LocalBroadcastManager.getInstance(this.context).sendBroadcast(response);

    }

    private long generateRequestID() {
        return UUID.randomUUID().getLeastSignificantBits();
    }

    /**
     * Finds the code's index in ConciergeStatusCodes and returns the enum constant at that index;
     * for example, 202 is at index 2 and gives WaitingForConfirmation, and 404 is not listed, so
     * it gives Error.
     */
    private ConciergeStatus mapHTTPStatus(int code) {
        for (int i = 0; i < ConciergeStatusCodes.length; i++) {
            if (ConciergeStatusCodes[i] == code)
                return ConciergeStatus.values()[i];
        }
        return ConciergeStatus.Error;
    }

    /**
     * The order of these constants must match ConciergeStatusCodes, because mapHTTPStatus maps
     * codes by position.
     */
    public enum ConciergeStatus {
        Success, Confirmed, WaitingForConfirmation, InvalidRequest, Unauthorized, NotAllowed, Error
    }
}
