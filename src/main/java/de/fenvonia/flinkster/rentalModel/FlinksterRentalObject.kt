/*
 * Wraps a broker RentalObject in a parcelable model that can be passed between Android components.
 * The main constructor rejects a missing uid or name, copies the links, wraps category and
 * equipment, sums the gross price amounts and reduces the start and stop access media to one
 * FlinksterAccess value. The other constructors only supply the attributes or the provider.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * the reader pulls them back by position. Equality and hashing use only uid.
 */
package de.fenvonia.flinkster.rentalModel

import android.os.Parcel
import android.os.Parcelable

import de.fenvonia.flinkster.rentalModel.validate.ValidationException
import de.fenvonia.flinkster.search.EquipmentType

import galrofen.de.broker.model.base.KeyNamePair
import galrofen.de.broker.model.proposal.RentalObject

open class FlinksterRentalObject : Parcelable {
    val uid: String
    val name: String
    val type: String?
    private val model: String?
    val category: FlinksterCategory?
    val equipment: FlinksterEquipment?
    private val prices = ArrayList<FlinksterPrice>()
    /**
     * Total of grossAmount over all source prices, e.g. 4.5 and 0.25 give 4.75; it stays 0.0 when
     * the source has no price list.
     */
    var sumOfAllPrices: Double = 0.0
        private set
    val attributes: FlinksterAttributes
    val providerRentalObjectId: String?
    private val availabilitiesLink: String?
    val selfLink: String?
    val damageLink: String?
    private val access: FlinksterAccess
    private val provider: KeyNamePair

    val hasDamageReport: Boolean
    var imageUrlPath: String? = null

    /**
     * Throws ValidationException when uid or name is null; every other source field may be absent.
     */
    constructor(rentalObject: RentalObject, attributes: FlinksterAttributes, provider: KeyNamePair?) {
        this.uid = rentalObject.uid ?: throw ValidationException("Uid is missing.")
        this.name = rentalObject.name ?: throw ValidationException("Name is missing.")
        this.type = rentalObject.type
        this.model = rentalObject.model
        this.category = FlinksterCategory(rentalObject.category)
        this.attributes = attributes
        this.equipment = FlinksterEquipment(rentalObject.equipment)
        this.providerRentalObjectId = rentalObject.providerRentalObjectId
        this.availabilitiesLink = rentalObject.links?.availabilities?.href
        this.selfLink = rentalObject.links?.rentalobjects?.href
        this.damageLink = rentalObject.links?.damages?.href
        rentalObject.prices?.let {
            for (price in it) {
                this.prices.add(FlinksterPrice(price))
                this.sumOfAllPrices += price.grossAmount
            }
        }

        // True only for type vehicle or vehicle_electric, ignoring case; a null type gives false.
        hasDamageReport = ("vehicle".equals(type, ignoreCase = true) || "vehicle_electric".equals(type, ignoreCase = true))

        // APP if start or stop accepts only the app, CARD if both start and stop accept a card, REST otherwise
        val startApp = rentalObject.access?.start?.accessMedia?.all { "app".equals(it.type, ignoreCase = true) } ?: false
        // all on an empty accessMedia list is true, so a side that lists no media counts as
        // app-only, while a missing list gives false.
        val stopApp = rentalObject.access?.stop?.accessMedia?.all { "app".equals(it.type, ignoreCase = true) } ?: false
        val startCard = rentalObject.access?.start?.accessMedia?.any { "card".equals(it.type, ignoreCase = true) } ?: false
        val stopCard = rentalObject.access?.stop?.accessMedia?.any { "card" == it.type } ?: false
        this.access =
            when {
                // The app check runs first: start [app] with stop [card] yields APP, start [card]
                // with stop [card] yields CARD, and start [card] with a stop list holding no card
                // yields REST.
                startApp || stopApp -> FlinksterAccess.APP
                startCard -> if (stopCard) FlinksterAccess.CARD else FlinksterAccess.REST

                else -> FlinksterAccess.REST
            }
        // Prefers the provider carried in the source, then the passed one, then a pair with blank
        // name and uid, so provider is never null.
        this.provider =
            rentalObject.provider
                ?: provider
                ?: KeyNamePair().apply { name = ""; uid = "" }
    }

