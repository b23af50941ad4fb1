package de.fenvonia.flinkster.api.hal3.poi;

import android.content.Context;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.DataManager;

import okhttp3.OkHttpClient;

/**
 * Dagger members injector for AsyncPoiRequestTask, with one static entry per dependency: HTTP
 * client, data manager and application context.
 */
public final class AsyncPoiRequestTask_MembersInjector implements MembersInjector<AsyncPoiRequestTask> {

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
