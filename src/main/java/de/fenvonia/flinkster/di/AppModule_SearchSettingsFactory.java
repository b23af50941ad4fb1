/*
 * Supplies AppModule's SearchSettings to Dagger, via a factory's get() or via the static
 * searchSettings method that takes the module directly.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.hal3.model.SearchSettings;

import javax.inject.Provider;

public final class AppModule_SearchSettingsFactory implements Provider<SearchSettings> {
  private final AppModule module;

  public AppModule_SearchSettingsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SearchSettings get() {
    return searchSettings(module);
  }

  public static AppModule_SearchSettingsFactory create(AppModule module) {
    return new AppModule_SearchSettingsFactory(module);
  }

  public static SearchSettings searchSettings(AppModule instance) {
    // The settings object is fetched from the module on every call and must not be null, or this
    // throws.
    return Preconditions.checkNotNullFromProvides(instance.searchSettings());
  }
}
