/*
 * Base for the editable fields that collect the booking information a submission asks for.
 * setupFrom picks a subclass by display type, and that subclass's constructor stores the
 * submission and runs setup. The caller then inflates viewResource(), binds it with
 * setupValueView, and later calls addValueEntry to validate the value and add it to a prefill
 * request. errorView links these steps: setupValueView records it and addValueEntry toggles it.
 */
package de.fenvonia.flinkster.ui.info;

import android.view.View;
import android.widget.TextView;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoEntryType;
import de.fenvonia.flinkster.lib.api.hal2.BookinginfoSubmissionType;
import de.fenvonia.flinkster.lib.api.hal2.PrefillBookingRequestType;

public abstract class BookingInfo {
    protected BookingInfo() {
    }

    /**
     * setup() runs inside this constructor, before any subclass constructor body. Overrides
     * therefore cannot rely on fields that subclasses assign afterwards.
     */
    public BookingInfo(BookinginfoSubmissionType info) {
        this.submissionInfo = info;
        setup();
    }

    /**
     * Returns null for a null submission, a null display type, or any display type not matched
     * below. Select and radio become a spinner field, checkbox a boolean field, and input and
     * combo a text field. Callers must handle the null.
     */
    public static BookingInfo setupFrom(BookinginfoSubmissionType info) {
        if (info == null) return null;
        if (info.displayType == null) return null;
        BookingInfo retval = null;
        switch (info.displayType) {
            case select:
                retval = new BookingInfoEnum(info);
                break;
            case radio:
                retval = new BookingInfoEnum(info);
                break;
            case checkbox:
                retval = new BookingInfoBool(info);
                break;
            case input:
                retval = new BookingInfoText(info);
                break;
            case combo:
                retval = new BookingInfoText(info);
                break;

            default:
                break;
        }
        return retval;
    }

    protected String initialValue;

    protected void setup() {
    }

    protected BookinginfoSubmissionType submissionInfo;

    public void setupDescView(View infoView) {
        TextView labelInst = (TextView) infoView.findViewById(R.id.label_view);
        labelInst.setText(submissionInfo.name);
    }

    private View errorView;

    public void setupValueView(View infoView) {
        errorView = infoView.findViewById(R.id.error_view);

        setupDescView(infoView);

        // The description view is shown only for a non-empty description. Otherwise its layout
        // default stays.
        if (submissionInfo.description != null
                && submissionInfo.description.length() > 0) {
            TextView expView = (TextView) infoView.findViewById(R.id.desc_view);
            expView.setVisibility(View.VISIBLE);
            expView.setText(submissionInfo.description);
        }
    }

    /**
     * Clears any earlier error first. Returns false only when the value is empty and the field is
     * mandatory, and then shows the error view. An empty optional field adds nothing and returns
     * true. A non-empty value adds one entry keyed by the submission uid. The error view is only
     * touched if setupValueView ran first.
     */
    public boolean addValueEntry(PrefillBookingRequestType request) {
        if (errorView != null) errorView.setVisibility(View.INVISIBLE);

        String currentValue = getValueStringFromView();

        if (currentValue.length() == 0) {
            if (submissionInfo.mandatory) {
                // error view
                if (errorView != null) errorView.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            request.addBookingInfoEntry(new BookingInfoEntryType(
                    submissionInfo.uid, currentValue));
        }
        return true;
    }

    protected abstract String getValueStringFromView();

    protected View getValueView(View infoView) {
        return infoView.findViewById(R.id.value_view);
    }

    public abstract int viewResource();
}
