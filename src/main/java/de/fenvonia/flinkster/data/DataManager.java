/*
 * Keeps one process-wide instance that tracks login credentials and auth-key state and caches
 * server responses and map data. Login data lives both in fields and in the default
 * SharedPreferences: the constructor loads it through setupFromPrefs, storeLoginData and
 * updatePrefs write it back, and the password goes through SecureStorage. Auth keys from the
 * server carry a 15-minute timeout. checkLoginState moves the state between verified and loggedIn
 * whenever getLoginState or customerAuthType reads it, so callers get a key-based auth type only
 * while the key is valid. Raw SOAP responses and serialized objects are stored Base64-encoded
 * under keys prefixed with "id", while bookings, classes, stations, proposals, images and zones
 * live only in memory.
 */
package de.fenvonia.flinkster.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.seltetec.core.SecureStorage;
import com.seltetec.core.logging.TraceLog;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.HAL2Object;
import de.fenvonia.flinkster.lib.api.RTree;
import de.fenvonia.flinkster.lib.api.Viewable;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.CityInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ClassInfoType;
import de.fenvonia.flinkster.lib.api.hal2.CustomerAuthType;
import de.fenvonia.flinkster.lib.api.hal2.CustomerInfoType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableCitiesResponseType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableClassesByCityResponseListeType;
import de.fenvonia.flinkster.lib.api.hal2.ListAvailableClassesByCityResponseType;
import de.fenvonia.flinkster.lib.api.hal2.MembershipCardNoAndPasswordType;
import de.fenvonia.flinkster.lib.api.hal2.MembershipNoAndPasswordType;
import de.fenvonia.flinkster.lib.api.hal2.StationZone;
import de.fenvonia.flinkster.multicity.ChargingStation;
import de.fenvonia.flinkster.multicity.MulticityProposal;
import de.fenvonia.flinkster.multicity.RegistrationStation;
import de.calrilio.concierge.clientlib.ConciergeClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.ksoap2.SoapFault;

/**
 * Caches data received from the server and handles the login data.
 */

public class DataManager {
    /** The singular data manager. */
    private static DataManager Current = null;
    /**
     * The Context passed on first creation; every preference and SecureStorage access goes through
     * it.
     */
    private Context context;

    /**
     * Creates the singleton on the first call and returns it afterwards; the Context of later
     * calls is ignored, so the first caller's context is held for the life of the instance.
     */
    public static DataManager EnsureCurrent(Context ctxt) {
        if (Current == null)
            Current = new DataManager(ctxt);

        return Current;
    }

    private DataManager(Context ctxt) {
        context = ctxt;
        // Field initializers have already run at this point, so setupFromPrefs overwrites the
        // defaults of cardNr, loginState and the rest with stored values; customerInfo is still
        // null here.
        setupFromPrefs();
    }

    /**
     * Looks up the default SharedPreferences of the held context on each call; the login values
     * and the Base64 caches share this one preferences file.
     */
    protected SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void storeConciergeId(String s) {
        SharedPreferences.Editor prefs = preferences().edit();
        prefs.putString(context.getString(R.string.pref_concierge_id), s);
        prefs.apply();
    }

    /**
     * Keeps the concierge id in the customer info and in the preferences in step. If the customer
     * info has an id, it is copied to the preference; if not, the preference value (possibly null)
     * is set on the customer info, which is then persisted again. The concierge client is only
     * called when the customer info already carried an id on entry.
     */
    private void updateConciergeUser() {
        if (ensureCustomerInfo()) {
            String existingId = customerInfo.getConciergeUID();
            if (existingId == null) {
                // fetch from preferences
                String idFromPreferences = preferences().getString(
                        context.getString(R.string.pref_concierge_id),
                        null);
                // and set it on the customer info
                customerInfo.setConciergeUID(idFromPreferences);

                // save back to prefs
                storeCustomerInfo();
            } else {
                storeConciergeId(existingId);
            }

            if (existingId != null)
                ConciergeClient.Current().ensureConciergeUser(
                        customerInfo.getConciergeUID());
        }
    }

    /**
     * Loads the customer info lazily from the serialized cache when the field is empty; returns
     * false when neither memory nor preferences hold one, e.g. after clearLoginData.
     */
    private boolean ensureCustomerInfo() {
        if (customerInfo == null)
            restoreCustomerInfo();

        return customerInfo != null;
    }

    private void restoreCustomerInfo() {
        customerInfo = (CustomerInfoType) retrieveSerializable(CUSTOMER_INFO_PREF);
    }

