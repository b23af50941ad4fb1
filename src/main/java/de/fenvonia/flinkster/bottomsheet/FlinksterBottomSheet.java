package de.fenvonia.flinkster.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.events.BottomSheetDraggingEvent;
import de.fenvonia.flinkster.events.rxbus.ToolbarChangeRequestedBus;
import de.fenvonia.flinkster.main.BaseMainActivity;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.melbevan.carsharing.R;

import java.util.List;

import timber.log.Timber;

/**
 * Wraps the bottom sheet view. It owns the vehicle list and its adapter, and it asks for the
 * toolbar to be shown or hidden whenever the sheet changes state.
 */
public class FlinksterBottomSheet {

    private String locationNote = "";
    /**
     * The reference to the bottomsheet from the java side
     */
    public BottomSheetBehaviorGoogleMapsLike sheetBehavior;
    /**
     * The reference to the station name text view
     */
    private TextView stationFullName;
    /**
     * The reference to the station address text view
     */
    private TextView stationAddress;
    /**
     * The reference to the station details view
     */
    private View stationDetails;
    /**
     * The reference to the station details label
     */
    private TextView stationDetailsLabel;
    /**
     * The reference to the header layout
     */
    private LinearLayout header;
    /**
     * The reference to the nestedScrollContent layout
     */
    private NestedScrollView nestedScrollContent;
    /**
     * The recycler view for the vehicle list
     */
    private RecyclerView recyclerView;
    /**
     * The main linear layout manager for the recycler view
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * The adapter which handles the main list items
     */
    private RentalObjectAdapter vehicleAdapter;
    /**
     * Flag which defines if the bottomsheet content may be reset to the top on a state change
     */
    private boolean canBottomsheetScroll = true;
    /**
     * The reference to the bottomsheet from android side (xml)
     */
    private View bottomSheet;

    /**
     * Creates the bottom sheet wrapper and sets up its views
     *
     * @param activity    The reference to the hosting activity
     * @param bottomSheet The reference to the bottom sheet view
     */
    public FlinksterBottomSheet(BaseMainActivity activity, View bottomSheet) {
        this.bottomSheet = bottomSheet;

        // initialise views
        header = bottomSheet.findViewById(R.id.header);
        nestedScrollContent = bottomSheet.findViewById(R.id.nested_scroll_content);
        stationAddress = bottomSheet.findViewById(R.id.station_address);
        stationFullName = bottomSheet.findViewById(R.id.station_name);

        recyclerView = bottomSheet.findViewById(R.id.recycler_view);
        // The list does not scroll on its own. setData and scrollToItem move the surrounding
        // NestedScrollView instead.
        recyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        vehicleAdapter = new RentalObjectAdapter(RouteLabel.VEHICLE_BOTTOMSHEET);
        recyclerView.setAdapter(vehicleAdapter);
        RentalObjectItemAnimator itemAnimator = new RentalObjectItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        stationDetails = bottomSheet.findViewById(R.id.station_details);
        stationDetailsLabel = bottomSheet.findViewById(R.id.station_text_details);

        // This must run after all the views are looked up, because the state callback uses
        // nestedScrollContent and vehicleAdapter.
        setUpBottomSheet();
        setUpCallbacks();
    }

