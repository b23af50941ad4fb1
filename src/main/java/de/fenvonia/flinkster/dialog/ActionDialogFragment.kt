/*
 * Shows a non-cancelable dialog that runs one car action (START, STOP or PAUSE) for a booking and
 * reports the outcome. Once the activity exists, act submits the ActionRequest through
 * CarDataService. A CREATED reply is stored in action and polled through its self link until it is
 * confirmed, rejected or times out, while CONFIRMED and REJECTED replies are handled at once.
 * Errors from either path go through handleError, which may set a vehicle access PIN via
 * HAL3Client and re-run act up to MAX_RETRY times, or else shows a failure text with a call-in
 * button. Subscriptions, the EventBus registration and any pending PIN receiver are released in
 * onDestroy.
 */
package de.fenvonia.flinkster.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.IntentStarter
import de.melbevan.carsharing.R
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.api.ResponseReceiver
import de.fenvonia.flinkster.api.hal3.HAL3Client
import de.fenvonia.flinkster.api.hal3.requests.SetVehicleAccessPinRequest
import de.fenvonia.flinkster.api.persistent.Account
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.booking.BookingStatus
import de.fenvonia.flinkster.bookingModel.IBooking
import de.fenvonia.flinkster.bookinglist.AbstractBookingDialogFragment
import de.fenvonia.flinkster.bookinglist.BookingErrorEvent
import de.fenvonia.flinkster.bookinglist.PinErrorEvent
import de.fenvonia.flinkster.car.ActionType
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.events.BookingChangedEvent
import de.fenvonia.flinkster.events.DismisActionDialogEvent
import de.fenvonia.flinkster.utils.ApingErrorSubscriber
import de.fenvonia.flinkster.utils.showAllowingStateLoss
import de.fenvonia.flinkster.utils.LongPollBuilder

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

import galrofen.de.broker.model.action.ActionRequest
import galrofen.de.broker.model.action.ActionResult

/**
 * The base class receives the option and loading views through the overridden layoutOptions and
 * layoutLoading near the end.
 */
class ActionDialogFragment : AbstractBookingDialogFragment() {
    @Inject
    internal lateinit var carService: CarDataService

    @Inject
    internal lateinit var hal3Client: HAL3Client

    @Inject
    internal lateinit var analyticManager: AnalyticManager

    @Inject
    internal lateinit var accountManager: AccountManager

    private lateinit var rootView: View
    private lateinit var optionsLayout: View
    private lateinit var loadingLayout: View

    /**
     * Read from the "action" argument in onCreateDialog; title, onResume and act all read it, so
     * they throw an uninitialized-property error if that has not happened yet.
     */
    private lateinit var request: ActionRequest

    /**
     * Set by the caller; it runs when the user taps OK after success or picks either hotline
     * button.
     */
    var callback: Runnable? = null

    /**
     * Counts PIN-triggered retries of act: with MAX_RETRY 3, successful PIN replies at counts 0, 1
     * and 2 each re-run act, and a fourth one opens the create-PIN dialog instead.
     */
    private var actCount = 0
    /**
     * Kept so onDestroy can unregister a receiver whose broadcast has not arrived yet; the
     * receiver clears it itself on delivery.
     */
    private var pinReceiver: ResponseReceiver? = null
    private val MAX_RETRY = 3

    /**
     * Non-null once the server has answered CREATED, which makes act poll this action instead of
     * submitting a new one; cleared on REJECTED so that a retry starts over.
     */
    private var action: ActionResult? = null

    /**
     * Holds both the submit and the poll subscriptions, so onDestroy cancels any network work
     * still in flight.
     */
    private val subscriptions = CompositeSubscription()

