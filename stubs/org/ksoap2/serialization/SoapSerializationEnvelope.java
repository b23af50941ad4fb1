/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: holds the
 * outgoing SoapObject, writes it as a SOAP 1.1 envelope and reads the response body.
 */
package org.ksoap2.serialization;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When false, each text property carries xsi:type="xsd:string". */
    public boolean implicitTypes;
    private boolean addAdornments = true;
    private Object bodyOut;
    private Object bodyIn;
    private final Map<Class, Marshal> marshals = new HashMap<Class, Marshal>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        // The namespace and name are ignored, and the marshal is used only when writing. ksoap2
        // also maps that type name, so responses of that type are read through the marshal.
        marshals.put(clazz, marshal);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Takes a response document as read by the transport (a SoapObject or a SoapFault). */
    public void setResponse(Object body) {
        bodyIn = body;
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    /** The request document, without the XML declaration. */
    public String writeRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(xsd).append("\"><v:Header />");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject root = (SoapObject) bodyOut;
            sb.append("<n0:").append(root.getName()).append(" xmlns:n0=\"").append(escape(root.getNamespace()))
                    .append("\"").append(addAdornments ? " id=\"o0\"" : "").append(">");
            writeProperties(root, sb);
            sb.append("</n0:").append(root.getName()).append(">");
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeProperties(SoapObject so, StringBuilder sb) {
        for (int i = 0; i < so.getPropertyCount(); i++) {
            String name = so.getPropertyName(i);
            Object value = so.getProperty(i);
            if (value == null) {
                sb.append("<").append(name).append(" />");
            } else if (value instanceof SoapObject) {
                sb.append("<").append(name).append(">");
                writeProperties((SoapObject) value, sb);
                sb.append("</").append(name).append(">");
            } else {
                Marshal m = marshals.get(value.getClass());
                String text = m != null ? m.write(value) : value.toString();
                // Every non-null simple value is typed d:string, numbers included; ksoap2 types an
                // Integer as xsd:int, for example.
                sb.append("<").append(name).append(implicitTypes ? "" : " i:type=\"d:string\"").append(">")
                        .append(escape(text)).append("</").append(name).append(">");
            }
        }
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
