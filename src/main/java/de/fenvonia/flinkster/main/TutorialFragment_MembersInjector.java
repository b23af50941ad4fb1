/*
 * Assigns the tutorial fragment's single analytics dependency from a provider; injectMembers
 * fetches one value per call, and the public static setter can also be called directly.
 */
package de.fenvonia.flinkster.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.analytics.AnalyticManager;

public final class TutorialFragment_MembersInjector implements MembersInjector<TutorialFragment> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public TutorialFragment_MembersInjector(Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(TutorialFragment instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(TutorialFragment instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
