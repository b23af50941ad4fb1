/*
 * Builds and sends a non-critical damage report for the single rental object and category given at
 * construction. On a button press it reads the category selection, the user's text and the
 * attached image URIs from the view. It refuses to send if both texts are empty. Otherwise it
 * Base64-encodes each image, posts a CreateDamageRequest through HAL3Client for the current
 * account, and logs an analytics event. The reply arrives later through a one-shot
 * ResponseReceiver, which updates the view only if it is still attached.
 */
package de.fenvonia.flinkster.damage.damagereport.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.ResponseReceiver;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.damage.CreateDamageRequest;
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.api.utils.Base64ImageFactory;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class DamageReportPresenter extends MvpBasePresenter<DamageReportView> {

    @Inject
    HAL3Client hal3Client;

    @Inject
    AccountManager accountManager;

    @Inject
    AnalyticManager analyticManager;

    /**
     * Both fields are fixed for the presenter's lifetime. They supply the numeric ids, the title
     * and the analytics label for every report it sends.
     */
    private final FlinksterRentalObject rentalObject;
    private final DamageCategory damageCategory;

    public DamageReportPresenter(FlinksterRentalObject rentalObject, DamageCategory damageCategory) {
        this.rentalObject = rentalObject;
        this.damageCategory = damageCategory;

        // Injection runs after the fields are assigned, so HAL3Client and the managers are ready
        // before the constructor returns.
        BaseApp.getAppComponent().inject(this);
    }

    public void onReportDamageButtonClicked(Resources resources) {
        // With no view there is nothing to read, so the click does nothing.
        if (getView() != null) {
            String categorySelection = getView().getCategorySelection();
            String usersDescription = getView().getUserDescriptionInput();
            // Fills the resource's format with the category selection as the first argument and
            // the user's text as the second.
            String damageDescription = String.format(resources.getString(R.string.report_damage_description_builder), categorySelection, usersDescription);

            // This checks the selection and the user's input, not the formatted string, because
            // fixed text in the format keeps the formatted string from being empty.
            if(categorySelection.isEmpty() && usersDescription.isEmpty()) {
                // Nothing is sent on this path, and the loading state is never shown.
                getView().displayDescriptionMandatory();
            } else {
                getView().showLoading();

                Account account = accountManager.getCurrent();

                Collection<Uri> attachedImages = getView().getAttachedImages();
                List attachments = new ArrayList<>();
                int index = 0;
                for(Uri uri : attachedImages) {
                    // Images are named in the collection's iteration order. For example, two
                    // images become attachment0 and attachment1.
                    attachments.add(Base64ImageFactory.Companion.createBase64(getView().getContext(), uri, "attachment" + index));
                    index++;
                }

                // Both ids go through Integer.parseInt. A non-numeric id, or one beyond int range,
                // throws NumberFormatException here, which happens after showLoading and before
                // any request is sent.
                CreateDamageRequest damageRequest = new CreateDamageRequest(
                        Integer.parseInt(rentalObject.getProviderRentalObjectId()),
                        Integer.parseInt(damageCategory.getCategoryID()),
                        damageCategory.getTitle(),
                        damageDescription,
                        attachments
                );

                hal3Client.createDamage(damageRequest, new ResponseReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The receiver unregisters itself first, so only this report's reply is
                        // handled.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                        if (isViewAttached()) {
                            // A missing success flag counts as a failure, so both the error and
                            // the failure message are shown.
                            if (intent.getBooleanExtra("REQUEST_SUCCEEDED", false)) {

                                getView().showContent();
                                getView().showSuccessMessage();
                            } else {
                                HAL3Error halError = (HAL3Error) intent.getSerializableExtra("RESULT_ERROR");
                                getView().showError(halError);
                                getView().showFailureMessage();
                            }
                        }
                    }
                }, account);

                // The event is logged as soon as the request is handed off, not when it succeeds.
                // It is recorded even if the server later rejects the report.
                trackCreateDamageEvent();
            }
        }
    }

    private void trackCreateDamageEvent() {
        // The label critical-false keeps this path apart from the critical-true event sent for
        // critical categories.
        analyticManager.sendEvent("createDamage", "critical-false", damageCategory.getTitle());
    }

    public void trackScreen(Activity activity) {
        analyticManager.sendScreen(activity, "create damage UI - report damage - non-critical");
    }
}
