/*
 * Moves the user stored in the old preference entries into the account table, once. It reads both
 * legacy numbers and returns early when a current account is already set or when nothing is
 * stored. Otherwise it inserts an Account and records the new row id as the current account.
 */
package de.fenvonia.flinkster.auth;

import android.content.SharedPreferences;
import android.text.TextUtils;

import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.constants.LegacyPrefKeys;
import de.fenvonia.flinkster.api.persistent.Account;

/**
 * Moves the single user that older versions kept in the preferences (customer and card number)
 * into the account table and makes it the current account. The password is not taken over, so
 * the login screen asks for it with the numbers filled in.
 */
public class AccountMigrator {

    private final SharedPreferences preferences;
    private final DatabaseManager databaseManager;

    public AccountMigrator(SharedPreferences preferences, DatabaseManager databaseManager) {
        this.preferences = preferences;
        this.databaseManager = databaseManager;
    }

    /**
     * Runs only while no current account is stored; the old entries are removed afterwards, so a
     * user is migrated once.
     */
    public void migrateUserIfAny() {
        // A missing key reads as null, which TextUtils.isEmpty treats as empty. For example, a
        // null customer number with a stored card number still migrates, while two missing numbers
        // return at once.
        String customerNr = preferences.getString(LegacyPrefKeys.CUSTOMER_NR.name(), null);
        String cardNr = preferences.getString(LegacyPrefKeys.CARD_NR.name(), null);
        if (preferences.contains(LegacyPrefKeys.CURRENT_ACCOUNT_ID.name())
                || (TextUtils.isEmpty(customerNr) && TextUtils.isEmpty(cardNr))) {
            return;
        }

        Long id = databaseManager.insert(new Account(customerNr, cardNr, true, null));
        // A single edit stores the new id and removes both legacy keys together. commit writes the
        // edit synchronously before the method returns.
        preferences.edit()
                .putLong(LegacyPrefKeys.CURRENT_ACCOUNT_ID.name(), id)
                .remove(LegacyPrefKeys.CUSTOMER_NR.name())
                .remove(LegacyPrefKeys.CARD_NR.name())
                .commit();
    }
}
