/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalDate: java.util.Date as
 * xsd:dateTime (ISO 8601, UTC).
 */
package org.ksoap2.serialization;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MarshalDate implements Marshal {
    public static Class DATE_CLASS = Date.class;

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    @Override
    public String write(Object value) {
        return format().format((Date) value);
    }

    /**
     * Parses only this exact form, with milliseconds and a literal Z; ksoap2's IsoDate also
     * accepts offsets and times without milliseconds.
     */
    @Override
    public Object read(String text) {
        try {
            return format().parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("no xsd:dateTime: " + text, e);
        }
    }
}
