/*
 * Fills MyStationFragment's three injected fields from their Providers. injectMembers calls the
 * static setters in a fixed order: analytics, account manager, data manager. Each setter assigns
 * the package-private field directly, so this class lives in the same package.
 */
package de.fenvonia.flinkster.main;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class MyStationFragment_MembersInjector implements MembersInjector<MyStationFragment> {
  private final Provider<AnalyticManager> analyticManagerProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<DataManager> dataManagerProvider;

  public MyStationFragment_MembersInjector(Provider<AnalyticManager> analyticManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<DataManager> dataManagerProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  /**
   * Injects members into the provided instance as described by this type.
   */
  @Override
  public void injectMembers(MyStationFragment instance) {
    // Each provider is asked once per injection. Injection happens in the fragment constructor, so
    // all three fields are set before onCreateView runs.
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectAnalyticManager(MyStationFragment instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectAccountManager(MyStationFragment instance,
      AccountManager accountManager) {
    // onViewCreated uses this field right away to register the listener and read the current
    // account.
    instance.accountManager = accountManager;
  }

  public static void injectDataManager(MyStationFragment instance, DataManager dataManager) {
    // Read in onMapReady to pick the initial map type.
    instance.dataManager = dataManager;
  }
}
