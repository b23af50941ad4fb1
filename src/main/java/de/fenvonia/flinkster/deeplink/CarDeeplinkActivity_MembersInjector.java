/*
 * Sets a CarDeeplinkActivity's car data service and account manager. Each injection fetches one
 * instance per provider and writes it straight into the activity's field.
 */
package de.fenvonia.flinkster.deeplink;

import dagger.MembersInjector;

import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class CarDeeplinkActivity_MembersInjector implements
    MembersInjector<CarDeeplinkActivity> {
  private final Provider<CarDataService> carDataServiceProvider;
  private final Provider<AccountManager> accountManagerProvider;

  public CarDeeplinkActivity_MembersInjector(
      Provider<CarDataService> carDataServiceProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.carDataServiceProvider = carDataServiceProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public void injectMembers(CarDeeplinkActivity instance) {
    // Car data is set before the account manager. The fields are assigned directly, so they must
    // stay non-private in CarDeeplinkActivity.
    injectCarDataService(instance, carDataServiceProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  public static void injectCarDataService(
      CarDeeplinkActivity instance, CarDataService carDataService) {
    instance.carDataService = carDataService;
  }

  public static void injectAccountManager(
      CarDeeplinkActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
