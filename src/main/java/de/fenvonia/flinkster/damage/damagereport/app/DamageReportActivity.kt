/*
 * Runs the screen for reporting damage to one rental object under one damage category, both taken
 * from the starting intent. After reading the extras it shows the vehicle and category. It keeps
 * the report button enabled only while validateReport finds the inputs complete, and the picture,
 * section and text listeners re-run that check on every change. Category sections are loaded in
 * the background. The view getters expose the description, the section text and the image URIs,
 * and the show methods turn progress, errors, success and failure into dialogs.
 */
package de.fenvonia.flinkster.damage.damagereport.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.FlinksterBaseMvpActivity
import de.fenvonia.flinkster.IntentStarter
import de.fenvonia.flinkster.R
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.animation.AnimationUtils
import de.fenvonia.flinkster.animation.startActivityWithAnimation
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategoryReportParser
import de.fenvonia.flinkster.api.hal3.model.HAL3Error
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.constants.IntentKeys
import de.fenvonia.flinkster.dialog.DialogCreator
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.events.DamageSentEvent
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import java.util.Locale
import javax.inject.Inject

class DamageReportActivity : FlinksterBaseMvpActivity<DamageCategory, DamageReportView, DamageReportPresenter>(), DamageReportView {

    override fun getTittleId() = R.string.activity_damage_categories

