/*
 * Declares a background task with an injected HTTP client and data manager; its background step
 * returns null without reading its parameters.
 */
package de.fenvonia.flinkster.api.hal3.mobility;

import javax.inject.Inject;

import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.hal3.ParallelTask;
import okhttp3.OkHttpClient;

public class AsyncMobilityRequestTask extends ParallelTask<Object, Void, Void> {
    @Inject
    OkHttpClient httpClient;
    @Inject
    DataManager dataManager;


    @Override
    protected Void doInBackground(Object... params) {
        return null;
    }

}
