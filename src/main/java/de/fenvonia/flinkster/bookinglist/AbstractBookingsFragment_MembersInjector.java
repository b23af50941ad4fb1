/*
 * Dagger members injector that sets the accountManager field of an AbstractBookingsFragment,
 * taking a fresh value from the provider on each injectMembers call.
 */
package de.fenvonia.flinkster.bookinglist;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.auth.AccountManager;

public final class AbstractBookingsFragment_MembersInjector
    implements MembersInjector<AbstractBookingsFragment> {
  private final Provider<AccountManager> accountManagerProvider;

  public AbstractBookingsFragment_MembersInjector(
      Provider<AccountManager> accountManagerProvider) {
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public void injectMembers(AbstractBookingsFragment instance) {
    // A null target is rejected with a NullPointerException before the provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.accountManager = accountManagerProvider.get();
  }

  /**
   * Sets the field directly from the given instance, with no provider involved.
   */
  public static void injectAccountManager(
      AbstractBookingsFragment instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
