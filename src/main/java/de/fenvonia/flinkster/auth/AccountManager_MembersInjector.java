/*
 * Dagger members injector that fills the five injected fields of AccountManager. On each
 * injectMembers call it asks every provider for a value, in the order preferences, database
 * manager, HAL3 client, context, app mode; whether that gives a shared or fresh object depends on
 * the provider's binding. The static inject methods assign the package-private fields directly,
 * which needs this class in AccountManager's package, and can also set a single field on its own.
 */
package de.fenvonia.flinkster.auth;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.hal3.HAL3Client;

import javax.inject.Provider;

public final class AccountManager_MembersInjector implements MembersInjector<AccountManager> {
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<DatabaseManager> databaseManagerProvider;
  private final Provider<HAL3Client> hal3ClientProvider;
  private final Provider<Context> contextProvider;
  private final Provider<AppMode> appModeProvider;

  /**
   * Providers are only stored here; no value is requested until injectMembers runs.
   */
  public AccountManager_MembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<DatabaseManager> databaseManagerProvider, Provider<HAL3Client> hal3ClientProvider,
      Provider<Context> contextProvider, Provider<AppMode> appModeProvider) {
    this.preferencesProvider = preferencesProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.hal3ClientProvider = hal3ClientProvider;
    this.contextProvider = contextProvider;
    this.appModeProvider = appModeProvider;
  }

  @Override
  public void injectMembers(AccountManager instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectHal3Client(instance, hal3ClientProvider.get());
    injectContext(instance, contextProvider.get());
    injectAppMode(instance, appModeProvider.get());
  }

  public static void injectPreferences(AccountManager instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDatabaseManager(AccountManager instance,
      DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectHal3Client(AccountManager instance, HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectContext(AccountManager instance, Context context) {
    instance.context = context;
  }

  public static void injectAppMode(AccountManager instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
