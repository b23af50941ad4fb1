/*
 * Fills BaseMainActivity's three @Inject fields from Dagger providers. The constructor stores one
 * provider per field, and injectMembers asks each provider for a value at injection time, in the
 * order search settings, account manager, analytics manager. Each value goes through the matching
 * static method, which assigns the package-private field directly, so this class has to share the
 * activity's package.
 */
package de.fenvonia.flinkster.main;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class BaseMainActivity_MembersInjector implements MembersInjector<BaseMainActivity> {
  private final Provider<SearchSettings> searchSettingsProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<AnalyticManager> analyticManagerProvider;

  public BaseMainActivity_MembersInjector(Provider<SearchSettings> searchSettingsProvider,
      Provider<AccountManager> accountManagerProvider, Provider<AnalyticManager> analyticManagerProvider) {
    this.searchSettingsProvider = searchSettingsProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
  }

  @Override
  public void injectMembers(BaseMainActivity instance) {
    // A value is fetched on each injection, so the provider's scoping decides whether the instance
    // is shared or new.
    injectSearchSettings(instance, searchSettingsProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectAccountManager(BaseMainActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(BaseMainActivity instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectSearchSettings(BaseMainActivity instance, SearchSettings searchSettings) {
    instance.searchSettings = searchSettings;
  }
}
