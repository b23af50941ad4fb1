package de.fenvonia.flinkster.main;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;

/**
 * Sets SettingsFragment's package-visible fields from their providers. The fields must stay
 * non-private so these static setters can assign them.
 */
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<AnalyticManager> analyticManagerProvider;
  private final Provider<AppMode> appModeProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<CarDataService> carDataServiceProvider;

  /**
   * All six providers are needed; a null one only fails later, when injectMembers calls get() on
   * it.
   */
  public SettingsFragment_MembersInjector(Provider<DataManager> dataManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider, Provider<AppMode> appModeProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<CarDataService> carDataServiceProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
    this.appModeProvider = appModeProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.carDataServiceProvider = carDataServiceProvider;
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Each provider's get() runs once per injectMembers call, in field order, with nothing cached
    // between calls.
    injectDataManager(instance, dataManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectAppMode(instance, appModeProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectCarDataService(instance, carDataServiceProvider.get());
  }

  /**
   * The static setters let one field be assigned on its own, without building the other providers.
   */
  public static void injectDataManager(SettingsFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAnalyticManager(SettingsFragment instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectAppMode(SettingsFragment instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAccountManager(SettingsFragment instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectPreferences(SettingsFragment instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectCarDataService(SettingsFragment instance,
      CarDataService carDataService) {
    instance.carDataService = carDataService;
  }
}
