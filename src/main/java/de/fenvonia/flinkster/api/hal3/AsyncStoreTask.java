/*
 * Runs one store request off the calling thread: the request first tries to answer itself through
 * executeRequest, and if it reports false it is sent to the server through HAL3Client with its own
 * auth key. Any exception becomes an ErrorResponse for the request's result handler.
 */
package de.fenvonia.flinkster.api.hal3;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.requests.StoreRequest;
import de.fenvonia.flinkster.api.hal3.responses.ErrorResponse;

import javax.inject.Inject;

public class AsyncStoreTask extends ParallelTask<HAL3RequestObject, Void, Void> {

    @Inject
    HAL3Client hal3Client;

    public AsyncStoreTask() {
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    protected Void doInBackground(HAL3RequestObject... requestObjects) {

        // The cast assumes HAL3Client.storeRequest created this task; any other request type
        // throws here, outside the try.
        StoreRequest storeRequest = (StoreRequest) requestObjects[0];

        try {
            if (storeRequest.executeRequest()) {
                storeRequest.resultHandler().handleResponse(storeRequest.getResponseObject());
            } else {
                hal3Client.request(storeRequest, storeRequest.getAuthKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
            storeRequest.resultHandler().handleError(new ErrorResponse(new HAL3Error("exception", e.getLocalizedMessage())));
        }
        return null;
    }
}
