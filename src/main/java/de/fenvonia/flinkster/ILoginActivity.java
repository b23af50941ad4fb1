package de.fenvonia.flinkster;

/**
 * Callbacks an activity implements for the login flow.
 */
public interface ILoginActivity {

	void loginFailed(String errorText);

	/**
	 * Check if user is already logged in with service backend.
	 */
	void requestServerLogin(String userName);
	/**
	 * Collect user data and perform a login,
	 */
	void requestUserLogin(String userName);

	/**
	 * Called with the user name once a login has succeeded.
	 */
	void loginSucessful(String userName);
	
}
