/*
 * Declares the operations the app performs against the remote API, each returning an rx Observable
 * that delivers the parsed result or an error; DataProvider implements it. Most methods take an
 * id, a request body or a parameter map, while the ones taking a url or uri follow a link taken
 * from an earlier response.
 */
package galrofen.de.broker.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import okhttp3.ResponseBody;

import rx.Observable;

import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.model.action.ActionRequest;
import galrofen.de.broker.model.action.ActionResult;
import galrofen.de.broker.model.area.Area;
import galrofen.de.broker.model.availabilities.AvailabilitiesResult;
import galrofen.de.broker.model.availability.RentalObjectAvailabilityInfo;
import galrofen.de.broker.model.book.BookByLicensePlateRequest;
import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.book.BookingChange;
import galrofen.de.broker.model.bookingList.Booking;
import galrofen.de.broker.model.bookingList.BookingListResponse;
import galrofen.de.broker.model.category.Categories;
import galrofen.de.broker.model.damage.DamageList;
import galrofen.de.broker.model.damage.DamageTypes;
import galrofen.de.broker.model.damage.DamagesRequest;
import galrofen.de.broker.model.proposal.RentalObject;
import galrofen.de.broker.model.proposal.RentalPointsResult;

public interface Provider {

	/**
	 * Marked deprecated and declares IOException; loginUser below also takes AuthData and is not
	 * deprecated.
	 */
	@Deprecated
	Observable<String> refreshHALToken(@NonNull AuthData authData) throws IOException;

	/**
	 * Force 'log in' of user
	 * @param authData auth information
	 */
	Observable<Unit> loginUser(@NonNull AuthData authData);

	Observable<RentalPointsResult> getRentalPoints(Map<String, String> parameters);

	Observable<Categories> getCategories(Map<String, String> parameters);

	Observable<Booking> book(BookRequest request);

	Observable<Booking> bookByLicensePlate(BookByLicensePlateRequest request);

	Observable<Booking> getBooking(String uid);

	/**
	 * Either bound may be null; the implementation sends changes only for the bounds that are
	 * non-null.
	 */
	Observable<Booking> changeBooking(String uid, @Nullable String start, @Nullable String end);

	Observable<BookingChange> getBookingChange(String url);

	Observable<Booking> cancelBooking(String uid);

	Observable<BookingListResponse> getBookings(Map<String, String> options);

	Observable<Area> getAreaByUrl(String url);

	Observable<Area> getArea(String areaId);

	Observable<List<Area>> getAreas(Map<String, String> parameters);

	/**
	 * Overload without filters; the implementation forwards an empty map to the two-argument form.
	 */
	Observable<List<RentalObjectAvailabilityInfo>> getAvailabilityInfos(String url);

	Observable<List<RentalObjectAvailabilityInfo>> getAvailabilityInfos(String url, Map<String, String> parameters);

	Observable<RentalObject> getRentalObjectByHref(String url);

	Observable<RentalObject> getRentalObject(String uid);

	Observable<List<RentalObjectAvailabilityInfo>> getAreaAvailabilityInfos(String areaUid, Map<String, String> parameters);

	Observable<AvailabilitiesResult> getRentalObjectAvailabilities(String rentalObjectUid, Map<String, String> options);

	/**
	 * Link-following counterpart of getRentalObjectAvailabilities, taking the same kind of options
	 * map.
	 */
	Observable<AvailabilitiesResult> getRentalObjectAvailabilitiesByHref(String uri, Map<String, String> options);

	Observable<DamageList> getDamageList(String url);

	Observable<ActionResult> performAction(ActionRequest request);

	Observable<ActionResult> getAction(String url);

	/**
	 * Emits the raw response body instead of a parsed model, so the caller must consume or close
	 * it.
	 */
	Observable<ResponseBody> postDamagesByLicensePlate(DamagesRequest damagesRequest);

	Observable<DamageTypes> getDamageTypes(Map<String, String> parameters);
}
