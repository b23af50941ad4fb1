/*
 * Holds one customer booking and exposes it through the IBooking getters. A booking can be built
 * from the server Booking model, which flattens nested, nullable server data into plain fields, or
 * restored from a Parcel. Afterwards, fill can copy the extra details from another IBooking. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Equality and
 * hashing depend only on uid.
 */
package de.fenvonia.flinkster.bookingModel

import android.os.Parcel
import com.google.android.gms.maps.model.LatLng
import de.fenvonia.flinkster.booking.BookingStatus
import de.fenvonia.flinkster.utils.DateUtils
import java.util.Calendar
import timber.log.Timber
import galrofen.de.broker.model.bookingList.Booking
import galrofen.de.broker.model.bookingList.FuelCard
import galrofen.de.broker.model.bookingList.Price

/**
 * Class which represents a booking of a customer retrieved from the server.
 */
abstract class AbstractBooking : IBooking{

    /**
     * This is null when the server date could not be parsed.
     */
    private var begin      : Calendar?  = null
    private var end        : Calendar?  = null
    private var rentalObjectUid : String? = null
    private var uid        : String?  = null
    /**
     * This stays 0L unless the server or fill supplies a value.
     */
    private var membershipCardUID : Long = 0L
    private var areaUid    : String?  = null
    private var status     : String?  = null
    private var price: List<Price> = emptyList()
    private var fuelCards: List<FuelCard> = emptyList()
    private var changeUrl: String? = null

    /**
     * The pin and smartphone flags below are derived from the rental object's "app" access media.
     */
    private var isOpenPinRequired = false
    private var isClosePinRequired = false
    private var isPausePinRequired = false
    private var isStartSmartphoneCapable = false
    private var isPauseSmartphoneCapable = false
    private var isCloseSmartphoneCapable = false

    //external information
    private var areaName         : String?  = null
    private var licensePlate     : String?  = null

    //external information
    private var rentalObjectName : String?    = null
    private var rentalObjectLocation : LatLng? = null

    override fun getBegin(): Calendar?{
        return begin
    }

    override fun getEnd(): Calendar?{
        return end
    }

    override fun getRentalObjectUid(): String?{
        return rentalObjectUid
    }

    override fun getUid(): String?{
        return uid
    }

    override fun getMembershipCardUID(): Long{
        return membershipCardUID
    }

    override fun getPrices(): List<Price> {
        return price
    }

    override fun getAreaUid(): String?{
        return areaUid
    }


    override fun getLicensePlate(): String?{
        return licensePlate
    }

    override fun getAreaName(): String?{
        return areaName
    }

    override fun getRentalObjectLocation(): LatLng?{
        return rentalObjectLocation
    }

    override fun getRentalObjectName(): String?{
        return rentalObjectName
    }

    override fun getStatus(): String?{
        return status
    }

    override fun getFuelCards(): List<FuelCard>{
        return fuelCards
    }

    override fun getChangeUrl(): String? {
        return changeUrl
    }

    override fun isOpenPinRequired(): Boolean {
        return isOpenPinRequired
    }

    override fun isClosePinRequired(): Boolean {
        return isClosePinRequired
    }

    override fun isPausePinRequired(): Boolean {
        return isPausePinRequired
    }

    override fun isStartSmartphoneCapable(): Boolean {
        return isStartSmartphoneCapable
    }

    override fun isCloseSmartphoneCapable(): Boolean {
        return isCloseSmartphoneCapable
    }

    override fun isPauseSmartphoneCapable(): Boolean {
        return isPauseSmartphoneCapable
    }

    /**
     * A null argument keeps the current begin. Unlike the constructor, this does not catch parse
     * errors from DateUtils.
     */
    override fun setBegin(begin: String?) {
        if (begin != null) {
            this.begin = DateUtils.fromISO8601(begin)
        }
    }

    override fun setEnd(end: String?) {
        if (end != null) {
            this.end = DateUtils.fromISO8601(end)
        }
    }

    override fun setStatus(status: String?) {
        // The elvis return leaves the previous status in place when null is passed.
        this.status = status ?: return
    }

