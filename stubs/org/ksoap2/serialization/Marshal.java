/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.Marshal: converts one simple type to and
 * from its SOAP text.
 */
package org.ksoap2.serialization;

/**
 * ksoap2's Marshal reads from an XmlPullParser and writes to an XmlSerializer instead of using
 * plain text.
 */
public interface Marshal {
    String write(Object value);

    Object read(String text);
}
