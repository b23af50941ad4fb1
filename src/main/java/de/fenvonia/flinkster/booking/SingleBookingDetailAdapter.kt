/*
 * Shows one booking as a fixed list of three or four rows: the rental object at position 0, a
 * price hint at 1, the booking duration at 2, and fuel cards at 3 only when the booking has any.
 * getItemViewType maps positions to ViewTypes ordinals, onCreateViewHolder inflates one layout per
 * ordinal, and onBindViewHolder fills the rows from bookingDetails. Rows appear only after
 * bookingDetails is set, because getItemCount returns 0 while it is null.
 */
package de.fenvonia.flinkster.booking

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import de.fenvonia.flinkster.R.id
import de.fenvonia.flinkster.analytics.RouteLabel
import de.fenvonia.flinkster.bookingModel.IBooking
import de.fenvonia.flinkster.bookinglist.BookingListUtil
import de.fenvonia.flinkster.bookinglist.FooterHolder
import de.fenvonia.flinkster.bookinglist.FreeFloatingBookingViewBuilder
import de.fenvonia.flinkster.bookinglist.StationaryBookingViewBuilder
import de.fenvonia.flinkster.bottomsheet.LocationRouteListener
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout
import de.melbevan.carsharing.R

/**
 * bookingDetails may be null here, and binding expects a complete BookingDetails because
 * rentalObject and flinksterArea are dereferenced with !!.
 */
class SingleBookingDetailAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private var bookingDetails: BookingDetails? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Every row uses FooterHolder as a plain holder, so the view type decides only which layout
     * gets inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewTypes.PRICE_HINT.ordinal -> {
                val view = inflater.inflate(R.layout.price_hint_item, parent, false)
                FooterHolder(view)
            }
            ViewTypes.BOOKING_DURATION.ordinal -> {
                val view = inflater.inflate(R.layout.booking_detail_item, parent, false)
                FooterHolder(view)
            }
            ViewTypes.FUEL_CARDS.ordinal -> {
                val view = inflater.inflate(R.layout.booking_fuel_cards, parent, false)
                FooterHolder(view)
            }
            else -> {
                //viewType == ViewTypes.RENTAL_OBJECT
                val view = inflater.inflate(R.layout.rental_object_item, parent, false)
                // Any viewType not matched above, including RENTAL_OBJECT, lands here, and the
                // layout is put into booking-detail mode once at creation rather than on each
                // bind.
                val rentalObjectLayout = view.findViewById<RentalObjectLayout>(id.layout_rental_object)
                rentalObjectLayout.setAsBookingDetail()
                FooterHolder(view)
            }
        }
    }

    /**
     * Bind data to view holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // PRICE_HINT rows have no branch, so their content comes only from the inflated layout.
        val viewType = holder.itemViewType
        if (viewType == ViewTypes.BOOKING_DURATION.ordinal) {
            val bookingViewBuilder = if (bookingDetails!!.booking.isFreeFloating()) {
                FreeFloatingBookingViewBuilder()
            } else {
                StationaryBookingViewBuilder()
            }
            bookingViewBuilder.setAdapterPosition(this)
            bookingViewBuilder.createBookingDetailView(holder.itemView)

            val buttonChange = holder.itemView.findViewById<TextView>(id.button_change)
            buttonChange.setOnClickListener(
                BookingButtonListenerFactory.getChangeTimeButtonListener(
                    bookingDetails!!.booking,
                    fragmentManager
                )
            )
        } else if (viewType == ViewTypes.RENTAL_OBJECT.ordinal) {
            val rentalObjectLayout = holder.itemView.findViewById<RentalObjectLayout>(id.layout_rental_object)

            // Takes the first price whose type equals "TIME" ignoring case; if that entry is
            // missing or its grossAmount is 0.0, priceString is null.
            val priceString = bookingDetails!!.booking.getPrices()?.find {
                it.type.equals("TIME", true)
            }?.let { price ->
                if (price.grossAmount != 0.0) {
                    BookingListUtil.formatCurrencyString(price.grossAmount, price.currency, true)
                } else null
            }

            rentalObjectLayout.feed(
                bookingDetails!!.flinksterArea!!,
                bookingDetails!!.rentalObject!!,
                true,
                priceString
            )
            rentalObjectLayout.feedExpand(true)
            rentalObjectLayout.setOnRouteClickListener(
                LocationRouteListener(bookingDetails!!.flinksterArea!!.geoPos),
                RouteLabel.STATION_CURRENT_BOOKINGS
            )

            // The availability click reuses the same change-time behaviour as the duration row's
            // button.
            val changeTimeButtonListener =
                BookingButtonListenerFactory.getChangeTimeButtonListener(bookingDetails!!.booking, fragmentManager)

            rentalObjectLayout.setOnAvailabilityClickListener(
                changeTimeButtonListener
            )

            // The cast assumes the layout was inflated from an Activity context; any other context
            // throws a ClassCastException.
            rentalObjectLayout.setOnBookClickListener(
                BookingButtonListenerFactory.getOpenCloseButtonListener(
                    bookingDetails!!.booking,
                    rentalObjectLayout.context as Activity,
                    fragmentManager,
                    bookingDetails!!.rentalObject
                )
            )
        } else if (viewType == ViewTypes.FUEL_CARDS.ordinal) {
            val fuelCardsPayload = bookingDetails!!.booking.getFuelCards()

            // When there are no fuel cards, the container is left as inflated. Clearing it first
            // keeps a recycled holder from showing its cards twice after a rebind.
            if (!fuelCardsPayload.isNullOrEmpty()) {
                val fuelCardsContainer = holder.itemView.findViewById<LinearLayout>(id.fuel_cards)
                fuelCardsContainer.removeAllViews()

                fuelCardsPayload.forEach { fuelCard ->
                    val cardLayout = inflater.inflate(R.layout.list_item_fuel_card, fuelCardsContainer, false)
                    val resources = cardLayout.context.resources

                    cardLayout.findViewById<TextView>(id.text_name).text = fuelCard.fuelStationOrganization
                    cardLayout.findViewById<TextView>(id.text_number).text = resources.getString(
                        R.string.fuel_card_number,
                        fuelCard.number
                    )
                    // A null pin falls back to the placeholder string, so the row never formats a
                    // null value.
                    cardLayout.findViewById<TextView>(id.text_pin).text =
                        resources.getString(R.string.fuel_card_description_pin, fuelCard.pin
                            ?: resources.getString(R.string.fuel_card_description_pin_empty))

                    fuelCardsContainer.addView(cardLayout)
                }
            }
        }
    }

    /**
     * Every position of 3 or more maps to FUEL_CARDS, but position 3 exists only when getItemCount
     * returns 4.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ViewTypes.RENTAL_OBJECT.ordinal
            1 -> ViewTypes.PRICE_HINT.ordinal
            2 -> ViewTypes.BOOKING_DURATION.ordinal
            else -> ViewTypes.FUEL_CARDS.ordinal
        }
    }

    override fun getItemCount(): Int {
        bookingDetails ?: return 0
        // For example, a booking with two fuel cards gives 4 rows, while a null or empty list
        // gives 3.
        val hasFuelCards = bookingDetails!!.booking.getFuelCards()?.isNotEmpty() == true
        return if (hasFuelCards) 4 else 3
    }

    fun displayBooking(bookingDetails: BookingDetails) {
        this.bookingDetails = bookingDetails
        // The full refresh is used because the row count can change between 3 and 4 for the new
        // booking.
        notifyDataSetChanged()
    }

    /**
     * Throws if read while bookingDetails is still null, that is, before displayBooking when
     * nothing was passed to the constructor.
     */
    val booking: IBooking
        get() = bookingDetails!!.booking

    /**
     * Ordinals serve as the view type ints everywhere, so reordering the constants stays
     * consistent across create, bind and getItemViewType.
     */
    private enum class ViewTypes {
        RENTAL_OBJECT, PRICE_HINT, BOOKING_DURATION, FUEL_CARDS
    }

}
