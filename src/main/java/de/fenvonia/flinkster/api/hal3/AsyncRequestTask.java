/*
 * Executes one AsyncRequest over HTTP with the injected OkHttpClient, parses the reply into the
 * response object carried by its HAL3 request, and hands that object to the request's result
 * handler. doInBackground adjusts thread priority and catches failures raised before the inner
 * try. executeRequest performs the call, the status checks, the parsing and the routing, and turns
 * any failure into an ErrorResponse for the same handler.
 */
package de.fenvonia.flinkster.api.hal3;

import android.os.Process;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.hal3.error.CustomFaultCode;
import de.fenvonia.flinkster.api.hal3.error.ServiceUnvailableException;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.freefloat.FreefloatProposalError;
import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.responses.ErrorResponse;
import de.fenvonia.flinkster.api.hal3.responses.GetFreefloatProposalsResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;
import java.io.StringReader;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AsyncRequestTask extends ParallelTask<AsyncRequest, Void, Void> {

    @Inject
    protected OkHttpClient httpClient;

    @Inject
    protected DataManager dataManager;

    /**
     * Injection runs in the constructor, so httpClient is set before executeParallel can reach
     * doInBackground.
     */
    public AsyncRequestTask() {
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    protected Void doInBackground(AsyncRequest... requests) {
        // Only the first argument is handled; HAL3Client passes exactly one request per task.
        final AsyncRequest request = requests[0];
        if (request.isHigherPriority()) {
            // Raises this worker thread one step above background priority, for the same requests
            // that HAL3Client lets skip its queue.
            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
        }
        // Exceptions thrown while building the OkHttp request occur before executeRequest's own
        // try, so they land here as a generic "exception" error.
        try {
            executeRequest(request, request.getResultHandler());
        } catch (Exception e) {
            request.getResultHandler().handleError(new ErrorResponse(new HAL3Error("exception", e.getLocalizedMessage())));
        }
        return null;
    }

    private void executeRequest(AsyncRequest asyncRequest, IHAL3ResultHandler resultHandler) {
        Request okRequest = asyncRequest.getRequest();
        HAL3RequestObject halRequest = asyncRequest.getHalRequest();
        long requestId = asyncRequest.getRequestId();

        HAL3ResponseObject halResponseObject = asyncRequest.getHalResponse();

        try {
            Response responseFromServer = httpClient.newCall(okRequest).execute();

            // The body is read to a string before the status is checked; a missing body becomes
            // the text "null".
            String responseString = responseFromServer.body() == null ? "null" : responseFromServer.body().string();

            if (!responseFromServer.isSuccessful()) {
                // HTTP 503 throws its own exception type; any other non-2xx code throws an
                // IOException, which the catch below maps to the SERVER_UNAVAILABLE fault code.
                if (responseFromServer.code() == 503) {
                    throw new ServiceUnvailableException();
                }
                throw new IOException("Unexpected code " + responseFromServer);
            }

            if (halResponseObject == null)
                throw new IllegalStateException("HalResponse is null, did you create a HalResponse object with your HalRequest?");

            // Freefloat proposals parse the raw string themselves; every other response goes
            // through a Jackson streaming parser.
            if (halResponseObject instanceof GetFreefloatProposalsResponse) {
                ((GetFreefloatProposalsResponse) halResponseObject).parseResult(responseString);
            } else {
                JsonParser parser = new JsonFactory().createParser(new StringReader(responseString));
                // The branch is a plain substring test on the whole body, checked in this order: a
                // body containing both "faultCode" and "warnings" is parsed as an error.
                if (responseString.contains("faultCode")) {
                    halResponseObject.parseError(parser);
                } else if (responseString.contains("warnings")) {
                    halResponseObject.parseWarning(parser);
                } else {
                    halResponseObject.parse(parser);
                }
            }

            // The response object's own success flag, set while parsing, picks the handler, not
            // the HTTP status.
            if (halResponseObject.isSuccessful()) {
                resultHandler.handleResponse(halResponseObject);
            } else {
                resultHandler.handleError(halResponseObject);
            }

        } catch (Exception e) {
            Timber.e(e, "request " + String.format("requestId %1$s %2$s", requestId, "exception occurred"));
            String errorCode = "exception";
            if (e instanceof IOException) {
                errorCode = CustomFaultCode.SERVER_UNAVAILABLE.getValue();
            }
            HAL3Error error;
            // Freefloat searches put their search location into the error, so the receiver can
            // tell which search failed.
            if (halResponseObject == null || !(halResponseObject instanceof GetFreefloatProposalsResponse)) {
                error = new HAL3Error(errorCode, e.getLocalizedMessage());
            } else {
                LatLng searchLocation = ((GetFreefloatProposalsResponse) halResponseObject).getSearchLocation();
                error = new FreefloatProposalError(searchLocation, errorCode, e.getLocalizedMessage());
            }
            resultHandler.handleError(new ErrorResponse(error));
        }
    }
}
