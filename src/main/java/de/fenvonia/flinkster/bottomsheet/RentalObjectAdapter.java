/*
 * Fills a bottom-sheet RecyclerView with the rental objects at one location, mixing object entries
 * with ViewTypes markers that render as separators. setLocation shows a first sorted list with a
 * loading separator, and updateRentalObjects later applies the final list through a DiffUtil
 * result. While the sheet is not dragged, a timer sends a text-switch payload to available rows
 * every two seconds; destroy stops it. Row clicks expand or collapse rows through focusedPosition,
 * and the book and availability buttons compose a BookRequest before opening the next screen.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.availability.AvailabilityActivity;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.BottomSheetBookEvent;
import de.fenvonia.flinkster.events.BottomSheetDraggingEvent;
import de.fenvonia.flinkster.events.rxbus.RentalItemClickedBus;
import de.fenvonia.flinkster.main.BaseMainActivity;
import de.fenvonia.flinkster.rentalModel.FlinksterArea;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.FlinksterUnavailableRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.uimanager.SnackbarManager;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;
import de.fenvonia.flinkster.utils.ParcelableInt;
import de.fenvonia.flinkster.utils.RentalObjectAdapterDiffCallback;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.utils.Timeframe;
import de.melbevan.carsharing.R;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.apache.commons.lang3.NotImplementedException;
import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.proposal.RentalObject;

public class RentalObjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Inject
    protected CarDataService carService;
    @Inject
    AccountManager accountManager;

    private final RouteLabel routeLabel;

    /**
     * Saved by Icepick together with focusedPosition. It must be non-null whenever a rental row is
     * bound, because fillRentalObject reads its geo position.
     */
    @State
    ILocation location;
    /**
     * Rebuilt from location by createAreaObservable each time location is set or restored, and
     * handed to the book and availability listeners at bind time.
     */
    private Observable<FlinksterArea> areaObservable;
    /**
     * Adapter position of the expanded row, or -1 when no row is expanded. Example: setLocation
     * with a single rental object sets it to 0.
     */
    @State
    int focusedPosition = -1;

    /**
     * True while unavailable objects are still expected; the top separator shows its loader while
     * this is set.
     */
    private boolean unavailableROLoading = true;

    /**
     * Written from the drag event subscription and read on the Handler's thread by
     * updateTextSwitchers, hence volatile.
     */
    private volatile boolean isDragging = false;

    private Handler viewHandler = new Handler();

    /**
     * Mixed list of FlinksterRentalObject entries and the SEPARATOR_TOP and SEPARATOR_BOTTOM
     * markers. The list is replaced as a whole and never edited in place, and each replacement
     * happens under the adapter's lock.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * The ordinals serve both as RecyclerView view type ids and as the saved form of separator
     * markers, so reordering the constants breaks restoring saved state.
     */
    private enum ViewTypes {
        AVAILABLE_ITEM, SEPARATOR_TOP, SEPARATOR_BOTTOM, UNAVAILABLE_ITEM
    }

    /**
     * Payloads passed to notifyItemChanged. A payload bind only refills a row when its holder
     * shows a different object.
     */
    enum Actions {
        ACTION_EXPAND_ITEM,
        ACTION_COLLAPSE_ITEM,
        ACTION_NO_ANIM_COLLAPSE_ITEM,
        ACTION_SWITCH_TEXT
    }

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private Timer timer;

    /**
     * Receives the composed BookRequest, so booking and availability can share prepareBookRequest
     * and differ only in what they do with the result.
     */
    public interface ActOnBookRequestComposed {
        void onBookRequestComposed(BookRequest bookRequest);
    }

    public RentalObjectAdapter(RouteLabel routeLabel) {
        // Injection must come first, because anything after it may use carService or
        // accountManager.
        BaseApp.getAppComponent().inject(this);
        this.routeLabel = routeLabel;
        initTextSwitcherUpdateTask();
    }

    private void initTextSwitcherUpdateTask() {
        //track dragging of the bottom sheet and periodically switch the texts
        //of the available items while it is not dragged
        subscriptions.add(BottomSheetDraggingEvent.instanceOf().getEvents()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        isDragging = aBoolean;
                    }
                }));

        // Fires immediately and then every 2000 ms on the timer's own thread. The Handler moves
        // each tick to the thread whose looper was current when the adapter was created.
        timer = new Timer("desired_name");
        long delay = 0L;
        long period = 2000L;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                viewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTextSwitchers();
                    }
                });
            }
        }, delay, period);
    }

    /**
     * Sends ACTION_SWITCH_TEXT to each available row. The drag flag is checked per position, so a
     * drag that starts mid-loop skips the remaining rows. The size is re-read inside the lock, and
     * the loop stops once the list has shrunk below the current index.
     */
    private void updateTextSwitchers() {
        for (int i = 0; i < items.size(); i++) {
            if (!isDragging) {
                synchronized (this) {
                    if (i >= items.size()) {
                        return;
                    }
                    final int type = getItemViewType(i);
                    if (type == ViewTypes.AVAILABLE_ITEM.ordinal()) {
                        notifyItemChanged(i, Actions.ACTION_SWITCH_TEXT);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType ordinals. Unavailable and available rows share one
        // layout and differ only in holder class.
        if (viewType == ViewTypes.SEPARATOR_TOP.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.separator_rental_objects_item, parent, false);
            return new SeparatorViewHolder(v);
        } else if (viewType == ViewTypes.SEPARATOR_BOTTOM.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.separator_bottom_rental_objects_item, parent, false);
            return new SeparatorBottomViewHolder(v);
        } else if (viewType == ViewTypes.UNAVAILABLE_ITEM.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rental_object_item, parent, false);
            return new UnavailableRentalObjectViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rental_object_item, parent, false);
            return new RentalObjectViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Falls back to a full bind when there is no payload, when the latest payload is not an
        // Actions value, or when the holder is a separator.
        if (payloads.size() == 0 || !(payloads.get(payloads.size() - 1) instanceof Actions) || !(holder instanceof RentalObjectViewHolder)) {
            onBindViewHolder(holder, position);
        } else {
            FlinksterRentalObject rentalObject = (FlinksterRentalObject) items.get(position);
            String rentalObjectUid = ((RentalObjectViewHolder) holder).rentalObjectUid;
            // Refills the row only when the holder has no object yet or shows another uid
            // (compared ignoring case). With a matching uid the payload changes nothing here, and
            // passing false as animateCondition leaves the expansion state alone.
            if (rentalObjectUid == null || !rentalObjectUid.equalsIgnoreCase(rentalObject.getUid())) {
                int type = getItemViewType(position);
                if (type == ViewTypes.AVAILABLE_ITEM.ordinal()) {
                    fillRentalObject(position, holder, true, false);
                } else if (type == ViewTypes.UNAVAILABLE_ITEM.ordinal()) {
                    fillRentalObject(position, holder, false, false);
                } else {
                    onBindViewHolder(holder, position);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RentalObjectViewHolder) {
            // On a full bind the holder class decides availability, and the row is expanded
            // exactly when its position equals focusedPosition.
            fillRentalObject(position, holder, !(holder instanceof UnavailableRentalObjectViewHolder), true);
        } else if (holder instanceof SeparatorViewHolder) {
            SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
            // The loader stays visible until unavailable objects have arrived or been restored.
            if (!unavailableROLoading) {
                separatorViewHolder.separatorLoader.setVisibility(View.GONE);
            } else {
                separatorViewHolder.separatorLoader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof RentalObjectViewHolder) {
            RentalObjectViewHolder rentalObjectViewHolder = (RentalObjectViewHolder) holder;
            // Clearing the uid forces the next payload bind on this holder to refill it instead of
            // skipping.
            rentalObjectViewHolder.rentalObjectUid = null;
            rentalObjectViewHolder.rentalObjectLayout.clearImageLoad();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Counts only rental object entries and ignores separator markers; it decides whether a row
     * may collapse.
     */
    private int getRentalObjectCount() {
        int rentalObjectCount = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FlinksterRentalObject) {
                rentalObjectCount++;
            }
        }
        return rentalObjectCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Markers are compared by identity. Anything that is neither a marker nor an unavailable
        // object is treated as available.
        if (items.get(position) == ViewTypes.SEPARATOR_TOP) {
            return ViewTypes.SEPARATOR_TOP.ordinal();
        } else if (items.get(position) == ViewTypes.SEPARATOR_BOTTOM) {
            return ViewTypes.SEPARATOR_BOTTOM.ordinal();
        } else if (items.get(position) instanceof FlinksterUnavailableRentalObject) {
            return ViewTypes.UNAVAILABLE_ITEM.ordinal();
        } else {
            return ViewTypes.AVAILABLE_ITEM.ordinal();
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return false;
    }

    /**
     * Must be called when the adapter is discarded; otherwise the timer keeps firing every two
     * seconds and the drag subscription stays active.
     */
    public void destroy() {
        subscriptions.unsubscribe();
        timer.cancel();
    }

    public void saveState(Bundle outState) {
        // ViewTypes markers are stored as ParcelableInt ordinals, and every other entry is cast to
        // Parcelable, so items must hold Parcelable objects. Example: [A, SEPARATOR_TOP] is saved
        // as [A, ParcelableInt(1)].
        ArrayList<Parcelable> viewTypes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object viewType = items.get(i);
            if (viewType instanceof ViewTypes) {
                viewTypes.add(new ParcelableInt(((ViewTypes) viewType).ordinal()));
            } else {
                viewTypes.add((Parcelable) viewType);
            }
        }
        outState.putParcelableArrayList("state.items", viewTypes);
        outState.putParcelable("state.location", location);
        // Icepick stores the @State fields location and focusedPosition as well.
        Icepick.saveInstanceState(this, outState);
    }

    public void restoreState(@NonNull final Bundle savedInstanceState) {
        // Without saved items nothing is restored, and the current list and location stay as they
        // are.
        if (!savedInstanceState.containsKey("state.items")) {
            return;
        }

        ArrayList<Parcelable> viewTypes = savedInstanceState.getParcelableArrayList("state.items");
        ArrayList<Object> restoredViewTypes = new ArrayList<>();
        for (int i = 0; i < viewTypes.size(); i++) {
            Parcelable viewParcelable = viewTypes.get(i);
            if (viewParcelable instanceof ParcelableInt) {
                int ordinal = ((ParcelableInt) viewParcelable).getValue();
                // Markers are rebuilt from their ordinals, so ParcelableInt(2) becomes
                // SEPARATOR_BOTTOM.
                restoredViewTypes.add(ViewTypes.values()[ordinal]);
            } else {
                // A restored unavailable object means loading had finished, so the separator
                // loader stays hidden.
                if (viewParcelable instanceof FlinksterUnavailableRentalObject) {
                    unavailableROLoading = false;
                }
                restoredViewTypes.add(viewParcelable);
            }
        }
        location = savedInstanceState.getParcelable("state.location");
        // areaObservable is rebuilt from the state.location value before Icepick restores location
        // and focusedPosition.
        areaObservable = createAreaObservable();
        Icepick.restoreInstanceState(this, savedInstanceState);

        synchronized (this) {
            // The list swap and the full refresh happen together under the same lock that
            // updateTextSwitchers takes.
            items = restoredViewTypes;
            notifyDataSetChanged();
        }
    }

    /**
     * Emits the area for the current location: an area directly, a rental point through a
     * CarDataService lookup, and null when no location is set. Any other location type throws
     * NotImplementedException.
     */
    private Observable<FlinksterArea> createAreaObservable() {
        if (location instanceof FlinksterArea) {
            return Observable.just((FlinksterArea) location);
        } else if (location instanceof FlinksterRentalPoint) {
            return this.carService.getAreaByUrl((FlinksterRentalPoint) location);
        } else if (location != null) {
            throw new NotImplementedException("location is of an unsupported type: "
                    + location.getClass().getName());
        }
        return null;
    }

    private void fillRentalObject(int position, RecyclerView.ViewHolder holder, boolean available, boolean animateCondition) {
        FlinksterRentalObject rentalObject = (FlinksterRentalObject) items.get(position);

        if (holder instanceof RentalObjectViewHolder) {
            // Assumes the row's context is a BaseMainActivity, which the listeners use for dialogs
            // and navigation.
            BaseMainActivity activity = (BaseMainActivity) ((RentalObjectViewHolder) holder).getContext();
            RentalObjectViewHolder rentalHolder = (RentalObjectViewHolder) holder;

            rentalHolder.feed(location, rentalObject, available);

            if (animateCondition) {
                // Only full binds set the expansion state; payload binds pass false and keep
                // whatever expansion the row shows.
                rentalHolder.rentalObjectLayout.feedExpand(position == (focusedPosition));
            }

            // Listeners are recreated on every fill and capture location and areaObservable as
            // they are at this moment.
            rentalHolder.rentalObjectLayout.setOnRouteClickListener(new LocationRouteListener(location.getGeoPos()), routeLabel);
            rentalHolder.rentalObjectLayout.setOnBookClickListener(getBookingListener(rentalObject, location, available, areaObservable, activity));
            rentalHolder.rentalObjectLayout.setOnAvailabilityClickListener(getOpenAvailabilityListener(activity, location, rentalObject, areaObservable, available));
        }
    }

    private void clearItems() {
        synchronized (this) {
            items = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    /**
     * Shows a first result for a new location. The list is cleared, the given objects are sorted
     * in place, so the caller's list is reordered, and a top separator follows whose loader stays
     * on until updateRentalObjects runs. Example: [B, A] becomes [A, B, SEPARATOR_TOP] when the
     * comparator orders A first.
     */
    public void setLocation(ILocation location, List<FlinksterRentalObject> filtered) {
        clearItems();
        this.location = location;
        areaObservable = createAreaObservable();

        Collections.sort(filtered, new FlinksterRentalObjectComparator());
        ArrayList<Object> newItems = new ArrayList<>(filtered);
        newItems.add(ViewTypes.SEPARATOR_TOP);

        synchronized (this) {
            // A lone object opens expanded; with several objects, none is focused.
            if (filtered.size() == 1) {
                focusedPosition = 0;
            } else {
                focusedPosition = -1;
            }
            unavailableROLoading = true;
            items = newItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Collapses the focused row only when more than one object is listed, so a single object stays
     * open.
     */
    public void resetOpenedState() {
        if (getRentalObjectCount() > 1 && focusedPosition != -1) {
            int itemToUpdate = focusedPosition;
            focusedPosition = -1;
            notifyItemChanged(itemToUpdate, Actions.ACTION_COLLAPSE_ITEM);
        }
    }

    /**
     * Replaces the list with the unavailable objects first, followed, if any objects are
     * available, by a top separator, the available objects and a bottom separator. Example:
     * unavailable [U] and available [A1, A2] give [U, SEPARATOR_TOP, A1, A2, SEPARATOR_BOTTOM].
     */
    public void updateRentalObjects(List<FlinksterRentalObject> available,
                                    List<FlinksterRentalObject> unavailable) {
        ArrayList<Object> newItems = new ArrayList<>();
        // With no results at all the current entries are kept. The top separator is dropped unless
        // a bottom separator exists, which removes the loading separator left by setLocation.
        if (available.isEmpty() && unavailable.isEmpty()) {
            newItems.addAll(items);
            if (!newItems.contains(ViewTypes.SEPARATOR_BOTTOM)) {
                newItems.remove(ViewTypes.SEPARATOR_TOP);
            }
        } else {
            FlinksterRentalObjectComparator comparator = new FlinksterRentalObjectComparator();
            Collections.sort(unavailable, comparator);
            newItems.addAll(unavailable);
            if (!available.isEmpty()) {
                Collections.sort(available, comparator);
                newItems.add(ViewTypes.SEPARATOR_TOP);
                newItems.addAll(available);
                newItems.add(ViewTypes.SEPARATOR_BOTTOM);
            }
        }

        // The diff is taken against the old list before items is replaced.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new RentalObjectAdapterDiffCallback(newItems, items));

        // Keeps focus on the same object by looking it up in the new list. indexOf gives -1 when
        // the object is gone, which also clears focus. Example: focus on index 0 of [A, B,
        // SEPARATOR_TOP] moves to 3 in [U, SEPARATOR_TOP, B, A, SEPARATOR_BOTTOM].
        if (focusedPosition != -1) {
            Object focusedObject = items.get(focusedPosition);
            if (focusedObject != null) {
                focusedPosition = newItems.indexOf(focusedObject);
            } else {
                focusedPosition = -1;
            }
        }

        synchronized (this) {
            // items must be swapped before dispatching, because the dispatched notifications make
            // RecyclerView bind from the new list.
            items = newItems;
            result.dispatchUpdatesTo(this);
            unavailableROLoading = false;
            if (!available.isEmpty()) {
                // Rebinds the top separator so its loader is hidden now that unavailableROLoading
                // is false.
                notifyItemChanged(newItems.indexOf(ViewTypes.SEPARATOR_TOP));
            }
        }
    }

    private View.OnClickListener getBookingListener(final FlinksterRentalObject flinksterRentalObject, final ILocation flinksterRentalPoint, final boolean available, final Observable<FlinksterArea> areaObservable, final BaseMainActivity activity) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                ActOnBookRequestComposed actOnBookRequestComposed;
                // Trial accounts hand the composed request to the EventBus as a
                // BottomSheetBookEvent; other accounts go straight to ConfirmBookingActivity.
                if (accountManager.getCurrent().isTryOutAccount()) {
                    actOnBookRequestComposed = new ActOnBookRequestComposed() {
                        @Override
                        public void onBookRequestComposed(BookRequest bookRequest) {
                            EventBus.getDefault().post(new BottomSheetBookEvent(flinksterRentalObject, flinksterRentalPoint, available, bookRequest));
                        }
                    };
                } else {
                    actOnBookRequestComposed = new ActOnBookRequestComposed() {
                        @Override
                        public void onBookRequestComposed(BookRequest bookRequest) {
                            ConfirmBookingActivity.start(activity, bookRequest, flinksterRentalObject, flinksterRentalPoint, available);
                        }
                    };
                }
                prepareBookRequest(activity, flinksterRentalObject, areaObservable, flinksterRentalPoint, available, actOnBookRequestComposed);
            }
        };
    }

    private void prepareBookRequest(final BaseMainActivity activity, FlinksterRentalObject
            flinksterRentalObject, Observable<FlinksterArea> areaObservable, ILocation flinksterRentalPoint, boolean
                                            available, final ActOnBookRequestComposed actOnBookRequest) {
        // Shows a progress dialog, which both the success and the error callback hide again.
        activity.showProgressDialog(R.string.dialog_title_loading);

        Observable<RentalObject> rentalObjectObservable = carService.getRentalObject(flinksterRentalObject);

        // The request combines the area with the freshly fetched rental object.
        Observable<BookRequest> bookRequestObservable = carService.composeBookRequest(areaObservable, rentalObjectObservable);

        bookRequestObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApingErrorSubscriber<BookRequest>(activity) {
                    @Override
                    public void onApingError(@NonNull ApingError e) {
                        activity.hideProgressDialog();
                        activity.handleError(e);
                    }

                    @Override
                    public void onNext(BookRequest bookRequest) {
                        activity.hideProgressDialog();
                        actOnBookRequest.onBookRequestComposed(bookRequest);
                    }
                });
    }

    private View.OnClickListener getOpenAvailabilityListener(final BaseMainActivity activity, final ILocation
            rentalPoint, final FlinksterRentalObject flinksterRentalObject, final Observable<FlinksterArea> areaObservable, final boolean available) {
        return new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull final View v) {
                // Pool vehicles have no availability view, so a snackbar message is shown and no
                // request is made.
                if (flinksterRentalObject.isPoolVehicle()) {
                    SnackbarManager.showMultiLinesBar(activity.findViewById(android.R.id.content),
                            activity.getString(R.string.no_availability_for_pool), 0);
                } else {
                    prepareBookRequest(activity, flinksterRentalObject, areaObservable, rentalPoint, available, new ActOnBookRequestComposed() {
                        @Override
                        public void onBookRequestComposed(BookRequest bookRequest) {
                            SearchSettings settings = SearchSettings.INSTANCE;
                            // The start time in the shared SearchSettings is validated before its
                            // begin and end form the Timeframe passed to AvailabilityActivity.
                            settings.validateStartTime();
                            AvailabilityActivity.Companion.start(activity,
                                    new AvailabilityActivity.Type.Book(
                                            bookRequest,
                                            flinksterRentalObject,
                                            rentalPoint,
                                            new Timeframe(settings.getBegin(), settings.getEnd())));
                        }
                    });
                }
            }
        };
    }

    private class SeparatorBottomViewHolder extends RecyclerView.ViewHolder {

        SeparatorBottomViewHolder(View v) {
            super(v);
        }
    }

    private class SeparatorViewHolder extends RecyclerView.ViewHolder {

        /**
         * Loader view, shown while unavailable objects are still loading.
         */
        View separatorLoader;

        SeparatorViewHolder(View v) {
            super(v);
            separatorLoader = v.findViewById(R.id.separator_loader);
        }
    }

    @SuppressWarnings("WeakerAccess")
    class RentalObjectViewHolder extends RecyclerView.ViewHolder {

        /**
         * Uid of the object last fed into this holder, or null after recycling; payload binds
         * compare it against the item at the position.
         */
        String rentalObjectUid = null;
        Button buttonDamage;
        Button buttonRoute;
        Button buttonAvailability;
        Button buttonBook;

        protected RentalObjectLayout rentalObjectLayout;

        RentalObjectViewHolder(View v) {
            super(v);
            buttonDamage = v.findViewById(R.id.button_damages);
            buttonRoute = v.findViewById(R.id.button_route);
            buttonAvailability = v.findViewById(R.id.button_availability);
            buttonBook = v.findViewById(R.id.button_book);

            rentalObjectLayout = v.findViewById(R.id.layout_rental_object);
            rentalObjectLayout.setOnBodyClick(new SynchronizedOnClickListener() {
                @Override
                public void click(@NonNull View v) {
                    // Expanding moves focus to this row and sends a collapse payload to the
                    // previously focused position when it differs. Tapping an expanded row
                    // collapses it when several objects are listed; with only one object, it emits
                    // the position on RentalItemClickedBus instead.
                    if (!rentalObjectLayout.isExpanded()) {
                        //expand item
                        int itemToUpdate = getAdapter().focusedPosition;
                        getAdapter().focusedPosition = getAdapterPosition();
                        //collapse previous focused item
                        if (itemToUpdate != getAdapter().focusedPosition) {
                            notifyItemChanged(itemToUpdate, Actions.ACTION_COLLAPSE_ITEM);
                        }
                        getAdapter().notifyItemChanged(getAdapterPosition(), Actions.ACTION_EXPAND_ITEM);
                    } else {
                        //collapse current
                        if (getRentalObjectCount() > 1) {
                            getAdapter().focusedPosition = -1;
                            getAdapter().notifyItemChanged(getAdapterPosition(), Actions.ACTION_COLLAPSE_ITEM);
                        } else {
                            RentalItemClickedBus.Companion.getInstance().emitRentalItemClicked(getAdapterPosition());
                        }
                    }
                }
            });
        }

        Context getContext() {
            return itemView.getContext();
        }

        /**
         * Delegates to the layout; the unavailable subclass overrides this to skip switching.
         */
        void updateTextSwitcher(Function0<Unit> onComplete) {
            rentalObjectLayout.updateTextSwitcher(onComplete);
        }

        final RentalObjectAdapter getAdapter() {
            return RentalObjectAdapter.this;
        }

        /**
         * Records the uid before feeding the layout, so later payload binds can recognise this
         * object.
         */
        public void feed(ILocation location, FlinksterRentalObject rentalObject, boolean available) {
            this.rentalObjectUid = rentalObject.getUid();
            rentalObjectLayout.feed(location, rentalObject, available, null);
        }
    }

    /**
     * Uses the same layout as available rows, recoloured once in the constructor.
     */
    private class UnavailableRentalObjectViewHolder extends de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter.RentalObjectViewHolder {

        View rentalObjectLayoutContainer;
        CardView rentalObjectCard;

        UnavailableRentalObjectViewHolder(View v) {
            super(v);
            rentalObjectLayoutContainer = v.findViewById(R.id.rental_object_layout_container);
            rentalObjectCard = v.findViewById(R.id.card_rental_object);
            int unavailableColor = ContextCompat.getColor(v.getContext(), R.color.back_default);
            rentalObjectLayout.setBackgroundColor(unavailableColor);
            rentalObjectLayoutContainer.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.back_white));
            rentalObjectCard.setCardBackgroundColor(unavailableColor);
        }

        @Override
        void updateTextSwitcher(Function0<Unit> onComplete) {
            // Completes immediately without switching texts, so unavailable rows never change
            // their text.
            onComplete.invoke();
        }
    }
}