    /**
     * A null customer info removes the preference entry instead of storing anything; otherwise it
     * is serialized through storeSerializable under CUSTOMER_INFO_PREF.
     */
    private void storeCustomerInfo() {
        if (customerInfo == null)
            resetSerializable(CUSTOMER_INFO_PREF);
        else {
            SharedPreferences.Editor editor = preferences().edit();
            storeSerializable(customerInfo, CUSTOMER_INFO_PREF, 1800);
            editor.commit();
        }
    }

    /**
     * Order matters: the info is persisted before updateConciergeUser, which reads it and may
     * store it again, and renewAuthKey runs last, setting loggedIn with a fresh 15-minute timeout.
     * info must be non-null because its authKey is read.
     */
    public void updateCustomerInfo(CustomerInfoType info) {
        TraceLog.Log("session", "update customer info");

        customerInfo = info;
        storeCustomerInfo();
        updateConciergeUser();

        renewAuthKey(info.authKey);
    }

    /**
     * May return null when nothing is cached in memory or in preferences.
     */
    public CustomerInfoType getCustomerInfo() {
        ensureCustomerInfo();
        return customerInfo;
    }

    /**
     * LoginState holds the current state of a Flinkster User. Depending on his
     * state he can access all features
     * 
     */
    public enum LoginState {
        /**
         * The ordinal of these values is what storeLoginState writes and loadLoginState reads
         * back, so reordering them changes the meaning of stored preferences.
         */
        unverified,
        verified,
        loggedIn
    };

    /** Users CustomerInfo */
    private CustomerInfoType customerInfo = null;

    /** CardNr for Login */
    private String cardNr = null;
    /** CustomerNr for Login */
    private String customerNr = null;
    /** If user decided to save the passwort or not */
    private boolean shouldSavePassword = true;
    /** Password for Login */
    private String password = null;

    /**
     * Re-evaluates the state against the auth-key timeout before returning, so loggedIn can turn
     * into verified between two calls with nothing else called in between.
     */
    public LoginState getLoginState() {
        checkLoginState();
        return loginState;
    }

    /**
     * Key issued by the server and its absolute expiry time; both are persisted in preferences,
     * and a missing key always counts as expired.
     */
    private String authKey = null;
    private long authKeyTimeout = 0; // milliseconds since 1970

    /**
     * In-memory state; storeLoginState only ever writes unverified or verified, so loggedIn exists
     * only in memory.
     */
    private LoginState loginState = LoginState.unverified;

    /**
     * adds verification and also set login with cardnumber or customer nr
     */
    public CustomerAuthType authTypeForLogin() {
        // Card number takes precedence: when both a card number and a customer number are set,
        // only the card login is built. Null and empty strings count as absent, and with neither
        // present the method returns null.
        CustomerAuthType authTypeMobility = new CustomerAuthType();

        if (cardNr != null && cardNr.length() != 0) {
            MembershipCardNoAndPasswordType mcnp = new MembershipCardNoAndPasswordType();
            mcnp.membershipCardNo = cardNr;
            // membership card nr login
            mcnp.password = password;
            authTypeMobility.membershipCardNoAndPassword = mcnp;

        } else if (customerNr != null && customerNr.length() != 0) {
            MembershipNoAndPasswordType mapo = new MembershipNoAndPasswordType();
            // customer nr login
            mapo.membershipNo = customerNr;
            mapo.password = password;
            authTypeMobility.membershipNoAndPassword = mapo;

        } else {
            TraceLog.Log("login", "no login data for auth type");
            authTypeMobility = null;

        }

        return authTypeMobility;
    }

    /**
     * Chooses credentials by state after checkLoginState: unverified yields null, verified yields
     * the card or customer-number login from authTypeForLogin (which can itself be null), and
     * loggedIn yields an auth type carrying only the auth key.
     */
    public CustomerAuthType customerAuthType() {
        CustomerAuthType result = null;
        checkLoginState();

        switch (loginState) {
        case unverified:
            TraceLog.Log("login", "unverified login state");
            break;
        case verified:
            result = authTypeForLogin();
            break;
        case loggedIn:
            result = new CustomerAuthType();
            result.authKey = authKey;
            break;
        }

        return result;
    }

    /**
     * customerInfo is checked as a field without restoring it from preferences, so after a restart
     * the state stays verified until getCustomerInfo, updateCustomerInfo or another restoring call
     * has loaded it.
     */
    private void checkLoginState() {
        /*
         * after expiration of the auth key a logged in user falls back to the
         * verified state
         */
        if (authKeyExpired()) {
            TraceLog.Log("login", "auth key expired");
            if (loginState == LoginState.loggedIn)
                loginState = LoginState.verified;
        }
        /*
         * With a valid auth key and customer info a verified user is
         * 'logged in'.
         */
        else if (loginState == LoginState.verified && customerInfo != null)
            loginState = LoginState.loggedIn;

        TraceLog.Log("login", "login state checked " + loginState);
    }

