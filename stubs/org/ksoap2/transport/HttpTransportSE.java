/*
 * Stand-in for the customised ksoap2-android org.ksoap2.transport.HttpTransportSE (not served):
 * posts a SOAP 1.1 envelope over HttpURLConnection and hands back the response.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;
    private String xmlVersionTag = "";
    private String userAgent;
    /** When true, the last request and response stay readable in requestDump/responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        this.xmlVersionTag = tag;
    }

    public void setCustomUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException, HttpException {
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] response;
        try {
            response = callRaw(soapAction, envelope);
            env.setResponse(SoapObject.parseResponse(response));
        } catch (SoapFault fault) {
            env.setResponse(fault);
        }
    }

    /**
     * Posts the envelope and returns the response body. A non-2xx answer that holds a SOAP Fault
     * is thrown as SoapFault, any other as HttpException.
     */
    public byte[] callRaw(String soapAction, SoapEnvelope envelope) throws IOException, HttpException {
        String encoding = SoapObject.defaultEncoding == null ? "UTF-8" : SoapObject.defaultEncoding;
        String request = xmlVersionTag + ((SoapSerializationEnvelope) envelope).writeRequest();
        byte[] out = request.getBytes(encoding);
        if (debug) {
            requestDump = request;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=" + encoding);
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
            // Without a custom agent no User-Agent header is set, so HttpURLConnection sends its
            // own default; ksoap2-android's HttpTransportSE sends its fixed ksoap2 User-Agent
            // string by default.
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setFixedLengthStreamingMode(out.length);
            OutputStream os = connection.getOutputStream();
            os.write(out);
            os.close();

            int status = connection.getResponseCode();
            InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = is == null ? new byte[0] : readAll(is);
            if (debug) {
                responseDump = new String(body, encoding);
            }
            if (status / 100 != 2) {
                try {
                    SoapObject.parseResponse(body);
                } catch (SoapFault fault) {
                    // a server Fault has a faultcode; an unreadable body has none
                    if (fault.faultcode != null) {
                        throw fault;
                    }
                }
                throw new HttpException("HTTP " + status + " from " + url);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }
}
