/*
 * Assigns WebActivity's analytics field from a provider; injectMembers fetches one value per call,
 * and the public static setter assigns a given instance directly without any provider.
 */
package de.fenvonia.flinkster.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.analytics.AnalyticManager;

public final class WebActivity_MembersInjector implements MembersInjector<WebActivity> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public WebActivity_MembersInjector(Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(WebActivity instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(WebActivity instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