    /**
     * Builds attributes from the source's own attribute data and passes no fallback provider.
     */
    constructor(rentalObject: RentalObject) : this(rentalObject, FlinksterAttributes.transform(rentalObject.attributes), null)

    constructor(rentalObject: RentalObject, provider: KeyNamePair) : this(rentalObject, FlinksterAttributes.transform(rentalObject.attributes), provider)

    @Throws(ValidationException::class)
    constructor(parcel: Parcel) {
        uid = parcel.readString() ?: throw ValidationException("Uid is missing.")
        name = parcel.readString() ?: throw ValidationException("Name is missing.")
        type = parcel.readString()
        model = parcel.readString()
        category = parcel.readParcelable(FlinksterCategory::class.java.classLoader)
        equipment = parcel.readParcelable(FlinksterEquipment::class.java.classLoader)
        // The !! throws if no attributes parcelable was written.
        attributes = parcel.readParcelable(FlinksterAttributes::class.java.classLoader)!!

        providerRentalObjectId = parcel.readString()
        hasDamageReport = parcel.readByte() != 0.toByte()
        availabilitiesLink = parcel.readString()
        selfLink = parcel.readString()
        damageLink = parcel.readString()
        // The stored total is read back rather than recomputed from prices.
        sumOfAllPrices = parcel.readDouble()
        // Access is restored by ordinal, so reordering FlinksterAccess constants changes what
        // parcels decode to.
        access = FlinksterAccess.values()[parcel.readInt()]
        provider = parcel.readParcelable(KeyNamePair::class.java.classLoader) ?: KeyNamePair().apply { name = ""; uid = "" }
        imageUrlPath = parcel.readString()
        parcel.readList(prices, FlinksterPrice::class.java.classLoader)
    }

    /**
     * Returns the first price that is both preferred and of type time, ignoring case, or null;
     * getKmPrice does the same for distance.
     */
    fun getTimePrice(): FlinksterPrice? {
        return prices.firstOrNull { it.isPreferredPrice && "time".equals(it.priceType, ignoreCase = true) }
    }

    fun getKmPrice(): FlinksterPrice? {
        return prices.firstOrNull { it.isPreferredPrice && "distance".equals(it.priceType, ignoreCase = true) }
    }

    val isPoolVehicle: Boolean
        get() = "vehiclepool".equals(type, ignoreCase = true)

    val isFreefloat: Boolean
        get() = "freefloating".equals(model, ignoreCase = true)

    val isSmartphoneOnly: Boolean
        get() = access == FlinksterAccess.APP

    fun canReportDamage(): Boolean {
        return true
    }

    fun hasEquipment(equipmentType: EquipmentType): Boolean {
        return equipment?.hasEquipment(equipmentType.key) ?: false
    }

    /**
     * Two objects with the same uid are equal whatever their other fields or subclass, and
     * hashCode agrees by hashing uid alone.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? FlinksterRentalObject)?.uid == uid
    }

    override fun hashCode(): Int {
        return uid.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(model)
        parcel.writeParcelable(category, flags)
        parcel.writeParcelable(equipment, flags)
        parcel.writeParcelable(attributes, flags)

        parcel.writeString(providerRentalObjectId)
        parcel.writeByte((if (hasDamageReport) 1 else 0).toByte())
        parcel.writeString(availabilitiesLink)
        parcel.writeString(selfLink)
        parcel.writeString(damageLink)
        parcel.writeDouble(sumOfAllPrices)
        parcel.writeInt(access.ordinal)
        parcel.writeParcelable(provider, flags)
        parcel.writeString(imageUrlPath)
        parcel.writeList(prices)
    }

    companion object CREATOR : Parcelable.Creator<FlinksterRentalObject> {
        override fun createFromParcel(parcel: Parcel): FlinksterRentalObject {
            return FlinksterRentalObject(parcel)
        }

        override fun newArray(size: Int): Array<FlinksterRentalObject?> {
            return arrayOfNulls(size)
        }
    }
}
