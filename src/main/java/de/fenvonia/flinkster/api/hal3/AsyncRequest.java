/*
 * Wraps a HAL3 request object for the network layer: subclasses build the OkHttp request in
 * getRequest, while priority, request id, result handler and response object are read from or
 * written to the wrapped object. HAL3Client queues these wrappers, and AsyncRequestTask executes
 * them.
 */
package de.fenvonia.flinkster.api.hal3;

import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import okhttp3.Request;

public abstract class AsyncRequest {

    private HAL3RequestObject halRequest;

    protected final String USER_AGENT = "flinkster.android/2.1";

    public AsyncRequest() {

    }

    public AsyncRequest(HAL3RequestObject halRequest) {
        this.halRequest = halRequest;
    }

    /**
     * AsyncRequestTask sends whatever this returns with its injected OkHttpClient and parses the
     * reply into getHalResponse.
     */
    public abstract Request getRequest();

    public boolean isHigherPriority() {
        return halRequest.isHigherPriority();
    }

    public long getRequestId() {
        return halRequest.getRequestId();
    }

    public void setRequestId(long requestId) {
        halRequest.setRequestId(requestId);
    }

    public HAL3RequestObject getHalRequest() {
        return halRequest;
    }

    public IHAL3ResultHandler getResultHandler() {
        return halRequest.resultHandler();
    }

    public HAL3ResponseObject getHalResponse() {
        return halRequest.getResponseObject();
    }
}
