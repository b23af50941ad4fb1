/*
 * Sends SOAP 1.1 requests to one server URL over a transport built once per client. Each call
 * builds a fresh envelope with an xsd:dateTime mapping, and the result comes back parsed or as raw
 * bytes. A static helper replaces the process-wide default HTTPS socket factory.
 */
package org.ksoap2;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpException;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Client {
	private String serverURL;
	protected HttpTransportSE httpTransport;

	public Client(String serverURL) {
		this.serverURL = serverURL;
		// serverURL must be assigned first, since initTransport reads it.
		this.httpTransport = initTransport();
	}

	public SoapObject call(SoapObject request) throws SoapFault,
			XmlPullParserException, IOException, HttpException {
		SoapSerializationEnvelope envelope = initEnvelope();
		envelope.setOutputSoapObject(request);

		// No SOAPAction is sent, and the cast fails with ClassCastException if the response is not
		// a complex object.
		httpTransport.call(null, envelope);
		return (SoapObject) envelope.getResponse();
	}

	public byte[] callRaw(SoapObject request) throws IOException, HttpException {
		SoapSerializationEnvelope envelope = initEnvelope();
		envelope.setOutputSoapObject(request);

		// Uses the same envelope setup as call, but the response comes back unparsed.
		return httpTransport.callRaw(null, envelope);
	}

	private SoapSerializationEnvelope initEnvelope() {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(envelope.xsd, "dateTime", MarshalDate.DATE_CLASS,
				new MarshalDate());
		// Values are written without type attributes and without id or root adornments.
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);
		return envelope;
	}

	private HttpTransportSE initTransport() {
		HttpTransportSE transport = new HttpTransportSE(serverURL);
		// The declaration's encoding follows SoapObject.defaultEncoding, falling back to UTF-8
		// when it is null.
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\""
				+ (SoapObject.defaultEncoding == null ? "UTF-8" : SoapObject.defaultEncoding ) + "\"?>");
		
		return transport;
	}
	
	/**
	 * Installs a default SSL socket factory that validates certificates with the platform's default trust managers.
	 */
	public static void installDefaultSslSocketFactory() {

		// Install a context backed by the platform's default trust managers
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
		} catch (GeneralSecurityException gse) {
			// The checked exception is turned into an unchecked one carrying its message.
			throw new IllegalStateException(gse.getMessage());
		}

		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}
}