    /**
     * Helper function for setup the bottomsheet
     */
    private void setUpBottomSheet() {
        sheetBehavior = BottomSheetBehaviorGoogleMapsLike.from(bottomSheet);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehaviorGoogleMapsLike.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // On a state change the content is scrolled back to the top once, and the flag is
                // then cleared. STATE_HIDDEN, STATE_COLLAPSED, STATE_ANCHOR_POINT and STATE_EXPANDED
                // set the flag again. scrollToItem clears it first so that its own state change
                // does not undo the jump to the item.
                if (canBottomsheetScroll) {
                    if (nestedScrollContent.getScrollY() != 0) {
                        nestedScrollContent.scrollTo(0, 0);
                        canBottomsheetScroll = false;
                    }
                }
                // STATE_HIDDEN and STATE_COLLAPSED show the toolbar, while STATE_ANCHOR_POINT,
                // STATE_EXPANDED and STATE_DRAGGING hide it. restoreToolbarPosition uses the same
                // split.
                if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN) {
                    // Show toolbar
                    showToolBar();
                    bottomSheet.requestLayout();
                    BottomSheetDraggingEvent.instanceOf().setDragging(true);
                    canBottomsheetScroll = true;
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED) {
                    // Show toolbar
                    showToolBar();
                    bottomSheet.requestLayout();
                    canBottomsheetScroll = true;
                    // Leaving the list via STATE_COLLAPSED or STATE_ANCHOR_POINT collapses any opened item.
                    vehicleAdapter.resetOpenedState();
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_SETTLING) {
                    BottomSheetDraggingEvent.instanceOf().setDragging(false);
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT) {
                    bottomSheet.requestLayout();
                    hideToolbar();
                    canBottomsheetScroll = true;
                    vehicleAdapter.resetOpenedState();
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_DRAGGING) {
                    // hide Toolbar
                    hideToolbar();
                    BottomSheetDraggingEvent.instanceOf().setDragging(true);
                } else if (newState == BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED) {
                    // Hide toolbar
                    hideToolbar();
                    bottomSheet.requestLayout();
                    BottomSheetDraggingEvent.instanceOf().setDragging(false);
                    canBottomsheetScroll = true;
                } else {
                    Timber.d("bottom sheet unknown state %d", newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // not needed by us
            }
        });

        // The sheet starts in STATE_HIDDEN, the state that onBackPressed returns to from
        // STATE_COLLAPSED.
        sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN);
    }

    /**
     * Helper function for setup the default callbacks
     */
    private void setUpCallbacks() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle between STATE_ANCHOR_POINT and STATE_EXPANDED
                if (sheetBehavior.getState() == BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT) {
                    sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT);
                }
            }
        });
    }

    /**
     * Hide toolbar helper function
     */
    private void hideToolbar() {
        ToolbarChangeRequestedBus.Companion.getInstance().emitToolbarChangeRequest(false);
    }

    /**
     * Show toolbar helper function
     */
    private void showToolBar() {
        ToolbarChangeRequestedBus.Companion.getInstance().emitToolbarChangeRequest(true);
    }

    /**
     * Sets the station address
     *
     * @param address The reference to the address
     */
    public void setStationAddress(String address) {
        stationAddress.setText(address);
    }

    /**
     * Back steps through STATE_EXPANDED to STATE_ANCHOR_POINT, then STATE_ANCHOR_POINT to
     * STATE_COLLAPSED, then STATE_COLLAPSED to STATE_HIDDEN. Returns true when the sheet took the
     * press. In STATE_HIDDEN or any other state it returns false, so the caller handles back.
     */
    public boolean onBackPressed() {
        boolean result = true;
        switch (sheetBehavior.getState()) {
            case BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT:
                sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED);
                break;
            case BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED:
                sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT);
                break;
            case BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED:
                sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public void setData(ILocation station, List<FlinksterRentalObject> rentalObjects) {
        // Each new station starts with its list at the top.
        nestedScrollContent.scrollTo(0, 0);
        stationFullName.setText(station.getName());
        vehicleAdapter.setLocation(station, rentalObjects);
    }

    public void updateData(List<FlinksterRentalObject> currentRentalObjects, List<FlinksterRentalObject> newRentalObjects) {
        vehicleAdapter.updateRentalObjects(currentRentalObjects, newRentalObjects);
    }

    public void setFooterLocationNote(String locationNote) {
        this.locationNote = locationNote;
        // set the footerinformation
        if (locationNote.equals("")) {
            stationDetails.setVisibility(View.GONE);
        } else {
            stationDetails.setVisibility(View.VISIBLE);
            stationDetailsLabel.setText(this.locationNote);
        }
    }

    /**
     * Scroll to a specific vehicle object in the list
     *
     * @param mapPosition The adapter position of the vehicle object. If that is -1, the list
     *                    is not scrolled
     */
    public void scrollToItem(int mapPosition) {
        // The state is switched before the list is scrolled. The flag is cleared so that the state
        // callback does not reset the scroll to the top.
        if (sheetBehavior.getState() != BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED) {
            canBottomsheetScroll = false;
            sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_EXPANDED);
        }
        if (mapPosition != -1) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(mapPosition);
            // The holder is null when that position is not laid out, and then nothing scrolls. The
            // row's Y inside its parent becomes the scroll offset, so a row at 480 px scrolls the
            // content to 480.
            if (holder != null) {
                float offset = holder.itemView.getY();
                nestedScrollContent.scrollTo(0, (int) offset);
            }
        }
    }

    public void destroy() {
        vehicleAdapter.destroy();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys must match the ones read in restoreInstanceState and restoreToolbarPosition.
        outState.putParcelable("state.layoutManager", linearLayoutManager.onSaveInstanceState());
        outState.putCharSequence("state.stationName", stationFullName.getText());
        outState.putCharSequence("state.stationAddress", stationAddress.getText());
        outState.putInt("state.bottomsheetState", sheetBehavior.getState());
        outState.putString("state.locationNote", locationNote);
        vehicleAdapter.saveState(outState);
    }

    public void restoreInstanceState(@NonNull Bundle savedInstanceState) {
        vehicleAdapter.restoreState(savedInstanceState);
        linearLayoutManager.onRestoreInstanceState(savedInstanceState.getParcelable("state.layoutManager"));
        stationFullName.setText(savedInstanceState.getCharSequence("state.stationName"));
        stationAddress.setText(savedInstanceState.getCharSequence("state.stationAddress"));
        setFooterLocationNote(savedInstanceState.getString("state.locationNote"));
        // The sheet state itself is not set again here; only the toolbar follows it. A missing key
        // reads as 0, which hides the toolbar.
        restoreToolbarPosition(savedInstanceState);
    }

    private void restoreToolbarPosition(@NonNull Bundle savedInstanceState) {
        final int bottomsheetState = savedInstanceState.getInt("state.bottomsheetState");
        if (bottomsheetState == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN || bottomsheetState == BottomSheetBehaviorGoogleMapsLike.STATE_COLLAPSED) {
            showToolBar();
        } else {
            hideToolbar();
        }
    }

}
