/*
 * Base for objects filled from a streaming Jackson parser: subclasses implement parse and call the
 * read helpers, each of which advances one token from a field name onto its value and reads it,
 * while the parsed latitude and longitude feed a small bounding box.
 */
package de.fenvonia.flinkster.lib.api;

import android.graphics.RectF;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;

public abstract class HAL2JSONObject extends HAL2Object implements Serializable {
    public float latitude;
    public float longitude;
    private static final long serialVersionUID = 1496604287977310090L;

    public abstract boolean parse(JsonParser jsonParser) throws JsonParseException, IOException;

    /**
     * Leaves the parser on the matching END_OBJECT when it sits on START_OBJECT; otherwise does
     * nothing.
     */
    protected void skipOpeningInfo(JsonParser jsonParser) throws JsonParseException, IOException {
        JsonToken t = jsonParser.getCurrentToken();
        if (t == JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
        }
    }

    /**
     * Gives null when the value is empty or not ISO 8601.
     */
    protected Calendar readDate(JsonParser jsonParser) throws JsonParseException, IOException {
        jsonParser.nextToken();

        String ds = jsonParser.getText();

        return readDate(ds);
    }

    protected String readString(JsonParser jsonParser) throws JsonParseException, IOException {
        jsonParser.nextToken();
        return jsonParser.getText();
    }

    /**
     * Non-numeric text throws NumberFormatException.
     */
    protected int readInt(JsonParser jsonParser) throws JsonParseException, IOException {
        jsonParser.nextToken();
        return Integer.parseInt(jsonParser.getText());
    }

    protected float readFloat(JsonParser jsonParser) throws JsonParseException, IOException {
        jsonParser.nextToken();
        return jsonParser.getFloatValue();
    }

    public RectF getBounds()
    {
        // A 0.002-degree square around the point: lon 13.4, lat 52.5 give left 13.399, top 52.501,
        // right 13.401, bottom 52.499.
        return new RectF(longitude - 0.001f,latitude + 0.001f,longitude + 0.001f,latitude - 0.001f);
    }

    @Override
    protected String getDefaultName()
    {
        return null;
    }

}
