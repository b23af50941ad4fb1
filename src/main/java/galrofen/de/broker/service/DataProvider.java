/*
 * Implements Provider by sending every request through one Retrofit BrokerService backed by an
 * OkHttp client, with a TokenValidator supplying the access token. Each public call first
 * subscribes to the validator's token Observable, then flatMaps the emitted token into the
 * matching service call, and finally bounds the whole chain with RX_TIMEOUT. Calls that follow a
 * link URL go through the private getResponseByUrl helpers and decode the raw body with the same
 * Gson instance Retrofit uses, so the custom deserializers apply on both paths. Login requests are
 * handed straight to the validator.
 */
package galrofen.de.broker.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;

import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.gson.AttributesDeserializer;
import galrofen.de.broker.gson.DamageTypeMapDeserializer;
import galrofen.de.broker.gson.EquipmentDeserializer;
import galrofen.de.broker.gson.PositionDeserializer;
import galrofen.de.broker.model.action.ActionRequest;
import galrofen.de.broker.model.action.ActionResult;
import galrofen.de.broker.model.area.Area;
import galrofen.de.broker.model.area.AreasResult;
import galrofen.de.broker.model.area.Position;
import galrofen.de.broker.model.availabilities.AvailabilitiesResult;
import galrofen.de.broker.model.availability.AvailabilityResult;
import galrofen.de.broker.model.availability.Embedded;
import galrofen.de.broker.model.availability.RentalObjectAvailabilityInfo;
import galrofen.de.broker.model.book.BookByLicensePlateRequest;
import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.book.BookingChange;
import galrofen.de.broker.model.book.ChangeBookingRequest;
import galrofen.de.broker.model.bookingList.Booking;
import galrofen.de.broker.model.bookingList.BookingListResponse;
import galrofen.de.broker.model.category.Categories;
import galrofen.de.broker.model.damage.DamageList;
import galrofen.de.broker.model.damage.DamageTypes;
import galrofen.de.broker.model.damage.DamagesRequest;
import galrofen.de.broker.model.proposal.Attributes;
import galrofen.de.broker.model.proposal.Equipment;
import galrofen.de.broker.model.proposal.RentalObject;
import galrofen.de.broker.model.proposal.RentalPointsResult;

public class DataProvider implements Provider {

	/**
	 * Applied separately to OkHttp's connect, read and write phases, so one HTTP call can run
	 * longer than 20 s in total while no single phase exceeds it.
	 */
	private final static int TIMEOUT = 20; // secs
	/**
	 * Bounds the whole Rx chain: the token step, the HTTP call and any parsing. If 30 s pass
	 * without an emission, the Observable fails with a TimeoutException.
	 */
	private final static int RX_TIMEOUT = 30; // secs

	/**
	 * Built once in the constructor; every request method calls through this single instance.
	 */
	private final BrokerService service;
	/**
	 * Shared by Retrofit's converter and the manual fromJson calls in the link-following methods,
	 * so both decode the same way.
	 */
	private final Gson gson;
	/**
	 * Supplies the token string for each request and is also OkHttp's authenticator, so one object
	 * handles both sending a token and answering auth challenges.
	 */
	private TokenValidator accessTokenValidator;

	/**
	 * The endpoint comes from the mode, and the same log interceptor is shared with the token
	 * validator.
	 */
	public DataProvider(@Nullable Interceptor logInterceptor, @NonNull AuthData authData, @NonNull ApingMode apingMode) {
		// The validator receives the whole mode, while only the mode's endpoint goes to Retrofit
		// as the base URL.
		this(new TokenValidator(logInterceptor, authData, apingMode), apingMode.getEndPoint(), logInterceptor);
	}

	@Deprecated
	public DataProvider(@Nullable Interceptor logInterceptor, @NonNull AuthData authData, boolean testMode) {
		// Maps true to ApingMode.Test and false to ApingMode.Live, then delegates to the
		// mode-based constructor.
		this(logInterceptor, authData, testMode ? ApingMode.Test : ApingMode.Live);
	}

	public DataProvider(@NonNull String apiEndpoint, @Nullable Interceptor logInterceptor, @NonNull AuthData authData) {
		// The one endpoint string serves as both the validator's endpoint and Retrofit's base URL;
		// note that this constructor takes its arguments in a different order from the others.
		this(new TokenValidator(apiEndpoint, logInterceptor, authData), apiEndpoint, logInterceptor);
	}

