/*
 * Runs on an AsyncTask background thread. doInBackground takes the first AsyncRequest, and
 * executeRequest opens the connection, streams the request JSON, buffers the whole reply, and
 * parses it into the prepared response object. On success, the parsed object is stored in
 * HAL3Client under the request id before REQUEST_SUCCEEDED is sent, so a receiver can fetch it
 * with retrieveResult. Any exception or a false parse result sends REQUEST_FAILED with an empty
 * bundle.
 */
package de.fenvonia.flinkster.lib.api.hal3;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.lib.api.hal3.responses.HAL3ResponseObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HAL 3 request as JSON, parses the reply into the request's response object, and
 * signals success or failure through the ResultReceiver.
 */
public class AsyncRequestTask extends AsyncTask<AsyncRequest, Void, Void> {
	/**
	 * Used only to reach the DataManager and HAL3Client singletons after parsing.
	 */
	private Context context;
	// request bodies carry credentials, so they are not logged
	private boolean debug = false;
	
	public AsyncRequestTask(Context context) {
		this.context=context;
	}
	
	protected void log(String tag, String content){ log(tag, content, 800); }
	
	// logs at most maxLen characters in chunks of 200
	protected void log(String tag, String content, int maxLen){
		// Example: a 1000-character text with the default limit of 800 is logged as four lines of
		// 200 characters, and the rest is dropped. A short text yields one line cut at its own
		// length.
		int len = Math.min(content.length(), maxLen);
		for(int i=0; i<len; i+=200){
			String part = content.substring(i, Math.min(content.length(), i+200));
			TraceLog.Log(tag, part);
		}
	}
	
	@Override
    protected final Void doInBackground(AsyncRequest... params) {
		// Only the first request is processed; any further parameters are ignored.
		AsyncRequest request = params[0];
		executeRequest(request, request.getResultReceiver());
		return null;
	}
	
	private final HttpURLConnection setupConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("User-Agent", "flinkster.android/2.1");
		connection.setRequestProperty("Content-Type", "text/xml");
		// Above SDK 13, the request asks the server to close the connection after the reply
		// instead of keeping it alive.
		if (Build.VERSION.SDK_INT > 13)	connection.setRequestProperty("Connection", "close");
		// Allows 10 s to connect and 30 s to read. A timeout throws and ends up as REQUEST_FAILED
		// in executeRequest.
		connection.setConnectTimeout(10*1000);
		connection.setReadTimeout(30*1000);
		connection.setRequestMethod("GET");
		return connection;
	} 

	private void sendRequest(HAL3RequestObject request, OutputStream stream) throws JsonGenerationException, IOException {
		JsonFactory jsonfactory = new JsonFactory();
		// The JSON goes straight into the connection stream. flush pushes out buffered bytes
		// before the response is read.
		JsonGenerator jsonWriter = jsonfactory.createGenerator(stream);
		request.generate(jsonWriter);
		jsonWriter.flush();
		// With debug on, the request is generated a second time into memory for logging, because
		// the first copy went to the network.
		if (debug) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			jsonWriter = jsonfactory.createGenerator(bos);
			request.generate(jsonWriter);
			jsonWriter.flush();
			log("request", bos.toString("UTF-8"));
		}
	}
	
	private void executeRequest(AsyncRequest request, ResultReceiver resultReceiver){
		URL url;
		try {
			// A malformed base URL only prints the stack trace and returns, so the receiver gets
			// no result code at all.
			url = new URL(request.getBaseURL());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		HAL3ResponseObject response;
		boolean parseResult;
		try {
			HttpURLConnection connection = setupConnection(url);
			OutputStream os = connection.getOutputStream();
			sendRequest(request.getHalRequest(), os);
			InputStream is = connection.getInputStream();
			// read the whole response
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int count;
			// Reads in 4 KB chunks until end of stream, so the whole body is in memory before
			// parsing.
			while ((count = is.read(data)) != -1) {
				bos.write(data, 0, count);
			}
			is.close();
			// The reply is decoded as UTF-8, so multibyte text keeps its characters.
			String resultString = new String(bos.toByteArray(), "UTF-8");
			// Only the first 800 characters are logged, because of the default limit.
			log("response", resultString);
			response = request.getHalResponse();
			// parse the response text
			JsonFactory jsonfactory = new JsonFactory();
			JsonParser jsonParser = jsonfactory.createParser(resultString);
			// parse reports failure as false rather than throwing; false leads to REQUEST_FAILED
			// below.
			parseResult = response.parse(jsonParser);
		} catch (Exception e) {
			e.printStackTrace();
			log("hal3", "error downloading");
			resultReceiver.send(HAL3Client.REQUEST_FAILED, new Bundle());
			return;
		}
		if (parseResult && response != null) {
			log("hal3", "request loaded");
			// The result is registered before the success code is sent, so a receiver reacting to
			// REQUEST_SUCCEEDED finds it through retrieveResult. If DataManager is null, no code
			// is sent.
			if (DataManager.EnsureCurrent(context) != null) {
				log("hal3", "send result");
				Bundle resultBundle = new Bundle();
				HAL3Client.EnsureCurrent(context).registerResult(request.getRequestId(), response);
				resultReceiver.send(HAL3Client.REQUEST_SUCCEEDED, resultBundle);
			}
			else {
				log("hal3", "data manager null");
			}
		}
		else {
			log("hal3", "request loading failed");
			resultReceiver.send(HAL3Client.REQUEST_FAILED, new Bundle());
		}
	}
}
