package de.fenvonia.flinkster.api.persistent;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.api.Crypter;
import de.fenvonia.flinkster.api.hal3.model.CustomerInfo;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Superclass for user accounts. This implements all mechanisms needed to control
 * a user account including account states.
 *
 */
public class Account implements Serializable {

    /**
     * This account is usable as a tryout account.
     */
    public static final Account TRYOUT_ACCOUNT = new Account(null, null, false, null);
    static {
        // -2 is the exact value isTryOutAccount checks, so the two must stay in sync. A null
        // password leaves no key or encrypted password.
        TRYOUT_ACCOUNT.setId(-2L);
    }


    /**
     * Id for the auth id.
     */
    private Long id;
    /**
     * Id for the auth id provided by the flinkster api.
     */
    private Long apiUID;
    /**
     * Customer number.
     */
    private String customerNr;

    /**
     * Customer card number.
     */
    private String cardNr;
    /**
     * Decides if password should be saved.
     */
    private boolean savedPassword;
    /**
     * Encrypted password.
     */
    private String encryptedPassword;
    /**
     * Auth key to verify identity with the flinkster api.
     */
    private String authKey;
    /**
     * Timestamp for the time when the auth key was received.
     * Auth keys are valid for 15 minutes.
     */
    private long authKeyTs;
    /**
     * Json object to get the serialized customer information.
     */
    private String customerInfoJson;
    /**
     * Object to store customer information.
     */
    private transient CustomerInfo customerInfo;
    /**
     * Account name set by the user to identify his account.
     */
    private String accountName;
    /**
     * Key to encrypt/decrypt password.
     */
    private String cryptKey;

    /**
     * Constructor without values for all parameters.
     */
    public Account() {
        // Only this constructor defaults to saving the password. The others take the choice as an
        // argument.
        this.savedPassword = true;
    }

    /**
     * Constructor without id parameter.
     *
     * @param customerNr Customer number.
     * @param cardNr Customer card number.
     * @param savedPassword True if the password should be saved.
     * @param password Password as string.
     */
    public Account(String customerNr, String cardNr, boolean savedPassword, String password) {
        this.customerNr = customerNr;
        this.cardNr = cardNr;
        this.savedPassword = savedPassword;
        // A null password sets the encrypted password to null and generates no key.
        encryptPassword(password);
    }

    /**
     * Constructor without id parameter.
     *
     * @param customerNr Customer number.
     * @param cardNr Customer card number.
     * @param isSaved True if the password should be saved.
     * @param password Password as string.
     * @param accountName Account name set by the user to identify the account.
     */
    public Account(String customerNr, String cardNr, boolean isSaved, String password, String accountName) {
        this(customerNr, cardNr, isSaved, password);
        this.accountName = accountName;
    }

