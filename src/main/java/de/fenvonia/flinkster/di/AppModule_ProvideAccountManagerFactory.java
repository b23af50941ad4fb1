/*
 * Supplies AppModule's AccountManager to Dagger; get() forwards its stored module to the static
 * provideAccountManager method, which other callers may invoke with any module.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Preconditions;

import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class AppModule_ProvideAccountManagerFactory implements Provider<AccountManager> {
  private final AppModule module;

  public AppModule_ProvideAccountManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AccountManager get() {
    return provideAccountManager(module);
  }

  public static AppModule_ProvideAccountManagerFactory create(AppModule module) {
    return new AppModule_ProvideAccountManagerFactory(module);
  }

  public static AccountManager provideAccountManager(AppModule instance) {
    // Whether consumers share one AccountManager depends on the module, since nothing is kept
    // here; a null value throws before injection.
    return Preconditions.checkNotNullFromProvides(instance.provideAccountManager());
  }
}
