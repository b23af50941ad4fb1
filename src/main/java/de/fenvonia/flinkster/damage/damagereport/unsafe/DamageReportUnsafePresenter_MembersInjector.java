/*
 * Fills DamageReportUnsafePresenter's single analyticManager field from a provider. The static
 * method lets a caller assign a manager it already holds without going through the provider.
 */
package de.fenvonia.flinkster.damage.damagereport.unsafe;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Provider;

public final class DamageReportUnsafePresenter_MembersInjector implements
    MembersInjector<DamageReportUnsafePresenter> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public DamageReportUnsafePresenter_MembersInjector(
      Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(DamageReportUnsafePresenter instance) {
    // get() runs on every injection, so an unscoped provider would hand each presenter its own
    // manager.
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(
      DamageReportUnsafePresenter instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
