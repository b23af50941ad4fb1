/*
 * Dagger members injector that sets AsyncStoreTask's HAL3Client field from a provider, one
 * provider lookup per injectMembers call.
 */
package de.fenvonia.flinkster.api.hal3;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AsyncStoreTask_MembersInjector implements MembersInjector<AsyncStoreTask> {
    private final Provider<HAL3Client> hal3ClientProvider;

    public AsyncStoreTask_MembersInjector(Provider<HAL3Client> hal3ClientProvider) {
        this.hal3ClientProvider = hal3ClientProvider;
    }

    @Override
    public void injectMembers(AsyncStoreTask instance) {
        injectHal3Client(instance, hal3ClientProvider.get());
    }

    public static void injectHal3Client(AsyncStoreTask instance, HAL3Client hal3Client) {
        instance.hal3Client = hal3Client;
    }
}
