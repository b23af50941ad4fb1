/*
 * Keeps a bearer access token for outgoing HTTP requests, fetching it from a token endpoint with
 * the stored credentials and refreshing it once expired. A private Retrofit client built in the
 * constructor sends the token requests, and callAccessToken does the blocking fetch and turns the
 * token's lifetime into an absolute expiry time. composeBearerAccessToken, authenticate,
 * extractHalToken and loginUser share the token under a read-write lock. Each takes the write lock
 * to fetch, then downgrades to the read lock before building the header. setAuthData swaps the
 * credentials, cancels the last token call and clears the token.
 */
package galrofen.de.broker.service;

import android.util.Log;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Unit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.model.AccessToken;

/**
 * OkHttp calls authenticate when a response asks for credentials; the request it returns is sent
 * as the retry.
 */
class TokenValidator implements Authenticator {

    private static final String LOG_TAG_REFRESH = "refresh";
    /**
     * Seconds used for the connect, read and write timeouts of the token client.
     */
    private static final int TIMEOUT = 20;
    private final TokenService service;
    private final ReentrantReadWriteLock tokenLock = new ReentrantReadWriteLock();
    /**
     * Latest token call, kept so setAuthData can cancel it; it stays null until the first fetch.
     */
    private Call<AccessToken> tokenCall = null;
    private AuthData authData;
    /**
     * Guarded by tokenLock; after a fetch, getExpiresIn holds absolute epoch milliseconds rather
     * than a lifetime.
     */
    private AccessToken accessToken;

