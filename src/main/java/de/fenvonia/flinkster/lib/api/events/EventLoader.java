/*
 * Fetches event locations near a coordinate and hands them to the rest of the app. ensureCurrent
 * creates and initialises one shared loader; asyncLoadEventLocations runs loadEvents on a new
 * thread, which downloads JSON with Basic auth, parses it into EventLocation objects and stores
 * the list with HAL2ServiceHelper under the request id. The ResultReceiver gets only a status code
 * with an empty Bundle, so the receiver fetches the list from the helper by that id.
 */
package de.fenvonia.flinkster.lib.api.events;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.seltetec.core.logging.TraceLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.ConciergeLoader;
import de.fenvonia.flinkster.lib.api.service.HAL2Service;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class EventLoader extends ConciergeLoader {
    private DataManager dataManager;
    private HAL2ServiceHelper halServiceHelper;
    private static EventLoader current = null;

    /**
     * Lazily creates the shared instance and runs init once with the first Context passed;
     * contexts passed later are ignored.
     */
    public static EventLoader ensureCurrent(Context context)
    {
        if (EventLoader.current == null)
        {
            EventLoader.current = new EventLoader();
            EventLoader.current.init(context);
        }
        return EventLoader.current;
    }

    private static EventLoader getCurrent()
    {
        return EventLoader.current;
    }

    protected EventLoader()
    {
    }

    /**
     * Credentials and the resource come from string resources; the resource is substituted into
     * the URL format string.
     */
    protected void init(Context context)
    {
        authUser = context.getString(R.string.inbox_auth_user);
        authPass = context.getString(R.string.inbox_auth_pass);
        resource = context.getString(R.string.push_opt_resource);
        String baseformat = context.getString(R.string.push_opt_url);
        baseURL = String.format(baseformat, resource);

        halServiceHelper = HAL2ServiceHelper.EnsureCurrent(context);
        dataManager = DataManager.EnsureCurrent(context);
    }


    /**
     * Reads array elements until END_ARRAY. Running out of tokens gives null, which loadEvents
     * reports as failure; parse returning false or a JsonParseException between elements ends the
     * loop and keeps what was read. The capacity of 50 is only a starting size.
     */
    private ArrayList<EventLocation> parseEventList(JsonParser jsonParser) throws JsonParseException, IOException {
        ArrayList<EventLocation> result = new ArrayList<EventLocation>(50);
        JsonToken t = jsonParser.nextToken();
        while (t != JsonToken.END_ARRAY) {
            if (t == null)
            {
                result = null;
                break;
            }
            EventLocation event = new EventLocation();
            if (!event.parse(jsonParser))
            {
                break;
            }
            result.add(event);
            try {
                t = jsonParser.nextToken();
            }
            catch (JsonParseException e)
            {
                // stop at malformed input, keeping the events parsed so far
                break;
            }
        }
        return result;
    }

    /**
     * The receiver is called from the new thread, not from the caller's.
     */
    public void asyncLoadEventLocations(final long requestId, final double lat, final double lon, final ResultReceiver resultReceiver)
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                TraceLog.Log("loader", "started loading events");
                EventLoader.this.loadEvents(requestId, lat, lon, resultReceiver);
                TraceLog.Log("loader", "done loading events");
            }
        };
        new Thread(r).start();
    }

    public void loadEvents(final long requestId, double latitude, double longitude, ResultReceiver resultReceiver) {
        // 10 * 1000 = 10000 goes into the dist parameter.
        int radius = 10 * 1000;

        // Double.toString always writes a dot decimal and Locale.US keeps %d in ASCII digits, so
        // lat 52.5 and lon 13.4 give lat=52.5&lon=13.4&dist=10000&tags=ticket.
        String inp = String.format(Locale.US, "lat=%1$s&lon=%2$s&dist=%3$d&tags=ticket", Double.toString(latitude), Double.toString(longitude), radius);
        String urlString = "https://geo.poi-service.example/multicity-partner/pois/?" + inp;
        TraceLog.Log("url", urlString);

        URL url;
        // A malformed URL returns without notifying resultReceiver.
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ArrayList<EventLocation> eventList;
        try {

            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();

            urlc.setUseCaches(false);
            // The auth header must be set before getInputStream opens the connection.
            setupBasicAuth(urlc);

            InputStream is = urlc.getInputStream();

            // Create an array to hold the downloaded data.
            // This is only ok for a relatively small amount of data!
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int n;
            byte [] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((n = is.read(buf)) != -1)
                bos.write(buf,0,n);
            is.close();

            // The response body is JSON encoded as UTF-8.
            String s = new String(bos.toByteArray(), "UTF-8");
            TraceLog.Log(s);

            JsonFactory f = new JsonFactory();
            JsonParser jp = f.createParser(s);

            eventList = parseEventList(jp);

        } catch (Exception e) {
            // Any failure above ends the method here with REQUEST_FAILED to resultReceiver.
            e.printStackTrace();
            TraceLog.Log("loader", "error downloading");
            resultReceiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
            return;
        }


        if (eventList == null)
        {
            TraceLog.Log("loader", "events loading failed");
            resultReceiver.send(HAL2Service.REQUEST_FAILED, new Bundle());
            return;
        }

        TraceLog.Log("loader", "events loaded");

        // Success is reported only when dataManager is set; otherwise the receiver hears nothing.
        if (dataManager != null)
        {
            Bundle b = new Bundle();
            // The list is registered before the success code is sent, so a receiver reacting to
            // that code can already find the result.
            halServiceHelper.registerParsedResult(requestId, eventList);
            resultReceiver.send(HAL2Service.REQUEST_SUCCEEDED, b);
        }
    }

}
