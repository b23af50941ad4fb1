/*
 * Fills the single analytics manager field of TermsViewerActivity from the provider given at
 * construction; injectMembers asks the provider once per call and writes the value through the
 * static setter, which can also be called directly.
 */
package de.fenvonia.flinkster.booking;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TermsViewerActivity_MembersInjector implements MembersInjector<TermsViewerActivity> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public TermsViewerActivity_MembersInjector(Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(TermsViewerActivity instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(TermsViewerActivity instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