    TokenValidator(String tokenEndPoint, Interceptor logInterceptor, AuthData authData) {
        this.authData = authData;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {

                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        // Sends the default locale's language code, such as "de", with every token
                        // request.
                        Request request = chain.request().newBuilder().addHeader("Accept-Language",
                                Locale.getDefault().getLanguage()).build();
                        return chain.proceed(request);
                    }
                });
        if (logInterceptor != null) {
            builder = builder.addInterceptor(logInterceptor);
        }

        OkHttpClient newClient = builder.build();
        //noinspection ConstantConditions
        Retrofit retrofit = new Retrofit.Builder()
                .client(newClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(tokenEndPoint)
                .build();
        service = retrofit.create(TokenService.class);

    }

    TokenValidator(Interceptor logInterceptor, AuthData authData, ApingMode apingMode) {
        this(apingMode.getTokenEndPoint(), logInterceptor, authData);
    }

    void setAuthData(AuthData authData) {
        synchronized (this) {
            this.authData = authData;
        }
        // Before the first fetch tokenCall is null, so the NullPointerException is swallowed here.
        try {
            tokenCall.cancel();
        } catch (Exception ignored) {
        }
        tokenLock.writeLock().lock();
        try {
            accessToken = null;
        } finally {
            tokenLock.writeLock().unlock();
        }
    }

    private void callAccessToken() throws IOException {
        Log.d(LOG_TAG_REFRESH, "token:" + (accessToken != null ? "expired" : "null"));
        synchronized (this) {
            // Without credentials a synthetic 401 HttpException is thrown, so callers see the same
            // failure as a rejected login.
            if (authData == null) {
                accessToken = null;
                retrofit2.Response response = retrofit2.Response.error(401,
                        ResponseBody.create(MediaType.parse("application/json"), ""));
                throw new HttpException(response);
            }
            // Scope is optional; when present, its description is sent as an extra parameter.
            if (authData.getScope() != null) {
                tokenCall = service.requestAccessToken(authData.getClientId(),
                        authData.getUsername(),
                        authData.getPassword(),
                        authData.getClientSecret(),
                        authData.getGrantType(),
                        authData.getScope().getDescription());
            } else {
                tokenCall = service.requestAccessToken(authData.getClientId(),
                        authData.getUsername(),
                        authData.getPassword(),
                        authData.getClientSecret(),
                        authData.getGrantType());
            }
        }
        // Runs outside the synchronized block; the callers hold the write lock, so only one fetch
        // runs at a time.
        retrofit2.Response<AccessToken> tokenResponse = tokenCall.execute();
        if (tokenResponse.isSuccessful()) {
            AccessToken token = tokenResponse.body();
            if (token != null) {
                // A lifetime of 3600 seconds becomes 3,600,000 ms added to the current time,
                // giving the instant the token expires.
                token.setExpiresIn(token.getExpiresIn() * 1000L + System.currentTimeMillis());
            }
            accessToken = token;
        } else {
            accessToken = null;
            // HttpException is unchecked, so it passes out of the callers' finally blocks after
            // the locks are released.
            throw new HttpException(tokenResponse);
        }
    }

    private String getBearerAccessToken() {
        // The caller must hold the read lock and have checked that accessToken is non-null.
        return "Bearer " + accessToken.getAccessToken();
    }

    Observable<String> composeBearerAccessToken() {
        return Observable.fromCallable(() -> {
            String accessToken;
            tokenLock.readLock().lock();
            // A missing token yields an empty string without a fetch; only an expired token is
            // refreshed here.
            if (this.accessToken == null) {
                tokenLock.readLock().unlock();
                return "";
            }

            if (this.accessToken.getExpiresIn() <= System.currentTimeMillis()) {
                tokenLock.readLock().unlock();
                // ReentrantReadWriteLock cannot upgrade a read lock, so it is released first;
                // asking for the write lock while holding it would deadlock.
                tokenLock.writeLock().lock();
                try {
                    // Another thread may have refreshed the token between releasing the read lock
                    // and getting the write lock.
                    if (TokenValidator.this.accessToken == null || TokenValidator.this.accessToken.getExpiresIn() <= System.currentTimeMillis()) { //recheck
                        callAccessToken();
                    }
                    // Taking the read lock before releasing the write lock keeps another writer
                    // from replacing the token before it is read.
                    tokenLock.readLock().lock();
                } finally {
                    tokenLock.writeLock().unlock();
                }
            }
            try {
                accessToken = getBearerAccessToken();
            } finally {
                tokenLock.readLock().unlock();
            }
            return accessToken;
        });
    }

    @Deprecated
    Observable<String> extractHalToken(AuthData authData) {
        setAuthData(authData);
        return Observable.fromCallable(() -> {
            // Always fetches a new token, whether or not the current one is still valid.
            tokenLock.writeLock().lock();
            try {
                callAccessToken();
                tokenLock.readLock().lock();
            } finally {
                tokenLock.writeLock().unlock();
            }
            JWT jwt;
            try {
                jwt = new JWT(accessToken.getAccessToken());
            } finally {
                tokenLock.readLock().unlock();
            }
            // Returns the string value of the token's halauthkey claim.
            return jwt.getClaim("halauthkey").asString();
        });
    }

    @Override
    public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
        // The failed response is closed before the retry is built.
        Request.Builder requestBuilder = getBuilder(response);
        tokenLock.writeLock().lock();
        if (accessToken == null || accessToken.getExpiresIn() <= System.currentTimeMillis()) {
            try {
                callAccessToken();
                tokenLock.readLock().lock();
            } finally {
                tokenLock.writeLock().unlock();
            }
            // A successful response with an empty body leaves the token null; returning null tells
            // OkHttp not to retry.
            if (accessToken == null) {
                tokenLock.readLock().unlock();
                return null;
            }
        } else {
            // The token is valid, yet a response that already followed an earlier one was still
            // rejected, so the call gives up instead of looping.
            if (response.priorResponse() != null) {
                tokenLock.writeLock().unlock();
                return null;
            }
            // Same downgrade as in the refresh path, so retry can read the token under the read
            // lock.
            tokenLock.readLock().lock();
            tokenLock.writeLock().unlock();
        }
        return retry(requestBuilder);
    }

    private Request.Builder getBuilder(Response response) {
        Request.Builder requestBuilder = response.request().newBuilder();
        response.close();
        return requestBuilder;
    }

    private Request retry(Request.Builder requestBuilder) {
        String accessToken;
        try { // Caller must hold the read lock, which is released here
            accessToken = getBearerAccessToken();
        } finally {
            tokenLock.readLock().unlock();
        }
        // header replaces any Authorization value the original request carried.
        return requestBuilder.header("Authorization", accessToken).build();
    }

    public Observable<Unit> loginUser(AuthData authData) {
        setAuthData(authData);
        return Observable.fromCallable(() -> {
            // Fetches a token with the new credentials; a failure reaches the subscriber as an
            // Observable error.
            tokenLock.writeLock().lock();
            try {
                callAccessToken();
            } finally {
                tokenLock.writeLock().unlock();
            }
            return Unit.INSTANCE;
        });
    }

}
