/*
 * Checks how AccountManager stores accounts in the database and preferences, and AccountMigrator's
 * one-time move of legacy preference values into an account. Each test gets a fresh
 * AccountManager. The tests reach its databaseManager and preferences fields directly to set up
 * rows and legacy keys. Results are read back through getCurrent and getAllAccounts.
 */
package de.fenvonia.flinkster.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.constants.LegacyPrefKeys;
import de.fenvonia.flinkster.api.persistent.Account;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private AccountManager accountManager;

    @Before
    public void setUp() {
        accountManager = new AccountManager();
    }

    @Test
    public void switchedAccountIsStoredAndLogoutRemovesIt() {
        Account work = new Account("4711", null, true, "secret", "Work");
        // Both accounts are stored before switching, so getAllAccounts counts two.
        accountManager.databaseManager.insert(work);
        Account home = new Account(null, "9000", false, null, "Home");
        accountManager.databaseManager.insert(home);
        List<Account> changes = new ArrayList<>();
        // The listener records every account it is told about. A single entry shows that
        // switchAccount notifies once.
        AccountChangeListener listener = changes::add;
        accountManager.addAccountChangeListener(listener);

        accountManager.switchAccount(work);

        assertEquals(List.of(work), changes);
        assertEquals(work.getId(), accountManager.getCurrent().getId());
        // A second connection reads the row itself, not the cached object.
        Account stored = new DatabaseManager(RuntimeEnvironment.getApplication()).getAccountByCustomerNr("4711");
        assertNotSame(work, stored);
        assertEquals(work.getId(), stored.getId());
        assertEquals("secret", stored.getClearPassword());
        assertEquals("Work", stored.getAccountName());
        assertEquals(2, accountManager.getAllAccounts().size());

        // logout clears the current account and deletes its row. The home account, found again by
        // its card number, stays.
        accountManager.logout();

        assertNull(accountManager.getCurrent());
        assertEquals(1, accountManager.getAllAccounts().size());
        assertEquals("9000", accountManager.getAllAccounts().get(0).getCardNr());
    }

    @Test
    public void tryOutAccountIsNotReadFromTheDatabase() {
        accountManager.switchToTryOutAccount();

        // assertSame shows the current account is the shared TRYOUT_ACCOUNT constant itself.
        assertSame(Account.TRYOUT_ACCOUNT, accountManager.getCurrent());
        // Switching to the try-out account adds no row.
        assertTrue(accountManager.getAllAccounts().isEmpty());
    }

    @Test
    public void legacyUserIsMigratedOnce() {
        accountManager.preferences.edit()
                .putString(LegacyPrefKeys.CUSTOMER_NR.name(), "1234")
                .putString(LegacyPrefKeys.CARD_NR.name(), "5678")
                .commit();
        AccountMigrator migrator = new AccountMigrator(accountManager.preferences, accountManager.databaseManager);

        // Called twice to show that the second run adds no second account.
        migrator.migrateUserIfAny();
        migrator.migrateUserIfAny();

        Account current = accountManager.getCurrent();
        assertEquals("1234", current.getCustomerNr());
        assertEquals("5678", current.getCardNr());
        // No password came over, so the login screen has to ask for it.
        assertTrue(current.isUserInputRequired());
        assertEquals(1, accountManager.getAllAccounts().size());
        // After migrating, the legacy customer-number key is gone from the preferences.
        assertFalse(accountManager.preferences.contains(LegacyPrefKeys.CUSTOMER_NR.name()));
    }

    @Test
    public void noMigrationOverAnExistingChoice() {
        accountManager.preferences.edit()
                .putLong(LegacyPrefKeys.CURRENT_ACCOUNT_ID.name(), -1)
                .putString(LegacyPrefKeys.CUSTOMER_NR.name(), "1234")
                .commit();

        new AccountMigrator(accountManager.preferences, accountManager.databaseManager).migrateUserIfAny();

        assertNull(accountManager.getCurrent());
        assertTrue(accountManager.getAllAccounts().isEmpty());
    }
}
