/*
 * Screen where the user picks car class, motor type, transmission and equipment filters, and which
 * writes the picks into SearchSettings when apply is pressed. The motor, transmission and
 * equipment cards are filled and checked synchronously in onCreate. Car classes come from the car
 * data service on an IO thread and are rendered on the main thread when they arrive.
 * isClassesLoaded stops apply from overwriting the stored categories before they load. The caller
 * learns the outcome through RESULT_OK or RESULT_CANCELED.
 */
package de.fenvonia.flinkster.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import de.fenvonia.flinkster.BaseActivity
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.R as FlinksterR
import de.fenvonia.flinkster.analytics.AnalyticManager
import de.fenvonia.flinkster.animation.startActivityForResultWithAnimationFromTop
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.constants.RequestCode
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.map.MapLayerManager
import de.fenvonia.flinkster.rentalModel.FlinksterCategory
import de.fenvonia.flinkster.utils.ApingErrorSubscriber
import de.melbevan.carsharing.R

import javax.inject.Inject

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FiltersActivity : BaseActivity() {
    companion object {
        /**
         * The result comes back under the ordinal of RequestCode.FILTERS, so the caller's
         * onActivityResult must match on that ordinal.
         */
        fun startForResult(trigger: Activity) {
            val intent = Intent(trigger, FiltersActivity::class.java)
            trigger.startActivityForResultWithAnimationFromTop(intent, RequestCode.FILTERS.ordinal)
        }
    }

    @Inject
    lateinit var analytics: AnalyticManager
    @Inject
    lateinit var layerManager: MapLayerManager

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var carService: CarDataService

    /**
     * Holds the categories from the last onNext and stays empty until then; apply reads it only
     * once isClassesLoaded is true.
     */
    var carClassFilters: Set<FlinksterCategory> = HashSet<FlinksterCategory>()
    /**
     * Lists both MotorType constants, so the motor card offers every motor option.
     */
    private val motorTypeFilters = HashSet<MotorType>(listOf(MotorType.ELECTRIC, MotorType.THERMIC))
    private val transmissionTypeFilters = HashSet<TransmissionType>(listOf(TransmissionType.AUTOMATIC, TransmissionType.MANUAL))
    private var equipmentFilters: Set<EquipmentType> = HashSet<EquipmentType>()
    /**
     * Stays false if the category request fails, so apply then leaves SearchSettings.categories as
     * it was.
     */
    var isClassesLoaded = false

    /**
     * Kept as a field so onDestroy can unsubscribe it.
     */
    private lateinit var subscriber: Subscriber<List<FlinksterCategory>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BaseApp.getAppComponent().inject(this)

        // Without an action bar, goHome finishes the activity, but the rest of onCreate still
        // runs.
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
        } ?: run {
            goHome()
        }
        supportActionBar?.setTitle(R.string.activity_filters_title)

        setContentView(R.layout.filters_activity)

        // Must be loaded before the equipment card is filled below.
        equipmentFilters = EquipmentType.getFlavorEquipmentTypes(this@FiltersActivity)

        subscriber = object : ApingErrorSubscriber<List<FlinksterCategory>>(this@FiltersActivity) {
            // On a service error the car-class card stays empty and only the spinner is hidden.
            override fun onApingError(e: ApingError) {
                handleError(e)
                findViewById<ProgressBar>(FlinksterR.id.loadingView).visibility = View.GONE
            }

            override fun onNext(categoryList: List<FlinksterCategory>) {
                carClassFilters = HashSet<FlinksterCategory>(categoryList)
                fillFilterCard(findViewById<PillBasedFiltersCard>(FlinksterR.id.car_class_filters), this@FiltersActivity.carClassFilters, getString(R.string.car_class_title))

                // An empty stored selection is shown by resetting the card instead of checking an
                // empty set.
                if (SearchSettings.categories.isEmpty()) {
                    findViewById<PillBasedFiltersCard>(FlinksterR.id.car_class_filters).resetAllFilters()
                } else {
                    findViewById<PillBasedFiltersCard>(FlinksterR.id.car_class_filters).setCheckedFilters(SearchSettings.categories)
                }

                isClassesLoaded = true
                findViewById<ProgressBar>(FlinksterR.id.loadingView).visibility = View.GONE
            }
        }
        // The request runs on an IO thread and reports on the main thread, because both callbacks
        // change views.
        carService.categories.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)

        fillFilterCard(findViewById<PillBasedFiltersCard>(FlinksterR.id.motor_type_filters), this@FiltersActivity.motorTypeFilters, getString(R.string.motor_type_title))
        fillFilterCard(findViewById<PillBasedFiltersCard>(FlinksterR.id.transmission_type_filters), this@FiltersActivity.transmissionTypeFilters, getString(R.string.transmission_type_title))
        fillFilterCard(findViewById<PillBasedFiltersCard>(FlinksterR.id.equipment_filters), equipmentFilters, getString(R.string.equipment_title))

        findViewById<PillBasedFiltersCard>(FlinksterR.id.motor_type_filters).setCheckedFilters(SearchSettings.motorTypes)
        findViewById<PillBasedFiltersCard>(FlinksterR.id.transmission_type_filters).setCheckedFilters(SearchSettings.transmissionTypes)
        findViewById<PillBasedFiltersCard>(FlinksterR.id.equipment_filters).setCheckedFilters(SearchSettings.equipmentTypes)

        setApplyCallback()
    }

    protected override fun getAnalyticManager(): AnalyticManager {
        return analytics
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top)
    }

    /**
     * Used by cancel, by apply and when there is no action bar. It sets no result itself, so the
     * callers set one first. The exit plays the same slide transition as the back button.
     */
    override fun goHome() {
        finish()
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top)
    }

    /**
     * Every item is reported as handled, but only filters_cancel acts, finishing with
     * RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.filters_cancel -> {
                setResult(Activity.RESULT_CANCELED)
                goHome()
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.filter_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Unsubscribing keeps a late category response from reaching the views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        subscriber.unsubscribe()
        super.onDestroy()
    }

    /**
     * Apply copies each card's selection into SearchSettings, then finishes with RESULT_OK.
     * Categories are written only after they have loaded.
     */
    private fun setApplyCallback() {
        findViewById<Button>(FlinksterR.id.apply_button).setOnClickListener {
            if (isClassesLoaded) {
                SearchSettings.categories = getSelectedFilters<FlinksterCategory>(findViewById<PillBasedFiltersCard>(FlinksterR.id.car_class_filters), carClassFilters)
            }
            SearchSettings.motorTypes = getSelectedFilters<MotorType>(findViewById<PillBasedFiltersCard>(FlinksterR.id.motor_type_filters), this@FiltersActivity.motorTypeFilters)
            SearchSettings.transmissionTypes = getSelectedFilters<TransmissionType>(findViewById<PillBasedFiltersCard>(FlinksterR.id.transmission_type_filters), this@FiltersActivity.transmissionTypeFilters)
            SearchSettings.equipmentTypes = getSelectedFilters<EquipmentType>(findViewById<PillBasedFiltersCard>(FlinksterR.id.equipment_filters), equipmentFilters)

            setResult(Activity.RESULT_OK)
            goHome()
        }
    }

    /**
     * The LinkedHashSet keeps the iteration order of filterSet, and equal view models (same name,
     * tag and icon) collapse into one before the card receives them.
     */
    private fun <T : Filter> fillFilterCard(filterCard: FiltersCard, filterSet: Iterable<T>, title: String) {
        val itemList = LinkedHashSet<FilterViewModel>()
        for (filter in filterSet) {
            itemList.add(FilterViewModel.create(this, filter))
        }
        filterCard.addFilters(itemList)
        filterCard.setTitle(title)
    }

    /**
     * getCheckedFilters returns tags typed as Any. Intersecting keeps only elements of filterSet,
     * so the cast to Set<T> holds; for example, checked {ELECTRIC} with filterSet {ELECTRIC,
     * THERMIC} gives {ELECTRIC}.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Filter> getSelectedFilters(filterCard: FiltersCard, filterSet: Set<T>): Set<T> {
        return filterSet.intersect(filterCard.getCheckedFilters()) as Set<T>
    }
}
