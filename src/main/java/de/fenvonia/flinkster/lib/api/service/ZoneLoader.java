/*
 * Downloads a KML zone document, parses it into a StationZone and reports the outcome through a
 * ResultReceiver. loadZone builds an absolute URL from the given path, reads the whole response
 * into memory, decodes it and passes the text to parseZone, which feeds it through a KMLDocument
 * SAX handler. When a zone is parsed and a DataManager is given, the zone is cached under zoneId
 * and that id is sent with REQUEST_SUCCEEDED. A download IOException or a null zone sends
 * REQUEST_FAILED. Log splits long messages for TraceLog.
 */
package de.fenvonia.flinkster.lib.api.service;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Xml;

import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.data.KMLDocument;
import de.fenvonia.flinkster.lib.api.hal2.StationZone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.SAXException;

public class ZoneLoader {
	
	public static void Log(String message) {
		int logLength = Math.min(message.length(), message.length());
		
		// log in chunks of 200 characters
		for (int i = 0; i < logLength; i+=200) {
			TraceLog.Log("result", message.substring(i, Math.min(logLength, i+200)) );
		}
	}
	
	private static StationZone parseZone(String data) {
		
		// KMLs may use google's namespace,
		// so switch to this one if present
		String xmlns = "http://www.opengis.net/kml/2.2";
		
		// Any mention of earth.google.com in the text selects the Google namespace for the whole
		// document.
		if (data.contains("earth.google.com")) {
			xmlns = "http://earth.google.com/kml/2.2";
		}
		
		KMLDocument kmlRoot = new KMLDocument(xmlns, "kml");
		
		// Parse errors are only printed, so the caller gets whatever zone the handler built, and
		// loadZone treats null as failure.
		try {
			Xml.parse(new StringReader(data), kmlRoot.getContentHandler());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return kmlRoot.zone;
	}
	
	static void loadZone (DataManager dataManager, long id, String zoneURL, final String zoneId, ResultReceiver receiver)
	{
		URL url;
		String urlString;
		
		if (zoneURL.contains("provider.example"))  {
			// get full url
			if (zoneURL.contains("http")) {
				urlString = "";
			} else
			{
				urlString = "http://";
			}
		} else if (zoneURL.contains("https://s3")) {
				// S3 urls are already absolute
				urlString = "";				
		} else
		{
			urlString = "http://www.provider.example";
		}
		
		urlString += zoneURL;
		
		try
		{
			url = new URL(urlString);
		} catch (Exception e)
		{
			e.printStackTrace();			
			return;
		}

		StationZone zone;
		
		try {
			URLConnection con = url.openConnection();
		
			InputStream responseStream = con.getInputStream();
		
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
			byte[] read = new byte[4096];
			int read_count = 0;
		
			while ((read_count = responseStream.read(read)) != -1) {
				bos.write(read, 0, read_count);
			}

			responseStream.close();
			
			// ISO-8859-1 maps every byte to exactly one character, so this decoding never fails on
			// any input bytes.
			String zoneString = new String(bos.toByteArray(), "ISO-8859-1");
			
			zone = parseZone(zoneString);
		
		} catch (IOException e) {
			e.printStackTrace();
			TraceLog.Log("hal", "error downloading");
			receiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
			return;
		}

		if (zone == null) {
			TraceLog.Log("hal", "zone loading failed");
			receiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
		} else {
			TraceLog.Log("hal", "zone loaded");
		
			if (dataManager != null) {
				// The zone is cached before the success message is sent, so it is already stored
				// under zoneId when the receiver gets that id.
				dataManager.cacheZone(zoneId, zone);
				
				Bundle zoneData = new Bundle();
				zoneData.putString("REQUEST_ZONE_ID", zoneId);
				
				receiver.send(HAL2Service.REQUEST_SUCCEEDED, zoneData);
			}
		}
	}
}
