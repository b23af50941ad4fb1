/*
 * Displays the current account's name and membership number, its travel credit balance and its
 * invoice list, and lets the user log out, redeem a coupon or buy travel credit. A refresh can
 * come from onResume, from the refresh menu item, from an account change or from a successful
 * purchase. Each refresh fills the customer info straight from the account and sends two HAL3
 * requests, whose answers arrive as broadcasts on ResponseReceiver objects. Each receiver
 * unregisters itself on its first delivery. The flags balanceFinished and billsFinished are
 * cleared when their request is sent and set by their receiver, and the progress view is hidden
 * only once both are set.
 */
package de.fenvonia.flinkster.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.credit.PurchaseTravelCreditRequest;
import de.fenvonia.flinkster.api.hal3.credit.TravelCreditSubmission;
import de.fenvonia.flinkster.api.hal3.credit.TravelCreditsRequest;
import de.fenvonia.flinkster.api.hal3.credit.TravelCreditsResponse;
import de.fenvonia.flinkster.api.hal3.model.CustomerInfo;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.InvoiceItem;
import de.fenvonia.flinkster.api.hal3.model.TravelCreditType;
import de.fenvonia.flinkster.api.hal3.requests.GetCustomerTravelCreditRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetInvoiceListRequest;
import de.fenvonia.flinkster.api.hal3.responses.CustomerTravelCreditResponse;
import de.fenvonia.flinkster.api.hal3.responses.GetInvoiceListResponse;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.dialog.RedeemCouponDialogFragment;
import de.fenvonia.flinkster.dialog.TravelCreditsDialogFragment;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.fenvonia.flinkster.views.DisengageableScrollView;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows the customer's data, travel credit balance and invoices of the current account.
 */
