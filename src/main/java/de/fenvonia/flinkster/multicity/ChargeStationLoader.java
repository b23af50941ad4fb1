/*
 * Downloads charging stations near a position from a JSON service and hands them to a DataManager.
 * asyncLoadChargingStations runs loadChargingStations on a new thread. That method builds the
 * query, reads the whole response into a UTF-8 string and passes a Jackson parser to parse. parse
 * walks the top-level object and gives the "marker" array to parseStationList, where
 * ChargingStation.parse reads each element. The caller learns the outcome only through the
 * ResultReceiver: REQUEST_FAILED on errors, or 0 after the stations are stored.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class ChargeStationLoader {
	private ChargeStationLoader() {}
	
	
	/**
	 * Expects the parser on the "marker" field name. On each pass ChargingStation.parse consumes
	 * one element. For the first element, the station's own nextToken lands on the array's
	 * START_OBJECT. For an empty array it lands on END_ARRAY, so parse returns false and the loop
	 * ends with an empty list. Running out of input (a null token) discards the list and returns
	 * null. A parse error while advancing keeps the stations read so far.
	 */
	private static ArrayList<ChargingStation> parseStationList(
			JsonParser parser) throws JsonParseException, IOException {
		ArrayList<ChargingStation> list = 
				new ArrayList<ChargingStation>(50);
		
		JsonToken token;
		token = parser.nextToken();
		while (token != JsonToken.END_ARRAY) {
			if (token == null) {
				list = null;
				break;
			}

			ChargingStation station = new ChargingStation();
			if (!station.parse(parser))
				break;
			list.add(station);
			
			try {
				token = parser.nextToken();
			} catch (JsonParseException e) {
				break;
			}
		}
		
		return list;
	}
	
	/**
	 * Returns null when the object ends without a "marker" field. The skip helpers test the
	 * current token, and Jackson reports the field name both on the name token and on the value's
	 * start token. So an "icons" or "loadedCities" value is skipped on the second of those two
	 * passes.
	 */
	public static ArrayList<ChargingStation> parse(JsonParser parser) throws JsonParseException, IOException {
		ArrayList<ChargingStation> list = null;
		
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if ("icons".equals(name))
				skipIconInfo(parser);
			else if ("loadedCities".equals(name))
				skipCitiesInfo(parser);
			else if ("marker".equals(name)) {
				list = parseStationList(parser);
				break;
			}
		}
		
		return list;
	}
	
	private static void skipIconInfo(JsonParser parser)
			throws JsonParseException, IOException {
		JsonToken token;
		token = parser.getCurrentToken();
		if (token != JsonToken.START_OBJECT)
			return;
		parser.skipChildren();
	}
	
	private static void skipCitiesInfo(JsonParser parser) throws JsonParseException, IOException {
		JsonToken token = parser.getCurrentToken();
		if (token == JsonToken.START_ARRAY)
			parser.skipChildren();
	}
	
	
	/**
	 * Each call starts its own thread with no guard against overlapping loads, so results of
	 * concurrent calls can be stored in any order.
	 */
	public static void asyncLoadChargingStations(final DataManager dataManager, final long requestId, final double latitude, final double longitude, final ResultReceiver resultReceiver) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TraceLog.Log("loader", "started loading charging stations");
				
				loadChargingStations(dataManager, requestId, latitude, longitude, resultReceiver);
				
				TraceLog.Log("loader", "done loading charging stations");
			}
		};
		
		(new Thread(r)).start();
	}
	
	
	public static void loadChargingStations(DataManager dataManager, long requestId, double latitude, double longitude, ResultReceiver resultReceiver) {
		String json;
		// Double.toString always writes '.' as the decimal mark, and Locale.US keeps the
		// integers in Latin digits. Example: latitude 52.5 gives "latitude=52.5". The radius of 30 and
		// the maximum of 100 are fixed.
		String params = String.format(
				Locale.US,
		        "latitude=%1$s&longitude=%2$s&radius=%3$d&max=%4$d", 
		        Double.toString(latitude),
		        Double.toString(longitude),
		        30,
		        100);

		String urlString = "https://stations.example/rwe/json.php?" + params;
		TraceLog.Log("url", urlString);
		
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

        ArrayList<ChargingStation> stations;
		try { 
			// The whole body is buffered before parsing so that it can be logged and then parsed
			// from the String.
			InputStream in = url.openConnection().getInputStream();

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n = -1;

			while ( (n = in.read(buffer)) != -1) {
				bo.write(buffer, 0, n);
			}

			in.close();
			byte[] response = bo.toByteArray();
			json = new String(response, "UTF-8");
			TraceLog.Log(json);

	        JsonFactory f = new JsonFactory();
	        JsonParser parser = f.createParser(json);
	        
	        stations = parse(parser);
		} catch (Exception e) {
			e.printStackTrace();
			TraceLog.Log("hal", "error downloading");
			resultReceiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
			return;
		}
		
		// On failure the receiver gets REQUEST_FAILED, as on a download error above; with no
		// DataManager it is never called.
		if (stations == null) {
			TraceLog.Log("hal", "charge stations loading failed");
			resultReceiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
		} else {
			TraceLog.Log("hal", "charge stations loaded");
			if (dataManager != null) {
				Bundle callbackBundle = new Bundle();
				dataManager.storeChargingStations(stations);
				resultReceiver.send(0, callbackBundle);
			} 
		}
	}
}
