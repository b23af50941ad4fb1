/*
 * Dagger members injector for the nested ApingErrorInjection class. injectMembers takes one
 * AnalyticManager from the provider, and the static setter writes it into the instance's analytics
 * field, which must stay visible to this package.
 */
package de.fenvonia.flinkster.utils;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Provider;

public final class ApingErrorSubscriber_ApingErrorInjection_MembersInjector
    implements MembersInjector<ApingErrorSubscriber.ApingErrorInjection> {
  private final Provider<AnalyticManager> analyticsProvider;

  public ApingErrorSubscriber_ApingErrorInjection_MembersInjector(
      Provider<AnalyticManager> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(ApingErrorSubscriber.ApingErrorInjection instance) {
    // The provider is asked on every call, not once in the constructor.
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAnalytics(ApingErrorSubscriber.ApingErrorInjection instance, AnalyticManager analytics) {
    instance.analytics = analytics;
  }
}