    /**
     * Logout user. Same as {@link #clearLoginData()}
     */
    public void logout() {
        clearLoginData();
    }

    private void clearConciergeUser() {
    }

    /**
     * Clears all login data, e.g. when the user chooses to log out.
     */
    public void clearLoginData() {
        TraceLog.Log("login", "cleared login");
        // Clears both the memory copy and the serialized copy, so ensureCustomerInfo cannot
        // restore the old customer afterwards.
        customerInfo = null;
        resetSerializable(CUSTOMER_INFO_PREF);

        cardNr = null;
        customerNr = null;
        password = null;
        // Setting this back to true makes updatePrefs pass the null password to storeSPassword,
        // which removes the stored one; with false the stored password would be left untouched.
        shouldSavePassword = true;
        authKey = null;
        authKeyTimeout = 0;
        loginState = LoginState.unverified;
        // Persisted directly so the next setupFromPrefs loads unverified instead of the previously
        // stored state.
        storeLoginState(loginState);
        updatePrefs();
    }

    /**
     * Reads from preferences rather than the cardNr field; returns an empty string when nothing
     * was stored.
     */
    public String getCardNr() {
        return preferences().getString(
                context.getString(R.string.pref_card_nr),
                "");
    }

    /**
     * Same preference-backed read as getCardNr, for the customer number.
     */
    public String getCustomerNr() {
        return preferences().getString(
                context.getString(R.string.pref_customer_nr),
                "");
    }

    /**
     * Defaults to true when never stored, matching the field's initial value.
     */
    public boolean shouldSavePassword() {
        return preferences().getBoolean(
                context.getString(R.string.pref_store_password),
                true);
    }

    /**
     * Reads the password from SecureStorage, not from the password field.
     */
    public String getSPassword() {
        return SecureStorage.retrieve(
                context,
                context.getString(R.string.pref_spassword));
    }

    /**
     * storeLoginData will store login data in the _sharedPreferences_. Using
     * either card nr or customer nr for authentication.
     */
    public void storeLoginData(
            String cardNr,
            String customerNr,
            String password,
            boolean shouldSavePassword) {
        // Fields are set first because updatePrefs writes from the fields, not from the
        // parameters.
        this.cardNr = cardNr;
        this.customerNr = customerNr;
        this.password = password;
        this.shouldSavePassword = shouldSavePassword;
        updatePrefs();
    }

    /**
     * Null numbers are written as null strings. The password is only written or removed when
     * shouldSavePassword is true, so turning saving off leaves an earlier stored password in
     * SecureStorage.
     */
    private void updatePrefs() {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString(context.getString(R.string.pref_card_nr), cardNr);
        editor.putString(context.getString(R.string.pref_customer_nr),
                customerNr);
        editor.putBoolean(context.getString(R.string.pref_store_password),
                shouldSavePassword);

        if (shouldSavePassword) {
            storeSPassword(password);
        }

        editor.apply();
    }

    /**
     * Missing numbers load as empty strings, which authTypeForLogin treats like null; a missing
     * timeout loads as 0 and a missing key as null, which authKeyExpired reports as expired.
     */
    private void setupFromPrefs() {
        SharedPreferences prefs = preferences();
        cardNr = prefs.getString(context.getString(R.string.pref_card_nr), "");
        customerNr = prefs.getString(context.getString(R.string.pref_customer_nr), "");
        shouldSavePassword = prefs.getBoolean(context.getString(R.string.pref_store_password), true);

        password = SecureStorage.retrieve(
                context,
                context.getString(R.string.pref_spassword));

        authKeyTimeout = prefs.getLong(context.getString(R.string.pref_auth_timeout), 0);
        authKey = prefs.getString(context.getString(R.string.pref_auth_key), null);

        loginState = loadLoginState();
        // As storeLoginState never stores loggedIn and customerInfo is not loaded yet, this call
        // leaves the loaded state unchanged and only logs it.
        checkLoginState();
    }

    /**
     * No key counts as expired. Otherwise the key expires once the current time passes
     * authKeyTimeout; e.g. a timeout of 1900000 ms still reads as valid at exactly 1900000 and as
     * expired at 1900001.
     */
    private boolean authKeyExpired() {
        boolean expired = true;
        if (authKey != null) {
            expired = authKeyTimeout < Calendar.getInstance().getTimeInMillis();
            TraceLog.Log("auth", "key expired " + expired + " timeout at "
                    + authKeyTimeout + ", current "
                    + Calendar.getInstance().getTimeInMillis());
        } // else there is no key at all

        return expired;
    }

