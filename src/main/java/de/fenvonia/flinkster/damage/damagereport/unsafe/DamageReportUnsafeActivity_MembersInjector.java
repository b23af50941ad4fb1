/*
 * Assigns the account and analytics managers into a DamageReportUnsafeActivity's fields.
 * injectMembers takes one instance from each provider and passes it to the matching static method,
 * which writes the field directly.
 */
package de.fenvonia.flinkster.damage.damagereport.unsafe;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class DamageReportUnsafeActivity_MembersInjector implements
    MembersInjector<DamageReportUnsafeActivity> {
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<AnalyticManager> analyticManagerProvider;

  public DamageReportUnsafeActivity_MembersInjector(
      Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(DamageReportUnsafeActivity instance) {
    // The account manager is fetched and set before the analytics manager. Each call asks the
    // providers again, so the instances received depend on how those providers are scoped.
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAccountManager(
      DamageReportUnsafeActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(
      DamageReportUnsafeActivity instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
