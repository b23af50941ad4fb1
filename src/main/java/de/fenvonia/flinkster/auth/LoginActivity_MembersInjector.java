/*
 * Dagger members injector that sets the three injected fields of LoginActivity, taking a value
 * from each provider on every injectMembers call in the order analytics manager, account manager,
 * app mode. The static inject methods write the package-private fields directly and can set one
 * field alone.
 */
package de.fenvonia.flinkster.auth;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<AnalyticManager> analyticManagerProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<AppMode> appModeProvider;

  public LoginActivity_MembersInjector(Provider<AnalyticManager> analyticManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<AppMode> appModeProvider) {
    this.analyticManagerProvider = analyticManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.appModeProvider = appModeProvider;
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAppMode(instance, appModeProvider.get());
  }

  public static void injectAnalyticManager(LoginActivity instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectAccountManager(LoginActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAppMode(LoginActivity instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