public class AccountFragment extends LoginRequiredFragment implements
        AccountChangeListener, TravelCreditsDialogFragment.BuyClickListener {

    private ViewGroup contentContainer;
    private View rootView;
    private TextView userName;
    private TextView customerNumber;
    private Button logoutButton;
    private TextView customerBalanceLeft;
    private TextView customerBalanceValidity;
    private Button couponButton;
    private RecyclerView cardContentBills;
    private CardView billsCard;
    private View buyCreditButton;

    private View progressView;
    private DisengageableScrollView scrollContainer;

    /**
     * Each holds the receiver of the latest request of its kind, so onDestroyView can unregister
     * any that is still pending; for balance, invoices and purchase the previous receiver is also
     * unregistered before being replaced, so a late answer to an older request no longer reaches
     * the fragment.
     */
    private ResponseReceiver travelCreditReceiver;
    private ResponseReceiver invoiceListReceiver;
    private ResponseReceiver listTravelCreditsTariffReceiver;
    private ResponseReceiver purchaseCreditReceiver;

    /**
     * Cached in onActivityCreated and read by fillBillsList for the bill row dimensions, so bills
     * can only be filled after that callback has run.
     */
    private Resources resources;

    /**
     * Id returned when this fragment registered as an account change listener; it is the only
     * handle for removing the registration again.
     */
    private int accountChangeListenerId;

    /**
     * Set to false when the matching request is sent and to true by its receiver, whether the
     * request succeeded or failed.
     */
    private boolean balanceFinished;
    private boolean billsFinished;

    public static Fragment newInstance() {
        return new AccountFragment();
    }

    @Inject
    HAL3Client hal3Client;

    @Inject
    AccountManager accountManager;

    @Inject
    AnalyticManager analyticManager;

    @Inject
    FormattingHelper formattingHelper;

    public AccountFragment() {
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.fragment_account, container, false);

        /* Get references of widgets */
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        customerNumber = (TextView) rootView.findViewById(R.id.customer_number);
        logoutButton = (Button) rootView.findViewById(R.id.button_logout);
        customerBalanceLeft = (TextView) rootView.findViewById(R.id.customer_balance_left);
        customerBalanceValidity = (TextView) rootView.findViewById(R.id.customer_valid_until);
        couponButton = (Button) rootView.findViewById(R.id.button_coupon);
        cardContentBills = (RecyclerView) rootView.findViewById(R.id.card_bills_content);
        billsCard = (CardView) rootView.findViewById(R.id.card_bills);
        progressView = rootView.findViewById(R.id.progress_view);
        buyCreditButton = rootView.findViewById(R.id.button_travel_credit);
        scrollContainer = (DisengageableScrollView) rootView.findViewById(R.id.scroll_container);

        // The buy-credit button is made visible only when the buy_credit_enable boolean resource
        // is true; otherwise it keeps the visibility set in the layout.
        if (getResources().getBoolean(R.bool.buy_credit_enable)) {
            buyCreditButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Must follow onCreateView, because the click listeners are attached to the buttons found
        // there.
        setupCallbacks();
        accountChangeListenerId = accountManager.addAccountChangeListener(this);
        resources = getResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is also removed in onDestroyView, so leaving either by view destruction or
        // by detaching stops account change callbacks.
        accountManager.removeAccountChangeListener(accountChangeListenerId);
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticManager.sendScreen(getActivity(), "account");
        // Every return to the screen reloads balance and invoices for whichever account is current
        // at that moment.
        refresh(accountManager.getCurrent());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.fragment_account, menu);
    }

    @Override
    public int getFragmentTitle() {
        return R.string.action_account;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            refresh(accountManager.getCurrent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs before the fragment detaches, so getContext still returns the context needed to
        // reach the LocalBroadcastManager.
        if (travelCreditReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(travelCreditReceiver);
            travelCreditReceiver = null;
        }
        if (invoiceListReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(invoiceListReceiver);
            invoiceListReceiver = null;
        }
        accountManager.removeAccountChangeListener(accountChangeListenerId);
        if (listTravelCreditsTariffReceiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(listTravelCreditsTariffReceiver);
            listTravelCreditsTariffReceiver = null;
        }
        if (purchaseCreditReceiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(purchaseCreditReceiver);
            purchaseCreditReceiver = null;
        }
    }

    /**
     * Marks the invoices as pending, drops the previous invoice receiver, and sends a new request
     * whose answer goes to fillBillsList or handleError.
     */
    private void requestBills(Account account) {
        billsFinished = false;
        if (invoiceListReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(invoiceListReceiver);
        }
        invoiceListReceiver = createInvoiceListResponseReceiver();
        hal3Client.getInvoiceList(new GetInvoiceListRequest(), invoiceListReceiver, account);
    }

    /**
     * Marks the balance as pending; createTravelCreditReceiver handles unregistering any earlier
     * balance receiver before the request is sent.
     */
    private void requestTravelCredit(Account account) {
        balanceFinished = false;
        createTravelCreditReceiver();
        hal3Client
                .getCustomerTravelCredit(new GetCustomerTravelCreditRequest(), travelCreditReceiver, account);
    }

    /**
     * A missing or try-out account shows the login view instead of data. Otherwise the progress
     * view stays up until both requests answer: if the balance arrives first, balanceFinished is
     * true but billsFinished is still false, so the view is hidden only by the invoice answer.
     */
    private void refresh(Account account) {
        if (account == null || account.isTryOutAccount()) {
            showLoginView();
        } else {
            hideLoginView();
            progressView.setVisibility(View.VISIBLE);
            updateCustomerInfos(account.getCustomerInfo());
            requestTravelCredit(account);
            requestBills(account);
        }
    }

    private void hideLoadingViewIfAllFinished() {
        if (billsFinished && balanceFinished) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * After logging out, the login screen is opened with the account login request code when no
     * accounts remain; otherwise the first remaining account becomes the current one.
     */
    private void logout() {
        accountManager.logout();
        List<Account> allAccounts = accountManager.getAllAccounts();
        if (allAccounts.isEmpty()) {
            IntentStarter.startLoginActivityForResult(getActivity(),
                    RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal());
        } else {
            accountManager.switchAccount(allAccounts.get(0));
        }
    }

    /**
     * With no customer info only the name label changes, so the membership number keeps whatever
     * text it showed before.
     */
    private void updateCustomerInfos(CustomerInfo info) {
        if (info == null) {
            userName.setText(R.string.not_logged_in_label);
        } else {
            userName.setText(info.getDisplayName());
            customerNumber.setText(info.getMembershipNo());
        }
    }

    /**
     * Shows the remaining amount formatted with its currency, and either the unlimited-validity
     * label or the short validity date; a null credit, which is also passed on a failed request,
     * shows a dash in both fields.
     */
    private void updateCustomerBalance(TravelCreditType travelCredit) {
        if (travelCredit != null) {
            Integer amount = travelCredit.getLeft().getAmount();
            String currency = travelCredit.getLeft().getCurrency();
            customerBalanceLeft.setText(formattingHelper.formatAmount(amount, currency));
            if (travelCredit.getUnlimitedValidity()) {
                customerBalanceValidity.setText(R.string.validity_unlimited);
            } else {
                customerBalanceValidity
                        .setText(formattingHelper.shortDateString(travelCredit.getValidity()));
            }
        } else {
            customerBalanceLeft.setText("-");
            customerBalanceValidity.setText("-");
        }
    }

    private void setupCallbacks() {
        logoutButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                // Logging out happens only after the user confirms in the logout dialog.
                DialogCreator.createLogoutDialog(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).show();
            }
        });
        couponButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                RedeemCouponDialogFragment dialogFragment = new RedeemCouponDialogFragment();
                // Shown allowing state loss, so a click arriving after the activity saved its
                // state still opens the dialog.
                ExtensionUtilsKt.showAllowingStateLoss(dialogFragment, getFragmentManager(), "redeemPasswordDialog");
            }
        });
        buyCreditButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                ((BaseActivity) getActivity()).showProgressDialog(R.string.search_travel_credits_title);
                requestTravelCredits();
            }
        });
    }

    /**
     * Fetches the available travel credit offers for the account that is current at click time and
     * passes that same account to the offer dialog. The dialog reports a chosen offer back through
     * onBuyCreditClicked. If the fragment is no longer attached, the answer is dropped without any
     * UI. A successful answer with an empty offer list is treated like a failed request.
     */
    private void requestTravelCredits() {
        final Account account = accountManager.getCurrent();
        listTravelCreditsTariffReceiver = new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                boolean success = intent.getBooleanExtra("REQUEST_SUCCEEDED", false);
                BaseActivity base = (BaseActivity) getActivity();
                if (base != null) {
                    base.hideProgressDialog();
                    if (success) {
                        TravelCreditsResponse response = (TravelCreditsResponse) intent
                                .getSerializableExtra("RESULT");
                        ArrayList<TravelCreditSubmission> submissions = (ArrayList<TravelCreditSubmission>) response
                                .getSubmissionList();
                        if (submissions.size() > 0) {
                            TravelCreditsDialogFragment fragment = TravelCreditsDialogFragment
                                    .newInstance(submissions, account);
                            fragment.setBuyClickListener(AccountFragment.this);
                            ExtensionUtilsKt.showAllowingStateLoss(fragment, base.getSupportFragmentManager(),
                                    "TravelCredits");
                        } else {
                            showTravelCreditError(base);
                        }
                    } else {
                        showTravelCreditError(base);
                    }
                }
            }
        };
        hal3Client.getTravelCredits(new TravelCreditsRequest(), listTravelCreditsTariffReceiver, account);
    }

    private void showTravelCreditError(Activity base) {
        String message = base.getString(R.string.search_travel_credits_error);
        // The error title reuses the string resource of the PIN creation error dialog.
        String title = base.getString(R.string.create_pin_dialog_error_title);
        DialogCreator.createSimpleMessageDialog(base, message, title).show();
    }

    @Override
    public int getLoginRequestCode() {
        // The same request code is used when logging out of the last account starts the login
        // activity.
        return RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal();
    }

    @Override
    public ViewGroup getViewContainer() {
        return contentContainer;
    }

    /**
     * The finished flag is set before the outcome is checked, so a failed invoice request also
     * lets the progress view go away; failures are passed to handleError.
     */
    private ResponseReceiver createInvoiceListResponseReceiver() {
        return new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                billsFinished = true;
                if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
                    GetInvoiceListResponse response = (GetInvoiceListResponse) intent
                            .getSerializableExtra("RESULT");
                    List<InvoiceItem> bills = response.getInvoiceList();
                    fillBillsList(bills);
                } else {
                    handleError(intent);
                }
                hideLoadingViewIfAllFinished();
            }
        };
    }

    private void createTravelCreditReceiver() {
        if (travelCreditReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(travelCreditReceiver);
        }
        travelCreditReceiver = new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike the invoice receiver, this one also clears its field, so a later
                // createTravelCreditReceiver finds nothing to unregister.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                balanceFinished = true;
                travelCreditReceiver = null;
                if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
                    CustomerTravelCreditResponse response = (CustomerTravelCreditResponse) intent
                            .getSerializableExtra("RESULT");
                    TravelCreditType travelCredit = response.getTravelCredit();
                    updateCustomerBalance(travelCredit);
                } else {
                    updateCustomerBalance(null);
                }
                hideLoadingViewIfAllFinished();
            }
        };
    }

    /**
     * A null list hides the whole bills card. Otherwise the list gets a fixed height of two
     * paddings plus one row per item: with an 8 px padding and 72 px rows, three invoices give 2 *
     * 8 + 3 * 72 = 232 px. An empty list keeps the card visible with only the padding height. Each
     * dimension is truncated to int before it is multiplied.
     */
    private void fillBillsList(List<InvoiceItem> items) {
        if (items != null) {
            billsCard.setVisibility(View.VISIBLE);
            // The outer scroll container keeps scrolling while the full-height bill list is shown.
            scrollContainer.setScrollingEnabled(true);
            cardContentBills.setLayoutManager(new LinearLayoutManager(getContext()));
            int itemHeight = (int) resources.getDimension(R.dimen.bill_list_item_height);
            int paddingHeight = 2 * (int) resources.getDimension(R.dimen.bill_list_item_vertical_padding);
            cardContentBills.getLayoutParams().height = paddingHeight + (items.size() * itemHeight);
            InvoiceListAdapter adapter = new InvoiceListAdapter(items);
            cardContentBills.setAdapter(adapter);
        } else {
            billsCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccountChange(Account account) {
        // Reloads for the new account, or shows the login view when it is null or a try-out
        // account.
        refresh(account);
    }

    @Override
    public void onBuyCreditClicked(final TravelCreditSubmission submission) {
        // Shown for the whole purchase and hidden only in the receiver below, and only if the
        // fragment still has an activity.
        progressView.setVisibility(View.VISIBLE);
        if (purchaseCreditReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(purchaseCreditReceiver);
            purchaseCreditReceiver = null;
        }
        purchaseCreditReceiver = new ResponseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                Activity activity = getActivity();
                if (activity != null) {
                    String title;
                    String message;
                    if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {
                        Account updatedAccount = accountManager.getCurrent();
                        refresh(updatedAccount);
                        // On success the data is reloaded for the current account, and the message
                        // names the bought offer; on failure the message carries the fault string
                        // from the error extra.
                        message = getString(R.string.buy_travel_credits_success, submission.getName());
                        title = activity.getString(R.string.response_success_title);
                    } else {
                        HAL3Error error = (HAL3Error) intent.getSerializableExtra("RESULT_ERROR");
                        message = getString(R.string.buy_travel_credits_failed, error.getFaultString());
                        title = activity.getString(R.string.create_pin_dialog_error_title);
                    }
                    DialogCreator.createSimpleMessageDialog(activity, message, title).show();
                    progressView.setVisibility(View.GONE);
                }
            }
        };
        // The account is read again here rather than reused from the offer dialog, so the purchase
        // goes to whichever account is current when the offer is chosen.
        Account current = accountManager.getCurrent();
        hal3Client.purchaseTravelCredit(new PurchaseTravelCreditRequest(submission.getUid()),
                purchaseCreditReceiver, current);
    }

}
