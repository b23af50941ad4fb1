/*
 * Drives a list view for a location picked on the map, filling its header, footer, map pin,
 * backdrop polygon and available and unavailable rental objects. A Station is first resolved to
 * its area, then the area's rental objects are loaded. A FlinksterRentalPoint shows its stored
 * objects at once and then loads fresh availability filtered by SearchSettings. Both entry points
 * clear the shared subscriptions and reset polygonRequest, so results of an earlier location stop
 * reaching the view. destroy() nulls the view and unsubscribes the composite; RxJava's
 * CompositeSubscription then unsubscribes anything added later at once.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.animation.MapMarkerBounce;
import de.fenvonia.flinkster.api.hal3.model.Station;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterAreaPolygon;
import de.fenvonia.flinkster.map.flinksterlayer.PolygonTask;
import de.fenvonia.flinkster.rentalModel.FlinksterArea;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.rentalModel.RentalPointAvailability;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;

import galrofen.de.broker.model.area.AreaType;

public class RentalObjectPresenter {

    /**
     * Package-private so the members injector can assign it; set by the inject call in the
     * constructor.
     */
    CarDataService carDataService;
    private RentalObjectListView view;
    /**
     * Holds every pending request of this presenter, including nested ones, so one clear() cancels
     * them all.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    // Identifies the polygon task whose result may still be shown; null when none may.
    private Object polygonRequest;

    public RentalObjectPresenter(RentalObjectListView view) {
        // Must run before any request, since every load goes through carDataService.
        BaseApp.getAppComponent().inject(this);
        this.view = view;
    }

    public void onLocationChange(Station station, final Context context) {
        // Blanks the old address while the new area is still loading.
        view.setHeaderAddress("");
        // clear() unsubscribes current requests but keeps the composite usable, unlike
        // unsubscribe() in destroy().
        subscriptions.clear();
        // Makes any pending polygon task from the previous location drop its result.
        polygonRequest = null;
        Observable<FlinksterArea> areaByProviderId = carDataService.getAreaByProviderId(station.getUid());
        // Work runs on the io scheduler and results arrive on the main thread; the order of these
        // two calls does not change that.
        subscriptions.add(areaByProviderId
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApingErrorSubscriber<FlinksterArea>(view.provideContext()) {
                    @Override
                    public void onApingError(@NonNull ApingError apingError) {
                        view.onError(apingError);
                    }

                    @Override
                    public void onNext(final FlinksterArea flinksterArea) {
                        displayFlinksterArea(flinksterArea, flinksterArea.getGeoPos());
                        // The area serves as both the polygon's location and its source of zone
                        // data.
                        fetchAndDisplayPolygon(flinksterArea, flinksterArea, context);
                        Map<String, String> query = new HashMap<>(1);
                        // The area query carries only the profile id.
                        query.put("profileUid", carDataService.profileUid);
                        Observable<RentalPointAvailability> areaRentalObjects = carDataService.getAreaRentalObjects(flinksterArea, query);
                        // Added to the same composite, so a later location change also cancels
                        // this nested request.
                        subscriptions.add(
                                areaRentalObjects
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new ApingErrorSubscriber<RentalPointAvailability>(view.provideContext()) {
                                            @Override
                                            public void onApingError(@NonNull ApingError apingError) {
                                                view.onError(apingError);
                                            }

                                            @Override
                                            public void onNext(final RentalPointAvailability rentalPointAvailability) {
                                                view.setData(flinksterArea, rentalPointAvailability.getAvailables());
                                                view.updateData(rentalPointAvailability.getAvailables(), rentalPointAvailability.getUnavailable());
                                            }
                                        })
                        );
                    }

                })
        );
    }

    /**
     * The polygon observable comes from the caller and is subscribed without schedulers, so its
     * callbacks run on whatever thread it emits on.
     */
    public void onLocationChange(final FlinksterRentalPoint rentalPoint, Observable<FlinksterAreaPolygon> flinksterAreaPolygonObservable, final Marker marker) {
        animateMarkerIcon(rentalPoint.getLayerIconRes(), marker);
        view.setHeaderAddress("");
        // Shows the objects already stored on the point before fresh availability arrives.
        view.setData(rentalPoint, rentalPoint.getRentalObjects());
        subscriptions.clear();
        polygonRequest = null;
        subscriptions.add(flinksterAreaPolygonObservable
                 .subscribe(new ApingErrorSubscriber<FlinksterAreaPolygon>(view.provideContext()) {
                    @Override
                    public void onApingError(@NonNull ApingError apingError) {
                        view.onError(apingError);
                    }


                    @Override
                    public void onNext(FlinksterAreaPolygon flinksterAreaPolygon) {
                        // Header text comes from the area, but the map pin uses the rental point's
                        // position and icon.
                        displayFlinksterArea(flinksterAreaPolygon.getFlinksterArea(), rentalPoint.getGeoPos(), rentalPoint.getLayerIconRes());
                        // Polygon options may be null, in which case only the header and map are
                        // updated.
                        if (flinksterAreaPolygon.getPolygonOptions() != null)
                            displayPolygon(flinksterAreaPolygon.getPolygonOptions());
                    }
                 }));

        // Passes the marker so the icon can bounce again if availability flips.
        loadRentalPointAvailability(rentalPoint, marker);
    }

    /**
     * Ignores a null marker and markers whose data is not a FlinksterRentalPoint.
     */
    public void refreshLocation(Marker marker) {
        if(marker != null) {
            // Reads the data object attached to the marker.
            Object tag = ExtensionUtilsKt.getData(marker);
            if (tag instanceof FlinksterRentalPoint) {
                FlinksterRentalPoint rentalPoint = (FlinksterRentalPoint) tag;
                loadRentalPointAvailability(rentalPoint, marker);
            }
        }
    }
    /**
     * No marker is passed, so an availability change updates the map but plays no bounce.
     */
    public void refreshLocation(FlinksterRentalPoint rentalPoint) {
        loadRentalPointAvailability(rentalPoint, null);
    }

    /**
     * The filters are read from SearchSettings at call time. Nothing is cleared first, so this
     * request runs beside any pending ones.
     */
    private void loadRentalPointAvailability(final FlinksterRentalPoint rentalPoint, final Marker marker) {
        subscriptions.add(carDataService.getRentalPointAvailability(rentalPoint, SearchSettings.INSTANCE.getCategories(), SearchSettings.INSTANCE.getMotorTypes(), SearchSettings.INSTANCE.getTransmissionTypes(), SearchSettings.INSTANCE.getEquipmentTypes()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApingErrorSubscriber<RentalPointAvailability>(view.provideContext()) {
            @Override
            public void onApingError(@NonNull ApingError apingError) {
                view.onError(apingError);
            }

            @Override
            public void onNext(RentalPointAvailability rentalPointAvailability) {
                // Updates the point before the view so updateRentalPoint compares against the old
                // object list.
                updateRentalPoint(rentalPoint, rentalPointAvailability.getAvailables(), marker);
                view.updateData(rentalPointAvailability.getAvailables(), rentalPointAvailability.getUnavailable());
            }
        }));
    }

    /**
     * Decodes the icon bitmap again on each call; a null marker skips the animation.
     */
    private void animateMarkerIcon(int layerIconRes, @Nullable Marker marker) {
        if (marker != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(view.provideContext().getResources(), layerIconRes);
            MapMarkerBounce bounce = new MapMarkerBounce();
            bounce.animate(bitmap, marker);
        }
    }

    /**
     * Example: the point held 3 objects and the new list is empty, so the flag is true and the map
     * pin is set up again; going from 3 to 5 keeps it false.
     */
    private void updateRentalPoint(FlinksterRentalPoint rentalPoint, List<FlinksterRentalObject> availables, @Nullable Marker marker) {
        // true when the point switches between having and not having rental objects
        boolean isAvailabilityChanged = availables.size() == 0 != (rentalPoint.getRentalObjects().size() == 0);
        if (availables.size() == 0) {
            // Stores the shared immutable empty list instead of the received empty list.
            rentalPoint.setRentalObjects(Collections.<FlinksterRentalObject>emptyList());
        } else {
            rentalPoint.setRentalObjects(availables);
        }
        if (isAvailabilityChanged) {
            // The icon is read after setRentalObjects, so it reflects the new list.
            view.setupMap(rentalPoint.getGeoPos(), rentalPoint.getLayerIconRes());
            animateMarkerIcon(rentalPoint.getLayerIconRes(), marker );

        }
    }

    private void fetchAndDisplayPolygon(ILocation location, FlinksterArea flinksterArea, Context context) {
        // Only parking and operation areas get a polygon; other area types skip the task.
        if (flinksterArea.getAreaType() == AreaType.PARKING_AREA || flinksterArea.getAreaType() == AreaType.OPERATION_AREA) {
            List<List<Pair<Double, Double>>> polygonData = flinksterArea.getZoneCoordinatesAndForget();
            // A fresh object used only for its identity, marking this task as the current one.
            final Object request = new Object();
            polygonRequest = request;
            PolygonTask polygonTask = new PolygonTask(location, context, new Function1<PolygonOptions, Unit>() {
                @Override
                public Unit invoke(PolygonOptions polygonOptions) {
                    // Drops the result if destroy() ran or a later location change or fetch
                    // replaced the token; for example, picking station B while A's polygon is
                    // building leaves A's shape unshown.
                    if (view != null && polygonRequest == request)
                        displayPolygon(polygonOptions);
                    return null;
                }
            });
            // Hands the zone coordinates to the task, which reports back through the callback
            // above.
            polygonTask.execute(polygonData);
        }
    }

    private void displayPolygon(PolygonOptions polygonOptions) {
        view.setupBackdropPolygon(polygonOptions);
    }

    /**
     * Uses the area's own icon for the map pin.
     */
    private void displayFlinksterArea(FlinksterArea flinksterArea, LatLng location) {
        displayFlinksterArea(flinksterArea, location, flinksterArea.getLayerIconRes());
    }

    /**
     * Fills header name and address, footer note, and centres the map on the given position with
     * the given icon.
     */
    private void displayFlinksterArea(FlinksterArea flinksterArea, LatLng location, int iconRes) {
        view.setHeaderName(flinksterArea.getName());
        view.setHeaderAddress(flinksterArea.getAddress());
        view.setFooterNote(flinksterArea.getLocationNote());
        view.setupMap(location, iconRes);
    }

    /**
     * After this, callbacks that check the view skip their work.
     */
    public void destroy() {
        view = null;
        subscriptions.unsubscribe();
    }

}
