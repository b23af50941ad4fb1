/*
 * Gives the app typed access to the car-sharing backend. Each public method obtains a data
 * provider from DataProviderHolder for the account and test-mode flag current at call time, issues
 * one request, and maps the broker model objects it emits into the app's Flinkster types inside an
 * RxJava Observable. Searches build query maps from location, radius, time window and category
 * filter. Motor, transmission and equipment filters are applied on the client after the response
 * arrives, and vehicle lists are sorted by total price, then name. The injected fields must be set
 * before init reads profileUid, and both constructors do this.
 */
package de.fenvonia.flinkster.aping;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.BookingList;
import de.fenvonia.flinkster.bookingModel.BookingSort;
import de.fenvonia.flinkster.bookingModel.FlinksterBooking;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.rentalModel.FlinksterArea;
import de.fenvonia.flinkster.rentalModel.FlinksterAttributes;
import de.fenvonia.flinkster.rentalModel.FlinksterAvailabilities;
import de.fenvonia.flinkster.rentalModel.FlinksterCategory;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPointFactory;
import de.fenvonia.flinkster.rentalModel.FlinksterUnavailableRentalObject;
import de.fenvonia.flinkster.rentalModel.RentalPointAvailability;
import de.fenvonia.flinkster.rentalModel.validate.ValidationException;
import de.fenvonia.flinkster.search.EquipmentType;
import de.fenvonia.flinkster.search.MotorType;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.search.TransmissionType;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.Timeframe;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import timber.log.Timber;

import galrofen.de.broker.model.action.ActionRequest;
import galrofen.de.broker.model.action.ActionResult;
import galrofen.de.broker.model.area.Area;
import galrofen.de.broker.model.availabilities.AvailabilitiesResult;
import galrofen.de.broker.model.availability.RentalObjectAvailabilityInfo;
import galrofen.de.broker.model.base.KeyNamePair;
import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.book.BookingChange;
import galrofen.de.broker.model.bookingList.Booking;
import galrofen.de.broker.model.bookingList.BookingListResponse;
import galrofen.de.broker.model.category.Categories;
import galrofen.de.broker.model.category.Category;
import galrofen.de.broker.model.damage.DamageList;
import galrofen.de.broker.model.proposal.Embedded;
import galrofen.de.broker.model.proposal.Equipment;
import galrofen.de.broker.model.proposal.RentalObject;
import galrofen.de.broker.model.proposal.RentalPoint;
import galrofen.de.broker.model.proposal.RentalPointsResult;

public class CarDataService {

  // accepted search radius, in meters
  public static final int MIN_APING_RADIUS_IN_METER = 100;
  public static final int MAX_APING_RADIUS_IN_METER = 100000;

  public static final long POLLING_TIMEOUT_MS = 30_000;

  /**
   * Used both for string resources and as the context handed to DataProviderHolder on every
   * request.
   */
  @Inject
  Context context;

  @Inject
  AccountManager accountManager;

  @Inject
  AppMode appMode;

  /**
   * Read once from a string resource in init and sent as the profileUid query value by rental
   * point searches and the categories request.
   */
  public String profileUid;

  /**
   * Injection must run first because init reads the profile uid through the injected context.
   */
  public CarDataService() {
    BaseApp.getAppComponent().inject(this);
    init();
  }

  /**
   * Takes context and account manager directly; the app mode still comes from the app component.
   */
  public CarDataService(Context context, AccountManager accountManager) {
    // Injection runs before the two assignments so the passed context and account manager replace
    // the injected ones instead of being overwritten by them.
    BaseApp.getAppComponent().inject(this);
    this.context = context;
    this.accountManager = accountManager;
    // init comes after the assignments so profileUid is resolved through the context passed in.
    init();
  }

  private void init() {
    profileUid = context.getString(R.string.aping_profile_uid);
  }

