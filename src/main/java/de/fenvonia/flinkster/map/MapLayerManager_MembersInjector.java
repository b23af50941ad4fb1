/*
 * Sets the preferences field of a MapLayerManager from a SharedPreferences provider; injectMembers
 * asks the provider for one value on each call and passes it to the static injectPreferences,
 * which assigns it directly.
 */
package de.fenvonia.flinkster.map;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapLayerManager_MembersInjector implements MembersInjector<MapLayerManager> {
  private final Provider<SharedPreferences> preferencesProvider;

  public MapLayerManager_MembersInjector(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public void injectMembers(MapLayerManager instance) {
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectPreferences(MapLayerManager instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }
}
