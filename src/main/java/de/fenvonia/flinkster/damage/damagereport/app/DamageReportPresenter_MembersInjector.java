/*
 * Writes a HAL3Client, an AccountManager and an AnalyticManager into a DamageReportPresenter,
 * using Providers stored at construction. injectMembers calls get() once on each Provider, in that
 * order, and passes each value to its static setter. The presenter calls this path from its
 * constructor, so all three fields are set before any button handler can run.
 */
package de.fenvonia.flinkster.damage.damagereport.app;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class DamageReportPresenter_MembersInjector
    implements MembersInjector<DamageReportPresenter> {
  private final Provider<HAL3Client> hal3ClientProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<AnalyticManager> analyticManagerProvider;

  public DamageReportPresenter_MembersInjector(Provider<HAL3Client> hal3ClientProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider) {
    this.hal3ClientProvider = hal3ClientProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
  }

  /**
   * Every call asks each Provider again. Sharing between presenters depends on how the Providers
   * are scoped.
   */
  @Override
  public void injectMembers(DamageReportPresenter instance) {
    injectHal3Client(instance, hal3ClientProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  /**
   * Plain field assignment with no null check. The static setters also let one dependency be set
   * alone.
   */
  public static void injectHal3Client(DamageReportPresenter instance,
      HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectAccountManager(DamageReportPresenter instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(DamageReportPresenter instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