    /**
     * Drops the auth key; a user who is not unverified falls back to the
     * verified state.
     */
    public void resetAuthKey() {
        TraceLog.Log("login", "reset auth key");
        authKey = null;
        authKeyTimeout = 0L; // expired

        SharedPreferences.Editor editor = preferences().edit();
        editor.remove(context.getString(R.string.pref_auth_key));
        editor.remove(context.getString(R.string.pref_auth_timeout));

        // An unverified user stays unverified; loggedIn and verified both become verified, and
        // that is persisted.
        if (loginState != LoginState.unverified)
            loginState = LoginState.verified;
        storeLoginState(loginState);

        editor.apply();
    }

    /**
     * Sets a new auth key. It expires automatically after 15 minutes / 900
     * seconds.
     * 
     * @param key
     *            the AuthKey returned from the server
     */
    public void renewAuthKey(String key) {
        TraceLog.Log("login", "renew auth key");
        authKey = key;
        // 900000 ms is 15 × 60 × 1000; e.g. renewed at 1000000 ms, the key expires after 1900000
        // ms.
        authKeyTimeout = Calendar.getInstance().getTimeInMillis() + 900000; // 15minutes

        SharedPreferences.Editor editor = preferences().edit();
        editor.putString(context.getString(R.string.pref_auth_key), key);
        editor.putLong(
                context.getString(R.string.pref_auth_timeout),
                authKeyTimeout);
        // Sets loggedIn unconditionally, even from unverified; storeLoginState persists it as
        // verified.
        loginState = LoginState.loggedIn;
        storeLoginState(loginState);
        editor.apply();
    }
    
    private LoginState loadLoginState() {
        // Indexes the enum by the stored ordinal; with no stored value the default is the ordinal
        // of unverified, 0.
        return LoginState.values()[ preferences().getInt(context.getString(R.string.pref_login_state), LoginState.unverified.ordinal()) ];
    }

    /**
     * stores login state; loggedIn is stored as verified
     */
    public void storeLoginState(LoginState state) {
        TraceLog.Log("login", "store login state " + state);
        // Persisting loggedIn as verified means the state loaded at startup is never loggedIn; it
        // returns to loggedIn only through renewAuthKey or checkLoginState with a valid key.
        if (state == LoginState.loggedIn)
            state = LoginState.verified;
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt(context.getString(R.string.pref_login_state), state.ordinal());
        editor.apply();
    }

    /**
     * Marks explicitly the login as not valid anymore: drops the auth key via
     * {@link #resetAuthKey()} and stores {@link LoginState#unverified}.
     */
    public void markLoginInvalid() {
        TraceLog.Log("login", "login marked invalid");
        // This order leaves the in-memory state as resetAuthKey set it (verified unless it was
        // unverified) while the preference ends as unverified, so the next process start loads
        // unverified.
        resetAuthKey();
        storeLoginState(LoginState.unverified);
    }

    /**
     * stores the password in secure storage
     */
    private void storeSPassword(String pw) {
        // Removes any entry under pref_password from plain preferences on every call, then keeps
        // the password only in SecureStorage; a null or empty password deletes the SecureStorage
        // entry instead.
        SharedPreferences.Editor editor = preferences().edit();
        editor.remove(context.getString(R.string.pref_password));
        editor.apply();

        if (pw == null || pw.length() == 0) { // remove
            SecureStorage
                    .remove(context, context.getString(R.string.pref_spassword));
        } else {
            SecureStorage.store(context,
                    context.getString(R.string.pref_spassword),
                    pw);
        }
    }

    /** Preference id of the serialized customer info */
    private static final String CUSTOMER_INFO_PREF = "pref.customer.info";

    /**
     * Reverses serializeToString: Base64-decodes, then reads one object with Java serialization.
     * An exception while reading the stream is printed and yields null, which callers handle like
     * a missing entry.
     */
    private Object deserializeFromString(String encodedAndSerialized) {
        byte[] bytes = Base64.decode(encodedAndSerialized,
                android.util.Base64.DEFAULT);

        Object retval = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(bytes));
            retval = ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * Writes the object with Java serialization and Base64-encodes the bytes with DEFAULT flags;
     * returns null for a null object or a failed write, in which case storeSerializable stores
     * nothing.
     */
    private String serializeToString(Serializable object) {
        String retval = null;
        if (object != null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oout = new ObjectOutputStream(bout);
                oout.writeObject(object);
                oout.close();

                retval = new String(Base64.encode(
                        bout.toByteArray(),
                        android.util.Base64.DEFAULT));
            } catch (Exception e) {
                // should never happen.
                e.printStackTrace();
            }
        }

