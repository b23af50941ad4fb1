/*
 * Screen listing the damages recorded for one rental object and the entry point for reporting a
 * new one. onCreate reads the rental object from the intent and asks DamagePresenter to load
 * damages; the presenter then calls back showLoading, showContent with setData, showNoDamage or
 * showError, each of which leaves at most one of the loading, list and empty panels visible.
 * Reporting goes through createNewDamageReport, which needs an account that requires no further
 * user input and then opens damage categories or offers a hotline call. A DamageSentEvent from the
 * event bus closes the screen via goHome.
 */
package de.fenvonia.flinkster.damage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.FlinksterBaseMvpActivity;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.damage.damagecategories.DamageCategoriesActivity;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.DamageSentEvent;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galrofen.de.broker.model.damage.DamageList;

public class DamageActivity extends FlinksterBaseMvpActivity<DamageList, DamageView, DamagePresenter> implements DamageView {

    private View contentView;
    private View loadingView;
    private RecyclerView damagesView;
    private View noDamageView;
    private DamageListAdapter adapter;

    @Inject
    AnalyticManager analyticManager;

    @Inject
    AccountManager accountManager;
    private FlinksterRentalObject rentalObject;

    public DamageActivity() {
        // Injects analyticManager and accountManager at construction, so both are set before
        // onCreate runs.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so DamageSentEvent reaches this activity
        // for its whole lifetime.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_damage);
        contentView = findViewById(R.id.contentView);
        loadingView = findViewById(R.id.loadingView);
        damagesView = (RecyclerView) findViewById(R.id.damagesView);
        noDamageView = findViewById(R.id.noDamageView);
        View reportDamage = findViewById(R.id.report_damage);
        reportDamage.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull final View arg0) {
                createNewDamageReport();
            }
        });

        adapter = new DamageListAdapter();
        damagesView.setLayoutManager(new LinearLayoutManager(this));
        damagesView.setAdapter(adapter);

        // Must be read before loadData, because the presenter and createNewDamageReport both
        // dereference rentalObject.
        rentalObject = getIntent().getParcelableExtra(IntentKeys.RENTAL_OBJECT.name());
        loadData();
    }

    /**
     * Shown when the rental object does not allow in-app reporting; setCancelable(false) stops
     * back and outside taps from closing it, so the user must choose call or cancel.
     */
    private void showServiceCenterDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setCancelable(false)
                .setTitle(R.string.damage_report_title)
                .setMessage(R.string.damage_report_hotline_call)
                .setPositiveButton(R.string.button_call_hotline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        IntentStarter.startCallActivity(DamageActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so returning from another screen is tracked
        // again.
        presenter.trackScreen(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DamageSentEvent event) {
        // Any DamageSentEvent posted while this activity is registered ends it through goHome.
        goHome();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        noDamageView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noDamageView.setVisibility(View.GONE);
    }

    @Override
    public void showNoDamage() {
        noDamageView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        // With no damages and a usable account the report flow opens at once instead of leaving
        // the empty panel; without such an account the empty panel stays.
        final Account current = accountManager.getCurrent();
        if (current != null && !current.isUserInputRequired()) {
            createNewDamageReport();
        }
    }

    @Override
    public void showError(@NonNull final ApingError error) {
        // After the base class handles the error, all three panels are hidden so neither a spinner
        // nor a stale list stays visible.
        super.showError(error);
        loadingView.setVisibility(View.GONE);
        noDamageView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public DamagePresenter createPresenter() {
        return new DamagePresenter();
    }

    @Override
    public void setData(DamageList data) {
        // The adapter keeps the given list by reference and does not notify itself, so the redraw
        // call here is needed.
        adapter.setDamages(data.getDamages());
        adapter.notifyDataSetChanged();
    }

    public void loadData() {
        presenter.loadDamages(rentalObject);
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }

    /**
     * Three outcomes: no account, or one needing user input, shows the login-required dialog;
     * otherwise canReportDamage chooses between opening damage categories and the hotline dialog.
     */
    private void createNewDamageReport() {
        final Account current = accountManager.getCurrent();
        if (current == null || current.isUserInputRequired()) {
            DialogCreator.createLoginRequiredForDamageReport(this).show();
        } else {
            if (rentalObject.canReportDamage()) {
                DamageCategoriesActivity.Companion.start(this, rentalObject);
            } else {
                showServiceCenterDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful LOGIN_REQUEST_DAMAGE_REPORT result retries the report flow; both codes are
        // enums compared by ordinal.
        if (requestCode == RequestCode.LOGIN_REQUEST_DAMAGE_REPORT.ordinal() && resultCode == ResultCode.SUCCESS.ordinal()) {
            createNewDamageReport();
        }
    }

    @Override
    public Context getContext() {
        // Gives the presenter this activity as Context, which its error subscriber is built with.
        return this;
    }

    @Override
    protected int getTittleId() {
        return R.string.activity_damage;
    }

    @Override
    public void showError(HAL3Error error) {
        throw null;
    }
}
