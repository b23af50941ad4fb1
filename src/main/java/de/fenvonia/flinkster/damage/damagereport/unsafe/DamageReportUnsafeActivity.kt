/*
 * Shows a screen for reporting damage that makes a vehicle unsafe to use, built only from the
 * rental object passed in the intent extras. It shows the vehicle name, licence plate and a fixed
 * warning text, and its button opens a call. The presenter only tracks the screen on each resume,
 * and a button tap records no event.
 */
package de.fenvonia.flinkster.damage.damagereport.unsafe

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.FlinksterActionBarActivity
import de.fenvonia.flinkster.IntentStarter
import de.fenvonia.flinkster.R.id
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.constants.IntentKeys
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.melbevan.carsharing.R
import javax.inject.Inject

class DamageReportUnsafeActivity : FlinksterActionBarActivity<com.hannesdorfmann.mosby.mvp.MvpView, DamageReportUnsafePresenter>() {

	companion object

	@Inject
	lateinit var accountManager: AccountManager

	@Inject
	internal lateinit var analyticManager: AnalyticManager

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Fills the injected fields, and getAnalyticManager returns analyticManager, so that field
		// is unset before this call.
		BaseApp.getAppComponent().inject(this)

		this.setContentView(R.layout.activity_unsafe_damage_report)

		// The activity cannot open without this extra, because a missing bundle or key throws
		// here.
		val rentalObject = intent.extras?.getParcelable<FlinksterRentalObject>(IntentKeys.RENTAL_OBJECT.name)
				?: throw IllegalArgumentException("Rental Object passed with ${IntentKeys.RENTAL_OBJECT.name} required")

		findViewById<TextView>(id.text_vehicle_name).text = rentalObject.name
		findViewById<TextView>(id.text_vehicle_license).text = rentalObject.attributes.licensePlate
		findViewById<TextView>(id.text_warning).text = resources.getString(R.string.damage_report_message_unsafe)

		findViewById<Button>(id.button_report_damage)
			.setOnClickListener { IntentStarter.startCallActivity(this) }
	}

	override fun onResume() {
		super.onResume()
		// This runs on each resume, so returning to the screen tracks it again.
		presenter.trackScreen(this)
	}

	override fun createPresenter(): DamageReportUnsafePresenter {
		return DamageReportUnsafePresenter()
	}

	override fun getAnalyticManager(): AnalyticManager {
		return analyticManager
	}

	override fun getTittleId(): Int {
		return R.string.damage_report_title_unsafe
	}
}
