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
                // then cleared. States 6, 5, 3 and 4 set the flag again. scrollToItem clears it
                // first so that its own state change does not undo the jump to the item.
                if (canBottomsheetScroll) {
                    if (nestedScrollContent.getScrollY() != 0) {
                        nestedScrollContent.scrollTo(0, 0);
                        canBottomsheetScroll = false;
                    }
                }
                // States 6 and 5 show the toolbar, while 3, 4 and 1 hide it.
                // restoreToolbarPosition uses the same split.
                if (newState == 6) {
                    // Show toolbar
                    showToolBar();
                    bottomSheet.requestLayout();
                    BottomSheetDraggingEvent.instanceOf().setBoolean(true);
                    canBottomsheetScroll = true;
                } else if (newState == 5) {
                    // Show toolbar
                    showToolBar();
                    bottomSheet.requestLayout();
                    canBottomsheetScroll = true;
                    // Leaving the list via state 5 or 3 collapses any opened item.
                    vehicleAdapter.resetOpenedState();
                } else if (newState == 2) {
                    BottomSheetDraggingEvent.instanceOf().setBoolean(false);
                } else if (newState == 3) {
                    bottomSheet.requestLayout();
                    hideToolbar();
                    canBottomsheetScroll = true;
                    vehicleAdapter.resetOpenedState();
                } else if (newState == 1) {
                    // hide Toolbar
                    hideToolbar();
                    BottomSheetDraggingEvent.instanceOf().setBoolean(true);
                } else if (newState == 4) {
                    // Hide toolbar
                    hideToolbar();
                    bottomSheet.requestLayout();
                    BottomSheetDraggingEvent.instanceOf().setBoolean(false);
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

        // The sheet starts in state 6, the state that onBackPressed returns to from state 5.
        sheetBehavior.setState(6);
    }

    /**
     * Helper function for setup the default callbacks
     */
    private void setUpCallbacks() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle between state 3 and state 4
                if (sheetBehavior.getState() == 3) {
                    sheetBehavior.setState(4);
                } else {
                    sheetBehavior.setState(3);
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
     * Back steps through 4 to 3, then 3 to 5, then 5 to 6. Returns true when the sheet took the
     * press. In state 6 or any other state it returns false, so the caller handles back.
     */
    public boolean onBackPressed() {
        boolean result = true;
        switch (sheetBehavior.getState()) {
            case 3:
                sheetBehavior.setState(5);
                break;
            case 4:
                sheetBehavior.setState(3);
                break;
            case 5:
                sheetBehavior.setState(6);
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
        if (sheetBehavior.getState() != 4) {
            canBottomsheetScroll = false;
            sheetBehavior.setState(4);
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
        if (bottomsheetState == 6 || bottomsheetState == 5) {
            showToolBar();
        } else {
            hideToolbar();
        }
    }

}
