/*
 * Declares the form-encoded POST to an OpenID Connect token path, relative to the Retrofit base
 * URL, that yields an AccessToken. Its two overloads differ only in the scope field, and the one
 * carrying scope is deprecated.
 */
package galrofen.de.broker.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import galrofen.de.broker.model.AccessToken;

public interface TokenService {

	@Deprecated
	@FormUrlEncoded
	@POST("auth/realms/apingv2/protocol/openid-connect/token")
	Call<AccessToken> requestAccessToken(
		@Field("client_id") String clientId,
		@Field("username") String username,
		@Field("password") String password,
		@Field("client_secret") String clientSecret,
		@Field("grant_type") String grantType,
		@Field("scope") String scope
	);

	/**
	 * Returns a Retrofit Call, so the caller chooses between blocking execute and asynchronous
	 * enqueue.
	 */
	@FormUrlEncoded
	@POST("auth/realms/apingv2/protocol/openid-connect/token")
	Call<AccessToken> requestAccessToken(
		@Field("client_id") String clientId,
		@Field("username") String username,
		@Field("password") String password,
		@Field("client_secret") String clientSecret,
		@Field("grant_type") String grantType
	);
}
