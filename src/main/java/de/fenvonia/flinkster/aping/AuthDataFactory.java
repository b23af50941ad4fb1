/*
 * Builds the OAuth-style credentials used against the broker. With no account or a try-out account
 * it uses the try-out client with a client_credentials grant, an empty password and an empty
 * scope; otherwise it uses a password grant with the account's clear password. The test-mode flag
 * only switches which client secret and which try-out user resource are read.
 */
package de.fenvonia.flinkster.aping;

import android.content.Context;

import de.fenvonia.flinkster.api.persistent.Account;
import de.melbevan.carsharing.R;

import galrofen.de.broker.auth.AuthData;

public class AuthDataFactory {
  public static AuthData create(Context context, Account account, boolean testMode) {
    String clientId;
    String clientSecret;
    String username;
    String password;
    AuthData.Scope scope;
    String grantType;
    if (account == null || account.isTryOutAccount()) {
      clientId = context.getString(R.string.aping_client_id_try_out);
      clientSecret = context.getString(testMode 
          ? R.string.aping_client_secret_try_out_testmode 
          : R.string.aping_client_secret_try_out
      );
      username = context.getString(testMode ? R.string.aping_user_try_out_testmode : R.string.aping_user_try_out);
      password = "";
      scope = AuthData.Scope.EMPTY;
      grantType = "client_credentials";
    } else {
      clientId = context.getString(R.string.aping_client_id);
      clientSecret = context.getString(testMode 
          ? R.string.aping_client_secret_testmode 
          : R.string.aping_client_secret
      );
      username = account.getCustomerNr();
      // The customer number wins, and the card number is used only when it is null; scope records
      // which identifier was sent as the username.
      if (username != null) {
        scope = AuthData.Scope.MEMBERSHIP_NUMBER;
      } else {
        username = account.getCardNr();
        scope = AuthData.Scope.MEMBERSHIP_CARD;
      }
      password = account.getClearPassword();
      grantType = "password";
    }
    return new AuthData(grantType, clientId, clientSecret, username, password, scope);
  }

}
