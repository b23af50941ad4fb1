/*
 * Posts a single tracking event to a configured HTTP endpoint. initCurrent builds the shared
 * instance, which reads credentials and the endpoint URL from string resources; sendTrackingEvent
 * then serializes label, value and timestamp into a small JSON object and sends it as an
 * authenticated POST. initCurrent must run before getCurrent, which otherwise returns null.
 */
package de.fenvonia.flinkster.lib.api.tracking;

import android.content.Context;

import com.seltetec.core.DateUtils;
import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.ConciergeLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Tracking loader
 * 
 * Posts tracking events as JSON to the tracking service
 * 
 */
public class EventTracker extends ConciergeLoader {

	/**
	 * Process-wide instance, replaced on each initCurrent call.
	 */
	private static EventTracker current;

	protected EventTracker() {
	}

	public static void initCurrent(Context context) {
		current = new EventTracker();
		current.init(context);
	}

	public static EventTracker getCurrent() {
		return current;
	}

	@Override
	protected void init(Context context) {
		authUser = context.getString(R.string.inbox_auth_user);
		authPass = context.getString(R.string.inbox_auth_pass);
		resource = context.getString(R.string.event_tracking_resource);

		String baseURLFormat = context.getString(R.string.event_tracking_url);

		// The URL resource is a format string whose placeholder receives the resource name.
		baseURL = String.format(baseURLFormat, current.resource);
	}

	private void createTrackingJson(OutputStream outputStream, String label,
			String value, Calendar timeStamp) throws IOException {
		JsonFactory f = new JsonFactory();

		f.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
		f.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

		JsonGenerator jsonGen = f.createGenerator(outputStream);

		jsonGen.writeStartObject();

		jsonGen.writeStringField("label", label);
		jsonGen.writeStringField("value", value);
		jsonGen.writeStringField("timeStamp", DateUtils.toISO8601(timeStamp));

		jsonGen.writeEndObject();

		// The generator buffers its output, so flushing pushes the object into the stream; without
		// it the caller could read an empty buffer.
		jsonGen.flush();

	}

	private byte[] trackingJson(String label, String value, Calendar timeStamp)
			throws IOException {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		createTrackingJson(stream, label, value, timeStamp);

        String json = stream.toString("UTF-8");
        TraceLog.Log("track", json);

		return stream.toByteArray();
	}

	public void sendTrackingEvent(long requestId, String label, String value,
			Calendar timeStamp) {
		HttpURLConnection conn = null;
		String requestUrl = baseURL;
		TraceLog.Log("url", requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			setupBasicAuth(conn);

			conn.setDoOutput(true);
			conn.setRequestMethod("POST");

			byte[] trackingJson = trackingJson(label, value, timeStamp);

			// Fixed-length mode needs the exact byte count before the body is written, which is
			// why the JSON is built fully in memory first.
			conn.setFixedLengthStreamingMode(trackingJson.length);

			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream os = conn.getOutputStream();

			os.write(trackingJson);

			os.flush();
			os.close();
			
            // Reading the response code waits for the server reply. Any failure along the way is
            // only logged, and the event is dropped.
            int responseCode = conn.getResponseCode();
            TraceLog.Log("tracking response " + responseCode);

		} catch (Exception e) {
			e.printStackTrace();
			TraceLog.Log("loader", "error sending tracking event");
		} finally {
			conn.disconnect();
		}
	}
}
