/*
 * Stand-in for the customised ksoap2-android org.ksoap2.serialization.SoapObject the project was
 * built on (the library is not served). A named element with ordered properties; a property value
 * is a String (text element), a SoapObject (element with children; an empty element is an empty
 * SoapObject) or null (sent as an empty element). parseResponse reads a SOAP 1.1 response.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Equality is by identity here, while ksoap2's SoapObject compares name, namespace and properties.
 */
public class SoapObject {
    /** Encoding of requests; null means UTF-8. */
    public static String defaultEncoding;

    private final String namespace;
    private final String name;
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getPropertyOrNull(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : values.get(i);
    }

    private Object getRequired(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(i);
    }

    private static String text(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof SoapObject && ((SoapObject) value).getPropertyCount() == 0) {
            return "";
        }
        throw new ClassCastException("not a text property: " + value);
    }

    public String getStringProperty(String name) {
        return text(getRequired(name));
    }

    public String getStringPropertyOrNull(String name) {
        return text(getPropertyOrNull(name));
    }

    /** Flags come by presence: a missing element is false, an empty one true. */
    public boolean getBooleanProperty(String name) {
        if (!names.contains(name)) {
            return false;
        }
        String t = text(getPropertyOrNull(name));
        return t == null || t.trim().length() == 0 || "true".equalsIgnoreCase(t.trim()) || "1".equals(t.trim());
    }

    public int getIntProperty(String name) {
        return Integer.parseInt(getStringProperty(name).trim());
    }

    public int getIntProperty(String name, int defaultValue) {
        String t = getStringPropertyOrNull(name);
        return t == null || t.trim().length() == 0 ? defaultValue : Integer.parseInt(t.trim());
    }

    public long getLongProperty(String name) {
        return Long.parseLong(getStringProperty(name).trim());
    }

    public double getDoubleProperty(String name) {
        return Double.parseDouble(getStringProperty(name).trim());
    }

    /** All element properties of that name, in document order. */
    public ArrayList<SoapObject> getPropertyList(String name) {
        ArrayList<SoapObject> list = new ArrayList<SoapObject>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name) && values.get(i) instanceof SoapObject) {
                list.add((SoapObject) values.get(i));
            }
        }
        return list;
    }

    /**
     * Reads a SOAP 1.1 response document and returns the first element of its Body. A Fault in
     * the Body is thrown as SoapFault.
     */
    public static SoapObject parseResponse(byte[] data) throws SoapFault {
        Element body = null;
        try {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(data), null);
            Document doc = new Document();
            doc.parse(parser);
            Element envelope = doc.getRootElement();
            body = envelope == null ? null : envelope.getElement(SoapEnvelope.ENV, "Body");
        } catch (XmlPullParserException e) {
            throw new SoapFault(null, "unreadable response: " + e.getMessage(), null);
        } catch (IOException e) {
            throw new SoapFault(null, "unreadable response: " + e.getMessage(), null);
        } catch (RuntimeException e) {
            throw new SoapFault(null, "unreadable response: " + e.getMessage(), null);
        }
        Element first = body == null ? null : firstElement(body);
        if (first == null) {
            throw new SoapFault(null, "response without SOAP body", null);
        }
        if ("Fault".equals(first.getName()) && SoapEnvelope.ENV.equals(first.getNamespace())) {
            Element detail = child(first, "detail");
            Node detailNode = null;
            if (detail != null) {
                detailNode = new Node();
                for (int i = 0; i < detail.getChildCount(); i++) {
                    if (detail.getType(i) == Node.ELEMENT) {
                        detailNode.addChild(Node.ELEMENT, detail.getElement(i));
                    }
                }
            }
            throw new SoapFault(elementText(child(first, "faultcode")), elementText(child(first, "faultstring")), detailNode);
        }
        return fromElement(first);
    }

    private static Element firstElement(Element parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT) {
                return parent.getElement(i);
            }
        }
        return null;
    }

    private static Element child(Element parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT && name.equals(parent.getElement(i).getName())) {
                return parent.getElement(i);
            }
        }
        return null;
    }

    private static String elementText(Element e) {
        if (e == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.isText(i)) {
                sb.append(e.getText(i));
            }
        }
        return sb.toString();
    }

    private static SoapObject fromElement(Element e) {
        SoapObject so = new SoapObject(e.getNamespace(), e.getName());
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) != Node.ELEMENT) {
                continue;
            }
            Element c = e.getElement(i);
            String t = elementText(c);
            if (firstElement(c) == null && t.trim().length() > 0) {
                // Text-only children become plain Strings; ksoap2 gives such values as
                // SoapPrimitive objects.
                so.addProperty(c.getName(), t);
            } else {
                so.addProperty(c.getName(), fromElement(c));
            }
        }
        return so;
    }

    /**
     * Gives the name followed by the values alone, for example Foo[a, null] for name Foo with
     * values "a" and null; ksoap2 writes name{prop=value; ...}.
     */
    @Override
    public String toString() {
        return name + values;
    }
}
