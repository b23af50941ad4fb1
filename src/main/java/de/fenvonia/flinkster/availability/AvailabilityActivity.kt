/*
 * Lets the user pick a begin and end time for a new booking, for handing changed times back to a
 * caller, or for extending an existing booking, and shows vehicle availability for that window.
 * The launch mode arrives as a parcelable Type under "ARG_TYPE". onCreate or onNewIntent turns it
 * into currentTimeframe, and setupForParameters wires step buttons and date/time pickers that each
 * edit the timeframe, validate it and call onDateUpdated. onDateUpdated reloads availability
 * through loadOccupancy only when the edited window leaves the range last fetched, and a failed
 * load can roll back to lastValidTimeframe. book() then returns the timeframe, opens booking
 * confirmation, or sends a booking change and polls its status until it is confirmed, rejected or
 * timed out, reporting through EventBus.
 */
package de.fenvonia.flinkster.availability

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import de.fenvonia.flinkster.BaseActivity
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.IntentStarter
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.animation.startActivityForResultWithAnimation
import de.fenvonia.flinkster.animation.startActivityWithAnimation
import de.fenvonia.flinkster.api.DataManager
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.booking.ConfirmBookingActivity
import de.fenvonia.flinkster.booking.BookingStatus
import de.fenvonia.flinkster.booking.delegates.SelectTimeframeHelper
import de.fenvonia.flinkster.bookingModel.IBooking
import de.fenvonia.flinkster.bookinglist.BookingErrorEvent
import de.fenvonia.flinkster.constants.RequestCode
import de.fenvonia.flinkster.constants.ResultCode
import de.fenvonia.flinkster.dialog.DialogCreator
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.events.BookingChangedEvent
import de.fenvonia.flinkster.rentalModel.FlinksterAvailabilities
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.fenvonia.flinkster.rentalModel.ILocation
import de.fenvonia.flinkster.search.SearchSettings
import de.fenvonia.flinkster.utils.ApingErrorSubscriber
import de.fenvonia.flinkster.utils.DateUtils
import de.fenvonia.flinkster.utils.FormattingHelper
import de.fenvonia.flinkster.utils.LongPollBuilder
import de.fenvonia.flinkster.utils.RepeatListener
import de.fenvonia.flinkster.utils.Timeframe
import de.melbevan.carsharing.R

import java.util.Calendar

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import galrofen.de.broker.model.book.BookRequest
import galrofen.de.broker.model.book.BookingChange

/**
 * All controls edit the shared currentTimeframe. The injected fields are lateinit, so onCreate
 * must inject them before any other method touches them.
 */
class AvailabilityActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen in the given mode. The mode travels as a parcelable extra under
         * "ARG_TYPE", the key that extractParameters reads back.
         */
        fun start(activity: Activity, type: Type) {

            val intent = Intent(activity, AvailabilityActivity::class.java)
            intent.putExtra("ARG_TYPE", type)
            activity.startActivityWithAnimation(intent)
        }

        /**
         * Same as start, but the caller receives a result. In BookApply mode, book() sets
         * RESULT_OK with the chosen timeframe under "ARG_TIMEFRAME".
         */
        fun startForResult(activity: Activity, type: Type, requestCode: Int) {
            val intent = Intent(activity, AvailabilityActivity::class.java)
            intent.putExtra("ARG_TYPE", type)
            activity.startActivityForResultWithAnimation(intent, requestCode)
        }
    }

    /**
     * The timeframe the user is editing. It is assigned in onCreate, in onNewIntent or on
     * rollback, and is saved across recreation in onSaveInstanceState.
     */
    private lateinit var currentTimeframe: Timeframe
    /**
     * Rollback target: the timeframe at the last successful availability load, or after any edit
     * while nothing has been fetched yet. The negative button of the load-failure dialog restores
     * it.
     */
    private lateinit var lastValidTimeframe: Timeframe
    private lateinit var beginTimeText: TextView
    private lateinit var endTimeText: TextView
    private lateinit var beginDateText: TextView
    private lateinit var endDateText: TextView
    private lateinit var availabilityCard: View
    private lateinit var progressLoaderView: View

    /**
     * Held so that cancelOccupancy and onDestroy can stop an availability request that is still in
     * flight.
     */
    private var availabilitySubscription: Subscription? = null

    /**
     * First holds the change request, then is replaced by the status poll started in its onNext,
     * so onDestroy stops whichever of the two is active.
     */
    private var bookingChangeSubscription: Subscription? = null

    @Inject
    internal lateinit var formattingUtils: FormattingHelper

    @Inject
    internal lateinit var dataManager: DataManager

    @Inject
    internal lateinit var carService: CarDataService

    @Inject
    internal lateinit var accountManager: AccountManager

    @Inject
    internal lateinit var analytic: AnalyticManager

    private lateinit var availabilityAdapter: AvailabilityAdapter

    /**
     * The padded window recorded for the last successful load. It is null until a load succeeds,
     * and while it is null onDateUpdated never reloads.
     */
    private var fetchedAvailabilityTimeframe: Timeframe? = null

    /**
     * Stays None until parameters are read. setupForParameters sends a None mode back home.
     */
    private var type: Type = Type.None

    /**
     * Reads the mode and derives the starting timeframe. Book and BookApply use the timeframe they
     * carry, Extending uses the booking's begin and end, and any missing value falls back to the
     * SearchSettings begin and end.
     */
    private fun extractParameters(bundle: Bundle?) {
        if (bundle != null) {

            this.type = bundle.getParcelable<Type>("ARG_TYPE") ?: Type.None

            // BookApply shares the Book branch, and the cast holds because BookApply extends Book.
            // A Book without a timeframe yields null, which leads to the SearchSettings fallback
            // below.
            val timeframe: Timeframe? = when (type) {
                is Type.None -> null
                is Type.BookApply,
                is Type.Book -> (type as Type.Book).timeframe
                is Type.Extending -> Timeframe((type as Type.Extending).booking.getBegin(), (type as Type.Extending).booking.getEnd())
            }

            this.currentTimeframe = timeframe ?: Timeframe(SearchSettings.cloneBegin(), SearchSettings.cloneEnd())


        } else {
            // With no extras there is nothing to show. The timeframe still gets the search
            // defaults so the lateinit field is set before goHome leaves.
            type = Type.None
            currentTimeframe = Timeframe(SearchSettings.cloneBegin(), SearchSettings.cloneEnd())
            goHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything below uses the injected fields.
        BaseApp.getAppComponent().inject(this)

        setContentView(R.layout.activity_availability)

        // card_begin and card_end share one layout, so each text field is looked up inside its own
        // card.
        val beginView = findViewById<View>(R.id.card_begin)
        val endView = findViewById<View>(R.id.card_end)
        availabilityCard = findViewById(R.id.availability_card)
        progressLoaderView = findViewById(R.id.progress_view)

        beginTimeText = beginView.findViewById(R.id.text_time)
        endTimeText = endView.findViewById(R.id.text_time)
        beginDateText = beginView.findViewById(R.id.text_date)
        endDateText = endView.findViewById(R.id.text_date)

        // A fresh start reads the intent. A recreation restores the saved mode and the possibly
        // edited timeframe instead, so the user's changes survive rotation.
        if (savedInstanceState == null) {
            this.extractParameters(intent.extras)
        } else {
            val previousType = savedInstanceState.getParcelable<Type>("ARG_TYPE")
            this.type = previousType ?: Type.None
            this.currentTimeframe = savedInstanceState.getParcelable("ARG_TIMEFRAME") ?: Timeframe(SearchSettings.cloneBegin(), SearchSettings.cloneEnd())
        }
        // The timeframe may be newly built or unparceled, so the injected DataManager is attached
        // before setupForParameters validates it.
        currentTimeframe.setDataManager(dataManager)
        setupForParameters()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the mode and timeframe with those of the new intent and rebuilds listeners and
        // adapter from scratch.
        this.extractParameters(intent.extras)
        currentTimeframe.setDataManager(dataManager)
        setupForParameters()
    }

    /**
     * Binds every control for the current mode, builds the adapter and, for modes that show
     * availability, starts the first load. Pool vehicles and None return early, before the list is
     * wired or anything is loaded.
     */
    private fun setupForParameters() {
        val beginView = findViewById<View>(R.id.card_begin)
        val endView = findViewById<View>(R.id.card_end)

        val beginTitle = beginView.findViewById<TextView>(R.id.title)
        val endTitle = endView.findViewById<TextView>(R.id.title)

        val beginDown = beginView.findViewById<View>(R.id.button_left)
        val beginUp = beginView.findViewById<View>(R.id.button_right)

        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(true)

            // Both of these modes edit existing times, so they share the change-times title.
            if (type is Type.Extending || type is Type.BookApply) {
                setTitle(R.string.availability_change_times)
            } else {
                setTitle(R.string.availability)
            }
        }

        val bookButton = findViewById<Button>(R.id.button_book)
        bookButton.setOnClickListener { book() }

        beginTitle.setText(R.string.availability_begin)
        endTitle.setText(R.string.availability_end)

        val beginIcon = beginView.findViewById<ImageView>(R.id.icon)
        beginIcon.rotationY = 180f

        // Each step button moves its own end by 15 minutes per repeat and validates only the
        // changed end before refreshing. For example, three repeats on beginUp move begin 45
        // minutes later.
        beginDown.setOnTouchListener(RepeatListener(400, 100, View.OnClickListener {
            currentTimeframe.addMinutesBeginTime(-15)
            currentTimeframe.validateBeginChanged()
            onDateUpdated()
        }))
        beginUp.setOnTouchListener(RepeatListener(400, 100, View.OnClickListener {
            currentTimeframe.addMinutesBeginTime(15)
            currentTimeframe.validateBeginChanged()
            onDateUpdated()
        }))

        val endDown = endView.findViewById<View>(R.id.button_left)
        endDown.setOnTouchListener(RepeatListener(400, 100, View.OnClickListener {
            currentTimeframe.addMinutesEndTime(-15)
            currentTimeframe.validateEndChanged()
            onDateUpdated()
        }))
        val endUp = endView.findViewById<View>(R.id.button_right)
        endUp.setOnTouchListener(RepeatListener(400, 100, View.OnClickListener {
            currentTimeframe.addMinutesEndTime(15)
            currentTimeframe.validateEndChanged()
            onDateUpdated()
        }))

        // One helper serves all four picker fields. Each picker opens at the current begin or end,
        // and its listener writes back only the part it picked (time or date), then validates and
        // refreshes like the step buttons.
        val timeDatePickerDialogFragment = SelectTimeframeHelper(fragmentManager)

        beginTimeText.setOnClickListener {
            timeDatePickerDialogFragment.pickTime(
                    TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute, _ ->
                        currentTimeframe.setBeginTime(hourOfDay, minute)
                        currentTimeframe.validateBeginChanged()
                        onDateUpdated()
                    },
                    currentTimeframe.begin)
        }

        endTimeText.setOnClickListener {
            timeDatePickerDialogFragment.pickTime(
                    TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute, _ ->
                        currentTimeframe.setEndTime(hourOfDay, minute)
                        currentTimeframe.validateEndChanged()
                        onDateUpdated()
                    },
                    currentTimeframe.end)
        }

        beginDateText.setOnClickListener {
            timeDatePickerDialogFragment.pickDate(
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        currentTimeframe.setBeginDate(year, monthOfYear, dayOfMonth)
                        currentTimeframe.validateBeginChanged()
                        onDateUpdated()
                    },
                    currentTimeframe.begin)
        }

        endDateText.setOnClickListener {
            timeDatePickerDialogFragment.pickDate(
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        currentTimeframe.setEndDate(year, monthOfYear, dayOfMonth)
                        currentTimeframe.validateEndChanged()
                        onDateUpdated()
                    },
                    currentTimeframe.end)
        }

        updateTextFields()

        // The adapter starts with the current window. Extending may rebuild it below after
        // adjusting the timeframe.
        availabilityAdapter = AvailabilityAdapter(currentTimeframe.snapshot(), 2, 5)

        when (type) {
            is Type.Extending -> {
                bookButton.setText(R.string.button_apply)
                // Once the booking has begun, its begin can no longer move. The begin controls are
                // disabled and hidden, only the end is validated, and then the fields and adapter
                // are rebuilt from the adjusted timeframe.
                if (hasStarted()) {
                    beginTimeText.isEnabled = false
                    beginDateText.isEnabled = false
                    beginDown.visibility = View.INVISIBLE
                    beginDown.isEnabled = false
                    beginUp.visibility = View.INVISIBLE
                    beginUp.isEnabled = false

                    currentTimeframe.validateEndOnly(true)
                    currentTimeframe.validateEndChanged()
                    updateTextFields()
                    availabilityAdapter = AvailabilityAdapter(currentTimeframe.snapshot(), 2, 5)
                }
                // In Extending mode, the booking's own window is marked as available in the
                // adapter.
                availabilityAdapter.setAvailable(currentTimeframe.snapshot())
            }
            is Type.BookApply -> {
                bookButton.setText(R.string.button_apply)
                // Pool vehicles skip the availability list entirely, so nothing is loaded for
                // them.
                val book = this.type as Type.Book
                if (book.flinksterRentalObject.isPoolVehicle) {
                    hideAvailability()
                    return
                }
            }
            is Type.Book -> {
                if ((type as Type.Book).flinksterRentalObject.isPoolVehicle) {
                    hideAvailability()
                    return
                }
            }
            Type.None -> {
                goHome()
                return
            }
        }

        val availabilityList = findViewById<RecyclerView>(R.id.availability_list)
        availabilityList.layoutManager = LinearLayoutManager(this)
        // Change animations are turned off so that rows updated on every edit redraw in place
        // instead of cross-fading.
        val animator = availabilityList.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false

        availabilityList.adapter = availabilityAdapter
        // Seeds the rollback target before the first load.
        lastValidTimeframe = currentTimeframe.snapshot()

        // The first load pads the window by six days on each side and shows the inline loader
        // rather than a dialog.
        this.loadOccupancyWithLoader()
    }

    override fun onResume() {
        super.onResume()
        if (type is Type.Extending) {
            analytic.sendScreen(this, "booking-change-dates")
        } else {
            analytic.sendScreen(this, "availability")
        }
        // Revalidates begin each time the screen resumes, but does not refresh the text fields or
        // the adapter.
        currentTimeframe.validateBeginChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Completes a booking attempt that was interrupted by login. book() redirected to login,
        // and a successful login result retries it.
        if (requestCode == RequestCode.LOGIN_REQUEST_TO_BOOK.ordinal && resultCode == ResultCode.SUCCESS.ordinal) {
            book()
        }
    }

    /**
     * Uses the same keys that onCreate reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("ARG_TYPE", type)
        outState.putParcelable("ARG_TIMEFRAME", currentTimeframe)
    }

    override fun onDestroy() {
        availabilitySubscription?.unsubscribe()
        availabilitySubscription = null
        bookingChangeSubscription?.unsubscribe()
        bookingChangeSubscription = null
        super.onDestroy()
    }

    /**
     * Refreshes the view after any edit and decides whether availability must be reloaded. A
     * reload happens when begin moved before the fetched begin while not being earlier than today,
     * or when end moved past the fetched end; && binds tighter than ||. Example: with a fetched
     * window from day 3 to day 12, moving end onto day 13 reloads, while moving begin within days
     * 3–12 does not.
     */
    private fun onDateUpdated() {
        updateTextFields()
        // Keeps the adapter's window in step with the edit even when no reload follows.
        availabilityAdapter.timeframe = currentTimeframe.snapshot()
        val fetchedTimeframe = fetchedAvailabilityTimeframe
        if (fetchedTimeframe == null) {
            // Without any fetched data, every edit counts as valid and becomes the rollback
            // target.
            lastValidTimeframe = currentTimeframe.snapshot()
        } else if (currentTimeframe.begin >= DateUtils.startOfToday() &&
                currentTimeframe.begin < fetchedTimeframe.begin ||
                currentTimeframe.end > fetchedTimeframe.end) {
            loadOccupancyWithDialog()
        }
    }

    private fun updateTextFields() {
        val begin = currentTimeframe.begin
        val end = currentTimeframe.end

        beginTimeText.text = formattingUtils.timeString(begin)
        endTimeText.text = formattingUtils.timeString(end)

        beginDateText.text = formattingUtils.dateString(begin)
        endDateText.text = formattingUtils.dateString(end)
    }

    /**
     * Initial load: inline loader and six days of padding.
     */
    private fun loadOccupancyWithLoader() {
        this.showProgressLoader()
        loadOccupancy(6)
    }

    /**
     * Reload after an edit: a cancellable dialog and two days of padding. Cancelling stops the
     * request through cancelOccupancy.
     */
    private fun loadOccupancyWithDialog() {
        this.showProgressDialog(R.string.progress_check_availability, true, DialogInterface.OnCancelListener { this.cancelOccupancy() })
        loadOccupancy(2)
    }

    /**
     * Builds two windows around the edited timeframe. The recorded one is padded by days; the
     * requested one reaches two days further back and five days further ahead. Example with
     * days=6, begin on today+10 and end on today+11: the recorded begin is today+4 and the request
     * begin today+2, while the recorded end is today+17 and the request end today+22. If the
     * request begin would fall before today, both begins become the start of today.
     */
    private fun loadOccupancy(days: Int) {
        var beginDateTime = currentTimeframe.startOfBeginDay
        beginDateTime.add(Calendar.DAY_OF_MONTH, -days)
        // the request covers a few more days than the timeframe recorded as fetched
        var requestBegin = beginDateTime.clone() as Calendar
        requestBegin.add(Calendar.DAY_OF_MONTH, -2)
        val today = DateUtils.startOfToday()
        if (requestBegin < today) {
            beginDateTime = today
            // Both names now share one Calendar, and neither is changed afterwards.
            requestBegin = beginDateTime
        }

        val endDateTime = currentTimeframe.endOfEndDay
        endDateTime.add(Calendar.DAY_OF_MONTH, days)
        val requestEnd = endDateTime.clone() as Calendar
        requestEnd.add(Calendar.DAY_OF_MONTH, 5)
        // Only this narrower window is stored as fetched, so edits that stay inside it never
        // trigger a reload.
        val currentFetchedTimeframe = Timeframe(beginDateTime, endDateTime)

        val availabilityCall: Observable<FlinksterAvailabilities>

        // Copied to a local val so smart casts work in the when. Book and BookApply query by
        // rental object and location area, Extending by the booking's rental object and area, and
        // None loads nothing.
        val t = type
        when (t) {
            is Type.Book, is Type.BookApply -> {
                val type = t as Type.Book
                availabilityCall = carService.getRentalObjectAvailabilities(type.flinksterRentalObject.uid, Timeframe(requestBegin, requestEnd), type.location.areaUid)
            }
            is Type.Extending -> {
                availabilityCall = carService.getRentalObjectAvailabilities(t.booking.getRentalObjectUid(), Timeframe(requestBegin, requestEnd), t.booking.getAreaUid())
            }
            else -> return
        }

        // The request runs on the IO scheduler and its results arrive on the main thread, where
        // views and fields are touched.
        availabilitySubscription = availabilityCall
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : ApingErrorSubscriber<FlinksterAvailabilities>(this@AvailabilityActivity) {
                    override fun onNext(t: FlinksterAvailabilities) {
                        availabilityAdapter.setAvailabilities(t)
                        // Only a successful result updates the fetched window and the rollback
                        // target, taking the timeframe as it stands when the result arrives.
                        fetchedAvailabilityTimeframe = currentFetchedTimeframe
                        lastValidTimeframe = currentTimeframe.snapshot()
                    }

                    override fun onCompleted() {
                        hideProgressDialog()
                        hideProgressLoader()
                    }

                    override fun onApingError(e: ApingError) {
                        // Receives the window that was being requested, so the failure message can
                        // depend on its length.
                        handleAvailabilityCallFailed(currentFetchedTimeframe)
                    }
                })
    }

    /**
     * Hides both progress indicators and shows a non-cancelable dialog. The only ways out are
     * retrying or rolling back.
     */
    private fun handleAvailabilityCallFailed(fetchedTimeframe: Timeframe) {
        hideProgressDialog()
        hideProgressLoader()

        val builder = AlertDialog.Builder(this@AvailabilityActivity, R.style.AlertDialogStyle)
                .setCancelable(false)
                .setTitle(R.string.availability_fail_title)

        // Recorded windows spanning 60 or more days get the limit message; shorter ones get the
        // generic message.
        val messageId = if (fetchedTimeframe.dayDifference >= 60) {
            R.string.availability_fail_message_limit
        } else {
            R.string.availability_fail_message
        }

        builder.setMessage(messageId)
                .setPositiveButton(R.string.reload) { dialog, _ ->
                    dialog.dismiss()
                    loadOccupancyWithDialog()
                }
                .setNegativeButton(R.string.logout_dialog_negative) { dialog, _ ->
                    dialog.dismiss()
                    // Rolls back to the last valid timeframe, attaches the DataManager again and
                    // refreshes through onDateUpdated. The fetched window stays unchanged.
                    currentTimeframe = lastValidTimeframe.snapshot()
                    currentTimeframe.setDataManager(dataManager)
                    onDateUpdated()
                }
                .create().show()
    }

    /**
     * Stops the pending load and syncs the adapter with the current timeframe. currentTimeframe
     * itself is not rolled back, and the fetched window stays as before.
     */
    private fun cancelOccupancy() {
        availabilitySubscription?.unsubscribe()
        availabilitySubscription = null
        availabilityAdapter.timeframe = currentTimeframe.snapshot()
    }

    /**
     * Without a usable account, the user is sent to login first, and onActivityResult calls this
     * again on success.
     */
    private fun book() {
        val account = accountManager.current
        if (account == null || account.isUserInputRequired) {
            IntentStarter.startLoginActivityForResult(this, RequestCode.LOGIN_REQUEST_TO_BOOK.ordinal)
            return
        }

        val t = type
        when (t) {
            is Type.Extending -> {
                // The change is sent only when the adapter reports the whole window as free.
                if (availabilityAdapter.isTimeframeAvailable) {
                    showProgressDialog(R.string.progress_availability_extend, false)
                    // A booking already under way sends null as its begin, so only the end
                    // changes. Both times are sent as ISO 8601 strings.
                    bookingChangeSubscription = carService
                            .changeBooking(
                                    t.booking.getUid(),
                                    if (hasStarted()) null else DateUtils.toISO8601(currentTimeframe.begin),
                                    DateUtils.toISO8601(currentTimeframe.end)
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : ApingErrorSubscriber<IBooking>(this@AvailabilityActivity) {
                                override fun onNext(item: IBooking) {
                                    // A moved begin and a moved end each send their own analytics
                                    // event, and both fire when both changed.
                                    if (currentTimeframe.begin.compareTo(t.booking.getBegin()) != 0) {
                                        analytic.sendEvent("booking", "forwarded")
                                    }
                                    if (currentTimeframe.end.compareTo(t.booking.getEnd()) != 0) {
                                        analytic.sendEvent("booking", "extended")
                                    }

                                    // Starts the polling clock for the timeout below.
                                    val startTime = System.currentTimeMillis()
                                    val bookingWithRetry = LongPollBuilder.addPausingAndRunningThread(carService.getBookingChange(item.getChangeUrl()))
                                    // takeUntil ends the poll as soon as the predicate returns
                                    // true, after passing that item on. Each branch that returns
                                    // true has already reported the outcome.
                                    bookingChangeSubscription = bookingWithRetry
                                            .takeUntil { bookingChange ->
                                                when {
                                                    // Confirmed: the returned booking receives the new
                                                    // times and is posted back through returnToBooking.
                                                    bookingChange.status.equals(BookingStatus.CONFIRMED.name, true) -> {
                                                        item.setBegin(bookingChange.newBegin)
                                                        item.setEnd(bookingChange.newEnd)
                                                        returnToBooking(item)
                                                        true
                                                    }
                                                    // Rejected: the server's status info, if any, is
                                                    // appended on a new line of the message, and the
                                                    // error event is posted.
                                                    bookingChange.status.equals(BookingStatus.REJECTED.name, true) -> {
                                                        var message = getString(R.string.message_extension_rejected)
                                                        if (bookingChange.statusInfo != null) {
                                                            message += "\n" + bookingChange.statusInfo
                                                        }
                                                        showMessage(message)
                                                        returnToBookingWithError()
                                                        true
                                                    }
                                                    else -> {
                                                        // Any other status keeps polling until
                                                        // POLLING_TIMEOUT_MS has passed since the change was
                                                        // accepted. After that, a dialog says the outcome is
                                                        // unknown, and closing it returns without a booking.
                                                        if (System.currentTimeMillis() > startTime + CarDataService.POLLING_TIMEOUT_MS) {
                                                            val dialogMessage = getString(R.string.confirm_booking_unknown)
                                                            DialogCreator.createSimpleMessageDialog(
                                                                    this@AvailabilityActivity,
                                                                    dialogMessage,
                                                                    getString(R.string.confirm_booking_unknown_title)) {
                                                                returnToBooking()
                                                            }.show()
                                                            true
                                                        } else {
                                                            false
                                                        }
                                                    }
                                                }
                                            }
                                            .subscribe(object : ApingErrorSubscriber<BookingChange>(this@AvailabilityActivity) {
                                                override fun onApingError(pFlinksterApingError: ApingError) {
                                                    handleBookingError(pFlinksterApingError)
                                                }
                                            })
                                }

                                override fun onApingError(pFlinksterApingError: ApingError) {
                                    handleBookingError(pFlinksterApingError)
                                }
                            })
                } else {
                    showMessage(R.string.warning_rented_long_text)
                }
            }
            // A None mode cannot book, so only the warning is shown.
            Type.None -> {
                showMessage(R.string.warning_rented_long_text)
            }
            is Type.Book,
            is Type.BookApply -> {
                val type = t as Type.Book
                // Pool vehicles may proceed even when the adapter reports the window as taken.
                if (!availabilityAdapter.isTimeframeAvailable && !type.flinksterRentalObject.isPoolVehicle) {
                    showMessage(R.string.warning_rented_long_text)
                } else {
                    // BookApply hands the adapter's timeframe back to the caller under
                    // "ARG_TIMEFRAME". Book moves on to confirmation and passes whether the window
                    // counts as available.
                    if (t is Type.BookApply) {
                        val intent = Intent().apply {
                            putExtra("ARG_TIMEFRAME", availabilityAdapter.timeframe)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        goHome()
                    } else {
                        ConfirmBookingActivity.start(this@AvailabilityActivity, type.bookRequest, type.flinksterRentalObject, type.location, availabilityAdapter.timeframe, availabilityAdapter.isTimeframeAvailable || type.flinksterRentalObject.isPoolVehicle)
                        finish()
                        // Called after finish, this replaces the closing animation with a slide.
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                    }
                }
            }
        }
    }

    /**
     * Reports the error with the extension-failed text, then posts the error event.
     */
    internal fun handleBookingError(pFlinksterApingError: ApingError) {
        handleError(pFlinksterApingError, getString(R.string.message_extension_error))
        returnToBookingWithError()
    }

    /**
     * Hides progress and posts BookingErrorEvent for the extended booking's uid. It is reached
     * only from the Extending flow, which the cast relies on.
     */
    internal fun returnToBookingWithError() {
        hideProgressDialog()
        hideProgressLoader()

        val bus = EventBus.getDefault()
        val t = type as Type.Extending
        bus.post(BookingErrorEvent(t.booking.getUid()))
    }

    /**
     * Posts the changed booking (null when the outcome is unknown) together with the success
     * message, then leaves.
     */
    internal fun returnToBooking(response: IBooking? = null) {
        EventBus.getDefault().post(BookingChangedEvent(response, R.string.message_extension_success))
        goHome()
    }

    /**
     * True when DateUtils.getStartTime() is at or after the edited begin. Extending uses it to
     * lock the begin and to leave the begin out of the change request.
     */
    private fun hasStarted(): Boolean {
        val now = DateUtils.getStartTime()
        return now >= currentTimeframe.begin
    }

    private fun showProgressLoader() {
        progressLoaderView.visibility = View.VISIBLE
    }

    private fun hideProgressLoader() {
        progressLoaderView.visibility = View.GONE
    }

    /**
     * For pool vehicles, the whole availability card is hidden.
     */
    private fun hideAvailability() {
        availabilityCard.visibility = View.GONE
    }

    override fun getAnalyticManager(): AnalyticManager
        = analytic

    /**
     * Parcelable modes of the screen. writeToParcel first writes the type code (0 None, 1
     * Extending, 2 Book, 3 BookApply), then each subclass appends its fields. CREATOR reads the
     * code and dispatches to the matching parcel constructor, which reads the fields in the same
     * order.
     */
    sealed class Type : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(type)
        }

        open val type: Int
            get() = 0

        class Extending(val booking: IBooking) : Type() {
            override val type: Int
                get() = 1

            /**
             * Reads the booking written by writeToParcel; !! throws if it is missing.
             */
            constructor(parcel: Parcel): this(
                    parcel.readParcelable<IBooking>(IBooking::class.java.classLoader)!!
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                super.writeToParcel(dest, flags)
                dest.writeParcelable(booking, flags)
            }
        }

        open class Book(val bookRequest: BookRequest,
                        val flinksterRentalObject: FlinksterRentalObject,
                        val location: ILocation,
                        val timeframe: Timeframe?) : Type() {
            override val type: Int
                get() = 2

            /**
             * The field order must mirror writeToParcel below, and only the timeframe may be null.
             */
            constructor(parcel: Parcel): this(
                    parcel.readParcelable<BookRequest>(BookRequest::class.java.classLoader)!!,
                    parcel.readParcelable<FlinksterRentalObject>(FlinksterRentalObject::class.java.classLoader)!!,
                    parcel.readParcelable<ILocation>(ILocation::class.java.classLoader)!!,
                    parcel.readParcelable<Timeframe>(Timeframe::class.java.classLoader)
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                super.writeToParcel(dest, flags)
                dest.writeParcelable(bookRequest, flags)
                dest.writeParcelable(flinksterRentalObject, flags)
                dest.writeParcelable(location, flags)
                dest.writeParcelable(timeframe, flags)
            }
        }

        /**
         * Inherits Book's fields and writeToParcel. Only the type code differs, and that is how
         * CREATOR tells the two apart.
         */
        class BookApply(bookRequest: BookRequest,
                        flinksterRentalObject: FlinksterRentalObject,
                        location: ILocation,
                        timeframe: Timeframe?)
            : Book(bookRequest, flinksterRentalObject, location, timeframe) {
            override val type: Int
                get() = 3

            constructor(parcel: Parcel): this(
                    parcel.readParcelable<BookRequest>(BookRequest::class.java.classLoader)!!,
                    parcel.readParcelable<FlinksterRentalObject>(FlinksterRentalObject::class.java.classLoader)!!,
                    parcel.readParcelable<ILocation>(ILocation::class.java.classLoader)!!,
                    parcel.readParcelable<Timeframe>(Timeframe::class.java.classLoader)
            )
        }

        /**
         * Writes only its code 0 and has no fields.
         */
        object None : Type()

        companion object CREATOR : Parcelable.Creator<Type> {
            /**
             * Codes outside 0–3 decode as None.
             */
            override fun createFromParcel(parcel: Parcel): Type = when(parcel.readInt()) {
                0 -> None
                1 -> Extending(parcel)
                2 -> Book(parcel)
                3 -> BookApply(parcel)
                else -> None
            }

            override fun newArray(size: Int): Array<Type?> = arrayOfNulls(size)
        }
    }
}
