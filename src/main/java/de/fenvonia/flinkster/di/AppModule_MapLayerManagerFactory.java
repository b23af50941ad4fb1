/*
 * Builds a MapLayerManager from AppModule with a Context taken from a second provider; get()
 * resolves that Context and passes it to the static mapLayerManager method, which callers that
 * already hold a Context can use directly.
 */
package de.fenvonia.flinkster.di;

import android.content.Context;

import dagger.internal.Preconditions;

import de.fenvonia.flinkster.map.MapLayerManager;

import javax.inject.Provider;

public final class AppModule_MapLayerManagerFactory implements Provider<MapLayerManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_MapLayerManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MapLayerManager get() {
    // The Context is fetched on every get(), not at construction, so the provider is only queried
    // when a manager is requested.
    return mapLayerManager(module, contextProvider.get());
  }

  public static AppModule_MapLayerManagerFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_MapLayerManagerFactory(module, contextProvider);
  }

  public static MapLayerManager mapLayerManager(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.mapLayerManager(context));
  }
}
