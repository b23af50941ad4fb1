/*
 * Keeps the concierge client's persisted state and drives setup of its user. Flags, the stored
 * version and the retry id live in the default SharedPreferences, while the registration id,
 * concierge id and serialized user live in SecureStorage. One instance is created by EnsureCurrent
 * and then read through Current. On construction, a stored version below CONCIERGE_VERSION sets
 * wasUpdated, which makes the next registrationId() read drop the stored registration id.
 * ensureConciergeUser starts a chain of requests, each answered by a local broadcast: get-user
 * leads to assign, or to register and then assign, and a successful assign sets the persisted
 * user-assigned flag.
 */
package de.calrilio.concierge.clientlib;

import com.seltetec.core.SecureStorage;
import de.fenvonia.flinkster.lib.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.logging.TraceLog;

import java.util.Random;

class ConciergeDataManager {

    /**
     * PREF_REGISTRATION_ID, PREF_USER_DATA and PREF_CONCIERGE_ID are used as SecureStorage keys;
     * the other keys name SharedPreferences entries.
     */
    private static final String PREF_FIRST_TIME = "prefFirstTime";
    private static final String PREF_CONCIERGE_VERSION = "prefConciergeVersion";
    /**
     * Compared with the stored version when the instance is built; raising it makes existing
     * installs count as updated once.
     */
    static final int CONCIERGE_VERSION = 1;
    private static final String PREF_USER_ASSIGNED = "prefUserAssigned";
    private static final String PREF_SENT_TOKEN = "prefSentToken";
    private static final String PREF_REGISTRATION_ID = "prefRegId";
    private static final String PREF_USER_DATA = "prefUserData";
    private static final String PREF_RETRY_ID = "prefRetryId";
    /**
     * Single shared instance, assigned only by EnsureCurrent.
     */
    private static ConciergeDataManager current;
    private static final String PREF_CONCIERGE_ID = "conciergeId";


    private ConciergeDataManager() {
        //not instantiatable
    }

    /**
     * Set by the constructor when the stored version is behind, and cleared by the first
     * registrationId() call after it removes the stored id.
     */
    private boolean wasUpdated = false;
    private Context applicationContext;
    private SharedPreferences preferences;

    /**
     * Only the context from the first call is kept for all later preference and SecureStorage
     * access; contexts passed to later calls are ignored.
     */
    static ConciergeDataManager EnsureCurrent(Context context) {
        if (current == null) {
            current = new ConciergeDataManager(context);
        }
        return current;
    }

    /**
     * Never creates the instance, so EnsureCurrent must have run first.
     */
    static ConciergeDataManager Current() {
        if (current == null) {
            throw new NullPointerException(
                    "data manager not set up");
        }
        return current;
    }

    static void logD(String tag, String message) {
        TraceLog.Log(tag, message);
    }

    private ConciergeDataManager(Context context) {
        applicationContext = context;
        preferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        // conciergeVersion() falls back to 1 when nothing is stored and CONCIERGE_VERSION is 1, so
        // a fresh install is not marked updated; a CONCIERGE_VERSION of 2 over a stored 1 sets the
        // flag and writes 2, so it fires only once.
        if (CONCIERGE_VERSION > conciergeVersion()) {
            wasUpdated = true;
            conciergeVersion(CONCIERGE_VERSION);
        }
    }

    String gcmId() {
        return gcmId(applicationContext);
    }

    /**
     * Read from string resources, so the value is fixed per build and is not affected by the
     * stored preferences.
     */
    String gcmId(Context context) {
        return context.getString(R.string.gcm_id);
    }

    boolean wasUpdated() {
        return wasUpdated;
    }

    /**
     * Kept in memory only, so every new instance starts again from 200.
     */
    private int backoffTime = 200;

    /**
     * Doubles before returning, so successive calls yield 400, 800, 1600 and so on; the service
     * adds this value to elapsedRealtime in milliseconds.
     */
    int nextBackoffTime() {
        backoffTime *= 2;
        return backoffTime;
    }

    boolean isFirstTime() {
        // Reads true until ranForFirstTime has written false.
        return preferences.getBoolean(PREF_FIRST_TIME, true);
    }

