/*
 * Dagger members injector that fills AsyncRequestTask's two @Inject fields from providers.
 * injectMembers asks each provider once per call and passes the result to a static setter. The
 * setters write the fields directly, which works because those fields are protected and this class
 * sits in the same package.
 */
package de.fenvonia.flinkster.api.hal3;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.DataManager;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AsyncRequestTask_MembersInjector implements MembersInjector<AsyncRequestTask> {
    private final Provider<OkHttpClient> httpClientProvider;
    private final Provider<DataManager> dataManagerProvider;

    public AsyncRequestTask_MembersInjector(Provider<OkHttpClient> httpClientProvider, Provider<DataManager> dataManagerProvider) {
        this.httpClientProvider = httpClientProvider;
        this.dataManagerProvider = dataManagerProvider;
    }

    /**
     * Called from AsyncRequestTask's constructor through the app component, before the task can
     * run.
     */
    @Override
    public void injectMembers(AsyncRequestTask instance) {
        injectHttpClient(instance, httpClientProvider.get());
        injectDataManager(instance, dataManagerProvider.get());
    }

    public static void injectHttpClient(AsyncRequestTask instance, OkHttpClient httpClient) {
        instance.httpClient = httpClient;
    }

    public static void injectDataManager(AsyncRequestTask instance, DataManager dataManager) {
        instance.dataManager = dataManager;
    }
}
