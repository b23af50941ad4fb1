/*
 * Fills the six dependency fields of a SearchMapFragment from providers. injectMembers takes one
 * value from each provider and assigns it through the matching static setter. The setters are
 * public, so other code can set a single field without any provider. The fields it writes are
 * package-visible on the fragment, so this class has to stay in the same package.
 */
package de.fenvonia.flinkster.main;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.map.MapLayerManager;

public final class SearchMapFragment_MembersInjector implements MembersInjector<SearchMapFragment> {
  private final Provider<MapLayerManager> layerManagerProvider;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<AnalyticManager> analyticManagerProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<AppMode> appModeProvider;

  /**
   * Providers are only stored here; nothing is fetched until injectMembers runs.
   */
  public SearchMapFragment_MembersInjector(Provider<MapLayerManager> layerManagerProvider,
      Provider<DataManager> dataManagerProvider, Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<AppMode> appModeProvider) {
    this.layerManagerProvider = layerManagerProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.appModeProvider = appModeProvider;
  }

  @Override
  public void injectMembers(SearchMapFragment instance) {
    // Each get() is called once per injection, so whether the fragment receives a shared or a new
    // instance depends on how the provider is scoped.
    injectLayerManager(instance, layerManagerProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectAppMode(instance, appModeProvider.get());
  }

  /**
   * The static setters assign directly with no check, so passing null leaves the field null.
   */
  public static void injectLayerManager(SearchMapFragment instance, MapLayerManager layerManager) {
    instance.layerManager = layerManager;
  }

  public static void injectDataManager(SearchMapFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAccountManager(SearchMapFragment instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(SearchMapFragment instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectPreferences(SearchMapFragment instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectAppMode(SearchMapFragment instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