    /**
     * Switches on the error state of the description layout and sets the empty-description message
     * on it.
     */
    override fun displayDescriptionMandatory() {
        findViewById<TextInputLayout>(R.id.textinputlayout_description).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.textinputlayout_description)
            .error = getString(R.string.empty_description_error)
    }

    @Inject
    internal lateinit var analyticManager: AnalyticManager

    override fun getAnalyticManager(): AnalyticManager {
        return analyticManager
    }

    override fun getContext(): Context {
        return this
    }

    @Inject
    internal lateinit var accountManager: AccountManager

    /**
     * Both fields are filled from the intent extras in extractExtras, and setData can later
     * replace damageCategory.
     */
    lateinit var rentalObject: FlinksterRentalObject
    lateinit var damageCategory: DamageCategory

    /**
     * Throws IllegalArgumentException when either extra is missing, so the screen cannot start
     * without both. The keys match the ones written by start.
     */
    private fun extractExtras() {
        rentalObject = intent.extras?.getParcelable(IntentKeys.RENTAL_OBJECT.name)
            ?: throw IllegalArgumentException(
                "Rental Object passed with ${IntentKeys.RENTAL_OBJECT.name} required")
        this.damageCategory = intent.extras?.getParcelable(IntentKeys.DAMAGE_CATEGORY.name)
            ?: throw IllegalArgumentException(
                "Damagecategory passed with ${IntentKeys.DAMAGE_CATEGORY.name} required")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so that rentalObject and damageCategory, which
        // createPresenter needs, are already set during base-class setup.
        extractExtras()
        super.onCreate(savedInstanceState)
        // Fills analyticManager and accountManager. Until this runs, getAnalyticManager would fail
        // on the lateinit field.
        BaseApp.getAppComponent().inject(this)
        setContentView(R.layout.activity_damage_report)
        fillUi()
        // The first check sets the starting button state before any listener fires. For example, a
        // category that requires a picture starts with a disabled, gray button.
        validateReport()
        findViewById<PicturesAttacherView>(R.id.pictures_attacher).setImagesChangedListener {
            validateReport()
        }
        // Opens the camera only on a fresh start. A recreated activity, whose savedInstanceState
        // is non-null, does not prompt again.
        if (savedInstanceState == null && damageCategory.requiresPicture()) {
            findViewById<PicturesAttacherView>(R.id.pictures_attacher)
                .dispatchCapturePictureIntentWithCheck()
        }
        findViewById<CategorySectionsView>(R.id.category_sections)
            .setSelectionChangedListener {
                validateReport()
            }
        // Parses the sections for the device language and category ID on an IO thread, then
        // assigns them on the main thread, because views may only be changed there.
        DamageCategoryReportParser.parse(this, Locale.getDefault().language, damageCategory.categoryID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ sections ->
                findViewById<CategorySectionsView>(R.id.category_sections)
                    .sections = sections
            }, { _ ->
                // Without sections the free text description still allows a report.
            })
        // Only afterTextChanged does anything. Each edit re-validates, so clearing the text can
        // disable the button again.
        findViewById<TextInputEditText>(R.id.textinput_description).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateReport()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        setUpDescriptionCollapseMode()
    }

    /**
     * Detaches both listeners so that no validateReport call reaches the view after destruction.
     */
    override fun onDestroy() {
        findViewById<PicturesAttacherView>(R.id.pictures_attacher)
            .setImagesChangedListener(null)
        findViewById<CategorySectionsView>(R.id.category_sections)
            .setSelectionChangedListener(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.trackScreen(this)
    }

    /**
     * A gallery pick brings its URI in the result intent. For a camera capture, the URI comes from
     * mCurrentPhotoUri on the attacher view. Cancelled results and null URIs add nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PicturesAttacherView.REQUEST_IMAGE_SELECT && resultCode == Activity.RESULT_OK) {
            val uri = data?.data
            uri?.apply {
                findViewById<PicturesAttacherView>(R.id.pictures_attacher)
                    .addImage(this)
            }
        }
        if (requestCode == PicturesAttacherView.REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            findViewById<PicturesAttacherView>(R.id.pictures_attacher).mCurrentPhotoUri
                ?.apply {
                    findViewById<PicturesAttacherView>(R.id.pictures_attacher).addImage(this)
                }
        }
    }

    /**
     * Only the first grant result is checked. If permission is denied, nothing happens and no
     * picture is taken.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PicturesAttacherView.REQUEST_CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById<PicturesAttacherView>(R.id.pictures_attacher)
                    .dispatchCapturePictureIntent()
            }
        }
    }

    /**
     * Fills the vehicle name, licence plate and category title labels from the current fields, so
     * setData can call it again.
     */
    private fun fillUi() {
        findViewById<TextView>(R.id.text_vehicle_name).text = rentalObject.name
        findViewById<TextView>(R.id.text_vehicle_license).text = rentalObject.attributes.licensePlate
        findViewById<TextView>(R.id.text_damage_category).text = damageCategory.title
    }

    /**
     * Example: a category that requires a picture, with no image attached, gives pictureValid
     * false, and the button is disabled whatever the text says. A category that needs no picture,
     * with invalid sections and the description "scratch", passes on the text and enables the
     * button.
     */
    private fun validateReport() {
        var pictureValid = !damageCategory.requiresPicture() || findViewById<PicturesAttacherView>(
            R.id.pictures_attacher)
            .getAttachedImagesUri().isNotEmpty()
        var descriptionValid = findViewById<CategorySectionsView>(R.id.category_sections)
            .isValid() || findViewById<TextInputEditText>(R.id.textinput_description)?.text?.isNotEmpty() ?: false

        // The click listener is set and cleared together with isEnabled, so a disabled button also
        // has no handler that could send a report.
        if (pictureValid && descriptionValid) {
            findViewById<Button>(R.id.button_report_damage).setOnClickListener(
                {
                    presenter.onReportDamageButtonClicked(resources)
                }
            )
            findViewById<Button>(R.id.button_report_damage).isEnabled = true
            findViewById<Button>(R.id.button_report_damage).setBackgroundColor(
                ResourcesCompat.getColor(
                    resources, R.color.color_primary, null
                )
            )
        } else {
            findViewById<Button>(R.id.button_report_damage).setOnClickListener(null)
            findViewById<Button>(R.id.button_report_damage).isEnabled = false
            findViewById<Button>(R.id.button_report_damage).setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.text_gray, null)
            )
        }
    }

    /**
     * Builds the presenter from the two extras, so it depends on extractExtras having run first.
     */
    override fun createPresenter(): DamageReportPresenter {
        return DamageReportPresenter(rentalObject, damageCategory)
    }

    /**
     * Only the labels are refreshed here. The button state is left to the next validateReport
     * call.
     */
    override fun setData(data: DamageCategory) {
        damageCategory = data
        fillUi()
    }

    /**
     * Opens a progress dialog while the report is being sent. showContent and both showError
     * overrides close it again.
     */
    override fun showLoading() {
        progressDialogDelegate.showProgressDialog(R.string.report_damage_progress_title)
    }

    override fun showContent() {
        progressDialogDelegate.hideProgressDialog()
    }

    /**
     * Toggles the description input on the visibility it has at click time. If it is GONE, it
     * expands and the indicator turns 180 degrees. Otherwise it collapses and the indicator
     * returns to 0.
     */
    private fun setUpDescriptionCollapseMode() {
        findViewById<LinearLayout>(R.id.damage_description_collapse_trigger)
            .setOnClickListener {
                if (findViewById<TextInputLayout>(R.id.textinputlayout_description)
                        .visibility == View.GONE
                ) {
                    findViewById<ImageView>(R.id.damage_description_collapse_indicator)
                        .rotation = 180f
                    AnimationUtils.expand(
                        findViewById<TextInputLayout>(R.id.textinputlayout_description)
                    )
                } else {
                    findViewById<ImageView>(R.id.damage_description_collapse_indicator).rotation =
                            0f
                    AnimationUtils.collapse(
                        findViewById<TextInputLayout>(R.id.textinputlayout_description)
                    )
                }
            }
    }

    /**
     * Runs the base error handling first, then closes any progress dialog opened by showLoading.
     */
    override fun showError(error: HAL3Error?) {
        super.showError(error)
        progressDialogDelegate.hideProgressDialog()
    }

    override fun showError(error: ApingError) {
        super.showError(error)
        progressDialogDelegate.hideProgressDialog()
    }

    /**
     * The event is posted and goHome is called only when the dialog is dismissed, so the user sees
     * the confirmation before leaving.
     */
    override fun showSuccessMessage() {
        val dialog = DialogCreator.createSimpleMessageDialog(
            this,
            getString(R.string.report_damage_success),
            getString(R.string.report_damage_success_title))
        dialog.setOnDismissListener {
            EventBus.getDefault().post(DamageSentEvent())
            goHome()
        }
        dialog.show()
    }

    /**
     * "Try again" closes the dialog and sends the same report again through the presenter. The
     * other buttons either start a hotline call or just close the dialog.
     */
    override fun showFailureMessage() {
        val builder = DialogCreator.getDialogBuilder(this)
        builder.setMessage(R.string.report_damage_failure)
                .setPositiveButton(getString(R.string.button_try_again),
                        { dialog, _ -> dialog.dismiss()
                            presenter.onReportDamageButtonClicked(resources)})
            .setNeutralButton(getString(R.string.button_call_hotline)) { _, _ -> IntentStarter.startCallActivity(this) }
                .setNegativeButton(getString(R.string.button_close), { dialog, _ -> dialog.dismiss() })
        builder.create().show()
    }

    /**
     * Returns the raw text, which may be empty when the sections alone made the report valid.
     */
    override fun getUserDescriptionInput(): String {
        return findViewById<TextInputEditText>(R.id.textinput_description).text.toString()
    }

    /**
     * Delegates to the sections view, which formats the selected options as text for the report.
     */
    override fun getCategorySelection(): String {
        return findViewById<CategorySectionsView>(R.id.category_sections)
            .getFormattedText()
    }

    override fun getAttachedImages(): Collection<Uri> {
        return findViewById<PicturesAttacherView>(R.id.pictures_attacher)
            .getAttachedImagesUri()
    }

    companion object {
        /**
         * Writes both extras under the same keys that extractExtras reads. Omitting either one
         * makes the new activity throw in onCreate.
         */
        fun start(activity: Activity, rentalObject: FlinksterRentalObject, damageCategory: DamageCategory) {
            val intent: Intent = Intent(activity, DamageReportActivity::class.java)
            intent.putExtra(IntentKeys.RENTAL_OBJECT.name, rentalObject)
            intent.putExtra(IntentKeys.DAMAGE_CATEGORY.name, damageCategory)
            activity.startActivityWithAnimation(intent)
        }
    }
}