    init {
        BaseApp.getAppComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed for onEventMainThread to receive DismisActionDialogEvent; paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        subscriptions.unsubscribe()
        pinReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The key "action" must match the one newInstance writes; a missing argument or another
        // type throws here.
        request = arguments!!.getParcelable<Parcelable>("action")!! as ActionRequest

        val inflater = LayoutInflater.from(activity)
        rootView = inflater.inflate(R.layout.dialog_action, null, false)

        rootView.findViewById<View>(R.id.button_cancel).setOnClickListener {
            dismissAllowingStateLoss()
            // The button reads OK only after handleSuccess relabels it, so callback runs only
            // after a successful action; the retry button sets the label back to cancel.
            if ((rootView.findViewById<View>(R.id.button_cancel) as Button).text == getString(R.string.button_ok)) {
                callback?.run()
            }
        }
        rootView.findViewById<View>(R.id.button_retry).setOnClickListener {
            val button = rootView.findViewById<Button>(R.id.button_cancel)
            button?.setText(R.string.button_cancel)
            act()
        }
        rootView.findViewById<View>(R.id.button_callin).setOnClickListener {
            dismissAllowingStateLoss()
            confirmCallDialog()
        }

        optionsLayout = rootView.findViewById<RelativeLayout>(R.id.layout_options)
        loadingLayout = rootView.findViewById(R.id.layout_loading)

        val builder = getDialogBuilder(context)
        builder.setView(rootView)
        builder.setTitle(title)

        val d = builder.create()
        // Together with the next line, this blocks closing by back press or outside tap, so the
        // user has to use one of the three buttons.
        d.setCanceledOnTouchOutside(false)
        d.setCancelable(false)

        return d
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first attempt starts here.
        act()
    }

    override fun onResume() {
        super.onResume()
        // PAUSE reports the same screen name as STOP.
        if (request.type.equals(ActionType.START.name, ignoreCase = true)) {
            analyticManager.sendScreen(activity, "booking-open")
        } else if (request.type.equals(ActionType.STOP.name, ignoreCase = true)) {
            analyticManager.sendScreen(activity, "booking-close")
        } else if (request.type.equals(ActionType.PAUSE.name, ignoreCase = true)) {
            analyticManager.sendScreen(activity, "booking-close")
        }
    }

    /**
     * Any type other than START, STOP or PAUSE falls back to R.string.empty.
     */
    private val title: String
        get() {
            val titleId: Int

            if (request.type.equals(ActionType.START.name, ignoreCase = true)) {
                titleId = R.string.opencar_title_opening
            } else if (request.type.equals(ActionType.STOP.name, ignoreCase = true)) {
                titleId = R.string.closecar_title_stop
            } else if (request.type.equals(ActionType.PAUSE.name, ignoreCase = true)) {
                titleId = R.string.closecar_title_pausing
            } else {
                titleId = R.string.empty
            }
            return getString(titleId)
        }

    /**
     * Same mapping as title, but to the failure wording used by handleErrorMessage and
     * handleTimeout.
     */
    private val titleFailed: String
        get() {
            val titleId: Int

            if (request.type.equals(ActionType.START.name, ignoreCase = true)) {
                titleId = R.string.opencar_title_opening_failed
            } else if (request.type.equals(ActionType.STOP.name, ignoreCase = true)) {
                titleId = R.string.closecar_title_stop_failed
            } else if (request.type.equals(ActionType.PAUSE.name, ignoreCase = true)) {
                titleId = R.string.closecar_title_pausing_failed
            } else {
                titleId = R.string.empty
            }

            return getString(titleId)
        }

    /**
     * Serves the first attempt and every retry (retry button, PIN set); the runnable given to
     * postChangeRequest resumes polling when an action is already known, rather than submitting
     * the same request again.
     */
    private fun act() {
        dialog?.setTitle(title)
        postChangeRequest(Runnable {
            isCancelable = false
            if (action == null) {
                performRequest()
            } else {
                pollResult()
            }
        })
    }

    /**
     * Work runs on the IO scheduler and results arrive on the main thread, so the callbacks can
     * update views directly. CREATED hands over to polling, REJECTED and CONFIRMED finish at once,
     * and any other status is only logged, with no change to the dialog.
     */
    private fun performRequest() {
        subscriptions.add(carService.performAction(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : ApingErrorSubscriber<ActionResult>(context) {
                    override fun onApingError(error: ApingError) {
                        handleError(error)
                    }

                    override fun onNext(result: ActionResult) {
                        if (BookingStatus.CREATED.name.equals(result.status, ignoreCase = true)) {
                            action = result
                            pollResult()
                        } else if (BookingStatus.REJECTED.name.equals(
                                        result.status,
                                        ignoreCase = true
                                )) {
                            action = null
                            handleError(result.statusInfo)
                        } else if (BookingStatus.CONFIRMED.name.equals(
                                        result.status,
                                        ignoreCase = true
                                )) {
                            handleSuccess(result)
                        } else {
                            Timber.w("Unknown action status: %s", result.status)
                        }
                    }
                }))
    }

