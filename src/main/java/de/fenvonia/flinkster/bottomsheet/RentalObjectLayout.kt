/*
 * Shows one rental vehicle as a card whose body toggles between a compact view and an expanded
 * view, which adds a second, separately inflated panel of actions and details. feed fills both
 * parts from a location and a rental object, starts the vehicle image load and sets up the
 * rotating info text. The image URL comes from a cache entry when one exists; otherwise a vehicle
 * request is sent, and its broadcast reply goes to an inner receiver that stores the URL, caches
 * it and hands it to Picasso. Expanded state is not kept in a field but read from whether the
 * extra panel is attached, so expand and collapse only add or remove that panel and rotate the
 * indicator. Callers wire the action buttons through the listener setters and drive the info text
 * by calling updateTextSwitcher repeatedly.
 */
package de.fenvonia.flinkster.bottomsheet

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.IntentStarter
import de.fenvonia.flinkster.analytics.RouteLabel
import de.fenvonia.flinkster.animation.AnimationUtils
import de.fenvonia.flinkster.animation.SimpleAnimationListener
import de.fenvonia.flinkster.api.ResponseReceiver
import de.fenvonia.flinkster.api.hal3.HAL3Client
import de.fenvonia.flinkster.api.hal3.model.HAL3Error
import de.fenvonia.flinkster.api.hal3.requests.GetVehicleRequest
import de.fenvonia.flinkster.api.hal3.responses.GetVehicleResponse
import de.fenvonia.flinkster.auth.AccountManager
import de.fenvonia.flinkster.cache.CacheManager
import de.fenvonia.flinkster.cache.CachedObject
import de.fenvonia.flinkster.rentalModel.FlinksterAttributes
import de.fenvonia.flinkster.rentalModel.FlinksterPrice
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject
import de.fenvonia.flinkster.rentalModel.ILocation
import de.fenvonia.flinkster.utils.FormattingHelper
import de.fenvonia.flinkster.utils.ResourceUtils
import de.melbevan.carsharing.R

import javax.inject.Inject

import kotlin.jvm.JvmOverloads

import org.apache.commons.lang3.text.WordUtils

import timber.log.Timber

import galrofen.de.broker.model.area.AreaType

/**
 * Has only the constructor that takes an AttributeSet, so it is built by layout inflation; the
 * injected fields below are usable only after init has run the injection.
 */
class RentalObjectLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Filled by the app component at the end of init and used by loadImage to request vehicle
     * data.
     */
    @Inject
    lateinit var haL3Client: HAL3Client
    /**
     * Supplies the current account that is passed with each vehicle request.
     */
    @Inject
    lateinit var accountManager: AccountManager

    /**
     * Duration of the collapse indicator rotation in expand and collapse; it is lazy because it
     * needs the context's resources.
     */
    private val shortAnimationTime by lazy { context.resources.getInteger(android.R.integer.config_shortAnimTime) }
    /**
     * Fades the info text out and back in exactly once: repeatCount 1 with REVERSE plays alpha 1
     * to 0, then 0 to 1, so if the long duration were 400 ms the whole swap would take 800 ms.
     */
    private val textSwitcherAnimation by lazy {
        AlphaAnimation(1.0f, 0.0f).apply {
            duration = context.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
            repeatCount = 1
            repeatMode = AlphaAnimation.REVERSE
            setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationRepeat(animation: Animation?) {
                    // The repeat fires at the fully transparent midpoint, so the text changes
                    // while it is invisible; updateTextSwitcher has already advanced the index.
                    findViewById<TextView>(R.id.text_vehicle_info).text = textSwitcherContent[currentTextSwitcherIndex]
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Runs the callback from the latest updateTextSwitcher call, which lets the
                    // caller schedule the next swap.
                    textSwitcherFinishedCallback?.invoke()
                }
            })
        }
    }

    /**
     * One receiver is reused for every image request, so clearImageLoad can unregister whichever
     * request is pending.
     */
    private val imageLoadResponseReceiver = ImageLoadResponseReceiver()
    /**
     * Inflated without a parent, so it stays detached until expand adds it; isExpanded depends on
     * this.
     */
    private val layoutExtra: View

    /**
     * Set only after Picasso reports success, and cleared by setDefaultImage.
     */
    private var currentImageUrl: String? = null

    /**
     * Index into textSwitcherContent of the text now shown; feedReturnInfos resets it to 0.
     */
    internal var currentTextSwitcherIndex = 0
    internal var textSwitcherFinishedCallback: (() -> Unit)? = null
    /**
     * Starts with one entry, so the modulo in updateTextSwitcher has a non-zero size even before
     * feed.
     */
    internal var textSwitcherContent = arrayOf("")

    init {
        // Inflates the main layout into this view; the findViewById calls below and elsewhere
        // resolve its children.
        View.inflate(context, R.layout.layout_rental_object, this)
        layoutExtra = View.inflate(context, R.layout.layout_rental_object_extra, null)

        // A tap on the body toggles the extra panel; setAsBookingDetail replaces this with an
        // empty listener.
        setOnBodyClick { if (isExpanded) collapse(true) else expand(true) }

        // Runs before injection, which is fine because setAsStandalone only touches views.
        applyAttributes(attrs)

        BaseApp.getAppComponent().inject(this)
    }

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this runs after the
     * inflation in init. It keeps the layout's original fuel icon so that feed can restore it
     * after an earlier object showed the electric icon.
     */
    private val defaultGasTypeDrawable = findViewById<ImageView>(R.id.image_gas_type).drawable

    /**
     * Handles the broadcast reply to the vehicle request that loadImage starts.
     */
    private inner class ImageLoadResponseReceiver : ResponseReceiver() {

        /**
         * The rental object whose image was requested; its imageUrlPath is updated when the reply
         * succeeds.
         */
        private var fro: FlinksterRentalObject? = null

        fun setFro(fro: FlinksterRentalObject?) {
            this.fro = fro
        }

        override fun onReceive(context: Context, intent: Intent?) {
            // Unregisters first, so one registration handles at most one reply; loadImage also
            // unregisters through clearImageLoad before it sends the next request.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)

            // A null intent or a missing flag counts as failure.
            if (intent?.getBooleanExtra("REQUEST_SUCCEEDED", false) == true) {
                val vehicle = (intent.getSerializableExtra("RESULT") as GetVehicleResponse).vehicle

                fro?.imageUrlPath = vehicle.imageUrlPath()
                // Caches the URL under the object's provider id, so the next loadImage for that
                // object skips the request; the value 15 is passed to CachedObject as given.
                CacheManager.putCache(CachedObject(fro?.providerRentalObjectId, vehicle.imageUrlPath(), 15), context)

                loadImageFromUrl(vehicle.imageUrlPath())
            } else {
                // On failure the image view becomes invisible but keeps its space, and the error's
                // fault string is logged.
                setDefaultImage()
                Timber.e("cannot load vehicle from hal: %s", (intent?.getSerializableExtra("RESULT_ERROR") as HAL3Error).faultString)
            }
        }
    }

    private fun applyAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RentalObjectLayout, 0, 0)
        // Reads the standalone attribute of the RentalObjectLayout styleable, which defaults to false.
        if (a.getBoolean(R.styleable.RentalObjectLayout_standalone, false)) {
            setAsStandalone()
        }
        // Returns the typed array to the system; it must not be read after this.
        a.recycle()
    }

    /**
     * Hides the damage, availability and booking actions and their labels in the extra panel. feed
     * can show the damage pair again when the object has a damage report.
     */
    fun setAsStandalone() {
        layoutExtra.findViewById<ImageButton>(R.id.button_damages).visibility = View.GONE
        layoutExtra.findViewById<ImageButton>(R.id.button_availability).visibility = View.GONE
        layoutExtra.findViewById<ImageButton>(R.id.button_book).visibility = View.GONE
        layoutExtra.findViewById<TextView>(R.id.text_damages).visibility = View.GONE
        layoutExtra.findViewById<TextView>(R.id.text_availability).visibility = View.GONE
        layoutExtra.findViewById<TextView>(R.id.text_book).visibility = View.GONE
    }

    /**
     * Disables the body toggle, hides the indicator and relabels the book and availability
     * actions. It does not expand the panel, so callers must still call expand or feedExpand to
     * show these actions.
     */
    fun setAsBookingDetail() {
        setOnBodyClick { }
        findViewById<ImageView>(R.id.image_collapse_indicator).visibility = View.GONE
        layoutExtra.findViewById<ImageButton>(R.id.button_book).setImageResource(R.drawable.image_lock)
        layoutExtra.findViewById<TextView>(R.id.text_book).text = resources.getText(R.string.button_open_close_car)
        layoutExtra.findViewById<TextView>(R.id.text_availability).text = resources.getText(R.string.button_booking_detail_change)
    }

    /**
     * Does nothing when already expanded. The indicator rotates from 180 to 0 degrees only while
     * it is visible, and onAnimationStart is called only on the animated path, when the bounds
     * transition starts.
     */
    fun expand(withAnimation: Boolean, onAnimationStart : () -> Unit = {}) {
        if (!isExpanded) {
            if (findViewById<ImageView>(R.id.image_collapse_indicator).visibility == View.VISIBLE) {
                if (withAnimation) {
                    AnimationUtils.rotateAnimation(
                            findViewById(R.id.image_collapse_indicator),
                            180f, 0f, shortAnimationTime)
                }
                else {
                    findViewById<ImageView>(R.id.image_collapse_indicator).rotationX = 0f
                    findViewById<ImageView>(R.id.image_collapse_indicator).invalidate()
                }
            }
            if (withAnimation) {
                val changeBounds = ChangeBounds()
                changeBounds.addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {
                        onAnimationStart()
                    }
                    override fun onTransitionCancel(transition: Transition) {}
                    override fun onTransitionEnd(transition: Transition) {}
                    override fun onTransitionPause(transition: Transition) {}
                    override fun onTransitionResume(transition: Transition) {}
                })
                // beginDelayedTransition must come before addView, so that ChangeBounds captures
                // the layout before the change and animates to the new size; its scope is the
                // body's parent.
                TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.layout_body).parent as ViewGroup, changeBounds)
            }
            // Attaching the panel is what makes isExpanded true.
            findViewById<LinearLayout>(R.id.layout_body).addView(layoutExtra, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    @JvmOverloads
    fun collapse(withAnimation: Boolean, onAnimationStart : () -> Unit = {}) {
        // Mirrors expand: the indicator ends at 180 degrees and the panel is removed, which makes
        // isExpanded false.
        if (isExpanded) {
            if (findViewById<ImageView>(R.id.image_collapse_indicator).visibility == View.VISIBLE) {
                if (withAnimation) {
                    AnimationUtils.rotateAnimation(
                            findViewById(R.id.image_collapse_indicator),
                            0f, 180f, shortAnimationTime)
                }
                else {
                    findViewById<ImageView>(R.id.image_collapse_indicator).rotationX = 180f
                    findViewById<ImageView>(R.id.image_collapse_indicator).invalidate()
                }
            }
            if (withAnimation) {
                val changeBounds = ChangeBounds()
                changeBounds.addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {
                        onAnimationStart()
                    }
                    override fun onTransitionCancel(transition: Transition) {}
                    override fun onTransitionEnd(transition: Transition) {}
                    override fun onTransitionPause(transition: Transition) {}
                    override fun onTransitionResume(transition: Transition) {}
                })
                TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.layout_body).parent as ViewGroup, changeBounds)
            }
            findViewById<LinearLayout>(R.id.layout_body).removeView(layoutExtra)
        }
    }

    /**
     * @param priceString price text shown instead of the time price, or null
     */
    fun feed(flinksterRentalPoint: ILocation, fro: FlinksterRentalObject, isAvailable: Boolean, priceString: String?) {
        // A missing time price falls back to NULL_PRICE, so the formatting and interval lookup
        // below still get values.
        val timePrice = fro.getTimePrice() ?: FlinksterPrice.NULL_PRICE
        // A priceString from the caller takes precedence over the formatted gross amount.
        val price = priceString ?: FormattingHelper.formatAmountLast(context, timePrice.grossAmount, timePrice.currency)

        if (fro.isPoolVehicle) {
            findViewById<TextView>(R.id.text_name).text = String.format(context.getString(R.string.vehicle_pool_name), fro.name)
        } else {
            findViewById<TextView>(R.id.text_name).text = fro.name
        }
        loadImage(fro)

        findViewById<TextView>(R.id.text_price).text = price
        // Intervals of 1, 60 and 1440 pick the minute, hour and day rate labels, and any other
        // value shows an empty label; a caller-given price always uses the generic label.
        findViewById<TextView>(R.id.text_price_time).text = if (priceString == null) {
            when (timePrice.interval) {
                1L -> context.getString(R.string.minute_rate)
                60L -> context.getString(R.string.hour_rate)
                1440L -> context.getString(R.string.day_rate)
                else -> ""
            }
        } else {
            context.getString(R.string.time_price_label)
        }

        // attributes
        val attrs = fro.attributes

        findViewById<TextView>(R.id.text_license_plate).text = attrs.licensePlate

        // text categories
        val category = fro.category?.name
        // A null category hides the label instead of showing empty text.
        findViewById<TextView>(R.id.text_vehicle_category).text = category ?: ""
        findViewById<TextView>(R.id.text_vehicle_category).visibility = if (category == null) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.text_fuel).text = WordUtils.capitalize(attrs.fuelDescription)
        // UNKNOWN hides both the transmission label and its icon; within the when, only AUTOMATIC
        // and MANUAL set a text.
        if (attrs.transmissionType == FlinksterAttributes.TransmissionType.UNKNOWN) {
            findViewById<TextView>(R.id.text_transmission).visibility = View.GONE
            findViewById<ImageView>(R.id.image_transmission).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.text_transmission).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_transmission).visibility = View.VISIBLE
            when (attrs.transmissionType) {
                FlinksterAttributes.TransmissionType.AUTOMATIC -> findViewById<TextView>(R.id.text_transmission).setText(R.string.label_transmission_automatic)
                FlinksterAttributes.TransmissionType.MANUAL -> findViewById<TextView>(R.id.text_transmission).setText(R.string.label_transmission_manual)
                else -> {
                }
            }
        }
        findViewById<TextView>(R.id.text_seat).text = attrs.seatNumber
        findViewById<TextView>(R.id.text_door).text = attrs.doorNumber

        layoutExtra.findViewById<TextView>(R.id.equipment_content).text = fro.equipment?.allEquipmentString

        val providerUid = flinksterRentalPoint.providerUid
        // Takes the part after the last underscore, so "ab_21" gives "21". A uid without an
        // underscore is compared whole, and a null uid gives an empty suffix that matches no code.
        val providerSuffix = providerUid?.split('_')?.last() ?: ""
        // provider uid suffixes whose name is shown with the cooperation format
        val codes = arrayOf("11", "2", "21", "35", "40", "45", "51", "6", "61", "731")

        // For a matching suffix, the provider name is wrapped in the cooperation format string;
        // otherwise the name is shown as it is.
        layoutExtra.findViewById<TextView>(R.id.text_cooperation).text = if (codes.contains(providerSuffix))
            String.format(context.getString(R.string.cooperation_format), flinksterRentalPoint.providerName)
        else
            flinksterRentalPoint.providerName

        if (fro.isSmartphoneOnly) {
            findViewById<ImageView>(R.id.image_smartphone_lock).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_smartphone_lock).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.image_smartphone_lock).visibility = View.GONE
            findViewById<TextView>(R.id.text_smartphone_lock).visibility = View.GONE
        }

        // Available objects get the rotating name and return-info text; unavailable ones get a
        // fixed failure text and a warning symbol.
        if (isAvailable) {
            feedReturnInfos(flinksterRentalPoint)
        } else {
            feedReturnInfosNonAvailable()
        }

        // The fill level is shown only when it is neither empty nor "0". The icon becomes the
        // electric one for ELECTRIC and is otherwise reset to the inflated default, since this
        // view can be fed one object after another.
        if (attrs.fillLevel != "" && attrs.fillLevel != "0") {
            findViewById<TextView>(R.id.text_fill_level).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_gas_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_fill_level).text = String.format(context.getString(R.string.fill_level_format), attrs.fillLevel)

            // fuel type
            if (FlinksterAttributes.FuelType.ELECTRIC == attrs.fuelType) {
                findViewById<ImageView>(R.id.image_gas_type).setImageResource(R.drawable.ic_local_electric_station_black_24dp)
            } else {
                findViewById<ImageView>(R.id.image_gas_type).setImageDrawable(defaultGasTypeDrawable)
            }
        } else {
            findViewById<TextView>(R.id.text_fill_level).visibility = View.GONE
            findViewById<ImageView>(R.id.image_gas_type).visibility = View.GONE
        }

        // The damage action appears only when a report exists; its click opens the damage screen
        // for this object from the activity that ResourceUtils returns for this view.
        if (!fro.hasDamageReport) {
            layoutExtra.findViewById<ImageButton>(R.id.button_damages).visibility = View.GONE
            layoutExtra.findViewById<TextView>(R.id.text_damages).visibility = View.GONE
        } else {
            layoutExtra.findViewById<ImageButton>(R.id.button_damages).visibility = View.VISIBLE
            layoutExtra.findViewById<TextView>(R.id.text_damages).visibility = View.VISIBLE

            layoutExtra.findViewById<ImageButton>(R.id.button_damages).setOnClickListener {
                IntentStarter.startDamageActivity(ResourceUtils.getActivity(this@RentalObjectLayout), fro)
            }
        }
    }

    /**
     * Derived from whether the extra panel is attached, so it stays correct however the panel was
     * added or removed.
     */
    val isExpanded: Boolean
        get() = layoutExtra.parent != null

    /**
     * Drops a pending vehicle reply and any Picasso load into the image view, so a late result for
     * an earlier object does not land on the current one.
     */
    fun clearImageLoad() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(imageLoadResponseReceiver)
        Picasso.with(context).cancelRequest(findViewById<ImageView>(R.id.image_vehicle))
    }

    /**
     * On a cache hit, the stored URL is loaded directly. On a miss, the object goes to the
     * receiver and a request is sent by provider id, as a pool vehicle or as a plain vehicle. In
     * both cases the progress bar shows until a result arrives.
     */
    private fun loadImage(fro: FlinksterRentalObject) {
        clearImageLoad()
        val cached = CacheManager.getCache(fro.providerRentalObjectId, context) as CachedObject?
        if (cached == null) {
            imageLoadResponseReceiver.setFro(fro)

            val r = GetVehicleRequest()

            if (fro.isPoolVehicle) {
                r.setVehiclePoolUID(fro.providerRentalObjectId)
            }
            else {
                r.setVehicleUID(fro.providerRentalObjectId)
            }
            findViewById<ProgressBar>(R.id.loadingView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_vehicle).visibility = View.GONE

            haL3Client.getVehicle(r, imageLoadResponseReceiver, accountManager.current)
        } else {
            findViewById<ProgressBar>(R.id.loadingView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_vehicle).visibility = View.GONE
            loadImageFromUrl(cached.value)
        }
    }

    /**
     * A null URL goes straight to the default image. Otherwise the progress bar stays until
     * Picasso's callback swaps it for the image or for the default state.
     */
    internal fun loadImageFromUrl(imageUrl: String?) {
        if (imageUrl == null) {
            setDefaultImage()
        } else {
            val mPicasso = Picasso.with(context)
            mPicasso.setIndicatorsEnabled(false)
            mPicasso.load(imageUrl)
                    .into(findViewById<ImageView>(R.id.image_vehicle), object : Callback {
                        override fun onSuccess() {
                            findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
                            findViewById<ImageView>(R.id.image_vehicle).visibility = View.VISIBLE
                            currentImageUrl = imageUrl
                        }

                        override fun onError() {
                            Timber.e("Error while loading image from picasso")
                            setDefaultImage()
                        }
                    })
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the image's space in the layout.
     */
    internal fun setDefaultImage() {
        findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
        findViewById<ImageView>(R.id.image_vehicle).visibility = View.INVISIBLE
        currentImageUrl = null
    }

    /**
     * Sets the state without animation; expand and collapse each do nothing if the panel is
     * already in the requested state.
     */
    fun feedExpand(isExpanded: Boolean) {
        if (isExpanded) {
            expand(false)
        } else {
            collapse(false)
        }
    }

    fun setOnBodyClick(clickListener: View.OnClickListener) = findViewById<LinearLayout>(R.id.layout_body).setOnClickListener(clickListener)

    fun updateTextSwitcher(onAnimationFinished: () -> Unit) {
        // Advances the index before animating, so with two entries it goes 0, 1, 0; the new text
        // appears at the animation's repeat point.
        currentTextSwitcherIndex = (currentTextSwitcherIndex + 1) % textSwitcherContent.size
        textSwitcherFinishedCallback = onAnimationFinished
        // Resetting lets the same animation object be started again after it has ended.
        textSwitcherAnimation.reset()
        findViewById<TextView>(R.id.text_vehicle_info).startAnimation(textSwitcherAnimation)
    }

    fun setOnRouteClickListener(listener: View.OnClickListener, routeLabel: RouteLabel) {
        // The route label is carried in the button's tag, so the listener can read it from the
        // clicked view.
        layoutExtra.findViewById<MaterialButton>(R.id.button_route).tag = routeLabel
        layoutExtra.findViewById<MaterialButton>(R.id.button_route).setOnClickListener(listener)
    }

    fun setOnAvailabilityClickListener(listener: View.OnClickListener) {
        layoutExtra.findViewById<ImageButton>(R.id.button_availability).setOnClickListener(listener)
    }

    fun setOnBookClickListener(listener: View.OnClickListener) {
        layoutExtra.findViewById<ImageButton>(R.id.button_book).setOnClickListener(listener)
    }

    private fun feedReturnInfos(flinksterRentalPoint: ILocation) {
        // returnInfoRes is a string resource id that the location supplies.
        val returnInfoText = context.getString(flinksterRentalPoint.returnInfoRes)

        // Two entries, the location name and then its return info, which updateTextSwitcher
        // alternates between.
        textSwitcherContent = arrayOf(flinksterRentalPoint.name, returnInfoText)
        // Operation areas show "F", parking areas "Q" and any other type "S", on a black
        // background.
        findViewById<TextView>(R.id.station_symbol).text = when (flinksterRentalPoint.areaType) {
            AreaType.OPERATION_AREA -> "F"
            AreaType.PARKING_AREA -> "Q"
            else -> "S"
        }
        findViewById<TextView>(R.id.station_symbol).setBackgroundResource(R.color.text_black)

        // Starting at 0 shows the name first and keeps an index left from an earlier feed inside
        // the new array.
        currentTextSwitcherIndex = 0
        findViewById<TextView>(R.id.text_vehicle_info).text = textSwitcherContent[currentTextSwitcherIndex]
    }

    private fun feedReturnInfosNonAvailable() {
        // Shows a fixed failure text; the symbol is cleared and its background becomes a warning
        // drawable, which feedReturnInfos later replaces with the black color.
        findViewById<TextView>(R.id.text_vehicle_info).text = context.getString(R.string.check_availability_failed)
        findViewById<TextView>(R.id.station_symbol).text = ""
        findViewById<TextView>(R.id.station_symbol).setBackgroundResource(R.drawable.ic_warning_64dp_black)
    }
}
