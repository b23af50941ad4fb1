/*
 * Sets the two injected fields of StationaryBookingViewBuilder. injectMembers takes one value from
 * each stored provider and assigns it through the static helpers. The helpers can also be called
 * directly with ready-made values, for example in tests.
 */
package de.fenvonia.flinkster.bookinglist;

import javax.inject.Provider;

import dagger.MembersInjector;

import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;

public final class StationaryBookingViewBuilder_MembersInjector implements MembersInjector<StationaryBookingViewBuilder> {

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<CarDataService> carDataServiceProvider;

  public StationaryBookingViewBuilder_MembersInjector(
      Provider<AccountManager> accountManagerProvider, Provider<CarDataService> carDataServiceProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.carDataServiceProvider = carDataServiceProvider;
  }

  @Override
  public void injectMembers(StationaryBookingViewBuilder instance) {
    // A new get() is made on each provider for every instance injected, so whether instances share
    // a service depends on the provider's scope.
    injectAccountManager(instance, accountManagerProvider.get());
    injectCarDataService(instance, carDataServiceProvider.get());
  }

  public static void injectAccountManager(StationaryBookingViewBuilder instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectCarDataService(StationaryBookingViewBuilder instance, CarDataService carDataService) {
    instance.carDataService = carDataService;
  }
}
