/*
 * Sets CarDataService's three injected fields from providers. injectMembers asks each provider for
 * a value in the order context, account manager, app mode and writes them straight into the
 * package-visible fields. The static inject methods set one field each, and create only wraps the
 * constructor.
 */
package de.fenvonia.flinkster.aping;

import android.content.Context;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class CarDataService_MembersInjector implements MembersInjector<CarDataService> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<AppMode> appModeProvider;

  public CarDataService_MembersInjector(
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AppMode> appModeProvider) {
    this.contextProvider = contextProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.appModeProvider = appModeProvider;
  }

  @Override
  public void injectMembers(CarDataService instance) {
    // Each call reads a value from every provider anew, so whether instances are shared depends on
    // each provider's own scoping.
    injectContext(instance, contextProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAppMode(instance, appModeProvider.get());
  }

  public static MembersInjector<CarDataService> create(
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AppMode> appModeProvider) {
    return new CarDataService_MembersInjector(
        contextProvider, accountManagerProvider, appModeProvider);
  }

  public static void injectContext(CarDataService instance, Context context) {
    instance.context = context;
  }

  public static void injectAccountManager(
      CarDataService instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAppMode(CarDataService instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
