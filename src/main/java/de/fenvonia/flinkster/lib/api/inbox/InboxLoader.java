/*
 * Talks to the inbox web service over HttpURLConnection with basic auth: it fetches the message
 * index and each message body, marks messages seen, deletes them, and reads or sets the push
 * opt-out flag. One shared instance is created lazily by EnsureCurrent and configured from string
 * resources in init. The two async methods run on a new thread and report through a
 * ResultReceiver; the other public request methods do their network work on the calling thread.
 */
package de.fenvonia.flinkster.lib.api.inbox;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.ConciergeLoader;
import de.fenvonia.flinkster.lib.api.service.HAL2Service;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InboxLoader extends ConciergeLoader {

	/**
	 * Shared instance; the first EnsureCurrent call creates it, and later calls return it
	 * unchanged and ignore their context.
	 */
	private static InboxLoader current;
	
	private HAL2ServiceHelper halServiceHelper;
	private DataManager dataManager;
	/**
	 * Built in init from the push opt format string; both optInOut methods append the user UUID to
	 * it.
	 */
	private String optOutURL;

	protected InboxLoader() {
		super();
	}

	public static InboxLoader EnsureCurrent(Context context) {

		if (current == null) {
			current = new InboxLoader();
			current.init(context);
		}

		return current;
	}

	@SuppressWarnings("unused")
	private static InboxLoader getCurrent() {
		return current;
	}

	@Override
	protected void init(Context context) {

		// authUser, authPass, baseURL and resource are inherited fields; the request methods
		// compose their URLs from baseURL and resource.
		authUser = context.getString(R.string.inbox_auth_user);
		authPass = context.getString(R.string.inbox_auth_pass);
		baseURL = context.getString(R.string.inbox_url);
		resource = context.getString(R.string.inbox_resource);
		optOutURL = context.getString(R.string.push_opt_url);
		
		// push_opt_url is used as a format pattern with push_opt_resource filled in, and that
		// formatted string is what optOutURL holds after init.
		String optInURLFormat = context.getString(R.string.push_opt_url);
		optOutURL = String.format(optInURLFormat, context.getString(R.string.push_opt_resource));
		
		halServiceHelper = HAL2ServiceHelper.EnsureCurrent(context);
		dataManager = DataManager.EnsureCurrent(context);
	}

	/**
	 * Fetches only unseen messages (includeSeen false) on a new thread and sends the index's size
	 * field as INBOX_COUNT; message bodies are not loaded.
	 */
	public void asyncLoadInboxCount(final long requestId, final String userId, final ResultReceiver resultReceiver) {

		Runnable loader = new Runnable() {

			@Override
			public void run() {
				TraceLog.Log("loader", "started loading message index");

				Inbox inbox = loadInbox(requestId, userId, resultReceiver, false);

				TraceLog.Log("loader", "done loading message index");

				// A null inbox means loadInbox already sent REQUEST_ERROR for a failed request, or
				// found the URL malformed, in which case the receiver hears nothing.
				if (inbox == null) {
					TraceLog.Log("loader", "message index loading failed");
					return;
				} else {
					TraceLog.Log("loader", "message index loaded");
				}

				// The result is sent only when a DataManager was obtained in init.
				if (dataManager != null) {
					Bundle resultBundle = new Bundle();
					resultBundle.putInt("INBOX_COUNT", inbox.getMessageCount());
					resultReceiver.send(HAL2Service.REQUEST_SUCCEEDED, resultBundle);					
				}
			}
		};

		new Thread(loader).start();
	}

	/**
	 * Fetches the full index including seen messages, then loads every message body one after
	 * another on the same background thread.
	 */
	public void asyncLoadInbox(final long requestId, final String userId, final ResultReceiver resultReceiver) {

		Runnable loader = new Runnable() {

			@Override
			public void run() {

				TraceLog.Log("loader", "started loading message index");
				Inbox inbox = loadInbox(requestId, userId, resultReceiver, true);
				TraceLog.Log("loader", "done loading message index");

				if (inbox == null) {
					TraceLog.Log("loader", "message index loading failed");
					return;
				} 

				TraceLog.Log("loader", "message index loaded");
				TraceLog.Log("loader", "started loading messages");

				loadMessages(inbox);

				TraceLog.Log("loader", "done loading messages");
				
				if (dataManager != null) {
					Bundle resultBundle = new Bundle();
					// The parsed Inbox is handed over by registering it with halServiceHelper
					// under requestId; the bundle sent to the receiver stays empty.
					halServiceHelper.registerParsedResult(requestId, inbox);
					resultReceiver.send(HAL2Service.REQUEST_SUCCEEDED, resultBundle);					
				}
			}
		};

		new Thread(loader).start();
	}

	/**
	 * Blocking GET of the message index that returns the parsed Inbox, or null after any failure.
	 * The URL is baseURL/resource/userId plus ?seen=false when includeSeen is false: with base B,
	 * resource r and user u1 that gives B/r/u1?seen=false.
	 */
	public Inbox loadInbox(long requestId, String userId, ResultReceiver resultReceiver, boolean includeSeen) {

		String requestUrl = baseURL + "/" + resource + "/" + userId;
		
		if (!includeSeen) {
			requestUrl += "?seen=false";
		}

		TraceLog.Log("url", requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) url.openConnection();
			c.setUseCaches(false);

			setupBasicAuth(c);
			// The whole body is buffered in 4096-byte reads and decoded as UTF-8 before parsing;
			// getInputStream throws an IOException for HTTP error statuses, which lands in the
			// catch below.
			InputStream is = c.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int n;
			byte[] data = new byte[4096];
			while ((n = is.read(data)) != -1) {
				bos.write(data, 0, n);
			}
			is.close();

			String result = new String(bos.toByteArray(), "UTF-8");

			TraceLog.Log(result);

			JsonFactory jsonfactory = new JsonFactory();
			JsonParser jsonParser = jsonfactory.createParser(result);

			Inbox inbox = new Inbox();
			inbox.parse(jsonParser);

			return inbox;

		} catch (Exception e) {
			e.printStackTrace();
			// The exception itself goes into the bundle under RESULT_ERROR, which works because
			// every Throwable is Serializable.
			Bundle bundle = new Bundle();
			bundle.putSerializable(HAL2ServiceHelper.RESULT_ERROR, e);
			resultReceiver.send(HAL2Service.REQUEST_ERROR, bundle);

		} finally {
			c.disconnect();
		}

		return null;
	}

	/**
	 * Skips an inbox whose index had no messages array; a failure on one message is only logged,
	 * so the loop continues with the rest.
	 */
	private void loadMessages(Inbox inbox) {

		if (inbox.getMessages() == null) {
			return;
		}

		for (InboxMessage indexMessage : inbox.getMessages() ) {
			loadMessage(indexMessage);
		}
	}

	/**
	 * Appends the message's link directly to baseURL, with no separator, and parses the body into
	 * the same object; on failure its fields keep their defaults.
	 */
	public void loadMessage(InboxMessage message) {

		String requestUrl = baseURL + message.queryString;

		TraceLog.Log("url", requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		HttpURLConnection c = null;

		try {
			c = (HttpURLConnection) url.openConnection();
			c.setUseCaches(false);

			setupBasicAuth(c);
			InputStream is = c.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int n;
			byte[] data = new byte[4096];
			while ((n = is.read(data)) != -1) {
				bos.write(data, 0, n);
			}
			is.close();

			String result = new String(bos.toByteArray(), "UTF-8");

			TraceLog.Log(result);

			JsonFactory jsonfactory = new JsonFactory();

			JsonParser jsonParser = jsonfactory.createParser(result);
			message.parse(jsonParser);

		} catch (Exception e) {

			e.printStackTrace();
			TraceLog.Log("loader", "error downloading");

		} finally {
			c.disconnect();
		}


	}

	/**
	 * Sends a DELETE to baseURL plus the message link; the response code is only logged and
	 * nothing is returned or reported.
	 */
	public void deleteMessage(long requestId, String queryString) {

		String requestUrl = baseURL + queryString;

		TraceLog.Log("url", requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		HttpURLConnection c = null;

		try {
			c = (HttpURLConnection) url.openConnection();
			c.setUseCaches(false);

			setupBasicAuth(c);
			c.setRequestMethod("DELETE");
			c.connect();

			int responseCode = c.getResponseCode();
			TraceLog.Log("delete response " + responseCode);

		} catch (Exception e) {

			e.printStackTrace();
			TraceLog.Log("loader", "error downloading");

		} finally {
			c.disconnect();
		}
	}

	/**
	 * Marks a message seen by a PUT to its link plus /seen with the JSON body true.
	 */
	public void seenMessage(long requestId, String queryString) {

		String requestUrl = baseURL + queryString + "/seen";

		TraceLog.Log("url", requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		HttpURLConnection c = null;

		try {
			c = (HttpURLConnection) url.openConnection();
			c.setUseCaches(false);
			
			setupBasicAuth(c);
			
			c.setDoOutput(true); 
			c.setRequestMethod("PUT"); 
			c.setRequestProperty("Content-Type", "application/json;charset=utf-8"); 
			// The declared length must equal the bytes written, here the 4 bytes of "true", and it
			// has to be set before connect.
			c.setFixedLengthStreamingMode(4);
			
			c.connect();
			
			OutputStream os = c.getOutputStream();
			String value = "true";
			os.write(value.getBytes(), 0, 4);
			os.flush();
			os.close();

			int responseCode = c.getResponseCode();
			TraceLog.Log("seen response " + responseCode);

		} catch (Exception e) {

			e.printStackTrace();
			TraceLog.Log("loader", "error downloading");

		} finally {
			c.disconnect();
		}
	}

	/**
	 * Sends a POST to optOutURL plus the UUID whose JSON body is true to opt out or false to opt
	 * in.
	 */
	public void optInOut(long requestId, String userUUID, boolean optOut) {

		String requestUrl = optOutURL + userUUID;

		TraceLog.Log("url", requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		HttpURLConnection c = null;

		try {
			c = (HttpURLConnection) url.openConnection();
			c.setUseCaches(false);
			
			setupBasicAuth(c);
			
			c.setDoOutput(true); 
			c.setRequestMethod("POST"); 
			c.setRequestProperty("Content-Type", "application/json;charset=utf-8"); 
			// The fixed length follows the body, 4 bytes for "true" and 5 for "false"; a mismatch
			// makes the output stream throw an IOException.
			c.setFixedLengthStreamingMode(optOut?4:5);
			
			c.connect();
			
			OutputStream os = c.getOutputStream();
			String value = optOut?"true":"false";
			os.write(value.getBytes(), 0, optOut?4:5);
			os.flush();
			os.close();

			int responseCode = c.getResponseCode();
			TraceLog.Log("opt out " + optOut + " response " + responseCode);

		} catch (Exception e) {

			e.printStackTrace();
			TraceLog.Log("loader", "error opt out");

		} finally {
			c.disconnect();
		}
	}

	/**
	 * Reads the current opt-out state with a GET to the same URL and reports it as RESULT_OPT_OUT
	 * through the receiver.
	 */
	public void optInOut(long requestId, String userUUID, ResultReceiver resultReceiver) {

		String requestUrl = optOutURL + userUUID;

		TraceLog.Log("url", requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		HttpURLConnection c = null;
		String result = null;

		try {
			c = (HttpURLConnection) url.openConnection();
			c.setUseCaches(false);
			
			setupBasicAuth(c);
			
			c.setRequestMethod("GET"); 
			
			c.connect();
			
			int responseCode = c.getResponseCode();
			TraceLog.Log("opted out response " + responseCode);
			
			InputStream is = c.getInputStream();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int n;
			byte[] data = new byte[4096];
			while ((n = is.read(data)) != -1) {
				bos.write(data, 0, n);
			}
			is.close();

			result = new String(bos.toByteArray(), "UTF-8");
			TraceLog.Log("opted out response string " + result);
			
		} catch (Exception e) {

			e.printStackTrace();
			TraceLog.Log("loader", "error opt out");
			// Any failure, including one while reading the body, returns without notifying the
			// receiver.
			return;

		} finally {
			c.disconnect();
		}

		if (result != null) {
			Bundle resultBundle = new Bundle();
			
			// Any body starting with true counts as opted out: "true" or "true\n" gives true,
			// while "false" gives false.
			resultBundle.putBoolean("RESULT_OPT_OUT", result.startsWith("true"));
			resultReceiver.send(HAL2Service.REQUEST_SUCCEEDED, resultBundle);					
		}
	}
}
