/*
 * Turns a text booking-info field into a place picker. The field cannot be typed into, and tapping
 * it opens the Google Places full-screen autocomplete activity. That activity reports back to the
 * hosting Activity's result callback under the ordinal of RequestCode.PLACE_AUTOCOMPLETE, so the
 * host must handle that code. After handling it, the host calls initPlaceField to show the chosen
 * text.
 */
package de.fenvonia.flinkster.booking.info

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission
import de.fenvonia.flinkster.constants.RequestCode
import de.melbevan.carsharing.R
import timber.log.Timber

class BookingInfoPlace : BookingInfoText {

    constructor(submissionInfo: BookingInfoSubmission) : super(submissionInfo) {}

    override fun viewResource(): Int {
        return R.layout.booking_info_text
    }

    /**
     * These are the place fields the autocomplete result will carry: id, name, coordinates and
     * address.
     */
    private val searchPlacesFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)

    override fun setupInfoView(infoView: View?) {
        super.setupInfoView(infoView)
        getValueView().setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                startPlaceAutocompleteIntent(infoView?.context)
            }
        }
        getValueView().setOnClickListener {
            startPlaceAutocompleteIntent(infoView?.context)
        }
        // Dropping the key listener, setting TYPE_NULL and making the view non-focusable stop
        // keyboard entry, so the field can only be filled through the picker.
        getValueView().setOnKeyListener(null)
        (getValueView() as EditText).inputType = InputType.TYPE_NULL
        getValueView().isFocusable = false
    }

    private fun startPlaceAutocompleteIntent(context: Context?) {
        // A result can only be requested from an Activity, so with any other context, or none,
        // nothing opens.
        if (context is Activity) {
            try {

                val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, searchPlacesFields)
                        .setTypeFilter(TypeFilter.ESTABLISHMENT)
                        .setTypeFilter(TypeFilter.ADDRESS)
                        .build(context)
                context.startActivityForResult(intent, RequestCode.PLACE_AUTOCOMPLETE.ordinal)
            } catch (e: GooglePlayServicesRepairableException) {
                Timber.e(e, "An error occurred: ")
            } catch (e: GooglePlayServicesNotAvailableException) {
                Timber.e(e, "An error occurred: ")
            }

        }
    }

    fun initPlaceField(text: String) {
        getValueView().text = text
    }
}
