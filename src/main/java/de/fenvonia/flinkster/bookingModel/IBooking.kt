package de.fenvonia.flinkster.bookingModel

import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

import java.util.Calendar

import galrofen.de.broker.model.bookingList.FuelCard
import galrofen.de.broker.model.bookingList.Price

/**
 * Bookings are Parcelable so they can travel in fragment arguments and be cloned through a Parcel.
 */
interface IBooking : Parcelable {

    /**
     * Copies properties into current instance
     */
    fun fill(booking: IBooking)

    /**
     * @return booking's prices
     */
    fun getPrices(): List<Price>

    fun getFuelCards(): List<FuelCard>

    fun getUid(): String?

    /**
     * @return booking's status
     */
    fun getStatus(): String?

    /**
     * Sets the status of this booking
     *
     * @param newStatus the value being set
     */
    fun setStatus(newStatus: String?)

    /**
     * @return booking's booking start date
     */
    fun getBegin(): Calendar?

    /**
     * Sets the value of begin
     *
     * @param newBegin the value being set
     */
    fun setBegin(newBegin: String?)

    /**
     * Returns the booking end date
     *
     * @return booking's booking end date
     */
    fun getEnd(): Calendar?

    /**
     * Sets the value of end
     *
     * @param newEnd the value being set
     */
    fun setEnd(newEnd: String?)

    /**
     * @return booking's parking location
     */
    fun getRentalObjectLocation(): LatLng?

    /**
     * @return name of the area
     */
    fun getAreaName(): String?

    /**
     * @return uid of the area
     */
    fun getAreaUid(): String?

    /**
     * @return the membershipCardUID
     */
    fun getMembershipCardUID(): Long

    /**
     * @return name of the rentalobject
     */
    fun getRentalObjectName(): String?

    /**
     * @return uid of the rentalobject
     */
    fun getRentalObjectUid(): String?

    /**
     * @return booking's license plate
     */
    fun getLicensePlate(): String?

    /**
     * @return change url
     */
    fun getChangeUrl(): String?

    fun isOpenPinRequired(): Boolean

    /**
     * The three pin flags are separate because opening, closing and pausing can each require a pin
     * independently.
     */
    fun isClosePinRequired(): Boolean

    fun isPausePinRequired(): Boolean

    /**
     * True when the rental object has no fixed station.
     */
    fun isFreeFloating(): Boolean

    /**
     * These flags, one per action, say whether that action can be done from the phone. Setters
     * here take a String, while getBegin and getEnd return a Calendar.
     */
    fun isStartSmartphoneCapable(): Boolean

    fun isCloseSmartphoneCapable(): Boolean

    fun isPauseSmartphoneCapable(): Boolean
}
