/*
 * Assigns the HTTP client to an AsyncKMLRequestTask from a Dagger provider, writing straight into
 * its package-visible field.
 */
package de.fenvonia.flinkster.api.hal3.kml;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AsyncKMLRequestTask_MembersInjector
    implements MembersInjector<AsyncKMLRequestTask> {
  private final Provider<OkHttpClient> httpClientProvider;

  public AsyncKMLRequestTask_MembersInjector(Provider<OkHttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public void injectMembers(AsyncKMLRequestTask instance) {
    // Fetches from the provider on every call, so each injected task gets whatever instance the
    // provider returns at that moment.
    injectHttpClient(instance, httpClientProvider.get());
  }

  public static void injectHttpClient(AsyncKMLRequestTask instance, OkHttpClient httpClient) {
    instance.httpClient = httpClient;
  }
}