  /**
   * retrieves all Rentables around a given location within a given radius
   */
  public Observable<List<FlinksterRentalPoint>> getRentables(
      int radius, @NonNull LatLng location,
      Calendar from, Calendar to,
      Set<FlinksterCategory> categoryIdFilter,
      Set<MotorType> motorTypeFilters, Set<TransmissionType> transmissionTypeFilters,
      Set<EquipmentType> equipmentFilters
  ) {
    // Bounds are inclusive: 100 and 100000 pass, while 99 or 100001 throw here, synchronously,
    // before any request or Observable is created.
    if (radius < MIN_APING_RADIUS_IN_METER || radius > MAX_APING_RADIUS_IN_METER) {
      throw new IllegalArgumentException("invalid radius");
    }

    // Only the category filter travels to the server; the motor, transmission and equipment
    // filters are applied to each rental point after the response is mapped.
    Map<String, String> params = prepareParams(radius, location, from, to, categoryIdFilter);

    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getRentalPoints(params)
      .map(new Func1<RentalPointsResult, List<FlinksterRentalPoint>>() {
        @Override
        public List<FlinksterRentalPoint> call(RentalPointsResult rentalPointsResult) {
          // An absent embedded block yields an empty list rather than an error.
          final List<FlinksterRentalPoint> result = new ArrayList<>();
          // embedded may be null
          final Embedded embedded = rentalPointsResult.getEmbedded();
          if (embedded != null) {
            final List<RentalPoint> rentalPoints = embedded
              .getRentalPoints();
            for (RentalPoint rentalPoint : rentalPoints) {
              final FlinksterRentalPoint flinksterRentalPoint =
                FlinksterRentalPointFactory.getRentable(rentalPoint);
              // Sorting happens before filtering, and removal through the iterator keeps relative
              // order, so the surviving vehicles stay sorted. The filters remove from the list
              // returned by getRentalObjects. A rental point is still added when every vehicle was
              // filtered out.
              sortAfterPriceThenName(flinksterRentalPoint.getRentalObjects());
              filterFuelType(flinksterRentalPoint.getRentalObjects().iterator(), motorTypeFilters);
              filterTransmissionType(flinksterRentalPoint.getRentalObjects().iterator(), transmissionTypeFilters);
              filterEquipments(flinksterRentalPoint.getRentalObjects().iterator(), equipmentFilters);
              result.add(flinksterRentalPoint);
            }
          }
          return result;
        }
      });
  }

  @NonNull
  private Map<String, String> prepareParams(int radius, LatLng location, Calendar from, Calendar to, Set<FlinksterCategory> categoryIdFilter) {
    // lat and lon are sent only for a non-null location; radius and profileUid are always sent.
    Map<String, String> params = new HashMap<>(5);
    if (location != null) {
      params.put("lat", String.valueOf(location.latitude));
      params.put("lon", String.valueOf(location.longitude));
    }
    params.put("radius", String.valueOf(radius));

    // The begin and end bounds are each sent as ISO 8601 strings and omitted when null, so an
    // open-ended window is allowed on either side.
    if (from != null) {
      params.put("begin", DateUtils.toISO8601(from));
    }

    if (to != null) {
      params.put("end", DateUtils.toISO8601(to));
    }

    params.put("profileUid", profileUid);
    prepareFilter(params, categoryIdFilter);
    return params;
  }

  /**
   * Adds categoryUids as the comma-joined uids of the filter, so two categories with uids a and b
   * give "a,b" in the set's iteration order. A null filter adds nothing, while an empty set adds
   * an empty value. Returns the same map it was given.
   */
  private Map<String, String> prepareFilter(Map<String, String> params, Set<FlinksterCategory> filter) {
    if (filter != null) {
      final List<String> categoryIds = new ArrayList<>();
      for (FlinksterCategory category : filter) {
        categoryIds.add(category.getUid());
      }
      params.put("categoryUids", StringUtils.join(categoryIds, ","));

    }
    return params;
  }

  /**
   * Keeps a vehicle if any motor type in the set can run on its fuel type, so the set acts as an
   * OR. A null or empty set leaves the list untouched.
   */
  private void filterFuelType(Iterator<FlinksterRentalObject> rentalObjectIterator, Set<MotorType> motorTypes) {
    if (motorTypes == null || motorTypes.size() == 0) {
      return;
    }
    while (rentalObjectIterator.hasNext()) {
      final FlinksterRentalObject ro = rentalObjectIterator.next();
      boolean matched = false;
      for (final MotorType motorType : motorTypes) {
        if (motorType.canRun(ro.getAttributes().getFuelType())) {
          matched = true;
          break;
        }
      }
      if (!matched) {
        rentalObjectIterator.remove();
      }
    }
  }

