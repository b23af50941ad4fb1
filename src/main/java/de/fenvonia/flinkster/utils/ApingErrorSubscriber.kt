/*
 * Turns failures from an RxJava stream into ApingError callbacks. Subclasses implement only
 * onApingError, and they must override onNext to receive values, because onNext and onCompleted do
 * nothing here. The constructor injects an analytics manager from the app component before any
 * error can arrive. onError picks one branch by exception type, and anything thrown while handling
 * it is sent to analytics instead of being rethrown.
 */
package de.fenvonia.flinkster.utils

import android.content.Context

import com.google.gson.Gson

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.rentalModel.validate.ValidationException
import de.melbevan.carsharing.R

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException

import javax.inject.Inject

import retrofit2.HttpException

import rx.Subscriber

import timber.log.Timber

abstract class ApingErrorSubscriber<T>(private val context: Context?) : Subscriber<T>() {

    class ApingErrorInjection {
        @Inject
        lateinit var analytics: AnalyticManager
    }

    abstract fun onApingError(error: ApingError)

    override fun onCompleted() {}
    override fun onNext(t: T) {}

    private val injection = ApingErrorInjection()

    init {
        BaseApp.getAppComponent().inject(injection)
    }


    override fun onError(e: Throwable?) {

        Timber.d(e)
        try {
            if (e is HttpException) {
                try {
                    // The HTTP error body is first parsed as ApingError. When that gives a
                    // non-null object, it is delivered and the method returns. Otherwise, or when
                    // reading or parsing throws, control falls through to the status-code error
                    // below.
                    val json = e.response()?.errorBody()?.string()

                    json?.let {
                        val error = Gson().fromJson<ApingError>(it, ApingError::class.java)
                        error?.let {
                            onApingError(error)
                            return
                        }
                    }
                } catch (exception: Exception) {
                    Timber.e(exception)
                }

                // For example, a 502 response with an HTML body yields ApingError(502, the
                // exception's message).
                onApingError(ApingError(e.code(), e.localizedMessage))
            } else if (e is ValidationException) {
                // ignored
            } else if (e is SocketException && e.localizedMessage == "Socket closed") {
                // ignored
            } else if (e is IOException && e.localizedMessage == "Canceled") {
                // ignored
            } else if (e is SocketTimeoutException) {
                onApingError(
                    ApingError(
                        HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                        context?.getString(R.string.error_request_timeout)
                            ?: e.localizedMessage
                    )
                )
            } else if (e != null) {
                onApingError(ApingError(e.localizedMessage))
            } else {
                onApingError(ApingError(context?.getString(R.string.error_1)))
            }
        } catch (e: Exception) {
            // Exceptions thrown by a subclass's onApingError also land here, so they never reach
            // the stream.
            injection.analytics.sendNonFatalException(e)
        }
    }
}
