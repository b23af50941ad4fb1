/*
 * Bundles what one asynchronous HAL 3 call needs, so that HAL3Client can pass it to
 * AsyncRequestTask as a single parameter. The bundle holds the id, the request and response
 * objects, the result intent name, the receiver and the endpoint. There are no setters, so values
 * fixed at construction are only read afterwards.
 */
package de.fenvonia.flinkster.lib.api.hal3;

import android.os.ResultReceiver;

import de.fenvonia.flinkster.lib.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.lib.api.hal3.responses.HAL3ResponseObject;

class AsyncRequest {
	private long requestId;
	private HAL3RequestObject halRequest;
	/**
	 * Prepared response object that AsyncRequestTask fills by parsing and then registers with
	 * HAL3Client under requestId.
	 */
	private HAL3ResponseObject halResponse;
	private String resultIntent;
	private ResultReceiver resultReceiver;
	private String baseURL;
	private String messageName;
	
	/**
	 * Private, so every instance has to go through the full constructor.
	 */
	@SuppressWarnings("unused")
	private AsyncRequest(){};
	
	AsyncRequest(long requestId, HAL3RequestObject halRequest, HAL3ResponseObject halResponse, String resultIntent, ResultReceiver resultReceiver, String baseURL){
		this.requestId = requestId;
		this.halRequest = halRequest;
		this.halResponse = halResponse;
		this.resultIntent = resultIntent;
		this.resultReceiver = resultReceiver;
		this.baseURL = baseURL;
	}
	
	public long getRequestId() {
		return requestId;
	}

	public HAL3RequestObject getHalRequest() {
		return halRequest;
	}


	public String getResultIntent() {
		return resultIntent;
	}


	public String getBaseURL() {
		return baseURL;
	}
	
	public String getMessageName() {
		return messageName;
	}

	public ResultReceiver getResultReceiver() {
		return resultReceiver;
	}

	public HAL3ResponseObject getHalResponse() {
		return halResponse;
	}
}
