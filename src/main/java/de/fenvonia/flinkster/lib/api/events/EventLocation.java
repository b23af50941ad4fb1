/*
 * One event location parsed from the event list JSON and shown on a map. parse walks the object's
 * tokens and dispatches by field name to readers for location, tags, the value object and a few
 * scalars; each reader consumes its own tokens so the walk resumes after them. The parsed
 * coordinates serve both position() and the inherited getBounds().
 */
package de.fenvonia.flinkster.lib.api.events;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.lib.api.HAL2JSONObject;
import de.fenvonia.flinkster.lib.api.ILocationObject;
import de.fenvonia.flinkster.lib.api.Viewable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class EventLocation extends HAL2JSONObject implements ILocationObject, Viewable {

    private static final long serialVersionUID = 6588346224281901816L;
    public Calendar created;
    public Calendar lastModified;
    public String uuid;
    public ArrayList<String> tags;
    /**
     * Both default to the time of construction and stay so unless the value object supplies them;
     * an empty date string sets them to null.
     */
    public Calendar visibleFrom = Calendar.getInstance();
    public Calendar visibleUntil = Calendar.getInstance();
    public String url;
    public String type;
    public String title;
    public String address;
    public int free;
    public int capacity;
    public String text;
    public String abstractTitle;
    /**
     * These hide the inherited latitude and longitude; readCoordinates fills both pairs, position()
     * reads these and the inherited getBounds() the others.
     */
    public float latitude;
    public float longitude;

    /**
     * Returns false when the first token read closes the array, which tells parseEventList the
     * list has ended; otherwise reads up to END_OBJECT and returns true.
     */
    @Override
    public  boolean parse(JsonParser jsonParser) throws JsonParseException, IOException {
        JsonToken t = jsonParser.nextToken();
            if (t == JsonToken.END_ARRAY)
                return false;
            while (t != JsonToken.END_OBJECT) {
                String name = jsonParser.getCurrentName();
                if ("location".equals(name)) {
                    readLocation(jsonParser);
                } else if ("tags".equals(name)) {
                    readTags(jsonParser);
                } else if ("value".equals(name)) {
                    readValueInfo(jsonParser);
                } else if ("created".equals(name)) {
                    created = readDate(jsonParser);
                } else if ("lastModified".equals(name)) {
                    lastModified = readDate(jsonParser);
                } else if ("uuid".equals(name)) {
                    uuid = readString(jsonParser);
                }
                t = jsonParser.nextToken();
            }

            return true;
    }


    /* (non-Javadoc)
     * @see de.fenvonia.flinkster.lib.api.ILocationObject#position()
     */

    @Override
    public LatLng position()
    {
        return new LatLng(latitude, longitude);
    }
    /**
     * Reads the location object's tokens up to its END_OBJECT and acts only on coordinates.
     */
    private void readLocation(JsonParser jsonParser) throws IOException {

        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String name = jsonParser.getCurrentName();
            if ("coordinates".equals(name)) {
                readCoordinates(jsonParser);
            }
        }

    }

    /**
     * The array is [longitude, latitude], so [13.4, 52.5] gives longitude 13.4 and latitude 52.5;
     * the final nextToken consumes END_ARRAY so readLocation continues after it. Any other value
     * leaves the coordinates unchanged.
     */
    private void readCoordinates(JsonParser jsonParser) throws IOException {
        JsonToken t = jsonParser.nextToken();
        if (t == JsonToken.START_ARRAY) {
            jsonParser.nextToken();
            longitude = super.longitude = jsonParser.getFloatValue();
            jsonParser.nextToken();
            latitude = super.latitude = jsonParser.getFloatValue();
            jsonParser.nextToken();
        }
    }

    /**
     * Starts on the field name: the first nextToken reaches START_ARRAY, the second the first
     * element; each element's text is added until END_ARRAY, so [] yields an empty list.
     */
    private void readTags(JsonParser jsonParser) throws IOException {
        tags = new ArrayList<String>();
        jsonParser.nextToken();
        JsonToken t = jsonParser.nextToken();
        while (t != JsonToken.END_ARRAY) {
            tags.add(jsonParser.getText());
            t = jsonParser.nextToken();
        }
    }

    /**
     * Keys are matched literally, including visibleUntill; unknown scalar fields are passed over
     * token by token.
     */
    private void readValueInfo(JsonParser jsonParser) throws IOException {
        JsonToken t = jsonParser.nextToken();
        while (t != JsonToken.END_OBJECT) {
            String name = jsonParser.getCurrentName();
            if ("abstract".equals(name)) {
                abstractTitle = this.readString(jsonParser);
            } else if ("visibleFrom".equals(name)) {
                visibleFrom = this.readDate(jsonParser);
            } else if ("visibleUntill".equals(name)) {
                visibleUntil = this.readDate(jsonParser);
            } else if ("url".equals(name)) {
                url = this.readString(jsonParser);
            } else if ("type".equals(name)) {
                type = this.readString(jsonParser);
            } else if ("title".equals(name)) {
                title = this.readString(jsonParser);
            } else if ("text".equals(name)) {
                text = this.readString(jsonParser);
            }
            t = jsonParser.nextToken();
        }

    }
}
