/*
 * Maps two-factor password-reset error codes to title and message string resources. The codes 9,
 * 9001, 9002, 4010, 4011, 4012 and 4013 each go to errorCallback with their own pair. Any other
 * code goes to fallbackHandler with the whole error.
 */
package de.fenvonia.flinkster.error

import de.fenvonia.flinkster.api.hal3.model.HAL3Error
import de.melbevan.carsharing.R

object TwoFactorPasswordResetErrorHandler {

    fun handleError(
        error: HAL3Error,
        errorCallback: (title: Int, message: Int) -> Unit,
        fallbackHandler: (error: HAL3Error) -> Unit
    ) {
        // Each call invokes exactly one callback, and branch order does not matter since each
        // branch matches a single value. Example: errorCode 4012 calls errorCallback with
        // two_factor_pw_reset_4012_title and two_factor_pw_reset_4012_message, while 500 calls
        // fallbackHandler.
        when (error.errorCode) {
            9 -> errorCallback(
                R.string.two_factor_pw_reset_9_title,
                R.string.two_factor_pw_reset_9_message
            )
            9001 -> errorCallback(
                R.string.two_factor_pw_reset_9001_title,
                R.string.two_factor_pw_reset_9001_message
            )
            9002 -> errorCallback(
                R.string.two_factor_pw_reset_9002_title,
                R.string.two_factor_pw_reset_9002_message
            )

            4013 -> errorCallback(
                R.string.two_factor_pw_reset_4013_title,
                R.string.two_factor_pw_reset_4013_message
            )
            4012 -> errorCallback(
                R.string.two_factor_pw_reset_4012_title,
                R.string.two_factor_pw_reset_4012_message
            )
            4010 -> errorCallback(
                R.string.two_factor_pw_reset_4010_title,
                R.string.two_factor_pw_reset_4010_message
            )
            4011 -> errorCallback(
                R.string.two_factor_pw_reset_4011_title,
                R.string.two_factor_pw_reset_4011_message
            )
            else -> fallbackHandler(error)
        }
    }
}
