/*
 * Supplies AppModule's SharedPreferences to Dagger, through get() on a factory bound to one module
 * or through the static preferences method.
 */
package de.fenvonia.flinkster.di;

import android.content.SharedPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_PreferencesFactory implements Provider<SharedPreferences> {
  private final AppModule module;

  public AppModule_PreferencesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return preferences(module);
  }

  public static AppModule_PreferencesFactory create(AppModule module) {
    return new AppModule_PreferencesFactory(module);
  }

  public static SharedPreferences preferences(AppModule instance) {
    // No instance is held here; each request calls the module again, and a null result throws.
    return Preconditions.checkNotNullFromProvides(instance.preferences());
  }
}