        return retval;
    }

    /**
     * create a deep copy of given object
     */
    public HAL2Object duplicate(HAL2Object result) {
        // Deep copy by serializing into a byte array and reading it back, so every object
        // reachable from result must be Serializable; any failure is printed and null is returned.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        HAL2Object retval = null;

        try {
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(result);
            oout.close();

            byte[] objectBytes = bout.toByteArray();

            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(objectBytes));
            retval = (HAL2Object) ois.readObject();
            ois.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * Parses the raw bytes into the caller's object first; only when readFromRawResponse succeeds
     * is the Base64 form of the same bytes stored under objectId, so a failed parse keeps the
     * previous cache entry and returns false.
     */
    public boolean deserializeAndStore(
            byte[] data,
            String objectId,
            HAL2Object hal2Object /* out */) {
        boolean retval = false;

        try {
            hal2Object.readFromRawResponse(data);

            String encodedData = new String(
                    Base64.encode(data, android.util.Base64.DEFAULT));

            storeRawResult(encodedData, objectId, EXPIRY_DEFAULT);

            retval = true;

        } catch (SoapFault e) {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * Counterpart of deserializeAndStore: looks up the Base64 text under the same id, decodes it
     * and parses it into the caller's object. Returns false when nothing is stored or the stored
     * bytes fail to parse.
     */
    public boolean retrieve(String reqCacheId, HAL2Object hal2Object /* out */) {
        boolean retval = false;

        String encodedData = null;

        if ((encodedData = retrieveRawResult(reqCacheId)) != null) {
            byte data[] = Base64.decode(encodedData, Base64.DEFAULT);
            try {
                hal2Object.readFromRawResponse(data);
                retval = true;
            } catch (SoapFault e) {
                e.printStackTrace();
            }

        }

        return retval;
    }

    private static final String PREFIX_ID = "id";

    /**
     * Every cache entry goes under "id" followed by its id; e.g. CUSTOMER_INFO_PREF becomes
     * "idpref.customer.info" and the city list is kept under "idcity list".
     */
    private String idKey(String id) {
        return PREFIX_ID + id;
    }

    private void storeExpiryTime(String id, int seconds) {
    }

    private boolean checkCacheStillValid(String id) {
        // cached entries never expire
        return true;
    }

    /**
     * 14 × 60 = 840 seconds, passed as expirySecs with every raw result stored by
     * deserializeAndStore.
     */
    private static final int EXPIRY_DEFAULT = 14 * 60; // 14min

    /**
     * Uses apply, so the disk write is asynchronous; a retrieveRawResult in the same process still
     * sees the new value because SharedPreferences updates its in-memory map immediately.
     */
    private void storeRawResult(String encodedData, String id, int expirySecs) {
        SharedPreferences.Editor editor = preferences().edit();

        editor.putString(idKey(id), encodedData);
        storeExpiryTime(id, expirySecs);

        editor.apply();
    }

    private String retrieveRawResult(String id) {
        String retval = null;
        if (checkCacheStillValid(id))
            retval = preferences().getString(idKey(id), null);

        return retval;
    }

    /**
     * Uses commit, so the removal is written synchronously before returning, unlike the apply used
     * by the store methods.
     */
    public void resetSerializable(String id) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.remove(idKey(id));
        editor.commit();
    }

    /**
     * Nothing is written when serialization yields null, so a previous value under the same id
     * stays in place.
     */
    public void storeSerializable(Serializable object, String id, int expirySecs) {
        String encodedSerialObj = serializeToString(object);
        if (encodedSerialObj != null) {
            SharedPreferences.Editor editor = preferences().edit();

            editor.putString(idKey(id), encodedSerialObj);
            storeExpiryTime(id, expirySecs);

            editor.apply();
        }
    }

    /**
     * Returns null when no entry exists or deserialization fails; callers cast the result, e.g.
     * restoreCustomerInfo to CustomerInfoType.
     */
    public Object retrieveSerializable(String id) {
        Object retval = null;
        if (checkCacheStillValid(id)) {
            String encodedSerialObj = preferences().getString(idKey(id), null);
            if (encodedSerialObj != null)
                retval = deserializeFromString(encodedSerialObj);
        }

        return retval;
    }

    // ------------------------------------------------------------------------------------

    /** Cached booking */
    private ArrayList<BookingInfoType> bookings = null;

    public void resetCachedBookings() {
        bookings = null;
    }

    /**
     * Null before any caching or after resetCachedBookings; the returned list is the cached
     * instance itself.
     */
    public ArrayList<BookingInfoType> bookings() {
        return bookings;
    }

    /**
     * Replaces the whole cache with a new list holding only bookings where isMulticity is true and
     * getGeoPos is non-null; e.g. three multicity bookings of which one has no geo position leave
     * two cached. bookingsArray must be non-null because its size is logged first.
     */
    public void cacheBookings(ArrayList<BookingInfoType> bookingsArray) {
        TraceLog.Log("cached bookings " + bookingsArray.size());
        bookings = new ArrayList<BookingInfoType>();

        for (BookingInfoType book : bookingsArray)
            if (book.isMulticity() && book.getGeoPos() != null) {
                TraceLog.Log("cached booking " + book.uid);

                bookings.add(book);
            }
    }

    public void cacheNewBooking(BookingInfoType newBooking) {
        // An absent or empty cache is replaced by a one-element list. Otherwise the booking is
        // skipped when a cached booking has a uid equal by ==, and a new one is inserted at index
        // 0, so the newest booking comes first.
        if (bookings == null || bookings.size() == 0) {
            bookings = new ArrayList<BookingInfoType>();
            bookings.add(newBooking);
            TraceLog.Log("cached single booking " + "");

        } else {
            for (BookingInfoType book : bookings)
                if (book.uid == newBooking.uid) {
                    TraceLog.Log("single booking already cached");
                    return;
                }

            TraceLog.Log("cached single booking " + newBooking.uid);
            bookings.add(0, newBooking);
        }
    }

    /** Classes by city */
    private HashMap<String, ArrayList<ClassInfoType>> classesByCity = null;

    /**
     * Parses a ListAvailableClassesByCityResponseType from the raw result and
     * caches the classes of its first city in memory.
     */
    public ArrayList<ClassInfoType> cacheClassesForCity(byte[] rawResult) {
        ArrayList<ClassInfoType> ret = null;

        if (rawResult != null) {
            ListAvailableClassesByCityResponseType respType = new ListAvailableClassesByCityResponseType();
            TraceLog.Log("parsing classes list");
            try {
                respType.readFromRawResponse(rawResult);
            } catch (SoapFault e) {
                e.printStackTrace();
                // A parse failure returns null without touching the memory cache.
                return ret;
            }

            ArrayList<ListAvailableClassesByCityResponseListeType> resps =
                    respType.cityAndClasses;

            if (resps != null && resps.size() > 0) {
                ret = resps.get(0).vehicleClass; // only the first city is used

                TraceLog.Log("storing classes list");
                // The city uid is turned into a key with String.valueOf, the same format
                // classesForCity uses for lookups.
                cacheClassesForCity(
                        String.valueOf(resps.get(0).city.uid),
                        ret);
            }
        }

        return ret;
    }

    /** store in memory cache only */
    public void cacheClassesForCity(
            String cityNumber,
            ArrayList<ClassInfoType> classes) {

        // The map is created on the first store; a second store for the same city replaces the
        // earlier list.
        if (classesByCity == null) {
            classesByCity = new HashMap<String, ArrayList<ClassInfoType>>();
        }

        TraceLog.Log("cache classes list " + cityNumber);
        classesByCity.put(cityNumber, classes);
    }

    /**
     * Returns null for a null city, before anything has been cached, or when the city's uid has no
     * entry.
     */
    public ArrayList<ClassInfoType> classesForCity(CityInfoType cityInfo) {
        ArrayList<ClassInfoType> classes = null;

        if (cityInfo == null) {
            // no city to look up

        } else if (classesByCity == null) {
            TraceLog.Log("no cached classes " + cityInfo.uid);

        } else {
            if ((classes =
                    classesByCity.get(String.valueOf(cityInfo.uid))) != null) {
                TraceLog.Log("found cached classes " + cityInfo.uid);

            } else {
                TraceLog.Log("found no cached classes " + cityInfo.uid);
            }
        }

        return classes;
    }

    /** City list */
    private ArrayList<CityInfoType> cityList = null;

    /**
     * Checks memory only; it returns false even when cachedCityList could still restore the list
     * from preferences.
     */
    public boolean hasCachedCityList() {
        return cityList != null;
    }

    /**
     * Returns null for a null position, when no city list can be loaded, or when no city has a
     * geoPos. cachedCityList is called for the check and again for the loop; the second call
     * returns the in-memory list that the first one filled.
     */
    public CityInfoType closestCity(LatLng position) {
        CityInfoType result = null;

        if (position == null || cachedCityList() == null)
            ;
        else {
            float[] distance = new float[1];
            double baseLat = position.latitude,
                    baseLon = position.longitude;
            float baseDistance = Float.MAX_VALUE;

            // Location.distanceBetween writes the distance in meters to distance[0]. Cities without
            // geoPos are skipped, and on a tie the earlier city wins.
            for (CityInfoType city : cachedCityList())
                if (city.geoPos != null) {
                    Location.distanceBetween(
                            baseLat,
                            baseLon,
                            city.geoPos.lat,
                            city.geoPos.lon,
                            distance);

                    if (result == null || distance[0] < baseDistance) {
                        baseDistance = distance[0];
                        result = city;
                    }
                }
        }

        return result;
    }

    /**
     * Returns the city list from memory, or restores it from the preferences
     * cache.
     */
    public ArrayList<CityInfoType> cachedCityList() {
        if (cityList != null) {
            TraceLog.Log("has cached cities");
            return cityList;

        } else {
            ListAvailableCitiesResponseType cityResponse =
                    new ListAvailableCitiesResponseType();

            TraceLog.Log("retrieving cached city list");
            // The key "city list" must match the one cacheCityList stores under. A failed restore
            // leaves cityList null, so the next call tries the preferences again.
            boolean valid = retrieve("city list", cityResponse);
            if (valid == true) {
                TraceLog.Log("retrieved cached city list");
                cityList = cityResponse.cities;
            } else
                TraceLog.Log("failed retrieving cached city list");

            return cityList;
        }
    }

    /**
     * Parses the bytes and, only on success, persists them under "city list" and replaces the
     * in-memory list; on failure the previous in-memory list is kept and false is returned.
     */
    public boolean cacheCityList(byte[] deserializedCityInfo) {
        ListAvailableCitiesResponseType cityResponse =
                new ListAvailableCitiesResponseType();

        TraceLog.Log("storing cached city list");
        boolean valid = deserializeAndStore(deserializedCityInfo,
                "city list",
                cityResponse);
        if (valid == true) {
            TraceLog.Log("stored cached city list");
            cityList = cityResponse.cities;
        } else
            TraceLog.Log("failed storing cached city list");

        return valid;
    }

    private ArrayList<RegistrationStation> registrationStations = null;

    /**
     * An empty list is reported as null, so callers need only one check.
     */
    public ArrayList<RegistrationStation> retrieveRegistrationStations() {
        if (registrationStations == null || registrationStations.size() == 0)
            return null;
        else
            return registrationStations;
    }

    public void storeRegistrationStations(
            ArrayList<RegistrationStation> registrationStations) {
        this.registrationStations = registrationStations;
    }

    /**
     * Shared by charging stations and multicity proposals: storing either one restarts the timer
     * for both. It starts at 0, so both count as expired until something is first stored.
     */
    private long cacheTimeStamp;
    private ArrayList<ChargingStation> chargingStations;

    /**
     * Expired when more than MC_CACHE_EXPIRY_TIME, 420000 ms, has passed; e.g. stored at 1000000
     * ms, still valid at 1420000 and expired at 1420001.
     */
    private boolean cacheExpired() {
        return (Calendar.getInstance().getTimeInMillis() - cacheTimeStamp) >
                MC_CACHE_EXPIRY_TIME;
    }

    /** Cache charging stations for 7 mins max */
    public static final long MC_CACHE_EXPIRY_TIME = 7 * 60 * 1000;

    /**
     * Stores charging stations in memory and restarts the cache timer.
     */
    public void storeChargingStations(ArrayList<ChargingStation> chargingStations) {
        cacheTimeStamp = Calendar.getInstance().getTimeInMillis();
        this.chargingStations = chargingStations;
    }

    /**
     * Returns the cached charging stations.<br>
     * Returns null if expired or empty
     */
    public ArrayList<ChargingStation> retrieveChargingStations() {
        if (chargingStations == null)
            return null;

        else {
            // Expiry and emptiness both drop the reference, so later calls return null even if
            // storeMulticityProposals restarts the shared timer.
            if (cacheExpired() || chargingStations.size() == 0)
                chargingStations = null;
            return chargingStations;
        }
    }

    /**
     * The tree and the list are set together by storeMulticityProposals; multicityQuery checks
     * only the tree for presence but builds its result from the list.
     */
    private RTree multicityProposals = null; // with viewables
    private ArrayList<MulticityProposal> multicityList = null; // with objects

    /**
     * Whether multicity proposals are cached.
     */
    public boolean hasProposalCache() {
        return multicityProposals != null;
    }

    public void storeMulticityProposals(
            RTree multicityProposals,
            ArrayList<MulticityProposal> multicityList) {
        cacheTimeStamp = Calendar.getInstance().getTimeInMillis();
        this.multicityProposals = multicityProposals;
        this.multicityList = multicityList;
    }

    /**
     * Builds a square box in degrees around the point, with left and right as longitude and top
     * and bottom as latitude. The half-width is rangeKm / 1400 × 0.01; e.g. 14 km gives 0.0001, so
     * the box spans lon ± 0.0001 and lat ± 0.0001.
     */
    private RectF getQueryBounds(float lat, float lon, float rangeKm) {
        final float rangeMax = 1400;
        float range = rangeKm / rangeMax * 0.01F;

        return new RectF(lon - range, lat - range, lon + range, lat + range);
    }

    /**
     * Linear scan of multicityList against the box; contains takes x as longitude and y as
     * latitude to match getQueryBounds, and RectF.contains excludes the right and bottom edges.
     */
    private ArrayList<MulticityProposal> multicityListQuery(float lat,
            float lon,
            float rangeKm) {
        RectF area = getQueryBounds(lat, lon, rangeKm);
        ArrayList<MulticityProposal> mResults = new ArrayList<MulticityProposal>();

        for (MulticityProposal mp : multicityList)
            if (area.contains((float) mp.getLongitude(),
                    (float) mp.getLatitude()))
                mResults.add(mp);

        return mResults;
    }

    /**
     * Drops the tree when the shared timer has expired, then returns null if no tree is cached.
     * Otherwise the tree is queried with the same box, while the returned list comes from
     * multicityListQuery; the tree's hit count only appears in the log next to the list's count.
     */
    private ArrayList<? extends Viewable> multicityQuery(float lat,
            float lon,
            float rangeKm) {
        ArrayList<? extends Viewable> mResults = null;

        if (cacheExpired())
            multicityProposals = null; // drop expired proposals

        if (multicityProposals != null) {
            ArrayList<Viewable> mResults2 = new ArrayList<Viewable>();

            RectF area = getQueryBounds(lat, lon, rangeKm);
            multicityProposals.query(mResults2, area);

            mResults = multicityListQuery(lat, lon, rangeKm);
            TraceLog.Log("rtree " + mResults2.size() + " list " + mResults.size());
        }

        return mResults;
    }

    /**
     * Coordinates are narrowed to float before querying, and the wildcard result of multicityQuery
     * is cast back to the proposal list it was built as.
     */
    public ArrayList<MulticityProposal> multicityCheck(double lat,
            double lon,
            float rangeKm) {
        // Returns null when no unexpired proposals are cached.
        return (ArrayList<MulticityProposal>) multicityQuery((float) lat,
                (float) lon,
                rangeKm);
    }

    /** Memory caches for images and zones */
    private ConcurrentHashMap<String, Bitmap> cachedImages =
            new ConcurrentHashMap<String, Bitmap>();

    /** store in memory cache only */
    public void cacheImage(String id, Bitmap image) {
        // The whole cache is emptied once more than 10 entries exist: a put into 10 entries gives
        // 11, and the next put clears first and leaves 1.
        if (cachedImages.size() > 10) {
            TraceLog.Log("data", "clear image cache");
            cachedImages.clear();
        }

        TraceLog.Log("data", "cache image " + id);

        // ConcurrentHashMap rejects null keys and values, so id and image must both be non-null.
        cachedImages.put(id, image);
    }

    /**
     * get returns null for a missing id; the containsKey check only chooses the log message.
     */
    public Bitmap cachedImage(String imageId) {
        if (cachedImages.containsKey(imageId))
            TraceLog.Log("data", "retrieve cached image " + imageId);
        else
            TraceLog.Log("data", "image not cached " + imageId);

        return cachedImages.get(imageId);
    }

    private ConcurrentHashMap<String, StationZone> cachedZones =
            new ConcurrentHashMap<String, StationZone>();

    /** store in memory cache only */
    public void cacheZone(String id, StationZone stationZone) {
        // Same clear-all bound as cacheImage: more than 10 entries empties the map before the new
        // zone is added.
        if (cachedZones.size() > 10) {
            TraceLog.Log("data", "clear zone cache");
            cachedZones.clear();
        }

        TraceLog.Log("data", "cache zone " + id);

        // ConcurrentHashMap rejects null keys and values, so id and stationZone must both be
        // non-null.
        cachedZones.put(id, stationZone);
    }

    /**
     * Returns null for an unknown zone id; the containsKey check only chooses the log message.
     */
    public StationZone cachedZone(String zoneId) {
        if (cachedZones.containsKey(zoneId))
            TraceLog.Log("data", "retrieve cached zone " + zoneId);
        else
            TraceLog.Log("data", "zone not cached " + zoneId);

        return cachedZones.get(zoneId);
    }

}
