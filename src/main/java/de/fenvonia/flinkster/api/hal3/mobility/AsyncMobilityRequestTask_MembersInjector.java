/*
 * Fills the two injectable fields of an AsyncMobilityRequestTask, the HTTP client and the data
 * manager, from Dagger providers held for the injector's lifetime.
 */
package de.fenvonia.flinkster.api.hal3.mobility;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.DataManager;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AsyncMobilityRequestTask_MembersInjector
    implements MembersInjector<AsyncMobilityRequestTask> {
  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<DataManager> dataManagerProvider;

  public AsyncMobilityRequestTask_MembersInjector(Provider<OkHttpClient> httpClientProvider,
      Provider<DataManager> dataManagerProvider) {
    this.httpClientProvider = httpClientProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public void injectMembers(AsyncMobilityRequestTask instance) {
    // The HTTP client is set before the data manager, and each provider is queried once per
    // injectMembers call.
    injectHttpClient(instance, httpClientProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
  }

  /**
   * These static helpers set one field directly without a provider lookup, which relies on the
   * fields being package-visible.
   */
  public static void injectHttpClient(AsyncMobilityRequestTask instance, OkHttpClient httpClient) {
    instance.httpClient = httpClient;
  }

  public static void injectDataManager(AsyncMobilityRequestTask instance,
      DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
