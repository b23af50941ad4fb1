/*
 * Handles intents one at a time on the IntentService worker thread. It reads the extras, sends the
 * request and reads the whole answer. It then reports twice: the body to the current
 * ConciergeClient and the status bundle to the ResultReceiver. Both a completed exchange and an
 * IOException reach the reporting code after the try.
 */
package de.calrilio.concierge.clientlib;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.fenvonia.flinkster.lib.R;

/**
 * Runs one concierge REST request per intent from ConciergeClient.sendIntentRequest: METHOD on
 * concierge_url + MESSAGE_URL with the REQUEST JSON body and, when USER is set, basic auth
 * USER:USER_SECRET. The body of the answer is registered with ConciergeClient under REQUEST_ID;
 * the RESULT_RECEIVER gets the HTTP status (-1 when the request failed) and a bundle with
 * STATUS_CODE, RESULT_ID (last segment of a Location header) and RESULT_ERROR.
 */
public class ConciergeService extends IntentService {

	public ConciergeService() {
		super("ConciergeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String method = intent.getStringExtra(ConciergeClient.METHOD);
		String path = intent.getStringExtra(ConciergeClient.MESSAGE_URL);
		String user = intent.getStringExtra(ConciergeClient.USER);
		String secret = intent.getStringExtra(ConciergeClient.USER_SECRET);
		String request = intent.getStringExtra(ConciergeClient.REQUEST);
		// Without the extra the id is -1, and the body is then registered under -1.
		long requestId = intent.getLongExtra(ConciergeClient.REQUEST_ID, -1L);
		ResultReceiver receiver = intent.getParcelableExtra(ConciergeClient.RESULT_RECEIVER);

		Bundle result = new Bundle();
		int status;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(getString(R.string.concierge_url) + path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method == null ? "POST" : method);
			connection.setRequestProperty("Accept", "application/json");
			if (user != null) {
				// A missing secret gives an empty password, so user u sends u: and the header is
				// still set.
				String credentials = user + ":" + (secret == null ? "" : secret);
				// NO_WRAP keeps the encoded value on one line, as a header value needs.
				connection.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (request != null) {
				byte[] body = request.getBytes("UTF-8");
				// Must precede getOutputStream; no body is sent when REQUEST is absent.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = connection.getOutputStream();
				os.write(body);
				os.close();
			}
			status = connection.getResponseCode();
			// getInputStream throws for error statuses, so from 400 up the error stream is read. A
			// null stream counts as an empty body.
			InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] data = is == null ? new byte[0] : readAll(is);

			String location = connection.getHeaderField("Location");
			if (location != null) {
				// A Location ending in /messages/42 yields RESULT_ID 42.
				result.putString(ConciergeClient.RESULT_ID, Uri.parse(location).getLastPathSegment());
			}
			ConciergeClient client = ConciergeClient.Current();
			if (client != null) {
				// With no current client the body is dropped, while the receiver still gets the
				// status.
				client.registerResult(requestId, data);
			}
		} catch (IOException e) {
			// Nothing is registered on failure; the exception itself goes into the bundle.
			status = -1;
			result.putSerializable(ConciergeClient.RESULT_ERROR, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		result.putInt(ConciergeClient.STATUS_CODE, status);
		if (receiver != null) {
			receiver.send(status, result);
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}
}