    /**
     * Constructor to create an account with all parameters.
     *
     * @param id The id to store the account in the local database.
     * @param customerNr Account to identify the user.
     * @param cardNr Account to identify the user
     * @param isSaved Decides if the password should be saved on the device.
     * @param password The encrypted password.
     * @param authKey Auth key to proof user identity to API.
     * @param authKeyTs The timestamp when the auth key was received.
     * @param customerInfoJson Serialized customer information.
     * @param accountName Account name to identify the user account.
     * @param cryptKey Key for the password field.
     */
    public Account(Long id, Long apiUID, String customerNr, String cardNr, boolean isSaved,
                   String password, String authKey,
                   long authKeyTs, String customerInfoJson, String accountName, String cryptKey) {
        this.id = id;
        this.apiUID = apiUID;
        this.customerNr = customerNr;
        this.cardNr = cardNr;
        this.savedPassword = isSaved;
        // Takes the already encrypted password and its key as stored, without encrypting again.
        this.encryptedPassword = password;
        this.authKey = authKey;
        this.authKeyTs = authKeyTs;
        this.customerInfoJson = customerInfoJson;
        this.accountName = accountName;
        this.cryptKey = cryptKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getApiUID() {
        return apiUID;
    }

    public void setApiUID(Long apiUID) {
        this.apiUID = apiUID;
    }

    public String getCustomerNr() {
        return customerNr;
    }

    public void setCustomerNr(String customerNr) {
        this.customerNr = customerNr;
    }

    public String getCardNr() {
        return cardNr;
    }

    public void setCardNr(String cardNr) {
        this.cardNr = cardNr;
    }

    public boolean getSavedPassword() {
        return savedPassword;
    }

    public void setSavedPassword(boolean savedPassword) {
        this.savedPassword = savedPassword;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String password) {
        this.encryptedPassword = password;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public long getAuthKeyTs() {
        return authKeyTs;
    }

    public void setAuthKeyTs(long authKeyTs) {
        this.authKeyTs = authKeyTs;
    }

    public String getCustomerInfoJson() {
        return customerInfoJson;
    }

    public void setCustomerInfoJson(String customerInfoJson) {
        this.customerInfoJson = customerInfoJson;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns the key used in the password encryption.
     *
     * @return Key as string.
     */
    public String getCryptKey() {
        return cryptKey;
    }
    /**
     * Sets the key used in the password encryption.
     *
     * @param cryptKeyString Key as string.
     */
    public void setCryptKey(String cryptKeyString) {
        this.cryptKey = cryptKeyString;
    }

    /**
     * Encrypts a string and sets it as value for the internal password string.
     * A key is generated first if none is set yet.
     *
     * @param password The password as input for the encryption
     */
    public void encryptPassword(String password) {
        if (password == null) {
            this.encryptedPassword = null;
            return;
        }
        Crypter crypter = new Crypter();
        // An existing key is kept, so a new password is encrypted with the same key as the old
        // one.
        if (getCryptKey() == null) {
            setCryptKey(crypter.generateHexKey());
        }

        setEncryptedPassword(crypter.encrypt(password, getCryptKey()));
    }

    /**
     * Returns the cleartext password.
     *
     * @return Decrypted password
     */
    public String getClearPassword(){
        Crypter crypter = new Crypter();

        // A missing password returns null without touching the key.
        if (null == encryptedPassword){
            return null;
        }
        return crypter.decrypt(this.encryptedPassword, getCryptKey());
    }

    /**
     * Checks if we need to activate to get new auth key.
     * -OR-
     * Checks if a user must enter user name and password
     * to log in with it or to add a new account.
     *
     * @return True if we have a timed out authkey and no login data already available.
     */
    public boolean isUserInputRequired() {
        // User input is needed only when the key is older than 15 minutes and no password with a
        // customer or card number is stored.
        return isAuthKeyExpired() && !isLoginDataAvailable();
    }

    /**
     * Returns true iff we have a memory only account.
     *
     * @return True if it is a memory account.
     */
    public boolean isTryOutAccount() {
        // The null check comes first because comparing a null Long with -2 would throw on
        // unboxing.
        return this.getId() != null && this.getId() == -2;
    }

    /**
     * Returns true if authkey and timestamp does not match any more.
     *
     * @return True if key is invalidated.
     */
    public boolean isAuthKeyExpired() {
        // 15 * 60 * 1000 = 900000 ms. A timestamp of 0, as on any account not built with a stored
        // timestamp, always counts as expired.
        return this.getAuthKeyTs() + 15 * 60 * 1000 < System.currentTimeMillis();
    }

    /**
     * Updates the auth key and the time stamp. We need to do this, when we use login
     * to get a user a valid auth key.
     *
     * @param newAuthKey The new auth key.
     */
    public void updateAuthKeyWithExpiration(String newAuthKey) {
        this.authKey = newAuthKey;
        // The timestamp is the local clock at the moment the key is received, so expiry counts
        // from then.
        this.authKeyTs = System.currentTimeMillis();
    }

    /**
     * Returns true, if dialog is not needed, that is if we have already entered a password
     * and either customer nr or card nr.
     */
    public boolean isLoginDataAvailable() {
        // TextUtils.isEmpty treats null and "" alike.
        return  !TextUtils.isEmpty(getEncryptedPassword()) &&
                (!TextUtils.isEmpty(getCustomerNr()) || !TextUtils.isEmpty(getCardNr()));
    }

    /**
     * Gets the {@link CustomerInfo}. It's cached for following calls.
     *
     * @return A CustomerInfo object or null in case of it's can't be loaded.
     */
    public CustomerInfo getCustomerInfo() {
        // customerInfo is transient, so after deserialization it is rebuilt from customerInfoJson
        // on the first call.
        if (customerInfo == null) {
            if (customerInfoJson == null) {
                return null;
            }
            try {
                JsonParser parser = new JsonFactory().createParser
                        (new StringReader(customerInfoJson));

                // The object is cached before parsing. If parsing throws, the partly filled object
                // stays cached and is returned, and the error is only printed.
                this.customerInfo = new CustomerInfo();
                customerInfo.parse(parser);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return customerInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Account)) {
            return false;
        }

        Account otherAccount = (Account) obj;

        // The rules are tried in order: id, customer number, card number, API uid. The first rule
        // where both sides have a value decides, so equal ids win even if the customer numbers
        // differ. With no such rule, two different instances are never equal.
        if (getId() != null && otherAccount.getId() != null) {
            return getId().equals(otherAccount.getId());
        }

        // A customer number decides only if it is non-empty on both sides.
        if (!TextUtils.isEmpty(getCustomerNr()) && !TextUtils.isEmpty(otherAccount.getCustomerNr())) {
            return getCustomerNr().equals(otherAccount.getCustomerNr());
        }

        if (!TextUtils.isEmpty(getCardNr()) && !TextUtils.isEmpty(otherAccount.getCardNr())) {
            return getCardNr().equals(otherAccount.getCardNr());
        }

        if (getApiUID() != null && otherAccount.getApiUID() != null) {
            return getApiUID().equals(otherAccount.getApiUID());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equal accounts may match on different fields, so only a shared value stays consistent
        // with equals.
        return new HashCodeBuilder(17, 37).
                build();
    }
}
