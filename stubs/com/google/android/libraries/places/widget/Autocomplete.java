// Stand-in for the Google Places SDK autocomplete entry (com.google.android.libraries.places.widget.Autocomplete),
// which is not served. Builds the intent for the stand-in AutocompleteActivity and reads its result extras.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    static final String EXTRA_MODE = "places.autocomplete.mode";
    static final String EXTRA_FIELDS = "places.autocomplete.fields";
    static final String EXTRA_TYPE_FILTER = "places.autocomplete.type_filter";
    static final String EXTRA_NAME = "places.place.name";
    static final String EXTRA_ADDRESS = "places.place.address";
    static final String EXTRA_LAT_LNG = "places.place.lat_lng";
    static final String EXTRA_STATUS_CODE = "places.status.code";
    static final String EXTRA_STATUS_MESSAGE = "places.status.message";

    private Autocomplete() {
    }

    /** The place that AutocompleteActivity returned with RESULT_OK. */
    public static Place getPlaceFromIntent(Intent intent) {
        // Only name, address and position come back, even when ID was asked for; the real result
        // holds each requested field.
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                intent.getParcelableExtra(EXTRA_LAT_LNG));
    }

    /** The failure that AutocompleteActivity returned with RESULT_ERROR. */
    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    /**
     * Only the type filter can be set; the real builder also takes countries, a location bias or
     * restriction, an initial query and a hint.
     */
    public static class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        /** The last filter set wins. */
        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode.name());
            intent.putStringArrayListExtra(EXTRA_FIELDS, fieldNames);
            if (typeFilter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, typeFilter.name());
            }
            return intent;
        }
    }
}
