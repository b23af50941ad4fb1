/*
 * Sets a BookVehicleDeeplinkActivity's analytics manager and car data service. injectMembers takes
 * one instance from each provider and hands it to the static setter that writes the field.
 */
package de.fenvonia.flinkster.deeplink;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;

import javax.inject.Provider;

public final class BookVehicleDeeplinkActivity_MembersInjector implements
    MembersInjector<BookVehicleDeeplinkActivity> {
  private final Provider<AnalyticManager> analyticManagerProvider;
  private final Provider<CarDataService> carDataServiceProvider;

  public BookVehicleDeeplinkActivity_MembersInjector(
      Provider<AnalyticManager> analyticManagerProvider,
      Provider<CarDataService> carDataServiceProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
    this.carDataServiceProvider = carDataServiceProvider;
  }

  @Override
  public void injectMembers(BookVehicleDeeplinkActivity instance) {
    // Analytics is assigned before car data. Either static setter can also be called on its own
    // with a given instance, bypassing the providers.
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectCarDataService(instance, carDataServiceProvider.get());
  }

  public static void injectAnalyticManager(
      BookVehicleDeeplinkActivity instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectCarDataService(
      BookVehicleDeeplinkActivity instance, CarDataService carDataService) {
    instance.carDataService = carDataService;
  }
}
