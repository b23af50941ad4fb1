/*
 * Sets the analyticManager field of a LocationRouteListener through Dagger; injectMembers fetches
 * one AnalyticManager from the provider on each call and hands it to the static
 * injectAnalyticManager, which can also be called directly with a manager that is already at hand.
 */
package de.fenvonia.flinkster.bottomsheet;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Provider;

public final class LocationRouteListener_MembersInjector implements MembersInjector<LocationRouteListener> {
  private final Provider<AnalyticManager> provideAnalyticManagerProvider;

  public LocationRouteListener_MembersInjector(Provider<AnalyticManager> provideAnalyticManagerProvider) {
    this.provideAnalyticManagerProvider = provideAnalyticManagerProvider;
  }

  @Override
  public void injectMembers(LocationRouteListener instance) {
    injectAnalyticManager(instance, provideAnalyticManagerProvider.get());
  }

  public static void injectAnalyticManager(LocationRouteListener instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
