/*
 * Lets code react when the current account is replaced by another one.
 */
package de.fenvonia.flinkster.auth;

import de.fenvonia.flinkster.api.persistent.Account;

/**
 * Called on the thread that switched the account, after the new account has become current.
 */
public interface AccountChangeListener {
    void onAccountChange(Account account);
}
