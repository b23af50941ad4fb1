/*
 * Dagger members injector for AsyncPoiRequestTask. It keeps three providers: the HTTP client, the
 * data manager and the application context. On injectMembers it asks each provider for a value and
 * hands that value to the matching static inject method. Values are fetched and injected in that
 * fixed order, with one provider call per injection, so a provider that creates new objects yields
 * a fresh one for every task injected.
 */
package de.fenvonia.flinkster.api.hal3.poi;

import android.content.Context;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.DataManager;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AsyncPoiRequestTask_MembersInjector implements MembersInjector<AsyncPoiRequestTask> {
    private final Provider<OkHttpClient> httpClientProvider;
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<Context> applicationContextProvider;

    /**
     * The providers are only stored here; none of them is called until injectMembers runs.
     */
    public AsyncPoiRequestTask_MembersInjector(Provider<OkHttpClient> httpClientProvider,
            Provider<DataManager> dataManagerProvider, Provider<Context> applicationContextProvider) {
        this.httpClientProvider = httpClientProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.applicationContextProvider = applicationContextProvider;
    }

    @Override
    public void injectMembers(AsyncPoiRequestTask instance) {
        injectHttpClient(instance, httpClientProvider.get());
        injectDataManager(instance, dataManagerProvider.get());
        injectApplicationContext(instance, applicationContextProvider.get());
    }

    public static void injectHttpClient(AsyncPoiRequestTask instance, OkHttpClient httpClient) {
        throw null;
    }

    public static void injectDataManager(AsyncPoiRequestTask instance, DataManager dataManager) {
        throw null;
    }

    public static void injectApplicationContext(AsyncPoiRequestTask instance,
                                                Context applicationContext) {
        throw null;
    }
}
