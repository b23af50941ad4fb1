/*
 * Sends HAL3 requests and reports their outcome to callers as local broadcasts keyed by a numeric
 * request id. Account-bound calls first check the auth key: an expired key on a non-try-out
 * account either raises a login event or refreshes the token, reloads and stores the customer
 * info, then reruns the original request under the same id. Ordinary requests wait in a queue
 * sorted by search distance, with at most four of them running at once, while higher-priority and
 * store requests start immediately. Finishing a broadcast-handled request frees its slot and
 * starts the next queued one.
 */
package de.fenvonia.flinkster.api.hal3;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.events.LoginEvent;
import de.fenvonia.flinkster.api.hal3.credit.PurchaseTravelCreditRequest;
import de.fenvonia.flinkster.api.hal3.credit.TravelCreditsRequest;
import de.fenvonia.flinkster.api.hal3.damage.CreateDamageRequest;
import de.fenvonia.flinkster.api.hal3.damage.ListDamageCategoriesRequest;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;
import de.fenvonia.flinkster.api.hal3.requests.GetBookingProposalDetailsRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetCustomerRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetCustomerTravelCreditRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetInvoiceListRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetStationProposalsRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetVehicleRequest;
import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.requests.RedeemVoucherCodeRequest;
import de.fenvonia.flinkster.api.hal3.requests.ResetPasswordTwoFactorRequest;
import de.fenvonia.flinkster.api.hal3.requests.ResetPasswordVerifySMSCodeRequest;
import de.fenvonia.flinkster.api.hal3.requests.SetVehicleAccessPinRequest;
import de.fenvonia.flinkster.api.hal3.responses.ErrorResponse;
import de.fenvonia.flinkster.api.hal3.responses.GetCustomerResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.AuthDataFactory;
import de.fenvonia.flinkster.aping.DataProviderHolder;
import de.fenvonia.flinkster.utils.SimpleSubscriber;
import de.melbevan.carsharing.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.service.DataProvider;

public class HAL3Client {

    /**
     * Max. 4 parallele Requests abschicken.
     * Requests mit höherer Priorität kommen nicht in die Warteschlange.
     */

    private static long generatedId = 0;

    /**
     * Pending low-priority requests; 100 is only the initial capacity, and the Vector grows past
     * it.
     */
    private Vector<AsyncRequest> requestQueue = new Vector<AsyncRequest>(100);
    /**
     * Ids of requests taken from the queue and now running; dequeueNext compares its size with the
     * limit of four. Higher-priority requests never enter this set.
     */
    private ConcurrentSkipListSet<Long> activeRequests = new ConcurrentSkipListSet<>();

    @Inject
    Context context;

    @Inject
    protected TechnicalUser technicalUser;

    @Inject
    AppMode appMode;

    @Inject
    DatabaseManager databaseManager;

