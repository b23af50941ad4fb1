/*
 * Text field that always uses the integer layout, regardless of the submission's number flag.
 */
package de.fenvonia.flinkster.ui.info;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookinginfoSubmissionType;

public class BookingInfoNum extends BookingInfoText {
    public BookingInfoNum() {
    }

    public BookingInfoNum(BookinginfoSubmissionType info) {
        super(info);
    }

    @Override
    public int viewResource() {
        return R.layout.booking_info_int;
    }

}
