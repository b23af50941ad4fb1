/*
 * Assigns InfoFragment's AnalyticManager field from a Provider. injectMembers asks the provider
 * for a value on each call. The static helper writes the package-private field directly, which is
 * why both classes share a package.
 */
package de.fenvonia.flinkster.main;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Provider;

public final class InfoFragment_MembersInjector implements MembersInjector<InfoFragment> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public InfoFragment_MembersInjector(Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  /**
   * Injects members into the provided instance as described by this type.
   */
  @Override
  public void injectMembers(InfoFragment instance) {
    // Calls provider.get() on every injection, so scoping decides whether fragments share one
    // AnalyticManager instance.
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(InfoFragment instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