	/**
	 * Every public constructor ends here; it wires the OkHttp client, the Gson instance and the
	 * Retrofit service in that order.
	 */
	private DataProvider(@NonNull TokenValidator accessTokenValidator, String apiEndpoint, @Nullable Interceptor logInterceptor) {
		this.accessTokenValidator = accessTokenValidator;

		// With the validator as authenticator, OkHttp consults it when a response demands
		// authentication (401). If it returns a request, OkHttp retries with that request.
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
			.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
			.readTimeout(TIMEOUT, TimeUnit.SECONDS)
			.writeTimeout(TIMEOUT, TimeUnit.SECONDS)
			.authenticator(accessTokenValidator)
			.addNetworkInterceptor(new Interceptor() {

				@Override
				public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
					// Locale.getDefault() is read on every request, so a locale change applies
					// from the next call; for a German locale the header value is "de". As a
					// network interceptor it also runs on retries made after the authenticator.
					return chain.proceed(chain.request().newBuilder()
						.addHeader("Accept-Language", Locale.getDefault().getLanguage())
						.build());
				}
			});
		// Added as an application interceptor, which runs before the network interceptor, so the
		// logged request does not yet carry Accept-Language; nothing is added when it is null.
		if (logInterceptor != null) {
			clientBuilder.addInterceptor(logInterceptor);
		}

		OkHttpClient client = clientBuilder.build();
		// Must exist before Retrofit is built, because the converter factory below reuses this
		// instance.
		gson = createGson();

