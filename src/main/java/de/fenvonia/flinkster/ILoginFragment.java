/*
 * Callbacks that tell a login fragment whether the login failed or succeeded.
 */
package de.fenvonia.flinkster;

public interface ILoginFragment {

	public abstract void loginFailed();

	public abstract void loginSuccessful();

}