    /**
     * Creates the booking from the server representation.
     * @param booking the booking as delivered by the server.
     */
    constructor(booking: Booking) {
        // Both dates are reset together. If begin parses but end throws, begin is cleared as well.
        try {
            begin = DateUtils.fromISO8601(booking.begin)
            end = DateUtils.fromISO8601(booking.end)
        } catch (e: Exception) {
            Timber.e(e)
            begin = null
            end = null
        }

        uid = booking.getUid()
        membershipCardUID = booking.getMembershipCardUID()
        areaUid = booking.getAreaUid()
        areaName = booking.getArea()?.name
        rentalObjectUid = booking.getRentalObjectUid()
        licensePlate = booking.getRentalObject()?.attributes?.licenseplate?.value
        rentalObjectName = booking.getRentalObject()?.name

        // Only the first point of the first coordinate list is used. The location stays null
        // unless both of its components are present.
        val coordinates = booking.getRentalObject()?.currentPosition?.coordinates?.getOrNull(0)?.getOrNull(0)
        if (coordinates?.first != null && coordinates.second != null) {
            rentalObjectLocation = LatLng(coordinates.first.toDouble(), coordinates.second.toDouble())
        }

        // A missing server status becomes the UNKNOWN status name, so status is never null after
        // this constructor.
        status = booking.getStatus() ?: BookingStatus.UNKNOWN.name
        price = booking.getPrices() ?: emptyList()
        fuelCards = booking.getRentalObject()?.fuelCards ?: emptyList()

        changeUrl = booking.getLinks()?.getBookingChange()?.href
        // Only the first medium of type "app" counts for each action. Its presence marks the
        // action as smartphone-capable, and its pin flag defaults to false when no such medium
        // exists.
        val startMedia = booking.getRentalObject()?.getAccess()?.start?.accessMedia?.firstOrNull { m -> m.type == "app"}
        val closeMedia = booking.getRentalObject()?.getAccess()?.stop?.accessMedia?.firstOrNull { m -> m.type == "app"}
        val pauseMedia = booking.getRentalObject()?.getAccess()?.pause?.accessMedia?.firstOrNull { m -> m.type == "app"}
        isOpenPinRequired = startMedia?.isCustomerPinRequired ?: false
        isClosePinRequired = closeMedia?.isCustomerPinRequired ?: false
        isPausePinRequired = pauseMedia?.isCustomerPinRequired ?: false
        isStartSmartphoneCapable = startMedia != null
        isCloseSmartphoneCapable = closeMedia != null
        isPauseSmartphoneCapable = pauseMedia != null
    }

    /**
     * Fill the booking object with additional information from another booking.
     * @param booking the booking with external information
     */
    override fun fill(booking: IBooking) {
        // Copies the external details and flags only. uid, dates, status, areaUid, rentalObjectUid
        // and changeUrl keep their own values.
        membershipCardUID = booking.getMembershipCardUID()
        areaName = booking.getAreaName()
        licensePlate = booking.getLicensePlate()
        rentalObjectName = booking.getRentalObjectName()
        rentalObjectLocation = booking.getRentalObjectLocation()
        price = booking.getPrices()
        fuelCards = booking.getFuelCards()
        isOpenPinRequired = booking.isOpenPinRequired()
        isClosePinRequired = booking.isClosePinRequired()
        isPausePinRequired = booking.isPausePinRequired()
        isStartSmartphoneCapable = booking.isStartSmartphoneCapable()
        isCloseSmartphoneCapable = booking.isCloseSmartphoneCapable()
        isPauseSmartphoneCapable = booking.isPauseSmartphoneCapable()
    }

    // CONSTRUCTOR
    constructor(parcel: Parcel) {
        // Area name, license plate, rental object name and location are not in the parcel, so they
        // come back null after a round trip.
        begin = parcel.readSerializable() as Calendar?
        end = parcel.readSerializable() as Calendar?
        rentalObjectUid = parcel.readString()
        uid = parcel.readString()
        membershipCardUID = parcel.readLong()
        areaUid = parcel.readString()
        // A null status read from the parcel falls back to UNKNOWN, as in the server constructor.
        status = parcel.readString() ?: BookingStatus.UNKNOWN.name

        // readList fills an existing mutable list, so a fresh mutable list is assigned first and
        // then cast for the call.
        price = mutableListOf()
        parcel.readList(price as MutableList<Price>, Price::class.java.classLoader)
        fuelCards = mutableListOf()
        parcel.readList(fuelCards as MutableList<FuelCard>, FuelCard::class.java.classLoader)
        changeUrl = parcel.readString()
        // Booleans travel as ints, where 1 means true and any other value means false. Pause is
        // read before close, matching the write order.
        isOpenPinRequired = parcel.readInt() == 1
        isClosePinRequired = parcel.readInt() == 1
        isPausePinRequired = parcel.readInt() == 1
        isStartSmartphoneCapable = parcel.readInt() == 1
        isPauseSmartphoneCapable = parcel.readInt() == 1
        isCloseSmartphoneCapable = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(begin)
        parcel.writeSerializable(end)
        parcel.writeString(rentalObjectUid)
        parcel.writeString(uid)
        parcel.writeLong(membershipCardUID)
        parcel.writeString(areaUid)
        parcel.writeString(status)
        parcel.writeList(price)
        parcel.writeList(fuelCards)
        parcel.writeString(changeUrl)
        parcel.writeInt(if (isOpenPinRequired) 1 else 0)
        parcel.writeInt(if (isClosePinRequired) 1 else 0)
        parcel.writeInt(if (isPausePinRequired) 1 else 0)
        parcel.writeInt(if (isStartSmartphoneCapable) 1 else 0)
        parcel.writeInt(if (isPauseSmartphoneCapable) 1 else 0)
        parcel.writeInt(if (isCloseSmartphoneCapable) 1 else 0)
    }

    /**
     * Hash based on the booking uid.
     */
    override fun hashCode(): Int {
        // A booking without a uid hashes to 0.
        return uid?.hashCode() ?: 0
    }

    /**
     * Bookings are equal if their uids match.
     */
    override fun equals(other: Any?): Boolean {
        // Kotlin's nullable equals treats two null uids as equal, so two bookings that both lack a
        // uid compare equal.
        return other is IBooking && this.uid.equals(other.getUid())
    }

    /**
     * The parcel contains no file descriptors.
     */
    override fun describeContents()= 0
}
