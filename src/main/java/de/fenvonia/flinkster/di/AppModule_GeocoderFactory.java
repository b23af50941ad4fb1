/*
 * Dagger factory for GeocodingAPI. Every get() repeats AppModule.geocoder(), which calls
 * EnsureCurrent before reading Current.
 */
package de.fenvonia.flinkster.di;

import com.seltetec.core.geocoder.GeocodingAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GeocoderFactory implements Factory<GeocodingAPI> {
  private final AppModule module;

  public AppModule_GeocoderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public GeocodingAPI get() {
    return geocoder(module);
  }

  public static AppModule_GeocoderFactory create(AppModule module) {
    return new AppModule_GeocoderFactory(module);
  }

  public static GeocodingAPI geocoder(AppModule module) {
    // If Current() returned null, this check throws rather than passing null to callers.
    return Preconditions.checkNotNullFromProvides(module.geocoder());
  }
}
