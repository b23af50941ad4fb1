/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapFault: a SOAP 1.1 Fault read from a response.
 * detail holds the element children of the fault's <detail> element.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Node;

public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * Lacks the faultactor field that ksoap2's SoapFault also carries.
     */
    public String faultcode;
    public String faultstring;
    public transient Node detail;

    public SoapFault(String faultcode, String faultstring, Node detail) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