    /**
     * startTime is taken on each call, so every poll, including one resumed by act, gets its own
     * full timeout window.
     */
    private fun pollResult() {
        val startTime = System.currentTimeMillis()

        // Stops polling on a final status or once 30 seconds have passed
        val isFinalStatus: (result: ActionResult) -> Boolean = bf@{ result ->
            if (BookingStatus.CONFIRMED.name.equals(result.status, ignoreCase = true)) {
                handleSuccess(result)
                return@bf true
            } else if (BookingStatus.REJECTED.name.equals(result.status, ignoreCase = true)) {
                // Clearing the stored action makes a later act submit a fresh request instead of
                // polling the rejected one.
                action = null
                handleError(result.statusInfo)
                return@bf true
            } else if (System.currentTimeMillis() > startTime + CarDataService.POLLING_TIMEOUT_MS) {
                handleTimeout()
                return@bf true
            }
            return@bf false
        }

        // Requires action to be set, and polls the self link of the CREATED result. takeUntil ends
        // the stream after the first result for which isFinalStatus returns true, and by then the
        // matching handler has already run.
        subscriptions.add(LongPollBuilder.addPausingAndRunningThread(carService.getAction(action!!.links.self.href))
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil { o -> isFinalStatus(o) }
                .subscribe(object : ApingErrorSubscriber<ActionResult>(context) {
                    override fun onApingError(error: ApingError) {
                        handleError(error)
                    }
                }))
    }

    private fun handleError(e: ApingError) {
        val code = e.code
        // Code 12000 leads to setting a vehicle access PIN, 12001 is handled as a wrong PIN, and
        // any other code shows its message as a booking error.
        if (code == 12000L) {
            val account: Account = accountManager.current
            setVehicleAccessPin(account)
        } else if (code == 12001L) {
            handleWrongPin(e.message)
        } else {
            handleError(e.message)
        }
    }

    private fun handleWrongPin(errorMessage: String?) {
        // Both error variants post an event before showing the same failure text; PinErrorEvent
        // carries no booking id, while BookingErrorEvent carries request.bookingUid.
        EventBus.getDefault().post(PinErrorEvent())
        handleErrorMessage(errorMessage)
    }

    private fun handleError(errorMessage: String?) {
        EventBus.getDefault().post(BookingErrorEvent(request.bookingUid))
        handleErrorMessage(errorMessage)
    }

    private fun handleErrorMessage(errorMessage: String?) {
        stopLoadingAnimation()
        val button = rootView.findViewById<Button>(R.id.button_callin)
        // The call-in button is shown on failure and hidden on success.
        button?.visibility = View.VISIBLE

        var errorMessage = errorMessage
        // Example: a null message gives only the generic error text, while "Timeout" gives the
        // generic text, a newline, then "Timeout".
        errorMessage = getString(R.string.action_message_error) + if (errorMessage != null) "\n" + errorMessage else ""

        dialog?.setTitle(titleFailed)
        val view = rootView.findViewById<TextView>(R.id.text)
        view?.text = errorMessage

        isCancelable = false
    }

