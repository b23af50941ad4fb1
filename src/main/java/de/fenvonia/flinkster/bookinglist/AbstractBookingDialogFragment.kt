/*
 * Provides the base for booking dialogs whose arguments must hold a "booking" parcelable, which
 * onCreate reads. A subclass calls postChangeRequest, which hides the options layout, shows the
 * loading layout and runs the request after 2000 ms. Dismissing the dialog clears that handler's
 * queue, so a pending request does not run afterwards. A finished change is posted as a sticky
 * BookingChangedEvent and then the dialog is dismissed.
 */
package de.fenvonia.flinkster.bookinglist

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View

import de.fenvonia.flinkster.bookingModel.IBooking
import de.fenvonia.flinkster.dialog.BaseDialogFragment
import de.fenvonia.flinkster.events.BookingChangedEvent
import de.fenvonia.flinkster.uimanager.SnackbarManager
import de.melbevan.carsharing.R

import org.greenrobot.eventbus.EventBus

abstract class AbstractBookingDialogFragment : BaseDialogFragment() {

  var booking: IBooking? = null
      private set

  private var changeRequestHandler: Handler? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Throws if the fragment was created without arguments.
    val args = arguments!!
    booking = args.getParcelable("booking")
  }

  protected fun showMessage(message: String) {
    val activity = activity!!
    SnackbarManager.showMultiLinesBar(activity.findViewById(android.R.id.content), message, 0)
  }

  protected fun showMessage(messageId: Int) {
    val activity = activity!!
    SnackbarManager.showMultiLinesBar(activity.findViewById(android.R.id.content), getString(messageId), 0)
  }

  protected fun stopBeingCancelable() {
    isCancelable = false
    val dialog = dialog
    dialog?.setCanceledOnTouchOutside(false)
  }

  protected fun postChangeRequest(runnable: Runnable) {
    startLoadingAnimation()
    // A no-argument Handler binds to the calling thread's Looper, so the runnable later runs on
    // that same thread.
    changeRequestHandler = Handler()
    changeRequestHandler!!.postDelayed(runnable, 2000)
  }

  fun dismissWithChange(response: IBooking) {
    // A sticky post keeps the event for subscribers that register after the dialog is gone.
    EventBus.getDefault().postSticky(BookingChangedEvent(response, 0))
    dismissAllowingStateLoss()
  }

  override fun onDismiss(dialog: DialogInterface) {
    if (changeRequestHandler != null) {
      changeRequestHandler!!.removeCallbacksAndMessages(null)
    }
    super.onDismiss(dialog)
  }

  private fun startLoadingAnimation() {
    val layoutOptions = layoutOptions
    layoutOptions?.visibility = View.GONE

    val layoutLoading = layoutLoading
    layoutLoading?.visibility = View.VISIBLE
  }

  fun stopLoadingAnimation() {
    val layoutOptions = layoutOptions
    layoutOptions?.visibility = View.VISIBLE

    val layoutLoading = layoutLoading
    layoutLoading?.visibility = View.GONE
  }

  /**
   * Open so subclasses with different layouts can supply their own views. It is null before the
   * dialog exists, which makes the loading toggles do nothing.
   */
  protected open val layoutOptions: View?
    get() {
      val dialog = dialog
      return dialog?.findViewById(R.id.layout_options)
    }

  protected open val layoutLoading: View?
    get() {
      val dialog = dialog
      return dialog?.findViewById(R.id.layout_loading)
    }

  companion object
}
