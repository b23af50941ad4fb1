/*
 * Opens date and time picker dialogs from the material date-time picker library on the stored
 * FragmentManager, each seeded from a Calendar. Nothing is returned: the user's choice is
 * delivered later to the listener the caller passes in.
 */
package de.fenvonia.flinkster.booking.delegates

import android.app.FragmentManager
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar

class SelectTimeframeHelper(private val fragmentManager: FragmentManager){
    fun pickDate(datePickerListener: DatePickerDialog.OnDateSetListener, date: Calendar){
        // Calendar.MONTH is zero-based and is passed on as it stands.
        val mDateDialogs = DatePickerDialog.newInstance(datePickerListener, date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH))
        mDateDialogs.show(this.fragmentManager, "Datepickerdialog")

    }

    fun pickTime(timeSetListener: TimePickerDialog.OnTimeSetListener, time: Calendar){

        // The final true opens the picker in 24-hour mode.
        val mTimeDialogs = TimePickerDialog.newInstance(timeSetListener, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true)
        mTimeDialogs.setThemeDark(false)
        mTimeDialogs.show(this.fragmentManager, "Timepickerdialog")
    }
}
