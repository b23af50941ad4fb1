/*
 * Writes an AccountManager and an AnalyticManager into the matching fields of a
 * DamageCategoriesActivity, using Providers stored at construction. injectMembers calls get() once
 * on each Provider and passes the result to the matching static setter. The static setters can
 * also be called on their own with a ready value.
 */
package de.fenvonia.flinkster.damage.damagecategories;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class DamageCategoriesActivity_MembersInjector
    implements MembersInjector<DamageCategoriesActivity> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<AnalyticManager> analyticManagerProvider;

  public DamageCategoriesActivity_MembersInjector(Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
  }

  /**
   * The account manager is set before the analytics manager. Each Provider result is assigned
   * exactly as returned, with no null check.
   */
  @Override
  public void injectMembers(DamageCategoriesActivity instance) {
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  /**
   * Writes straight to the activity's field, so that field must be visible from this package.
   */
  public static void injectAccountManager(DamageCategoriesActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(DamageCategoriesActivity instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