		// The RxJava call adapter lets BrokerService methods return rx Observables. The base URL
		// is whatever endpoint the calling constructor chose.
		service = new Retrofit.Builder()
			.client(client)
			.addConverterFactory(GsonConverterFactory.create(gson))
			.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
			.baseUrl(apiEndpoint)
			.build()
			.create(BrokerService.class);
	}

	@Override
	public Observable<RentalPointsResult> getRentalPoints(final Map<String, String> parameters) {
		// If the token Observable errors, flatMap never issues the HTTP call and the error reaches
		// the subscriber directly; the timeout covers both stages.
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<RentalPointsResult>>() {
				@Override
				public Observable<RentalPointsResult> call(String token) {
					return service.getRentalPointsResults(token, parameters);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Categories> getCategories(final Map<String, String> parameters) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<Categories>>() {
				@Override
				public Observable<Categories> call(String token) {
					return service.getCategories(token, parameters);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Booking> book(final BookRequest request) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<Booking>>() {
				@Override
				public Observable<Booking> call(String token) {
					return service.book(token, request);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Booking> bookByLicensePlate(final BookByLicensePlateRequest request) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<Booking>>() {
				@Override
				public Observable<Booking> call(String token) {
					return service.bookByLicensePlate(token, request);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Booking> getBooking(final String uid) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<Booking>>() {
				@Override
				public Observable<Booking> call(String token) {
					return service.getBooking(uid, token);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Booking> changeBooking(final String uid, @Nullable String start, @Nullable String end) {
		// Holds one replace operation (op, path, value) per bound given. With both start and end
		// set, the size is 2: slot 0 gets /begin and slot 1 gets /end. With only end set, the size
		// is 1, and request.length - 1 = 0 puts /end in slot 0. With only start set, /begin goes
		// to slot 0.
		final ChangeBookingRequest[] request = new ChangeBookingRequest[(start != null && end != null) ? 2 : 1];
		if (start != null) {
			request[0] = new ChangeBookingRequest("replace", "/begin", start);
		}
		if (end != null) {
			request[request.length - 1] = new ChangeBookingRequest("replace", "/end", end);
		}
		// The array is built once, outside the chain, so every subscription resends the same
		// operations.
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<Booking>>() {
				@Override
				public Observable<Booking> call(String token) {
					return service.changeBooking(uid, token, request);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<BookingChange> getBookingChange(String url) {
		return getResponseByUrl(url)
			.map(new Func1<ResponseBody, BookingChange>() {
				@Override
				public BookingChange call(ResponseBody responseBody) {
					// Follows a link URL instead of building a path from an id. The body is read
					// as text and parsed with the shared Gson; an IOException while reading is
					// rethrown unchecked, which map turns into onError.
					try {
						// string() reads the whole body into memory and closes it, so the body can
						// be consumed only once.
						String raw = responseBody.string();
						return gson.fromJson(raw, BookingChange.class);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Booking> cancelBooking(final String uid) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<Booking>>() {
				@Override
				public Observable<Booking> call(String token) {
					return service.cancelBooking(uid, token);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<BookingListResponse> getBookings(final Map<String, String> options) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<BookingListResponse>>() {
				@Override
				public Observable<BookingListResponse> call(String token) {
					return service.getBookings(token, options);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Area> getAreaByUrl(String url) {
		// Uses the same read-and-parse path as getBookingChange, targeting Area.
		return getResponseByUrl(url)
			.map(new Func1<ResponseBody, Area>() {
				@Override
				public Area call(ResponseBody responseBody) {
					try {
						String raw = responseBody.string();
						return gson.fromJson(raw, Area.class);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<Area> getArea(final String areaId) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<Area>>() {
				@Override
				public Observable<Area> call(String token) {
					return service.getArea(areaId, token);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<List<Area>> getAreas(final Map<String, String> parameters) {
		// The service returns a wrapper; the map step below unwraps the embedded list.
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<AreasResult>>() {
				@Override
				public Observable<AreasResult> call(String token) {
					return service.getAreas(token, parameters);
				}
			})
			.map(new Func1<AreasResult, List<Area>>() {
				@Override
				public List<Area> call(AreasResult areasResult) {
					// When the response has no embedded section, the caller gets an empty
					// ArrayList instead of null.
					if (areasResult.getEmbedded() != null) {
						return areasResult.getEmbedded().getAreas();
					} else {
						return new ArrayList<>();
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<List<RentalObjectAvailabilityInfo>> getAvailabilityInfos(String url) {
		// Delegates with an empty filter map, so the link is requested with no extra filters.
		return getAvailabilityInfos(url, new HashMap<String, String>());
	}

	@Override
	public Observable<List<RentalObjectAvailabilityInfo>> getAvailabilityInfos(String url, Map<String, String> filters) {
		return getResponseByUrl(url, filters)
			.map(new Func1<ResponseBody, List<RentalObjectAvailabilityInfo>>() {
				@Override
				public List<RentalObjectAvailabilityInfo> call(ResponseBody responseBody) {
					try {
						String raw = responseBody.string();
						AvailabilityResult availabilityResult = gson.fromJson(raw, AvailabilityResult.class);
						// As in getAreas, a missing embedded section yields an empty list rather
						// than null.
						if (availabilityResult.getEmbedded() != null) {
							return availabilityResult.getEmbedded().getRentalObjectAvailabilityInfos();
						} else {
							return new ArrayList<>();
						}
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<RentalObject> getRentalObjectByHref(String url) {
		return getResponseByUrl(url)
			.map(new Func1<ResponseBody, RentalObject>() {
				@Override
				public RentalObject call(ResponseBody responseBody) {
					try {
						String raw = responseBody.string();
						return gson.fromJson(raw, RentalObject.class);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<RentalObject> getRentalObject(final String uid) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<RentalObject>>() {
				@Override
				public Observable<RentalObject> call(String token) {
					return service.getRentalObject(uid, token);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<List<RentalObjectAvailabilityInfo>> getAreaAvailabilityInfos(final String areaUid, final Map<String, String> parameters) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<AvailabilityResult>>() {
				@Override
				public Observable<AvailabilityResult> call(String token) {
					return service.getAreaAvailabilityInfos(areaUid, token, parameters);
				}
			})
			.map(new Func1<AvailabilityResult, List<RentalObjectAvailabilityInfo>>() {
				@Override
				public List<RentalObjectAvailabilityInfo> call(AvailabilityResult availabilityResult) {
					// Here the result itself is also null-checked before its embedded section; if
					// either is missing, the caller gets an empty list.
					if (availabilityResult != null) {
						Embedded embedded = availabilityResult.getEmbedded();
						if (embedded != null) {
							return embedded.getRentalObjectAvailabilityInfos();
						}
					}
					return new ArrayList<>();
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<AvailabilitiesResult> getRentalObjectAvailabilities(final String rentalObjectUid, final Map<String, String> parameters) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<AvailabilitiesResult>>() {
				@Override
				public Observable<AvailabilitiesResult> call(String token) {
					return service.getRentalObjectAvailabilities(rentalObjectUid, token, parameters);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<AvailabilitiesResult> getRentalObjectAvailabilitiesByHref(String url, Map<String, String> parameters) {
		// Forwards the parameters together with the link URL, then parses the body into
		// AvailabilitiesResult.
		return getResponseByUrl(url, parameters)
			.map(new Func1<ResponseBody, AvailabilitiesResult>() {
				@Override
				public AvailabilitiesResult call(ResponseBody responseBody) {
					try {
						String raw = responseBody.string();
						return gson.fromJson(raw, AvailabilitiesResult.class);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<DamageList> getDamageList(String url) {
		// Link-following read of the damage list; parsing failures surface as onError.
		return getResponseByUrl(url)
			.map(new Func1<ResponseBody, DamageList>() {
				@Override
				public DamageList call(ResponseBody responseBody) {
					try {
						String raw = responseBody.string();
						return gson.fromJson(raw, DamageList.class);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<ActionResult> performAction(final ActionRequest request) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<ActionResult>>() {
				@Override
				public Observable<ActionResult> call(String authToken) {
					return service.createAction(authToken, request);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<ActionResult> getAction(final String url) {
		// Reads the state of an action from a link URL, for example one returned after
		// performAction.
		return getResponseByUrl(url)
			.map(new Func1<ResponseBody, ActionResult>() {
				@Override
				public ActionResult call(ResponseBody responseBody) {
					try {
						String raw = responseBody.string();
						return gson.fromJson(raw, ActionResult.class);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<ResponseBody> postDamagesByLicensePlate(final DamagesRequest damagesRequest) {
		// Emits the raw ResponseBody without parsing, so the subscriber has to read or close it.
		return accessTokenValidator.composeBearerAccessToken().flatMap(new Func1<String, Observable<ResponseBody>>() {

			@Override
			public Observable<ResponseBody> call(String token) {
				return service.postDamagesByLicensePlate(token, damagesRequest);
			}
		}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public Observable<DamageTypes> getDamageTypes(final Map<String, String> parameters) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<DamageTypes>>() {
				@Override
				public Observable<DamageTypes> call(String token) {
					return service.getDamageTypes(token, parameters);
				}
			}).timeout(RX_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	@Deprecated
	public Observable<String> refreshHALToken(@NonNull AuthData authData) {
		// Delegates straight to the validator with no RX_TIMEOUT, unlike the data calls.
		return accessTokenValidator.extractHalToken(authData);
	}

	@Override
	public Observable<Unit> loginUser(@NonNull AuthData authData) {
		// Also passed straight through without a timeout; any limit comes from the validator's own
		// Observable.
		return accessTokenValidator.loginUser(authData);
	}

	// Private

	private Observable<ResponseBody> getResponseByUrl(final String url) {
		// The private helpers add no timeout themselves; each caller appends RX_TIMEOUT after its
		// map step.
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<ResponseBody>>() {
				@Override
				public Observable<ResponseBody> call(String token) {
					return service.getResponseByUrl(url, token);
				}
			});
	}

	/**
	 * Same as the one-argument form, but the parameters map also goes to the service along with
	 * the URL.
	 */
	private Observable<ResponseBody> getResponseByUrl(final String url, final Map<String, String> parameters) {
		return accessTokenValidator.composeBearerAccessToken()
			.flatMap(new Func1<String, Observable<ResponseBody>>() {
				@Override
				public Observable<ResponseBody> call(String token) {
					return service.getResponseByUrl(url, token, parameters);
				}
			});
	}

	private Gson createGson() {
		// Registers custom deserializers for Equipment, Attributes, Position and DamageTypes;
		// every other model type uses Gson's default reflective mapping.
		return new GsonBuilder()
			.registerTypeAdapter(Equipment.class, new EquipmentDeserializer())
			.registerTypeAdapter(Attributes.class, new AttributesDeserializer())
			.registerTypeAdapter(Position.class, new PositionDeserializer())
			.registerTypeAdapter(DamageTypes.class, new DamageTypeMapDeserializer())
			.create();
	}
}
