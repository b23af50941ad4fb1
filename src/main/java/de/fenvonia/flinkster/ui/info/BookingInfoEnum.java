/*
 * Choice field backed by a Spinner. setup, called from the base constructor, maps each option
 * label to its value. setupValueView shows the labels, and getValueStringFromView maps the
 * selected label back to its value.
 */
package de.fenvonia.flinkster.ui.info;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import android.widget.Spinner;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoSelectionValueType;
import de.fenvonia.flinkster.lib.api.hal2.BookinginfoSubmissionType;

import java.util.HashMap;

public class BookingInfoEnum extends BookingInfo {
    public BookingInfoEnum() {
    }

    public BookingInfoEnum(BookinginfoSubmissionType info) {
        super(info);
    }

    /**
     * Maps label to value. A repeated label keeps only the last option's value, and the spinner
     * lists labels in HashMap iteration order, not in option order.
     */
    private HashMap<String, String> entries;

    public void addEntry(String desc, String value) {
        entries.put(desc, value);
    }

    Spinner valueView;

    @Override
    public String getValueStringFromView() {
        Object value = valueView.getSelectedItem();
        // No selection gives an empty string, which addValueEntry treats as missing.
        if (value == null) return "";
        return entries.get(value);
    }

    @Override
    public void setupValueView(View infoView) {
        super.setupValueView(infoView);
        valueView = (Spinner) getValueView(infoView);
        ArrayAdapter<String> keyAdapter = new ArrayAdapter<String>(infoView.getContext(), R.layout.list_item_simple_spinner,
                entries.keySet().toArray(new String[0]));
        valueView.setAdapter(keyAdapter);
        keyAdapter.setDropDownViewResource(R.layout.list_item_simple_spinner_dropdown);
    }

    @Override
    public int viewResource() {
        return R.layout.booking_info_enum;
    }

    @Override
    protected void setup() {
        // Null options are logged and leave an empty map, so the spinner has no items and the
        // field reads as empty.
        if (submissionInfo.options == null) {
            Log.e("hal", "options null on enum type");
            entries = new HashMap<String, String>(2);
        } else {
            entries = new HashMap<String, String>(2);
            for (BookingInfoSelectionValueType val : submissionInfo.options) {
                addEntry(val.label, val.value);
            }
        }

    }

}
