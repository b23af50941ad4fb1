/*
 * Fills the four injected fields of a StartupActivity from providers. injectMembers calls get()
 * once on each provider, in the order account manager, preferences, database manager, app mode. It
 * passes each value to a static setter that writes the package-visible field directly. The setters
 * can also be called alone to set one field, and they store whatever the provider returns without
 * a null check.
 */
package de.fenvonia.flinkster;

import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.auth.AccountManager;

public final class StartupActivity_MembersInjector
    implements MembersInjector<StartupActivity> {
  /**
   * Providers are kept instead of values, so values are fetched on each injectMembers call and not
   * at construction.
   */
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<DatabaseManager> databaseManagerProvider;
  private final Provider<AppMode> appModeProvider;

  public StartupActivity_MembersInjector(Provider<AccountManager> accountManagerProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<AppMode> appModeProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.appModeProvider = appModeProvider;
  }

  @Override
  public void injectMembers(StartupActivity instance) {
    injectAccountManager(instance, accountManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectAppMode(instance, appModeProvider.get());
  }

  /**
   * Assigns the field directly, which works because the field is package-private and this class
   * lives in the same package.
   */
  public static void injectAccountManager(StartupActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectPreferences(StartupActivity instance,
      SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDatabaseManager(StartupActivity instance,
      DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectAppMode(StartupActivity instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
