/*
 * Builds the booking form's info fields the way the confirm screen does, then runs
 * BookingInfoValidator over them. form() parses each HAL3 submission JSON with Jackson into a
 * BookingInfoSubmission. ConfirmBookingViewHelper.addInfoViews then lays out one child view per
 * submission in the shared LinearLayout and returns the BookingInfo list. Tests fill those views
 * by child index. validateBookingInfo then either rejects the form and marks the empty field, or
 * writes each field's value into the PrefillBooking request.
 */
package de.fenvonia.flinkster.booking.delegates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.google.gson.Gson;

import de.fenvonia.flinkster.api.hal3.model.booking.BookingInfoSubmission;
import de.fenvonia.flinkster.api.hal3.requests.PrefillBooking;
import de.fenvonia.flinkster.booking.info.BookingInfo;
import de.melbevan.carsharing.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booking form's info fields as ConfirmBookingActivity builds and checks them before booking. */
@RunWith(RobolectricTestRunner.class)
public class BookingInfoValidatorTest {

    /**
     * An optional text input. Its uid is a JSON string here but is sent back as the number 61.
     */
    private static final String DESTINATION = "{\"uid\":\"61\",\"name\":\"Zielort\",\"mandatory\":false,\"displayType\":\"input\",\"valueType\":\"text\",\"type\":\"place\"}";

    /**
     * Views are inflated under AppTheme, so themed attributes in the info layouts resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * JUnit creates a new test instance per test, so the layout starts empty and DESTINATION is
     * always child 0.
     */
    private final LinearLayout form = new LinearLayout(context);

    /** The HAL3 submissions parsed and laid out by the program's own helper. */
    private List<BookingInfo> form(String... submissions) throws IOException {
        List<BookingInfoSubmission> parsed = new ArrayList<>();
        for (String json : submissions) {
            JsonParser parser = new JsonFactory().createParser(json);
            // nextToken moves the parser onto the opening brace before parseInfoObject reads the
            // object.
            parser.nextToken();
            BookingInfoSubmission submission = new BookingInfoSubmission();
            submission.parseInfoObject(parser);
            parsed.add(submission);
        }
        // Children are added in argument order, so getChildAt(i) holds the view of the i-th
        // submission.
        return new ConfirmBookingViewHelper().addInfoViews(parsed, form, new EditText(context), LayoutInflater.from(context));
    }

    @Test
    public void anEmptyMandatoryFieldStopsTheBookingAndIsMarked() throws IOException {
        List<BookingInfo> infos = form(DESTINATION,
                "{\"uid\":\"7\",\"name\":\"Projekt\",\"mandatory\":true,\"displayType\":\"input\",\"valueType\":\"text\",\"type\":\"text\"}");

        // Fails because the mandatory Projekt field is empty. The optional destination being empty
        // as well does not matter.
        assertFalse(new BookingInfoValidator().validateBookingInfo(infos, new PrefillBooking()));
        // Child 1 is the Projekt field, and its value_view carries the error text.
        TextView project = form.getChildAt(1).findViewById(R.id.value_view);
        assertEquals(context.getString(R.string.error_field_empty), String.valueOf(project.getError()));
    }

    @Test
    public void aCompleteFormSendsEachFieldsValue() throws IOException {
        List<BookingInfo> infos = form(DESTINATION,
                "{\"uid\":\"12\",\"name\":\"Kostenstelle\",\"mandatory\":true,\"displayType\":\"select\",\"valueType\":\"text\",\"type\":\"costcenter\","
                        + "\"options\":[{\"value\":\"A100\",\"label\":\"Vertrieb\"},{\"value\":\"B200\",\"label\":\"Technik\"}]}",
                "{\"uid\":\"13\",\"name\":\"Dienstfahrt\",\"mandatory\":false,\"displayType\":\"checkbox\",\"valueType\":\"text\",\"type\":\"business\"}");
        // The spinner shows labels. The position is picked by label, and the option's value is
        // what gets sent.
        Spinner costCentre = form.getChildAt(1).findViewById(R.id.value_view);
        for (int i = 0; i < costCentre.getCount(); i++) {
            if ("Technik".equals(costCentre.getItemAtPosition(i))) {
                costCentre.setSelection(i);
            }
        }
        ((CheckedTextView) form.getChildAt(2).findViewById(R.id.value_view)).setChecked(true);
        PrefillBooking request = new PrefillBooking();

        assertTrue(new BookingInfoValidator().validateBookingInfo(infos, request));
        // Each field is sent in form order with a numeric uid. The untouched optional place field
        // sends an empty value, the cost centre chosen by label "Technik" sends "B200", and the
        // checked checkbox sends "J".
        assertEquals("[{\"uid\":61,\"type\":\"place\",\"value\":\"\"},{\"uid\":12,\"type\":\"costcenter\",\"value\":\"B200\"},"
                + "{\"uid\":13,\"type\":\"business\",\"value\":\"J\"}]", new Gson().toJson(request.getBookingInfoEntries()));
    }
}
