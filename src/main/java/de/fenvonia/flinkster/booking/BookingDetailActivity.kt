/*
 * Shows one booking on a screen with a map backdrop, a station header and a list, and hands the
 * loading to BookingDetailPresenter. onCreate picks the booking data, gives it and the list
 * adapter to the presenter, registers on the EventBus and starts loading. The map arrives
 * asynchronously and is passed to the presenter under a lock on it. A BookingChangedEvent either
 * replaces the data or leaves the screen, and so does any account change. The companion field
 * staticBookingDetails carries the latest event data into the next instance, which clears it after
 * loading starts.
 */
package de.fenvonia.flinkster.booking

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.MapsInitializer
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.FlinksterBaseMvpActivity
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.api.hal3.model.HAL3Error
import de.fenvonia.flinkster.api.persistent.Account
import de.fenvonia.flinkster.auth.AccountChangeListener
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.bookingModel.IBooking
import de.fenvonia.flinkster.bottomsheet.RentalObjectItemAnimator
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.events.BookingChangedEvent
import de.fenvonia.flinkster.rentalModel.FlinksterArea
import de.fenvonia.flinkster.utils.unregisterAllOfType
import de.melbevan.carsharing.R
import kotlinx.android.synthetic.main.fragment_static_simple_bottomsheet.*

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class BookingDetailActivity : FlinksterBaseMvpActivity<BookingDetails, BookingDetailView, BookingDetailPresenter>(), AccountChangeListener, BookingDetailView {

    companion object {
        /**
         * Shared by all instances: the event handler writes it, onCreate reads it first, and
         * loadData and finish reset it to null.
         */
        private var staticBookingDetails: BookingDetails? = null
    }

    @Inject
    internal lateinit var accountManager: AccountManager

    @Inject
    internal lateinit var analyticManager: AnalyticManager

    /**
     * Id returned by addAccountChangeListener in onStart, needed so onStop removes that same
     * listener.
     */
    private var accountChangeListenerId: Int = 0

    override fun getContext(): Context = this

    override fun getTittleId() = R.string.activity_booking_detail

    /**
     * Injection runs in the constructor, so both injected fields are set before any lifecycle
     * method uses them.
     */
    init {
        BaseApp.getAppComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_static_simple_bottomsheet)

        setupMapView(savedInstanceState)

        toolbar.visibility = View.GONE

        header.setBackgroundResource(R.color.colorPrimary)
        station_name.setTextColor(ContextCompat.getColor(this, R.color.back_white))
        station_address.setTextColor(ContextCompat.getColor(this, R.color.back_white))

        recycler_view.isNestedScrollingEnabled = false
        recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_view.itemAnimator = RentalObjectItemAnimator()

        // The presenter owns the adapter and fills it through displayBooking, so attaching the
        // same instance here makes that output appear in the list.
        presenter.bookingAdapter = SingleBookingDetailAdapter(this, supportFragmentManager)
        recycler_view.adapter = presenter.bookingAdapter

        // The data is taken from staticBookingDetails first, then from the saved "booking.bundle",
        // then from the "booking" intent extra. For example, when the activity is recreated with
        // no pending event, the saved bundle is used; with no saved state and no extra, the screen
        // fails with IllegalArgumentException.
        val bookingDetails: BookingDetails = staticBookingDetails ?: savedInstanceState?.let {
            it.getParcelable("booking.bundle") as BookingDetails?
        } ?: BookingDetails(intent.getParcelableExtra<IBooking>("booking") ?: throw IllegalArgumentException())

        // Must be set before loadData, because loadBookingDetails reads it at once.
        presenter.bookingDetails = bookingDetails

        MapsInitializer.initialize(this)

        // Registration is undone in finish through unregisterAllOfType, and in onDestroy.
        EventBus.getDefault().register(this)

        loadData()
    }

    private fun setupMapView(savedInstanceState: Bundle?) {
        layout_map_view.isDuplicateParentStateEnabled = false
        // onSaveInstanceState stores the map state as a nested bundle under "map.state.bundle",
        // and it is replayed into the MapView here.
        val mapState: Bundle? = savedInstanceState?.let { it.getBundle("map.state.bundle") }
        layout_map_view.onCreate(mapState)

        // The lock on the presenter matches the synchronized(this) blocks inside the presenter, so
        // storing the map cannot interleave with the area or rental object callbacks that check
        // it.
        layout_map_view.getMapAsync { googleMap ->
            synchronized(presenter) {
                presenter.setupMap(googleMap)
            }
        }
    }

    override fun finish() {
        val eventBus = EventBus.getDefault()
        eventBus.unregisterAllOfType(BookingDetailActivity::class.java)

        // Clearing here stops event data from a finished screen from being picked up by the next
        // one.
        staticBookingDetails = null

        super.finish()
    }

    override fun onStart() {
        super.onStart()

        accountChangeListenerId = accountManager.addAccountChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        layout_map_view.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (layout_map_view == null) {
            Timber.d("Map should not be null on resuming")
        } else {
            analyticManager.sendScreen(this, "booking-detail")
            layout_map_view.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        accountManager.removeAccountChangeListener(accountChangeListenerId)
    }

    override fun onDestroy() {
        layout_map_view?.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val mapViewBundle = Bundle()
        // The MapView writes its own state into the nested bundle. The booking is saved too, so a
        // recreated screen restores the latest data rather than the data from the intent.
        layout_map_view?.onSaveInstanceState(mapViewBundle)
        outState.putBundle("map.state.bundle", mapViewBundle)
        outState.putParcelable("booking.bundle", presenter.bookingDetails)
        super.onSaveInstanceState(outState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: BookingChangedEvent) {
        // A null uid leaves the screen. Events for other bookings are ignored, and a cancelled
        // match also leaves.
        if (e.uid == null) {
            returnToBookingList()
        } else {
            if (presenter.bookingDetails.booking.getUid() == e.uid) {

                if (BookingStatus.CANCELLED.name == e.status) {
                    returnToBookingList()
                } else {
                    if (e.booking != null) {
                        // When the updated booking still points to the same area and rental object
                        // uids, the existing objects are copied over. The presenter's null checks
                        // then find them present and skip those fetches.
                        val bookingDetails = BookingDetails(e.booking!!)
                        presenter.bookingDetails.flinksterArea.let {
                            if (it?.areaUid == bookingDetails.booking.getAreaUid()) {
                                bookingDetails.flinksterArea = presenter.bookingDetails.flinksterArea
                            }
                        }
                        presenter.bookingDetails.rentalObject.let {
                            if (it?.uid == bookingDetails.booking.getRentalObjectUid()) {
                                bookingDetails.rentalObject = presenter.bookingDetails.rentalObject
                            }
                        }
                        setData(bookingDetails)

                        // A message value of 0 means the event has no text to show.
                        if (e.message != 0) {
                            showMessage(e.message)
                        }

                        // Keeping the update in the static field lets a new instance of this
                        // screen start from it instead of from the older saved or intent data.
                        staticBookingDetails = bookingDetails
                    }
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Any account change leaves this screen, whatever the new account is.
     */
    override fun onAccountChange(account: Account) {
        returnToBookingList()
    }

    fun returnToBookingList() {
        goHome()
    }

    override fun setStation(flinksterArea: FlinksterArea) {
        station_address.text = flinksterArea.address
        station_name.text = flinksterArea.name

        // An empty location note hides the details block; otherwise the block shows the note's
        // text.
        if (flinksterArea.locationNote == "") {
            station_details.visibility = View.GONE
        } else {
            station_details.visibility = View.VISIBLE
            station_text_details.text = flinksterArea.locationNote
        }
    }

    override fun showLoading() {
        progress_view.visibility = RelativeLayout.VISIBLE
    }

    override fun showContent() {
        progress_view.visibility = RelativeLayout.GONE
    }

    override fun showError(error: ApingError) = super.showError(error)

    override fun showError(data: HAL3Error) = throw NullPointerException()

    /**
     * Replacing the data reruns the full load, which fetches only the parts the new object lacks.
     */
    override fun setData(data: BookingDetails) {
        presenter.bookingDetails = data
        presenter.loadBookingDetails()
    }

    /**
     * The static hand-over is cleared after the load starts, so at most one onCreate uses it.
     */
    fun loadData() {
        presenter.loadBookingDetails()
        staticBookingDetails = null
    }

    override fun createPresenter(): BookingDetailPresenter {
        return BookingDetailPresenter()
    }

    override fun getAnalyticManager(): AnalyticManager {
        return analyticManager
    }

}
