/*
 * Sets a MapDeeplinkActivity's account manager field from a provider, calling get() on it each
 * time injectMembers runs.
 */
package de.fenvonia.flinkster.deeplink;

import dagger.MembersInjector;

import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class MapDeeplinkActivity_MembersInjector implements
    MembersInjector<MapDeeplinkActivity> {
  private final Provider<AccountManager> accountManagerProvider;

  public MapDeeplinkActivity_MembersInjector(Provider<AccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public void injectMembers(MapDeeplinkActivity instance) {
    injectAccountManager(instance, accountManagerProvider.get());
  }

  public static void injectAccountManager(
      MapDeeplinkActivity instance, AccountManager accountManager) {
    // This is a plain field write, so a later injection on the same activity overwrites the
    // earlier value.
    instance.accountManager = accountManager;
  }
}
