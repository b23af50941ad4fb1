/*
 * Login outcome: a shared success object, or a failure holding a private HAL3Error.
 */
package de.fenvonia.flinkster.auth

import de.fenvonia.flinkster.api.hal3.model.HAL3Error

sealed class LoginCompletionEvent {
    object LoginSuccessEvent : LoginCompletionEvent()
    class LoginFailedEvent(private val error: HAL3Error) : LoginCompletionEvent()
}
