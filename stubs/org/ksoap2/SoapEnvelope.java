/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not served, and the
 * project uses a customised ksoap2 API). Only the members the project calls.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    public String xsd = XSD;

    /**
     * xsd stays the 2001 schema for any version, whereas ksoap2 switches to the 1999 schemas for
     * VER10.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }
}
