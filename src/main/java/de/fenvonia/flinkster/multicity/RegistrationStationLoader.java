/*
 * Downloads the registration station list over HTTPS, parses it with Jackson and stores it in a
 * DataManager, reporting the outcome to a ResultReceiver. loadRegistrationStations returns early
 * with code 0 when the DataManager already holds stations. Otherwise it buffers the response and
 * runs parse, which walks the root object, skips "icons" and "loadedCities", and hands "marker" to
 * parseStationList. asyncLoadRegistrationStations runs the same load on a new thread.
 */
package de.fenvonia.flinkster.multicity;

import android.os.Bundle;

import de.fenvonia.flinkster.lib.api.service.HAL2Service;
import android.os.ResultReceiver;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.data.DataManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RegistrationStationLoader {


	private RegistrationStationLoader() {
	}

	
	/**
	 * Adds one RegistrationStation per step until END_ARRAY; each item's own parse consumes that
	 * element's tokens.
	 */
	private static ArrayList<RegistrationStation> parseStationList(JsonParser jp)
			throws JsonParseException, IOException {
		JsonToken t;
		ArrayList<RegistrationStation> list = new ArrayList<RegistrationStation>(50);
		while (true) {
			t = jp.nextToken();
			if (t == JsonToken.END_ARRAY)
				break;
			RegistrationStation item = new RegistrationStation();
			item.parse(jp);
			list.add(item);
			
		}
		
		return list;
	}
	
	
	/**
	 * Advances one token at a time, so each field is seen twice: first on its name, then on its
	 * value, where getCurrentName still reports the same field. It returns null if the object
	 * closes without a "marker" field.
	 */
	public static ArrayList<RegistrationStation> parse(JsonParser jp) throws JsonParseException, IOException {
		JsonToken t;
		while (true) {
			t = jp.nextToken();
			if (t == JsonToken.END_OBJECT)
				break;
			String name = jp.getCurrentName();
			if ("icons".equals(name)) {
				skipIconInfo(jp);
			} else if ("loadedCities".equals(name)) {
				skipCitiesInfo(jp);
			} else if ("marker".equals(name)) {
				return parseStationList(jp);
			}
		}
		return null;
	}
	
	/**
	 * On the field name token this returns without consuming anything; the next loop step reaches
	 * START_OBJECT, and skipChildren then jumps past the whole value.
	 */
	private static void skipIconInfo(JsonParser jp) throws JsonParseException, IOException {
		if (jp.getCurrentToken() != JsonToken.START_OBJECT)
			return;
		jp.skipChildren();
	}

	private static void skipCitiesInfo(JsonParser jp) throws JsonParseException, IOException {
		if (jp.getCurrentToken() != JsonToken.START_ARRAY)
			return;
		jp.skipChildren();
	}

	
	public static void asyncLoadRegistrationStations(final DataManager dataManager, final long requestId, final ResultReceiver resultReceiver) {
		Runnable loader = new Runnable() {
			
			@Override
			public void run() {
				TraceLog.Log("loader", "started loading registration stations");
				RegistrationStationLoader.loadRegistrationStations(dataManager, requestId, resultReceiver);
				TraceLog.Log("loader", "done loading registration stations");
			}
		};
		
		// Each call starts a separate thread; the caller learns the outcome only through the
		// ResultReceiver.
		Thread t = new Thread(loader);
		t.start();
	}


	/**
	 * Blocks on network I/O on the calling thread. Result code 0 means stations are now available
	 * from the DataManager; the bundle carries no data.
	 */
	public static void loadRegistrationStations(DataManager dataManager, long requestId, ResultReceiver resultReceiver) {
		 
		// Check if already loaded
		
		if (dataManager != null) {
			List<RegistrationStation> list = dataManager.retrieveRegistrationStations();
			if (list != null) { 
				Bundle resultData = new Bundle();
				resultReceiver.send(0, resultData);
				return;
			}
		}
		
		String requestUrl = "https://www.multicity-carsharing.de/poi/index.php";
		
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
		
		ArrayList<RegistrationStation> result = null;
		try {
			// The whole body is read into memory so it can be logged before parsing; it is then
			// re-encoded to bytes for the parser.
			InputStream inputStream = url.openConnection().getInputStream();
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (true) {
				n = inputStream.read(buf);
				if (n == -1)
					break;
				bos.write(buf, 0, n);
			}
			inputStream.close();
			
			String json = new String(bos.toByteArray(), "UTF-8");
			TraceLog.Log(json);
			inputStream = new ByteArrayInputStream(json.getBytes("UTF-8"));
			JsonFactory jfactory = new JsonFactory();
			JsonParser jp;
			jp = jfactory.createParser(inputStream);

			result = parse(jp);

		} catch (Exception e) {
			e.printStackTrace();
			TraceLog.Log("hal", "error downloading registrations");
			resultReceiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
			return;
		} 

		// A null result means the root object ended without a "marker" field.
		if (result == null) {
			TraceLog.Log("hal", "registration stations loading failed");
			resultReceiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
			return;
		} else {
			TraceLog.Log("hal", "registration stations loaded");
			// Without a DataManager, the parsed list is discarded and nothing is sent.
			if (dataManager != null) {
				dataManager.storeRegistrationStations(result);
				Bundle resultData = new Bundle();
				resultReceiver.send(0, resultData);
			}
		}
		
		
		
		
	}



}
