/*
 * Writes a HAL3Client, an AccountManager and an AnalyticManager into a DamageCategoriesPresenter,
 * using Providers stored at construction. injectMembers calls get() once on each Provider, in that
 * order, and hands each value to its static setter. The presenter's constructor relies on this:
 * every injected field is filled before the constructor returns.
 */
package de.fenvonia.flinkster.damage.damagecategories;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class DamageCategoriesPresenter_MembersInjector
    implements MembersInjector<DamageCategoriesPresenter> {
  private final Provider<HAL3Client> hal3ClientProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<AnalyticManager> analyticManagerProvider;

  public DamageCategoriesPresenter_MembersInjector(Provider<HAL3Client> hal3ClientProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider) {
    this.hal3ClientProvider = hal3ClientProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
  }

  /**
   * Each call asks every Provider again. Whether the same instance comes back depends on how that
   * Provider is scoped.
   */
  @Override
  public void injectMembers(DamageCategoriesPresenter instance) {
    injectHal3Client(instance, hal3ClientProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  /**
   * Assigns directly to the presenter's package-visible field, without any null check.
   */
  public static void injectHal3Client(DamageCategoriesPresenter instance,
      HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectAccountManager(DamageCategoriesPresenter instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(DamageCategoriesPresenter instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