    public HAL3Client() {
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * Like the other account-bound calls, wraps the request in a HALPostRequest and returns the id
     * the caller's receiver will see in the broadcast; the id is returned even when sending waits
     * for a token refresh or a login.
     */
    public long getVehicle(GetVehicleRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("request get vehicle");
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    public long getBookingProposalsDetail(GetBookingProposalDetailsRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("request get booking detail proposals");
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    public long getInvoiceList(GetInvoiceListRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("request get getInvoiceList");
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }


    public long getTravelCredits(TravelCreditsRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("request getTravelCredits");
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    public long purchaseTravelCredit(PurchaseTravelCreditRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("request purchaseTravelCredit");
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    public long listDamageCategories(ListDamageCategoriesRequest request, ResponseReceiver responseReceiver, Account account) {
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    public long createDamage(CreateDamageRequest request, ResponseReceiver responseReceiver, Account account) {
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    public long setVehicleAccessPin(SetVehicleAccessPinRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("set vehicle access pin");

        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    /**
     * Only posts the event: the pending request is not sent and nothing is broadcast under its id,
     * so the caller has to issue it again after logging in.
     */
    private void requestUserLogin() {
        EventBus.getDefault().post(new LoginEvent());
    }

    /**
     * Used by AsyncStoreTask when a store request cannot answer itself; it reuses the id and
     * result handler already on the request object and registers no receiver, since storeRequest
     * did that.
     */
    public long request(HAL3RequestObject request, String authToken) {
        return request(request.getRequestId(), new HALPostRequest(request), request.resultHandler(), null, authToken);
    }

    /**
     * The id is generated before the expiry check, so the caller gets the same value whichever
     * branch runs. A try-out account is sent with its current key even when that key has expired.
     */
    private long requestWithAuthCheck(AsyncRequest request, ResponseReceiver responseReceiver, Account account) {
        long requestId = generateRequestID();

        IHAL3ResultHandler resultHandler = resultHandler(requestId);

        Timber.d("check session validity");

        if (account.isAuthKeyExpired() && !account.isTryOutAccount()) {
            // Without stored login data the token cannot be refreshed, so the user is asked to log
            // in instead.
            if (!account.isLoginDataAvailable()) {
                requestUserLogin();
            } else {
                refreshAuthKey(requestId, request, resultHandler, responseReceiver, account);

            }
            return requestId;
        } else {
            return request(requestId, request, resultHandler, responseReceiver, account.getAuthKey());
        }
    }

    /**
     * The receiver is registered before dispatch, so a fast reply cannot be broadcast before
     * anyone listens. The action is the id itself: id 7 listens and broadcasts on action "7".
     */
    private long request(long requestId, AsyncRequest asyncRequest, IHAL3ResultHandler resultHandler, ResponseReceiver responseReceiver, String authToken) {
        Timber.d("request %s", requestId);

        String action = String.valueOf(requestId);

        HAL3RequestObject halRequest = asyncRequest.getHalRequest();
        registerReceiver(requestId, asyncRequest.getHalRequest(), responseReceiver, action);

        // The token may be null, as for the password-reset calls, which are sent without a
        // session.
        halRequest.setAuthKey(authToken);
        halRequest.setTechnicalUser(technicalUser);
        halRequest.resultHandler(resultHandler);

        // The id is copied onto the request object, where AsyncRequestTask and the queue
        // bookkeeping read it back.
        asyncRequest.setRequestId(requestId);

        // Higher-priority requests skip both the queue and the limit of four.
        if (asyncRequest.isHigherPriority()) {
            executeRequest(asyncRequest);
        } else {
            queueRequest(asyncRequest);
        }

        return requestId;
    }

    /**
     * Subscribes on the io scheduler and returns the id at once; the original request is sent only
     * after a new token and the customer info have both arrived.
     */
    private long refreshAuthKey(final long requestId, final AsyncRequest postRequest, final IHAL3ResultHandler resultHandler, final ResponseReceiver responseReceiver, final Account account) {

        Timber.d("refresh auth key %s", requestId);

        AuthData authData = AuthDataFactory.create(context, account, appMode.isTestMode());
        DataProvider dataProvider = DataProviderHolder.reuseOrGetNew(context, account, appMode.isTestMode());

        dataProvider.refreshHALToken(authData)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onError(Throwable e) {
                    Timber.e(e);
                    // On this path request() was never reached, so the caller's receiver is
                    // registered here, just before the error broadcast; without it the caller
                    // would never hear of the failure.
                    registerReceiver(requestId, postRequest.getHalRequest(), responseReceiver, String.valueOf(requestId));
                    resultHandler.handleError(new ErrorResponse(new HAL3Error(context.getString(R.string.error_request))));
                }

                @Override
                public void onNext(final String halToken) {
                    // nach Login Customer-Infos holen

                    IHAL3ResultHandler customerHandler = new IHAL3ResultHandler() {
                        // The new token is stored on the account only after the customer lookup
                        // has succeeded with it, and the account is persisted with the fresh
                        // customer JSON before the original request is replayed.
                        @Override
                        public void handleResponse(HAL3ResponseObject result) {
                            // Customer-Infos ok
                            account.updateAuthKeyWithExpiration(halToken);

                            // Customer-Infos ermitteln und persistieren
                            String customerInfoJson = ((GetCustomerResponse)result).getCustomerInfoJSon();
                            account.setCustomerInfoJson(customerInfoJson);
                            databaseManager.update(account);

                            rerunRequest(halToken, postRequest.getHalRequest(), requestId, resultHandler, responseReceiver, postRequest);
                        }

                        @Override
                        public void handleError(HAL3ResponseObject result) {
                            Timber.d("get customer error");
                            // As in onError, the caller's receiver is registered first so the
                            // error broadcast reaches it.
                            registerReceiver(requestId, postRequest.getHalRequest(), responseReceiver, String.valueOf(requestId));
                            resultHandler.handleError(result);
                        }

                    };

                    Timber.d("fetching customer info after login");

                    // Customer-Infos holen...
                    GetCustomerRequest getCustomerRequest = new GetCustomerRequest();
                    // The customer lookup gets its own fresh id and no receiver; its outcome
                    // arrives only through customerHandler.
                    requestCustomerInfo(getCustomerRequest, customerHandler, halToken);
                }
            });

        return requestId;
    }

    /**
     * Replays the held request with the refreshed token under its original id, so the filter the
     * caller's receiver was registered with still matches. Store requests go through storeRequest
     * and AsyncStoreTask, all others through request() and the queue.
     */
    private void rerunRequest(String authToken, HAL3RequestObject requestObject, long requestId, IHAL3ResultHandler resultHandler, ResponseReceiver responseReceiver, AsyncRequest request) {
        Timber.d("re-running request after login");

        if (requestObject.isStoreRequest()) {
            storeRequest(requestId, requestObject, resultHandler, responseReceiver, authToken);
        } else {
            request(requestId, request, resultHandler, responseReceiver, authToken);
        }
    }

    /**
     * A null receiver means the caller listens another way, as with requestCustomerInfo, so
     * nothing is registered.
     */
    private void registerReceiver(long requestId, HAL3RequestObject requestObject, ResponseReceiver responseReceiver, String action) {
        if (responseReceiver != null) {
            Timber.d("register receiver id %d for %s", requestId, requestObject.toString());
            LocalBroadcastManager.getInstance(context).registerReceiver(responseReceiver, new IntentFilter(action));
        }
    }

    /**
     * Orders by ascending distanceFromSearchLocation, so the nearest station search is dequeued
     * first.
     */
    private void sortRequestQueue() {
        Collections.sort(requestQueue, new DistanceComparator());
    }

    /**
     * The new request is sorted into place before dequeueNext reads the head, so a closer search
     * can overtake ones queued earlier.
     */
    private void queueRequest(AsyncRequest asyncRequest) {
        Timber.d("queue request, size %d", requestQueue.size());

        requestQueue.add(asyncRequest);
        synchronized (requestQueue) {
            sortRequestQueue();
        }
        dequeueNext();
    }

    /**
     * Starts at most one request per call. Example: with three running, one call starts the head
     * and makes four; the next call returns without starting anything until finishedRequest frees
     * a slot.
     */
    private void dequeueNext() {
        Timber.d("dequeue, size %d, active %d", requestQueue.size(), activeRequests.size());

        if (requestQueue.isEmpty() || activeRequests.size() >= 4)
            return;

        AsyncRequest asyncRequest = requestQueue.remove(0);

        Timber.d("dequeued request %d", asyncRequest.getRequestId());
        // Counted as running before execution starts, so later calls already see the slot as
        // taken.
        activeRequests.add(asyncRequest.getRequestId());

        executeRequest(asyncRequest);
    }

    /**
     * Called from the broadcast result handler on success and on error; removing an id that was
     * never added, such as a higher-priority one, changes nothing, but the next queued request is
     * still started.
     */
    private void finishedRequest(long requestId) {
        Timber.d("finished request %d", requestId);
        activeRequests.remove(requestId);

        dequeueNext();
    }

    private void executeRequest(AsyncRequest asyncRequest) {
        Timber.d("execute request %d", asyncRequest.getRequestId());

        new AsyncRequestTask().executeParallel(asyncRequest);
    }

    /**
     * Builds the handler for callers that listen by broadcast. Both outcomes first free the queue
     * slot, then send an intent on the id's action: success carries REQUEST_SUCCEEDED and the
     * response under RESULT, failure carries REQUEST_FAILED and the response's HAL3Error under
     * RESULT_ERROR, and both carry REQUEST_ID.
     */
    private IHAL3ResultHandler resultHandler(final long requestId) {
        final String action = String.valueOf(requestId);

        return new IHAL3ResultHandler() {
            @Override
            public void handleResponse(HAL3ResponseObject result) {
                Timber.d("handle response %d", requestId);

                finishedRequest(requestId);

                Intent intent = new Intent(action);
                intent.putExtra("REQUEST_ID", requestId);
                intent.putExtra("REQUEST_SUCCEEDED", true);
                intent.putExtra("RESULT", result);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void handleError(HAL3ResponseObject result) {
                HAL3Error hal3Error = result.getError();

                Timber.d("handle error %d", requestId);

                finishedRequest(requestId);

                Intent intent = new Intent(action);
                intent.putExtra("REQUEST_ID", requestId);
                intent.putExtra("REQUEST_FAILED", true);
                intent.putExtra("RESULT_ERROR", hal3Error);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        };
    }

    /**
     * Sends a store request without queueing it: AsyncStoreTask answers it locally or falls back
     * to request(). The receiver is registered directly with the id as action, just as
     * registerReceiver would do.
     */
    public long storeRequest(long requestId, HAL3RequestObject request, IHAL3ResultHandler resultHandler, ResponseReceiver responseReceiver, String authToken) {
        Timber.d("store request %d", requestId);

        if (responseReceiver != null) {
            Timber.d("register receiver id %d", requestId);
            LocalBroadcastManager.getInstance(context).registerReceiver(responseReceiver, new IntentFilter(String.valueOf(requestId)));
        }

        request.resultHandler(resultHandler);
        request.setTechnicalUser(technicalUser);
        request.setAuthKey(authToken);
        request.resultHandler(resultHandler);
        request.setRequestId(requestId);

        executeStoreRequest(request);

        return requestId;
    }

    private void executeStoreRequest(HAL3RequestObject request) {
        Timber.d("execute store request");
        new AsyncStoreTask().executeParallel(request);
    }

    /**
     * Results go only to the given handler; nothing is broadcast unless that handler broadcasts
     * itself.
     */
    public long requestCustomerInfo(GetCustomerRequest getCustomerRequest, IHAL3ResultHandler resultHandler, String authToken) {
        return request(generateRequestID(), new HALPostRequest(getCustomerRequest), resultHandler, null, authToken);
    }

    public long getCustomerTravelCredit(GetCustomerTravelCreditRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("request get customerTravelCredit");

        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    /**
     * Takes no account and sends a null auth key, so no expiry check is made; the SMS verification
     * call below works the same way.
     */
    public long resetPasswordTwoFactor(ResetPasswordTwoFactorRequest request, ResponseReceiver responseReceiver) {
        Timber.d("request resetPasswordTwoFactor");
        long requestId = generateRequestID();

        IHAL3ResultHandler resultHandler = resultHandler(requestId);
        return request(requestId, new HALPostRequest(request), resultHandler, responseReceiver, null);
    }

    public long resetPasswordVerifySMSCode(ResetPasswordVerifySMSCodeRequest request, ResponseReceiver responseReceiver) {
        Timber.d("request resetPasswordVerifySMSCode");
        long requestId = generateRequestID();

        IHAL3ResultHandler resultHandler = resultHandler(requestId);
        return request(requestId, new HALPostRequest(request), resultHandler, responseReceiver, null);
    }


    public long sendRedeemVoucherCode(RedeemVoucherCodeRequest request, ResponseReceiver responseReceiver, Account account) {
        Timber.d("request send redeemVoucherCode");
        return requestWithAuthCheck(new HALPostRequest(request), responseReceiver, account);
    }

    /**
     * Fetches a HAL token and then the customer info, reporting failures and the customer result
     * to customerHandler. Unlike the refresh path, the account's auth key is updated as soon as
     * the token arrives, before the customer lookup.
     */
    public void login(final Account account, final IHAL3ResultHandler customerHandler) {
        AuthData authData = AuthDataFactory.create(context, account, appMode.isTestMode());
        DataProvider dataProvider = DataProviderHolder.reuseOrGetNew(context, account, appMode.isTestMode());

        // If no token arrives within 45 seconds the stream switches to this observable, so onError
        // receives a TimeoutException and reports the generic request error.
        Observable<String> timeoutObservable = Observable.error(new TimeoutException());

        dataProvider.refreshHALToken(authData)
            .timeout(45, TimeUnit.SECONDS, timeoutObservable)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onError(Throwable e) {
                    Timber.e(e);

                    HAL3Error hal3Error;

                    // HTTP 401 gets its own code and message; other HTTP failures carry their
                    // status as a string, so 500 becomes "500"; non-HTTP failures get only the
                    // generic message.
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException) e;
                        if (he.code() == 401) {
                            hal3Error = new HAL3Error("401", context.getString(R.string.error_5));
                        } else {
                            hal3Error = new HAL3Error(he.code() + "", context.getString(R.string.error_request));
                        }
                    } else {
                        hal3Error = new HAL3Error(context.getString(R.string.error_request));
                    }
                    customerHandler.handleError(new ErrorResponse(hal3Error));
                }

                @Override
                public void onNext(String authToken) {
                    // A null token is reported as an error rather than stored on the account.
                    if (authToken != null) {
                        account.updateAuthKeyWithExpiration(authToken);
                        GetCustomerRequest getCustomerRequest = new GetCustomerRequest();
                        requestCustomerInfo(getCustomerRequest, customerHandler, authToken);
                    } else {
                        customerHandler.handleError(new ErrorResponse(new HAL3Error(context.getString(R.string.error_4))));
                    }
                }
            });
    }

    /**
     * The counter is static, so ids are shared by every HAL3Client instance in the process; it
     * starts at 0 and hands out 0, 1, 2 and onward.
     */
    private long generateRequestID() {
        return generatedId++;
    }

    /**
     * Ranks queued requests by distanceFromSearchLocation, a value only GetStationProposalsRequest
     * provides.
     */
    private class DistanceComparator implements Comparator<AsyncRequest> {

        public DistanceComparator() {
        }

        @Override
        public int compare(AsyncRequest asyncRequest, AsyncRequest asyncRequest2) {
            try {
                GetStationProposalsRequest halRequest = (GetStationProposalsRequest) asyncRequest.getHalRequest();
                GetStationProposalsRequest halRequest2 = (GetStationProposalsRequest) asyncRequest2.getHalRequest();

                Float distance1 = halRequest.distanceFromSearchLocation();
                Float distance2 = halRequest2.distanceFromSearchLocation();

                return Float.compare(distance1, distance2);
            } catch (Exception e) {
                Timber.e(e, "Comparator error");
                return -1;
            }
        }
    }
}
