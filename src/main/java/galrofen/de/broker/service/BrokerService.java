/*
 * Declares the HTTP calls to the broker API as a Retrofit interface; each method returns an RxJava
 * Observable that performs the request when subscribed. Every call takes the caller's
 * Authorization header value as given, and most list queries pass extra parameters through a query
 * map. Paths are relative and resolve against the base URL of the Retrofit instance that creates
 * this interface.
 */
package galrofen.de.broker.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import galrofen.de.broker.model.action.ActionRequest;
import galrofen.de.broker.model.action.ActionResult;
import galrofen.de.broker.model.area.Area;
import galrofen.de.broker.model.area.AreasResult;
import galrofen.de.broker.model.availabilities.AvailabilitiesResult;
import galrofen.de.broker.model.availability.AvailabilityResult;
import galrofen.de.broker.model.book.BookByLicensePlateRequest;
import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.book.ChangeBookingRequest;
import galrofen.de.broker.model.bookingList.Booking;
import galrofen.de.broker.model.bookingList.BookingListResponse;
import galrofen.de.broker.model.category.Categories;
import galrofen.de.broker.model.damage.DamageTypes;
import galrofen.de.broker.model.damage.DamagesRequest;
import galrofen.de.broker.model.proposal.RentalObject;
import galrofen.de.broker.model.proposal.RentalPointsResult;

public interface BrokerService {

    /**
     * Fetches any URL, absolute or relative to the base URL, and returns the raw body without
     * conversion; the caller reads and closes it.
     */
    @GET
    Observable<ResponseBody> getResponseByUrl(@Url String fileUrl, @Header("Authorization") String auth);

    /**
     * Same as above with added query parameters, which Retrofit URL-encodes because encoded is
     * false.
     */
    @GET
    Observable<ResponseBody> getResponseByUrl(@Url String fileUrl, @Header("Authorization") String auth,
                                              @QueryMap(encoded = false) Map<String, String> options);
    /**
     * Plain QueryMap also defaults to encoded false, so these parameters are encoded the same way
     * as the others.
     */
    @GET("aping/v2/rentalobjects/damageTypes")
    Observable<DamageTypes> getDamageTypes(@Header("Authorization")String auth, @QueryMap Map<String, String> options);

    /**
     * Returns the raw response body instead of a parsed model, so callers must read or close it.
     */
    @POST("aping/v2/damagesByLicensePlate")
    Observable<ResponseBody> postDamagesByLicensePlate(@Header("Authorization") String auth,
                                                       @Body DamagesRequest damagesRequest);

    @POST("aping/v2/bookingsByLicensePlate")
    Observable<Booking> bookByLicensePlate(@Header("Authorization") String auth,
                                           @Body BookByLicensePlateRequest bookByLicensePlateRequest);

    @POST("aping/v2/bookings")
    Observable<Booking> book(@Header("Authorization") String auth,
                             @Body BookRequest bookRequest);

    /**
     * The uid fills the {uid} path segment; the response is parsed as the resulting Booking.
     */
    @DELETE("aping/v2/bookings/{uid}")
    Observable<Booking> cancelBooking(@Path("uid") String uid,
                                      @Header("Authorization") String auth);

    /**
     * The options map becomes the query string, e.g. {"page": "0"} turns into ?page=0.
     */
    @GET("aping/v2/bookings")
    Observable<BookingListResponse> getBookings(@Header("Authorization") String auth,
                                                @QueryMap(encoded = false) Map<String, String> options);

    @GET("aping/v2/bookings/{uid}")
    Observable<Booking> getBooking(@Path("uid") String uid,
                                   @Header("Authorization") String auth);

    @GET("aping/v2/areas/{uid}")
    Observable<Area> getArea(@Path("uid") String uid,
                             @Header("Authorization") String auth);

    @GET("aping/v2/areas")
    Observable<AreasResult> getAreas(@Header("Authorization") String auth,
                                     @QueryMap(encoded = false) Map<String, String> options);

    /**
     * The explicit header makes the body go out as a JSON Patch document; the array is serialised
     * as a list of patch operations against booking uid.
     */
    @Headers("Content-Type: application/json-patch+json")
    @PATCH("aping/v2/bookings/{uid}")
    Observable<Booking> changeBooking(@Path("uid") String uid,
                                      @Header("Authorization") String auth,
                                      @Body ChangeBookingRequest[] json);

    @GET("aping/v2/categories")
    Observable<Categories> getCategories(@Header("Authorization") String auth,
                                         @QueryMap(encoded = false) Map<String, String> options);

    @GET("aping/v2/rentalobjects/{uid}")
    Observable<RentalObject> getRentalObject(@Path("uid") String uid, @Header("Authorization") String auth);

    /**
     * Returns the paged RentalPointsResult; the next page would be requested with changed options
     * or through getResponseByUrl.
     */
    @GET("aping/v2/rentalPoints")
    Observable<RentalPointsResult> getRentalPointsResults(@Header("Authorization") String auth,
                                                          @QueryMap(encoded = false) Map<String, String> options);

    /**
     * Availabilities of one rental object, filtered by the given query parameters.
     */
    @GET("aping/v2/rentalobjects/{uid}/availabilities")
    Observable<AvailabilitiesResult> getRentalObjectAvailabilities(@Path("uid") String uid,
                                                                   @Header("Authorization") String auth,
                                                                   @QueryMap(encoded = false) Map<String, String> options);

    /**
     * Availability information for rental objects within the area uid.
     */
    @GET("aping/v2/areas/{uid}/rentalObjectAvailabilityInfos")
    Observable<AvailabilityResult> getAreaAvailabilityInfos(@Path("uid") String uid,
                                                            @Header("Authorization") String auth,
                                                            @QueryMap(encoded = false) Map<String, String> options);

    /**
     * Posts the action request as the JSON body and parses the reply as an ActionResult.
     */
    @POST("aping/v2/actions")
    Observable<ActionResult> createAction(@Header("Authorization") String auth,
                                          @Body ActionRequest actionRequest);
}
