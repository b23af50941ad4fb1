/*
 * Implements Dagger's MembersInjector for PromotionFragment. Each injectMembers call takes an
 * AnalyticManager from the provider and assigns it through the static helper to the fragment's
 * package-visible field, which setUpWebView later passes the web view to.
 */
package de.fenvonia.flinkster.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.analytics.AnalyticManager;

public final class PromotionFragment_MembersInjector implements MembersInjector<PromotionFragment> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public PromotionFragment_MembersInjector(Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(PromotionFragment instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(PromotionFragment instance,
                                           AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
