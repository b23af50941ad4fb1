/*
 * Declares a background task holding an injected HTTP client; its background step returns null
 * without using its parameters.
 */
package de.fenvonia.flinkster.api.hal3.kml;

import javax.inject.Inject;

import de.fenvonia.flinkster.api.hal3.ParallelTask;
import okhttp3.OkHttpClient;

public class AsyncKMLRequestTask extends ParallelTask<Object, Void, Void> {
    @Inject
    OkHttpClient httpClient;

    @Override
    protected Void doInBackground(Object... params) {
        return null;
    }

}
