/*
 * Fills the account manager and analytics manager fields of SelectAccountActivity from the
 * providers given at construction; injectMembers asks each provider once, account manager first,
 * and the static setters write the fields directly so either can also be set alone.
 */
package de.fenvonia.flinkster.booking;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SelectAccountActivity_MembersInjector implements MembersInjector<SelectAccountActivity> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<AnalyticManager> analyticManagerProvider;

  public SelectAccountActivity_MembersInjector(Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
  }

  // Each call takes fresh values from both providers; the activity calls injection in onCreate
  // before reading accounts.
  @Override
  public void injectMembers(SelectAccountActivity instance) {
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAccountManager(SelectAccountActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(SelectAccountActivity instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
