/*
 * Implements Dagger's MembersInjector for GAExceptionHandler. Each injectMembers call takes an
 * AnalyticManager from the provider and writes it into the handler's package-visible field through
 * the static helper.
 */
package de.fenvonia.flinkster.error;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.analytics.AnalyticManager;

public final class GAExceptionHandler_MembersInjector implements MembersInjector<GAExceptionHandler> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public GAExceptionHandler_MembersInjector(Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(GAExceptionHandler instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(GAExceptionHandler instance,
      AnalyticManager analyticManager) {
    // A direct field write, which compiles because the field is package-private and this class
    // shares its package.
    instance.analyticManager = analyticManager;
  }
}
