/*
 * Fills the service fields of a FiltersActivity for Dagger. The constructor keeps four providers.
 * injectMembers asks each provider for an instance in a fixed order (car data, map layers,
 * account, analytics) and passes it to the matching static setter, which writes the activity field
 * directly. Because the setters assign fields by name, those fields in FiltersActivity must stay
 * visible to this package. A static setter can also be called on its own to set one field without
 * the providers.
 */
package de.fenvonia.flinkster.search;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.map.MapLayerManager;

import javax.inject.Provider;

public final class FiltersActivity_MembersInjector
    implements MembersInjector<FiltersActivity> {
  /**
   * The providers are only read in injectMembers. Each provider is asked again on every injection
   * call, so what a call receives depends on how that provider is bound.
   */
  private final Provider<CarDataService> carServiceProvider;
  private final Provider<MapLayerManager> layerManagerProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<AnalyticManager> analyticsProvider;

  public FiltersActivity_MembersInjector(Provider<CarDataService> carServiceProvider,
      Provider<MapLayerManager> layerManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticsProvider) {
    this.carServiceProvider = carServiceProvider;
    this.layerManagerProvider = layerManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(FiltersActivity instance) {
    injectCarService(instance, carServiceProvider.get());
    injectLayerManager(instance, layerManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectCarService(FiltersActivity instance, CarDataService carService) {
    instance.carService = carService;
  }

  public static void injectLayerManager(FiltersActivity instance, MapLayerManager layerManager) {
    instance.layerManager = layerManager;
  }

  public static void injectAccountManager(FiltersActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalytics(FiltersActivity instance, AnalyticManager analytics) {
    instance.analytics = analytics;
  }
}
