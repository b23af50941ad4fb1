/*
 * Fills the analytics manager and account manager fields of BookingDetailActivity from the
 * providers given at construction; injectMembers asks each provider once, analytics first, and the
 * static setters write the fields directly so one can also be set alone.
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
public final class BookingDetailActivity_MembersInjector implements MembersInjector<BookingDetailActivity> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public BookingDetailActivity_MembersInjector(Provider<AnalyticManager> analyticManagerProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  // Each call takes fresh values from both providers; whether they are shared depends on each
  // provider's binding.
  @Override
  public void injectMembers(BookingDetailActivity instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  public static void injectAnalyticManager(BookingDetailActivity instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectAccountManager(BookingDetailActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
