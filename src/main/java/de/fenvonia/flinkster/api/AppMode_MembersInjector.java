/*
 * Dagger members injector that sets the package-visible context field of an AppMode, taking the
 * value from the provider on each injectMembers call.
 */
package de.fenvonia.flinkster.api;

import android.content.Context;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class AppMode_MembersInjector implements MembersInjector<AppMode> {
    private final Provider<Context> contextProvider;

    public AppMode_MembersInjector(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public void injectMembers(AppMode instance) {
        injectContext(instance, contextProvider.get());
    }

    public static void injectContext(AppMode instance, Context context) {
        instance.context = context;
    }

}
