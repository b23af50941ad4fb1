/*
 * Supplies AppModule's OkHttpClient to Dagger, via get() on a factory bound to one module or via
 * the static httpClient method.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_HttpClientFactory implements Provider<OkHttpClient> {
  private final AppModule module;

  public AppModule_HttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return httpClient(module);
  }

  public static AppModule_HttpClientFactory create(AppModule module) {
    return new AppModule_HttpClientFactory(module);
  }

  public static OkHttpClient httpClient(AppModule instance) {
    // Each call reaches the module anew, and a null client throws here rather than being injected.
    return Preconditions.checkNotNullFromProvides(instance.httpClient());
  }
}