    void ranForFirstTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_FIRST_TIME, false);
        // commit writes synchronously; its success result is ignored here and in the other
        // setters.
        editor.commit();
    }

    int conciergeVersion() {
        return preferences.getInt(PREF_CONCIERGE_VERSION, 1);
    }

    void conciergeVersion(int conciergeVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_CONCIERGE_VERSION, conciergeVersion);
        editor.commit();
    }

    boolean wasMessageTokenSent() {
        return preferences.getBoolean(PREF_SENT_TOKEN, false);
    }

    void sentMessageToken(boolean wasSent) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_SENT_TOKEN, wasSent);
        editor.commit();
    }

    String registrationId() {
        // After a version bump, the stored registration id is removed before the read, so that one
        // read finds nothing stored. Clearing the flag limits this to one removal per instance.
        if (wasUpdated) {
            SecureStorage.remove(applicationContext,
                                               PREF_REGISTRATION_ID);
            wasUpdated = false;
        }
        return retrieveRegistrationId();
    }

    private String retrieveRegistrationId() {
        // Passes an empty string as the default argument, whereas conciergeId() passes null.
        return SecureStorage.retrieve(applicationContext, PREF_REGISTRATION_ID, "");
    }

    void registrationId(String registrationId) {
        logD("cnc", "reg id: " + registrationId);
        SecureStorage.store(applicationContext, PREF_REGISTRATION_ID, registrationId);
    }

    public String conciergeId() {
        return SecureStorage.retrieve(applicationContext, PREF_CONCIERGE_ID, null);
    }

    public void conciergeId(String conciergeId) {
        SecureStorage.store(applicationContext, PREF_CONCIERGE_ID, conciergeId);
    }

    /**
     * Creates a random id on first use, stores it as a string of binary digits, and returns the
     * same string until resetRetryId removes it. For example, a random value of 5 is stored as
     * "101". The service parses it back with radix 2.
     */
    String retryId() {
        String result = preferences.getString(PREF_RETRY_ID, null);
        if (result == null) {
            long backoffNumber = Math.abs(new Random().nextLong());
            result = Long.toBinaryString(backoffNumber);
            logD("cnc", "retry number: " + backoffNumber + " binary: " + result);
            Long.parseLong(result, 2);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_RETRY_ID, result);
            editor.commit();
        }
        return result;
    }

    void resetRetryId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREF_RETRY_ID);
        editor.commit();
    }

    /**
     * Set only when an assign reply reports Success or Confirmed; the register receiver reads it
     * to decide whether an assign is still needed.
     */
    private boolean isUserAssigned() {
        return preferences.getBoolean(PREF_USER_ASSIGNED, false);
    }

    private void userAssigned(boolean isAssigned) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_USER_ASSIGNED, isAssigned);
        editor.commit();
    }

    /**
     * Set only by ensureConciergeUser. When it is null, currentUser() parses the stored JSON, but
     * the parsed object is not written back to this field, so each such call parses again.
     */
    private User currentUser;

    /**
     * Returns null when there is no user in memory and no stored user data.
     */
    User currentUser() {
        User result = null;
        if (currentUser != null) {
            result = currentUser;
        } else {
            String userData = userData();
            if (userData == null) {
                result = null;
            } else {
                logD("cnc", "create user from data");
                result = User.fromJson(
                        userData);
            }
        }
        return result;
    }

    void storeUser(User user) {
        // A null user is treated as a request to delete the stored user.
        if(user == null) {
            removeUser();
        } else {
            String userData = user.toJSONString();
            storeUserData(userData);
        }
    }

    void removeUser() {
        storeUserData(null);
    }

    private String userData() {
        return SecureStorage.retrieve(applicationContext, PREF_USER_DATA);
    }

    private void storeUserData(String userData) {
        // Null removes the SecureStorage entry instead of storing a value.
        if (userData == null) {
            SecureStorage.remove(applicationContext, PREF_USER_DATA);
        } else {
            SecureStorage.store(applicationContext, PREF_USER_DATA, userData);
        }
    }

    /**
     * Computed from the id on each call; nothing besides the id is stored for it.
     */
    public String getConciergeSecret(String conciergeId) {
        return SecureStorage.md5(conciergeId);
    }

    public void ensureConciergeUser(String conciergeId) {
        ensureConciergeUser(conciergeId, getConciergeSecret(conciergeId));
    }

    /**
     * Acts only when no user is held in memory and the id is non-null. The user is stored before
     * the request goes out, so it persists even if no reply arrives. The returned request id
     * becomes the broadcast action that the receiver listens for.
     */
    private void ensureConciergeUser(String conciergeId, String secret) {
        if (currentUser == null) {
            if (conciergeId != null) {
                currentUser = new User(conciergeId, secret);
                storeUser(currentUser);
                long requestId = ConciergeClient.Current().getUser(conciergeId, secret);
                createGetUserReceiver(requestId, currentUser);
            }
            return;
        }
    }

    private void registerUser(User user) {
        // The reply is handled by createRegisterUserReceiver, which continues with assign unless
        // the user is already assigned.
        long registerId = ConciergeClient.Current().registerUser(user);
        createRegisterUserReceiver(registerId, user);
    }

    private void assignUser(User user) {
        // The user is not sent with the request; it is only passed to the receiver, which marks
        // the assignment on success.
        long assignId = ConciergeClient.Current().assignUser();
        createAssignUserReceiver(assignId, user);
    }

    /**
     * At most one pending get-user receiver exists, because creating a new one unregisters the
     * previous one.
     */
    private BroadcastReceiver userReceiver;

    private void createGetUserReceiver(long requestId, final User user) {
        if (userReceiver != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(userReceiver);
        }
        userReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConciergeClient.ConciergeStatus statusCode = (ConciergeClient.ConciergeStatus) intent.getSerializableExtra("CONCIERGE_STATUS");
                logD("cnc", "status code " + statusCode);
                long requestId = intent.getLongExtra("REQUEST_ID", -1L);
                Bundle result = intent.getBundleExtra("RESULT");
                // A RESULT_ID in the reply is stored on the user as its concierge location id,
                // whatever the status.
                String locationId = result.getString("RESULT_ID");
                if (locationId != null) {
                    logD("cnc", "concierge id " + locationId);
                    user.setConciergeLocationId(locationId);
                }
                // Unregistering before the branch ensures the reply is handled once, before the
                // next request registers its own receiver.
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(userReceiver);
                userReceiver = null;
                byte[] data;
                // Success or Confirmed goes straight to assign, and Unauthorized goes to register
                // first. Any other status only logs the result and ends the chain.
                switch (statusCode) {
                    case Success:
                    case Confirmed:
                        logD("cnc", "request id " + requestId + " status " + statusCode);
                        data = ConciergeClient.Current().retrieveResult(requestId);
                        if (data != null) {
                            logD("cnc", new String(data));
                        }
                        assignUser(user);
                        break;
                    case Unauthorized:
                        logD("cnc", "request id " + requestId + " status " + statusCode);
                        data = ConciergeClient.Current().retrieveResult(requestId);
                        if (data != null) {
                            logD("cnc", new String(data));
                        }
                        registerUser(user);
                        break;
                    default:
                        logD("cnc", "failed " + statusCode);
                        data = ConciergeClient.Current().retrieveResult(requestId);
                        if (data != null) {
                            logD("cnc", new String(data));
                        }
                        break;
                }
            }
        };
        // The filter action is the request id in decimal text; for example, request 42 is answered
        // by a local broadcast with action "42".
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(userReceiver, new IntentFilter(String.valueOf(requestId)));
    }

    private BroadcastReceiver registerUserReceiver;

    private void createRegisterUserReceiver(long requestId, final User user) {
        if (registerUserReceiver != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(registerUserReceiver);
        }
        registerUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConciergeClient.ConciergeStatus statusCode = (ConciergeClient.ConciergeStatus) intent.getSerializableExtra("CONCIERGE_STATUS");
                TraceLog.Log("cnc", "status code " + statusCode);
                long requestId = intent.getLongExtra("REQUEST_ID", -1L);
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(registerUserReceiver);
                registerUserReceiver = null;
                byte[] data;
                // WaitingForConfirmation also continues the chain here, unlike in the get-user and
                // assign receivers. Assign follows only while the persisted flag is false;
                // otherwise the chain ends.
                switch (statusCode) {
                    case Success:
                    case Confirmed:
                    case WaitingForConfirmation:
                        TraceLog.Log("cnc", "request id " + requestId + " status " + statusCode);
                        data = ConciergeClient.Current().retrieveResult(requestId);
                        if (data != null) {
                            logD("cnc", new String(data));
                        }
                        if (!isUserAssigned()) {
                            assignUser(user);
                            return;
                        }
                        break;
                    default:
                        logD("cnc", "failed " + statusCode);
                        data = ConciergeClient.Current().retrieveResult(requestId);
                        if (data != null) {
                            logD("cnc", new String(data));
                        }
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(registerUserReceiver, new IntentFilter(String.valueOf(requestId)));
    }

    private BroadcastReceiver assignUserReceiver;

    private void createAssignUserReceiver(long requestId, final User user) {
        if (assignUserReceiver != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(assignUserReceiver);
        }
        assignUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConciergeClient.ConciergeStatus statusCode = (ConciergeClient.ConciergeStatus) intent.getSerializableExtra("CONCIERGE_STATUS");
                TraceLog.Log("cnc", "status code " + statusCode);
                long requestId = intent.getLongExtra("REQUEST_ID", -1L);
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(assignUserReceiver);
                assignUserReceiver = null;
                byte[] data;
                switch (statusCode) {
                    case Success:
                    case Confirmed:
                        TraceLog.Log("cnc", "request id " + requestId + " status " + statusCode);
                        data = ConciergeClient.Current().retrieveResult(requestId);
                        if (data != null) {
                            logD("cnc", new String(data));
                        }
                        // Persisting this flag is what makes later register replies skip the
                        // assign step.
                        userAssigned(true);
                        break;
                    default:
                        logD("cnc", "failed " + statusCode);
                        data = ConciergeClient.Current().retrieveResult(requestId);
                        if (data != null) {
                            logD("cnc", new String(data));
                        }
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(assignUserReceiver, new IntentFilter(String.valueOf(requestId)));
    }
}
