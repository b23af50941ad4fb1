/*
 * Shows the damage categories for one rental object and passes the category the user picks to the
 * presenter. onCreate injects dependencies, registers with the default EventBus, reads the rental
 * object from the intent, connects the recycler view to the adapter, and then asks the presenter
 * to load the categories. The loaded data arrives in setData, which fills the adapter and installs
 * the click handler. Categories that require a picture show a dialog first and forward the click
 * once that dialog is dismissed. A DamageSentEvent ends the flow through goHome, and onDestroy
 * removes the EventBus registration.
 */
package de.fenvonia.flinkster.damage.damagecategories

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.FlinksterBaseMvpActivity
import de.melbevan.carsharing.R
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.animation.startActivityWithAnimation
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategories
import de.fenvonia.flinkster.api.hal3.model.HAL3Error
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.constants.IntentKeys
import de.fenvonia.flinkster.dialog.DialogCreator
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.events.DamageSentEvent
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.fenvonia.flinkster.utils.SimpleDividerItemDecoration
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_damage_categories.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DamageCategoriesActivity :
    FlinksterBaseMvpActivity<DamageCategories,DamageCategoriesView,DamageCategoriesPresenter>(), DamageCategoriesView {

    @Inject lateinit var accountManager: AccountManager
    @Inject internal lateinit var analyticManager: AnalyticManager
    lateinit var rentalObject: FlinksterRentalObject
    /**
     * The adapter starts empty, with a click handler that does nothing. setData replaces both, so
     * taps are ignored until data has loaded.
     */
    private val adapter = DamageCategoriesAdapter(mutableListOf()) {
    }
    override fun getTittleId() = R.string.activity_damage_categories

    companion object {
        fun start(activity: Activity, rentalObject: FlinksterRentalObject) {
            val intent = Intent(activity, DamageCategoriesActivity::class.java).apply {
                // The key is the enum constant's name. extractExtras reads the same key and throws
                // if it is absent.
                putExtra(IntentKeys.RENTAL_OBJECT.name, rentalObject)
            }
            activity.startActivityWithAnimation(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseApp.getAppComponent().inject(this)

        EventBus.getDefault().register(this)
        // This must run before any data is shown, because the click handler installed in setData
        // reads the lateinit rentalObject.
        extractExtras()
        setContentView(R.layout.activity_damage_categories)

        with(recycler_view) {
            layoutManager = LinearLayoutManager(this@DamageCategoriesActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(SimpleDividerItemDecoration(this@DamageCategoriesActivity))
            // The qualified this is needed because, inside with(recycler_view), a bare adapter
            // would refer to the RecyclerView's own adapter property.
            adapter = this@DamageCategoriesActivity.adapter
        }

        // Loading starts only after the adapter is attached, so the rows that setData produces are
        // displayed.
        loadData()
    }

    override fun getActivity(): Activity = this
    override fun getAnalyticManager(): AnalyticManager = analyticManager

    override fun onResume() {
        super.onResume()
        presenter.trackScreen(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, whichever thread posted the
     * event. It is only called while the activity is registered, between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DamageSentEvent) = goHome()

    private fun extractExtras() {
        // This throws IllegalArgumentException when there are no extras at all or when the key is
        // missing.
        rentalObject = intent.extras?.getParcelable(IntentKeys.RENTAL_OBJECT.name)
                ?: throw IllegalArgumentException("Rental Object passed with ${IntentKeys.RENTAL_OBJECT.name} required")
    }

    override fun createPresenter(): DamageCategoriesPresenter {
        return DamageCategoriesPresenter()
    }

    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    override fun showContent() {
        loadingView.visibility = View.GONE
    }

    override fun setData(data: DamageCategories) {
        adapter.setData(data.damageCategories.toMutableList())
        // Each call replaces the previous handler. The adapter looks up the current handler at the
        // moment a row is tapped.
        adapter.setItemClickListener { damageCategory ->
            if (!damageCategory.requiresPicture()) presenter.onDamageCategoryClicked(rentalObject, damageCategory)
            else {
                // Categories that need a picture show a hint dialog first and continue once it is dismissed
                DialogCreator.createPictureRequiredCameraDialog(this)
                    .apply {
                        // A dismiss listener runs however the dialog is closed, so the category is
                        // forwarded even if the hint is cancelled rather than confirmed.
                        setOnDismissListener { presenter.onDamageCategoryClicked(rentalObject, damageCategory) }
                    }
                    .show()
            }
        }
    }

    fun loadData() {
        presenter.loadDamageCategories()
    }

    override fun showError(error: HAL3Error?) {
        super.showError(error)
    }

    override fun showError(error: ApingError) {
        super.showError(error)
    }
}