  /**
   * Same OR rule as filterFuelType, applied to transmission types.
   */
  private void filterTransmissionType(
    Iterator<FlinksterRentalObject> rentalObjectIterator,
    Set<TransmissionType> transmissionTypes) {

    if (transmissionTypes == null || transmissionTypes.size() == 0) {
      return;
    }
    while (rentalObjectIterator.hasNext()) {
      final FlinksterRentalObject ro = rentalObjectIterator.next();
      boolean matched = false;
      for (final TransmissionType transmissionType : transmissionTypes) {
        if (transmissionType.isType(ro.getAttributes().getTransmissionType())) {
          matched = true;
          break;
        }
      }
      if (!matched) {
        rentalObjectIterator.remove();
      }
    }
  }

  /**
   * Unlike the other two filters this is an AND: a vehicle must have every requested equipment.
   * The first missing one removes it, and the break is required because calling remove twice for
   * the same element would throw.
   */
  private void filterEquipments(
    Iterator<FlinksterRentalObject> rentalObjectIterator,
    Set<EquipmentType> equipmentTypes) {

    if (equipmentTypes == null || equipmentTypes.size() == 0) {
      return;
    }
    while (rentalObjectIterator.hasNext()) {
      final FlinksterRentalObject ro = rentalObjectIterator.next();
      for (final EquipmentType equipmentType : equipmentTypes) {
        if (!ro.hasEquipment(equipmentType)) {
          rentalObjectIterator.remove();
          break;
        }
      }
    }
  }

  /**
   * Loads the area behind the area url of a RentalPoint
   */
  public Observable<FlinksterArea> getAreaByUrl(FlinksterRentalPoint rentalPoint) {
    // Delegates with the URL taken from the rental point's area info.
    return getAreaByUrl(rentalPoint.getAreaInfo().getUrl());
  }

