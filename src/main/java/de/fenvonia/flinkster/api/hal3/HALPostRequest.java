/*
 * Builds an OkHttp POST for a HAL3 request object. The URL comes from BaseUrlService, picked by
 * whether the injected AppMode is in test mode. The body is written only when OkHttp writes the
 * request, at which point the request object generates its JSON straight into the network sink
 * through a Jackson generator.
 */
package de.fenvonia.flinkster.api.hal3;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.utils.BaseUrlService;

import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class HALPostRequest extends AsyncRequest {

	@Inject
	AppMode appMode;

	@Inject
	BaseUrlService baseUrlService;

	public HALPostRequest(HAL3RequestObject request) {
		super(request);
		// Fills appMode and baseUrlService; getRequest and getBaseURL depend on them, so they work
		// only after the constructor has run.
		BaseApp.getAppComponent().inject(this);
	}

	@Override
	public Request getRequest() {
		Request.Builder builder = new Request.Builder();
		return builder
				.url(getBaseURL())
				.header("User-Agent", "flinkster.android/2.1")
				.post(createBody()).build();
	}

	private RequestBody createBody() {
		return new RequestBody() {

			@Override
			public MediaType contentType() {
				return MediaType.parse("text/xml; charset=utf-8");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// Generation happens here, when the body is written, not when getRequest builds
				// the request.
				writeRequest(getHalRequest(), sink);
			}
		};
	}

	private void writeRequest(HAL3RequestObject request, BufferedSink out) throws IOException {
		OutputStream outputStream = out.outputStream();
		JsonFactory jfactory = new JsonFactory();
		JsonGenerator gen = jfactory.createGenerator(outputStream);
		request.generate(gen);
		// Flushes the generator's buffer into the sink without closing it, so the sink stays open
		// for OkHttp to finish and close.
		gen.flush();
	}

	public String getBaseURL() {
		return baseUrlService.getBaseUrl(appMode.isTestMode());
	}
}
