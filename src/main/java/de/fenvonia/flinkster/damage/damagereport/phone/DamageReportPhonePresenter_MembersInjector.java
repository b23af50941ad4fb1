/*
 * Writes an AnalyticManager into a DamageReportPhonePresenter, using a Provider stored at
 * construction. injectMembers calls get() once and passes the result to the static setter.
 */
package de.fenvonia.flinkster.damage.damagereport.phone;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Provider;

public final class DamageReportPhonePresenter_MembersInjector
    implements MembersInjector<DamageReportPhonePresenter> {
  private final Provider<AnalyticManager> analyticManagerProvider;

  public DamageReportPhonePresenter_MembersInjector(
      Provider<AnalyticManager> analyticManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
  }

  /**
   * Runs from inside the presenter's constructor, so analyticManager is set before any tracking
   * call.
   */
  @Override
  public void injectMembers(DamageReportPhonePresenter instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAnalyticManager(DamageReportPhonePresenter instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
