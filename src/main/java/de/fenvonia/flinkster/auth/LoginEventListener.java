/*
 * Callback that receives the customer's profile after a successful login.
 */
package de.fenvonia.flinkster.auth;

import de.fenvonia.flinkster.api.hal3.model.Profile;

public interface LoginEventListener {
    void onLoginSuccess(Profile profile);
}