  public Observable<FlinksterArea> getAreaByUrl(String url) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getAreaByUrl(url)
      .map(new Func1<Area, FlinksterArea>() {
        @Override
        public FlinksterArea call(Area area) {
          return new FlinksterArea(area);
        }
      });
  }

  /**
   * Loads the RentalObject behind the self link of the given rental object
   */
  public Observable<RentalObject> getRentalObject(FlinksterRentalObject rentalObject) {
    // Fetches the full rental object through its self link rather than by id.
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getRentalObjectByHref(rentalObject.getSelfLink());
  }

  public Observable<RentalObject> getRentalObjectById(String rentalObjectId) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
        .getRentalObject(rentalObjectId);
  }

  public Observable<Booking> book(BookRequest request) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .book(request);
  }

  /**
   * Retrieves a booking
   */
  public Observable<Booking> getBooking(String bookingId) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getBooking(bookingId);
  }

  /**
   * Sends a single status, the start time as ISO 8601 begin, and the page number. When a sort is
   * given it is sent as "begin," followed by the sort constant's name.
   */
  public Observable<BookingList> getBookings(
    BookingStatus bookingStatus,
    Calendar startTime,
    int page,
    BookingSort sort
  ) {
    Map<String, String> options = new HashMap<>(5);
    options.put("status", bookingStatus.name());
    options.put("begin", DateUtils.toISO8601(startTime));
    options.put("page", String.valueOf(page));
    if (sort != null) {
      options.put("sort", "begin," + sort.name());
    }
    return getBookings(options);
  }

  /**
   * Several statuses are joined with commas in array order, so two statuses X and Y give
   * status=X,Y. No begin bound is sent. A null or empty array throws synchronously.
   */
  public Observable<BookingList> getBookings(BookingStatus[] bookingStatus, int page, BookingSort sort) {
    if (bookingStatus == null || bookingStatus.length == 0) {
      throw new IllegalArgumentException("At least one status has to be specified!");
    }
    final Map<String, String> options = new HashMap<>(4);
    final StringBuilder statusString = new StringBuilder();
    // The first status is appended alone so the loop can prefix each following one with a comma
    // and no leading comma appears.
    statusString.append(bookingStatus[0].name());
    for (int i = 1; i < bookingStatus.length; i++) {
      statusString.append(',').append(bookingStatus[i].name());
    }
    options.put("status", statusString.toString());
    options.put("page", String.valueOf(page));
    if (sort != null) {
      options.put("sort", "begin," + sort.name());
    }

    return getBookings(options);
  }

  /**
   * Shared request path for both public overloads; wraps each response in a BookingList.
   */
  private Observable<BookingList> getBookings(Map<String, String> options) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getBookings(options)
      .map(new Func1<BookingListResponse, BookingList>() {
        @Override
        public BookingList call(BookingListResponse bookingListResponse) {
          return new BookingList(bookingListResponse);
        }
      });
  }

  /**
   * Composes a book request from an Area and a RentalObject
   */
  public Observable<BookRequest> composeBookRequest(
    Observable<FlinksterArea> areaObservable,
    Observable<RentalObject> rentalObjectObservable
  ) {
    // zip pairs the first item of each source, so a request is emitted only once both the area and
    // the rental object have arrived. If either source completes without an item, nothing is
    // emitted. Only the area uid and the rental object uid are set here.
    return Observable.zip(areaObservable, rentalObjectObservable, new Func2<FlinksterArea, RentalObject, BookRequest>() {
      @Override
      public BookRequest call(FlinksterArea area, RentalObject rentalObject) {
        BookRequest bookRequest = new BookRequest();
        bookRequest.setAreaUid(area.getAreaUid());
        bookRequest.setRentalObjectUid(rentalObject.getUid());
        return bookRequest;
      }
    });
  }

  /**
   * The returned Booking is wrapped as a FlinksterBooking so callers only see IBooking.
   */
  public Observable<IBooking> changeBooking(String changeUrl, String from, String to) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .changeBooking(changeUrl, from, to)
      .map(new Func1<Booking, IBooking>() {
        @Override
        public IBooking call(Booking booking) {
          return new FlinksterBooking(booking);
        }
      });
  }

  public Observable<BookingChange> getBookingChange(String cancelUrl) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getBookingChange(cancelUrl);
  }

  /**
   * Like changeBooking, the Booking returned by the cancel URL is wrapped as a FlinksterBooking.
   */
  public Observable<IBooking> cancelBooking(String cancelUrl) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .cancelBooking(cancelUrl)
      .map(new Func1<Booking, IBooking>() {
        @Override
        public IBooking call(Booking booking) {
          return new FlinksterBooking(booking);
        }
      });
  }

  public Observable<FlinksterArea> getAreaByProviderId(String areaId) {
    // Looks areas up by provider area id and uses only the first match. An empty result throws
    // inside map, which RxJava delivers to the subscriber's onError with the localized not-found
    // message.
    Map<String, String> params = new HashMap<>(1);
    params.put("providerAreaId", areaId);
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getAreas(params)
      .map(new Func1<List<Area>, FlinksterArea>() {
        @Override
        public FlinksterArea call(List<Area> areas) {
          if (areas.isEmpty()) {
            throw new RuntimeException(context.getString(R.string.provider_area_not_found));
          }
          return new FlinksterArea(areas.get(0));
        }
      });
  }

  public Observable<FlinksterArea> getAreaById(String fordAreaId) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
        .getArea(fordAreaId)
        .map(new Func1<Area, FlinksterArea>() {
          @Override
          public FlinksterArea call(Area area) {
            return new FlinksterArea(area);
          }
        });
  }

  /**
   * Uses the two-argument mapper, so motor and transmission filters come from the global
   * SearchSettings, and no category or equipment filter applies.
   */
  public Observable<RentalPointAvailability> getAreaRentalObjects(FlinksterArea area, Map<String, String> queryParams) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getAreaAvailabilityInfos(area.getAreaUid(), queryParams)
      .map(new AvailabilityMapperFunction(area.getProviderName(), area.getProviderUid()));
  }

  /**
   * Loads all AvailabilityInfos for a given RentalPoint and sorts them into FlinksterRentalObjects
   */
  public Observable<RentalPointAvailability> getRentalPointAvailability(
    FlinksterRentalPoint flinksterRentalPoint,
    Set<FlinksterCategory> categoryIdFilter,
    Set<MotorType> motorTypeFilter,
    Set<TransmissionType> transmissionTypeFilters,
    Set<EquipmentType> equipmentFilters) {

    // The category filter is sent as a query parameter and is also checked again on the client by
    // the mapper below.
    Map<String, String> params = prepareFilter(new HashMap<String, String>(1), categoryIdFilter);

    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getAvailabilityInfos(
        flinksterRentalPoint.getAreaInfo().getAvailabilityUrl(),
        params)
      .map(new AvailabilityMapperFunction(
          categoryIdFilter, motorTypeFilter, transmissionTypeFilters, equipmentFilters,
          flinksterRentalPoint.getProviderName(), flinksterRentalPoint.getProviderUid()
        )
      );
  }

  /**
   * Splits availability infos into available and unavailable vehicles and drops any that fail the
   * fuel, transmission, equipment or category check. Each list is then sorted by price, then name.
   */
  private static final class AvailabilityMapperFunction implements
    Func1<List<RentalObjectAvailabilityInfo>, RentalPointAvailability> {

    private Set<FlinksterCategory> categoriesFilter;
    private Set<MotorType> fuelTypeFilters;
    private Set<TransmissionType> transmissionFilters;
    private Set<EquipmentType> equipmentTypeFilters;
    private KeyNamePair provider;

    /**
     * Empty category and equipment sets mean that no filtering happens on those two attributes.
     */
    AvailabilityMapperFunction(String providerName, String providerUid) {
      categoriesFilter = new HashSet<>();
      fuelTypeFilters = SearchSettings.INSTANCE.getMotorTypes();
      transmissionFilters = SearchSettings.INSTANCE.getTransmissionTypes();
      equipmentTypeFilters = new HashSet<>();
      provider = new KeyNamePair();
      provider.setName(providerName);
      provider.setUid(providerUid);
    }

    AvailabilityMapperFunction(
      Set<FlinksterCategory> categoryIdFilter,
      Set<MotorType> motorTypeFilter,
      Set<TransmissionType> transmissionTypeFilter,
      Set<EquipmentType> equipmentTypeFilter,
      String providerName,
      String providerUid
    ) {
      categoriesFilter = categoryIdFilter;
      fuelTypeFilters = motorTypeFilter;
      transmissionFilters = transmissionTypeFilter;
      equipmentTypeFilters = equipmentTypeFilter;
      provider = new KeyNamePair();
      provider.setName(providerName);
      provider.setUid(providerUid);
    }

    @Override
    public RentalPointAvailability call(List<RentalObjectAvailabilityInfo> availabilityInfos) {
      List<FlinksterRentalObject> availableRentalObjects = new ArrayList<>();
      List<FlinksterRentalObject> unavailableRentalObjects = new ArrayList<>();

      for (RentalObjectAvailabilityInfo avInfo : availabilityInfos) {
        RentalObject ro = avInfo.getRentalObject();
        // The attributes are transformed once and reused both for the checks and for building the
        // vehicle.
        FlinksterAttributes attributes =
          FlinksterAttributes.CREATOR.transform(ro.getAttributes());
        // The checks short-circuit in order, and the first failing one skips the vehicle entirely,
        // so it lands in neither list.
        if (!canRun(attributes.getFuelType()) ||
          !hasTransmission(attributes.getTransmissionType()) ||
          !hasEquipment(ro.getEquipment()) ||
          !isCategory(ro.getCategory())) {
          continue;
        }
        // A ValidationException while building a vehicle is logged as a warning and only that
        // vehicle is skipped, so one bad entry does not fail the whole result.
        try {
          if (avInfo.isAvailable()) {
            availableRentalObjects.add(new FlinksterRentalObject(ro, attributes, provider));
          } else {
            unavailableRentalObjects.add(new FlinksterUnavailableRentalObject(ro, attributes, provider));
          }
        } catch (ValidationException e) {
          Timber.w(e);
        }
      }
      sortAfterPriceThenName(availableRentalObjects);
      sortAfterPriceThenName(unavailableRentalObjects);
      // The constructor takes the unavailable list first and the available list second.
      return new RentalPointAvailability(unavailableRentalObjects, availableRentalObjects);
    }

    /**
     * An empty filter accepts anything, including a null fuel type. A non-empty filter rejects a
     * null fuel type before asking any motor type.
     */
    private boolean canRun(FlinksterAttributes.FuelType fuelType) {
      if (fuelTypeFilters.isEmpty()) {
        return true;
      } else if (fuelType == null) {
        return false;
      }
      for (MotorType mt : fuelTypeFilters) {
        if (mt.canRun(fuelType)) {
          return true;
        }
      }
      return false;
    }

    /**
     * An empty set returns true without touching the equipment. Otherwise every requested key must
     * be present in the equipment map.
     */
    private boolean hasEquipment(Equipment equipment) {
      for (EquipmentType et : equipmentTypeFilters) {
        if (!equipment.getEquipments().containsKey(et.getKey())) {
          return false;
        }
      }
      return true;
    }

    /**
     * Matches by uid string equality; an empty filter accepts every category.
     */
    private boolean isCategory(KeyNamePair category) {
      if (categoriesFilter.isEmpty()) {
        return true;
      }
      for (FlinksterCategory filterCategory : categoriesFilter) {
        if (filterCategory.getUid().equals(category.getUid())) {
          return true;
        }
      }
      return false;
    }

    /**
     * An empty filter accepts all; otherwise one matching transmission type is enough.
     */
    private boolean hasTransmission(FlinksterAttributes.TransmissionType transmissionType) {
      if (transmissionFilters.isEmpty()) {
        return true;
      }
      for (TransmissionType tt : transmissionFilters) {
        if (tt.isType(transmissionType)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Sends profileUid so the backend returns the categories for this profile, then wraps each
   * embedded category.
   */
  public Observable<List<FlinksterCategory>> getCategories() {
    Map<String, String> options = new HashMap<>(1);
    options.put("profileUid", profileUid);
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getCategories(options)
      .map(new Func1<Categories, List<FlinksterCategory>>() {
        @Override
        public List<FlinksterCategory> call(Categories categories) {
          final List<FlinksterCategory> result = new ArrayList<>();
          for (Category category : categories.getEmbedded().getCategories()) {
            result.add(new FlinksterCategory(category));
          }
          return result;
        }
      });
  }

  public Observable<FlinksterAvailabilities> getRentalObjectAvailabilities(String rentalUid, Timeframe timeframe, String areaUid) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getRentalObjectAvailabilities(rentalUid, getAsParams(timeframe, areaUid))
      .map(new RentalObjectAvailabilityMapperFunction());
  }

  /**
   * A null timeframe omits both begin and end, and a null area uid omits areaUid, so both null
   * give an empty map.
   */
  private Map<String, String> getAsParams(Timeframe timeframe, String areaUid) {
    Map<String, String> params = new HashMap<>(3);
    if (timeframe != null) {
      params.put("begin", DateUtils.toISO8601(timeframe.getBegin()));
      params.put("end", DateUtils.toISO8601(timeframe.getEnd()));
    }
    if (areaUid != null) {
      params.put("areaUid", areaUid);
    }
    return params;
  }

  private static final class RentalObjectAvailabilityMapperFunction implements Func1<AvailabilitiesResult, FlinksterAvailabilities> {
    @Override
    public FlinksterAvailabilities call(AvailabilitiesResult availabilitiesResult) {
      return new FlinksterAvailabilities(availabilitiesResult);
    }
  }

  public Observable<ActionResult> performAction(ActionRequest actionRequest) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .performAction(actionRequest);
  }

  public Observable<ActionResult> getAction(String resourceUri) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getAction(resourceUri);
  }

  /**
   * Delegates with the damage link stored on the vehicle.
   */
  public Observable<DamageList> getDamageList(FlinksterRentalObject rentalObject) {
    return getDamageList(rentalObject.getDamageLink());
  }

  public Observable<DamageList> getDamageList(String damageLink) {
    return DataProviderHolder.reuseOrGetNew(context, accountManager.getCurrent(), appMode.isTestMode())
      .getDamageList(damageLink);
  }

  /**
   * Sorts in place, ascending by the sum of all prices, with ties broken by the name's natural,
   * case-sensitive String order. For example, 12.0 Corsa comes before 15.0 Astra, and at an equal
   * 12.0 Astra comes before Corsa. Double.compareTo keeps the order consistent even for NaN, which
   * sorts last.
   */
  private static void sortAfterPriceThenName(List<FlinksterRentalObject> list) {
    Collections.sort(list, new Comparator<FlinksterRentalObject>() {
      @Override
      public int compare(FlinksterRentalObject lhs, FlinksterRentalObject rhs) {
        int priceComparison = Double.valueOf(lhs.getSumOfAllPrices()).compareTo(Double.valueOf(rhs.getSumOfAllPrices()));
        if (priceComparison != 0) {
          return priceComparison;
        }
        return lhs.getName().compareTo(rhs.getName());
      }
    });
  }
}