    private fun handleSuccess(action: ActionResult) {
        // Only STOP posts a BookingChangedEvent, marking the booking FINISHED.
        if (ActionType.STOP.name.equals(action.type, ignoreCase = true)) {
            EventBus.getDefault().post(
                    BookingChangedEvent(action.bookingUid, BookingStatus.FINISHED.name, 0)
            )
        }

        stopLoadingAnimation()

        val button = rootView.findViewById<Button>(R.id.button_callin)
        button?.setVisibility(View.GONE)

        val buttonCancel = rootView.findViewById<Button>(R.id.button_cancel)
        // The OK label is what lets the cancel button's click handler run callback.
        buttonCancel?.setText(R.string.button_ok)

        var message: CharSequence = ""

        // PAUSE and STOP texts are parsed as HTML and START is plain text; any other type throws
        // IllegalStateException.
        if (ActionType.START.name.equals(action.type, ignoreCase = true)) {
            message = getString(R.string.action_message_open)
        } else if (ActionType.PAUSE.name.equals(action.type, ignoreCase = true)) {
            message = HtmlCompat.fromHtml(getString(R.string.action_message_pause), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else if (ActionType.STOP.name.equals(action.type, ignoreCase = true)) {
            message = HtmlCompat.fromHtml(getString(R.string.action_message_stop), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            throw IllegalStateException()
        }


        val view = rootView.findViewById<TextView>(R.id.text)
        view?.text = message

        isCancelable = false
    }

    /**
     * Reached from isFinalStatus once the polling timeout has passed. action stays set, so a retry
     * polls the same action again rather than resubmitting.
     */
    private fun handleTimeout() {
        stopLoadingAnimation()

        val button = rootView.findViewById<Button>(R.id.button_callin)
        button?.visibility = View.VISIBLE

        val view = rootView.findViewById<TextView>(R.id.text)
        view?.setText(R.string.action_message_timeout)

        dialog?.setTitle(titleFailed)
        isCancelable = false
    }

    private fun confirmCallDialog() {
        // This runs right after the call-in click dismisses the fragment, so the hotline dialog is
        // built on the activity.
        val context = activity!!
        val builder = AlertDialog.Builder(context, R.style.AlertDialogStyle)
        builder.setTitle(R.string.hotline_title)
                .setPositiveButton(R.string.hotline_yes) {dlg, which ->
                    IntentStarter.startCallActivity(context)
                    // Both choices run callback, so the caller is notified whether or not a call
                    // is placed.
                    callback?.run()
                }
                .setNegativeButton(R.string.hotline_no) {dlg, which ->
                    dlg.dismiss()
                    callback?.run()
                }
        builder.create().show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: DismisActionDialogEvent) {
        dialog?.dismiss()
    }

    private fun setVehicleAccessPin(a: Account) {
        // The PIN to send comes from request.attributes; without them the create-PIN dialog is shown.
        val attributes = request.attributes ?: return handleVehicleAccessPinError()
        // also stores the receiver in pinReceiver before the request is sent, so onDestroy can
        // unregister it if the fragment is gone before the reply.
        hal3Client.setVehicleAccessPin(SetVehicleAccessPinRequest(attributes.pin), getVehicleAccessPinReceiver().also { pinReceiver = it }, a)
    }

    private fun getVehicleAccessPinReceiver(): ResponseReceiver {
        return object : ResponseReceiver() {
            public override fun onReceive(context: Context, intent: Intent) {
                // The receiver unregisters itself first, so each receiver handles at most one
                // broadcast.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                pinReceiver = null
                // A missing REQUEST_SUCCEEDED extra counts as failure.
                if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
                    if (actCount < MAX_RETRY) {
                        actCount++
                        act()
                    } else {
                        handleVehicleAccessPinError()
                    }
                } else {
                    handleVehicleAccessPinError()
                }
            }
        }
    }

    private fun handleVehicleAccessPinError() {
        // The action dialog closes and, if the fragment still has an activity, a
        // CreatePinDialogFragment with the create-PIN text takes its place; without one, nothing
        // is shown.
        dialog?.dismiss()
        val activity = activity

        val resources = activity?.resources
        if (resources != null) {
            val text = resources.getString(R.string.create_pin_text)
            if (text != null) {
                val fragment = CreatePinDialogFragment.newInstance(text)
                fragment.showAllowingStateLoss(getActivity()?.supportFragmentManager, "CreatePinDialogFragment")
            }
        }
    }

    /**
     * Both views are looked up in onCreateDialog, and reading these properties earlier throws
     * because the fields are lateinit.
     */
    override val layoutOptions: View?
        get() = optionsLayout

    override val layoutLoading: View?
        get() = loadingLayout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds a new ActionRequest from the booking uid and the action type name, stored under
         * the same "action" key that onCreateDialog reads.
         */
        fun newInstance(booking: IBooking, type: ActionType): ActionDialogFragment {
            val request = ActionRequest()
            request.bookingUid = booking.getUid()
            request.type = type.name
            val f = ActionDialogFragment()
            val b = Bundle()
            b.putParcelable("action", request)
            f.arguments = b
            return f
        }

        /**
         * For callers that already hold a complete request, for example one whose attributes carry
         * the PIN that setVehicleAccessPin sends.
         */
        fun newInstance(request: ActionRequest): ActionDialogFragment {
            val f = ActionDialogFragment()
            val b = Bundle()
            b.putParcelable("action", request)
            f.arguments = b
            return f
        }
    }
}
