/*
 * Subclass of the ksoap2 Client that fixes the HTTP user agent and turns transport debugging off,
 * plus helpers that read the numeric code and the text from the Number and Text elements inside a
 * SOAP fault's nested detail element.
 */
package de.fenvonia.flinkster.lib.api.service;

import org.ksoap2.Client;
import org.ksoap2.SoapFault;

public class HAL2Client extends Client {

	public HAL2Client(String url) {
		super(url);
		httpTransport.setCustomUserAgent("flinkster.android/2.1");
		httpTransport.debug = false;
	}

	protected int retrieveErrorCode(SoapFault sf) {

		String errorNumber = sf.detail.getElement(null, "detail")
				.getElement(null, "Number").getText(0);

		return Integer.parseInt(errorNumber);
	}

	protected String retrieveErrorMessage(SoapFault sf) {
		String errorMessage = sf.detail.getElement(null, "detail")
				.getElement(null, "Text").getText(0);

		return errorMessage;
	}
}
