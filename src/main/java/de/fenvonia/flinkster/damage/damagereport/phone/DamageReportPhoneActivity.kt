/*
 * Shows a damage report screen that asks the user to phone in the damage to a rental vehicle.
 * start packs the rental object and damage category into the intent, and onCreate reads both back.
 * It fills in the vehicle name, licence plate and a hotline warning, and wires the report button
 * to launch a call. The stored damage category is handed to the presenter for screen tracking in
 * onResume and for an event on each button tap.
 */
package de.fenvonia.flinkster.damage.damagereport.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.FlinksterActionBarActivity
import de.fenvonia.flinkster.IntentStarter
import de.fenvonia.flinkster.R.id
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.animation.startActivityWithAnimation
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.constants.IntentKeys
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.melbevan.carsharing.R
import javax.inject.Inject

class DamageReportPhoneActivity : FlinksterActionBarActivity<com.hannesdorfmann.mosby.mvp.MvpView, DamageReportPhonePresenter>() {

	companion object {
		/**
		 * Both extras are keyed by the IntentKeys enum names that onCreate reads back, so the keys
		 * must stay in step.
		 */
		fun start(activity: Activity, rentalObject: FlinksterRentalObject, damageCategory: DamageCategory) {
			activity.startActivityWithAnimation(
				Intent(activity, DamageReportPhoneActivity::class.java)
					.putExtra(IntentKeys.RENTAL_OBJECT.name, rentalObject)
					.putExtra(IntentKeys.DAMAGE_CATEGORY.name, damageCategory)
			)
		}
	}

	@Inject
	lateinit var accountManager: AccountManager

	@Inject
	internal lateinit var analyticManager: AnalyticManager

	/**
	 * Set in onCreate, which runs before onResume reads it for tracking.
	 */
	lateinit var damageCategory: DamageCategory

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Fills the two injected fields, and getAnalyticManager returns analyticManager, so that
		// field holds nothing until this line runs.
		BaseApp.getAppComponent().inject(this)

		this.setContentView(R.layout.activity_phone_damage_report)

		// A missing extras bundle or a missing key throws, so the screen cannot open without a
		// damage category.
		damageCategory = intent.extras?.getParcelable(IntentKeys.DAMAGE_CATEGORY.name)
				?: throw IllegalArgumentException("Damage Category passed with ${IntentKeys.DAMAGE_CATEGORY.name} required")

		val rentalObject =
				intent.extras?.getParcelable<FlinksterRentalObject>(IntentKeys.RENTAL_OBJECT.name)
						?: throw IllegalArgumentException("Rental Object passed with ${IntentKeys.RENTAL_OBJECT.name} required")

		findViewById<TextView>(id.text_vehicle_name).text = rentalObject.name
		findViewById<TextView>(id.text_vehicle_license).text = rentalObject.attributes.licensePlate
		val messageFormat = resources.getString(R.string.damage_report_message_format)
		// The hotline string resource is inserted into the damage_report_message_format string to
		// build the warning text.
		findViewById<TextView>(id.text_warning).text = String.format(messageFormat, resources.getString(R.string.car_remote_hotline))

		findViewById<Button>(id.button_report_damage).setOnClickListener {
			IntentStarter.startCallActivity(this)
			// The call is started first and then the event is tracked, once for every tap.
			presenter.trackCreateDamageEvent(damageCategory)
		}
	}

	override fun onResume() {
		super.onResume()
		// This runs on every resume, so the screen is tracked again each time the user comes back,
		// for example from the call.
		presenter.trackScreen(this, damageCategory)
	}

	override fun createPresenter(): DamageReportPhonePresenter = DamageReportPhonePresenter()

	override fun getAnalyticManager(): AnalyticManager = analyticManager

	override fun getTittleId(): Int = R.string.activity_damage_categories
}
