/*
 * Manages the logged-in account. login and refreshAccount call the HAL3 client, merge the returned
 * customer JSON into a stored account and hand results back through a main-looper handler. The
 * current account id lives in SharedPreferences: switchAccount writes it, rebuilds the shared
 * DataProvider and notifies change listeners, and getCurrent reads it back. Listeners are held
 * weakly in maps keyed by ids from one static counter, so callers remove them with the returned
 * key. Dependencies are field-injected in the constructor, so they are set before any method runs.
 */
package de.fenvonia.flinkster.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.constants.LegacyPrefKeys;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.IHAL3ResultHandler;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.requests.GetCustomerRequest;
import de.fenvonia.flinkster.api.hal3.responses.GetCustomerResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.DataProviderHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class AccountManager {

    /**
     * Static counter shared by both listener maps and every instance, so a key is never handed out
     * twice across change and login listeners.
     */
    private static int referenceId;

    @Inject
    SharedPreferences preferences;
    @Inject
    DatabaseManager databaseManager;
    @Inject
    HAL3Client hal3Client;
    @Inject
    Context context;
    @Inject
    AppMode appMode;

    /**
     * Handler on the main looper; HAL3 callbacks post through it so account switching and listener
     * calls run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Weak references let listeners be garbage collected without being removed; a cleared
     * reference stays in the map until its key is removed and is skipped when notifying.
     */
    private Map<Integer, WeakReference<AccountChangeListener>> weakChangeListeners = new HashMap<>();
    private Map<Integer, WeakReference<LoginEventListener>> weakLoginListeners = new HashMap<>();

    public AccountManager() {
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * Stores the new id first, then replaces the shared DataProvider so later requests use the new
     * account's auth data, and only then tells the listeners.
     */
    public void switchAccount(Account newAccount) {
        preferences.edit().putLong(LegacyPrefKeys.CURRENT_ACCOUNT_ID.name(), newAccount.getId()).apply();
        DataProviderHolder.changeDataProvider(context, newAccount, appMode.isTestMode());
        for (WeakReference<AccountChangeListener> weakReference : weakChangeListeners.values()) {
            AccountChangeListener changeListener = weakReference.get();
            if (changeListener != null) {
                changeListener.onAccountChange(newAccount);
            }
        }
    }

    /**
     * On success the customer JSON is merged into the stored account, then on the main thread that
     * account becomes current, a LoginSuccessEvent is posted on the EventBus and login listeners
     * get the profile. On failure a LoginFailedEvent carrying the HAL3 error is posted.
     */
    public void login(final Account account) {
        hal3Client.login(account, new IHAL3ResultHandler() {
            @Override
            public void handleResponse(HAL3ResponseObject hal3ResponseObject) {
                // The cast assumes the login handler always receives a GetCustomerResponse.
                GetCustomerResponse customerResponse = (GetCustomerResponse) hal3ResponseObject;
                String customerInfoJson = customerResponse.getCustomerInfoJSon();

                // Merged before posting, so the main-thread code below works with the persisted
                // account rather than the input one.
                final Account persistedAccount = synchronizeAccountData(customerInfoJson, account);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchAccount(persistedAccount);
                        EventBus.getDefault().post(LoginCompletionEvent.LoginSuccessEvent.INSTANCE);
                        for (WeakReference<LoginEventListener> reference : weakLoginListeners.values()) {
                            LoginEventListener listener = reference.get();
                            if (listener != null) {
                                listener.onLoginSuccess(persistedAccount.getCustomerInfo().getProfile());
                            }
                        }
                    }
                });
            }

            @Override
            public void handleError(HAL3ResponseObject hal3ResponseObject) {
                HAL3Error error = hal3ResponseObject.getError();
                // Failures reach only the EventBus; login listeners are never called on error.
                EventBus.getDefault().post(new LoginCompletionEvent.LoginFailedEvent(error));
            }
        });
    }

    /**
     * Fetches customer info with the account's auth key and merges it as login does, but does not
     * make it current; both outcomes reach the given listener on the main thread.
     */
    public void refreshAccount(final Account account, final RefreshAccountEventListener listener) {
        hal3Client.requestCustomerInfo(new GetCustomerRequest(), new IHAL3ResultHandler() {
            @Override
            public void handleResponse(HAL3ResponseObject hal3ResponseObject) {
                GetCustomerResponse customerResponse = (GetCustomerResponse) hal3ResponseObject;
                String customerInfoJson = customerResponse.getCustomerInfoJSon();

                final Account persistedAccount = synchronizeAccountData(customerInfoJson, account);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRefreshSuccess(persistedAccount);
                    }
                });
            }

            @Override
            public void handleError(final HAL3ResponseObject hal3ResponseObject) {
                final HAL3Error hal3Error = hal3ResponseObject.getError();
                handler.post(new Runnable() {
                    public void run() {
                        listener.onRefreshFailed(hal3Error);
                    }
                });
            }
        }, account.getAuthKey());
    }

    /**
     * Looks up the stored account by customer number, then card number, then API UID, trying each
     * only if nothing was found yet and its key is present. For example, an input with an empty
     * customer number and card number 123 is looked up by card; if that fails, the UID parsed from
     * the JSON is tried. A match receives the new auth key, JSON, name, UID and password settings
     * and is updated; otherwise the input is inserted. Synchronized so two callbacks on this
     * instance cannot interleave lookup and insert.
     */
    private synchronized Account synchronizeAccountData(String customerInfoJson, Account account) {
        account.setCustomerInfoJson(customerInfoJson);
        // The UID is taken from the new JSON before the lookups, so the third lookup uses it.
        account.setApiUID((long) account.getCustomerInfo().getConciergeUID());

        Account persistedAccount;
        if (!TextUtils.isEmpty(account.getCustomerNr())) {
            persistedAccount = databaseManager.getAccountByCustomerNr(account.getCustomerNr());
        } else {
            persistedAccount = null;
        }
        if (persistedAccount == null && !TextUtils.isEmpty(account.getCardNr())) {
            persistedAccount = databaseManager.getAccountByCardNr(account.getCardNr());
        }
        if (persistedAccount == null && account.getApiUID() != null) {
            persistedAccount = databaseManager.getAccountByApiUID(account.getApiUID());
        }

        if (persistedAccount != null) {
            persistedAccount.updateAuthKeyWithExpiration(account.getAuthKey());
            persistedAccount.setCustomerInfoJson(account.getCustomerInfoJson());
            persistedAccount.setSavedPassword(account.getSavedPassword());
            persistedAccount.setAccountName(account.getAccountName());
            persistedAccount.setApiUID(account.getApiUID());

            // Password data is copied only when saving is enabled; otherwise the stored encrypted
            // password is cleared and the crypt key is left unchanged.
            if (account.getSavedPassword()) {
                persistedAccount.setEncryptedPassword(account.getEncryptedPassword());
                persistedAccount.setCryptKey(account.getCryptKey());
            } else {
                persistedAccount.setEncryptedPassword(null);
            }

            databaseManager.update(persistedAccount);
            return persistedAccount;

        } else {
            // A new account without saved password is inserted with its encrypted password
            // cleared.
            if (!account.getSavedPassword()) {
                account.setEncryptedPassword(null);
            }
            databaseManager.insert(account);
            return account;
        }
    }

    public Account getCurrent() {
        // -1 is the default when no id was stored and means no account is current.
        long accountId = preferences.getLong(LegacyPrefKeys.CURRENT_ACCOUNT_ID.name(), -1);
        if (accountId == -1) {
            return null;
        } else if (accountId == -2) {
            // -2 marks the try-out account
            return Account.TRYOUT_ACCOUNT;
        } else {
            return databaseManager.getFromId(accountId);
        }
    }

    public void switchToTryOutAccount() {
        switchAccount(Account.TRYOUT_ACCOUNT);
    }

    /**
     * Reads the current account before clearing the stored id, then deletes it from the database.
     * commit writes the preference synchronously, unlike the apply in switchAccount. Change
     * listeners are not notified.
     */
    public void logout() {
        Account account = getCurrent();
        preferences.edit().putLong(LegacyPrefKeys.CURRENT_ACCOUNT_ID.name(), -1).commit();
        databaseManager.delete(account);
    }

    public int addAccountChangeListener(AccountChangeListener listener) {
        // Post-increment, so the first key handed out is 0.
        int key = referenceId++;
        weakChangeListeners.put(key, new WeakReference(listener));

        return key;
    }

    /**
     * An unknown or already removed key leaves the map unchanged.
     */
    public void removeAccountChangeListener(int key) {
        weakChangeListeners.remove(Integer.valueOf(key));
    }

    public int addLoginEventListener(LoginEventListener listener) {
        int key = referenceId++;
        weakLoginListeners.put(key, new WeakReference<>(listener));

        return key;
    }

    public void removeLoginEventListener(int key) {
        weakLoginListeners.remove(key);
    }

    public List<Account> getAllAccounts() {
        return databaseManager.getAll();
    }

    public Account getAccountById(long id) {
        return databaseManager.getFromId(id);
    }
}
