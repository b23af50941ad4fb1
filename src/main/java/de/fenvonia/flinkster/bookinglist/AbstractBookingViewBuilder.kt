/*
 * Base for builders that fill booking views. setAdapterPosition must run before getBooking,
 * because adapter is lateinit. getBooking takes the single booking from a detail adapter, or the
 * booking at position from a list adapter.
 */
package de.fenvonia.flinkster.bookinglist

import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import de.fenvonia.flinkster.booking.SingleBookingDetailAdapter
import de.fenvonia.flinkster.bookingModel.IBooking

abstract class AbstractBookingViewBuilder {

  protected lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
  private var position = -1

  fun getBooking(): IBooking? {
    if (adapter is SingleBookingDetailAdapter) {
      return (adapter as SingleBookingDetailAdapter).booking
    } else if (adapter is CurrentBookingsAdapter) {
      // getOrNull returns null for the default position -1 or any index past the list.
      return (adapter as CurrentBookingsAdapter).bookings.getOrNull(position)
    }

    throw IllegalArgumentException("Adapter was wrong kind")
  }

  abstract fun createBookingView(convertView: View, fragmentManager: FragmentManager)

  abstract fun createBookingDetailView(convertView: View)

  fun setAdapterPosition(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int = -1) {
    this.adapter = adapter
    this.position = position
  }
}
