/*
 * Builds a parcelable map location from a broker Area. The Area constructor takes its position
 * from the first point of the zone geometry and joins several description texts into one location
 * note. It keeps the zone coordinates only until getZoneCoordinatesAndForget takes them. The
 * parcel constructor reads fields in the same order writeToParcel writes them. The coordinates are
 * not written to the parcel, so a copy restored from a parcel has none.
 */
package de.fenvonia.flinkster.rentalModel

import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.google.android.gms.maps.model.LatLng
import de.fenvonia.flinkster.utils.formatAreaAddress
import de.melbevan.carsharing.R
import galrofen.de.broker.model.area.Area
import galrofen.de.broker.model.area.AreaType
import galrofen.de.broker.model.base.KeyNamePair

class FlinksterArea : Parcelable, ILocation {
    override lateinit var geoPos: LatLng
    private lateinit var stationUid: String
    private lateinit var uid: String
    override lateinit var areaType: AreaType
    override lateinit var name: String
    override var returnInfoRes: Int = 0
    lateinit var address: String
        private set
    lateinit var locationNote: String
        private set
    private var zoneCoordinates: List<List<Pair<Double, Double>>>? = null
    private lateinit var provider: KeyNamePair

    override val providerName: String
        get() = provider.name.orEmpty()

    override val providerUid: String
        get() = provider.uid

    override val areaUid: String
        get() = uid

    override fun areaStrokeColor(): Int = R.color.colorPrimary

    override fun includedFillColor(): Int = R.color.polygon_grey_transparent

    fun getLayerIconRes(): Int = R.drawable.marker_car_matched

    /**
     * Hands the list over once by clearing the field. A second call, or a call on an instance
     * built from a Parcel, throws through !!.
     */
    fun getZoneCoordinatesAndForget(): List<List<Pair<Double, Double>>> = zoneCoordinates!!.also {
        zoneCoordinates = null
    }

    constructor(parcel: Parcel) {
        // These reads must match the order of the writes in writeToParcel, field for field.
        geoPos = parcel.readParcelable(LatLng::class.java.classLoader)!!
        provider = parcel.readParcelable(KeyNamePair::class.java.classLoader)!!
        returnInfoRes = parcel.readInt()
        name = parcel.readString()!!
        stationUid = parcel.readString()!!
        uid = parcel.readString()!!
        // The enum is stored by ordinal, so the AreaType constants must keep the same order on the
        // writing and reading sides.
        areaType = AreaType.values()[parcel.readInt()]
        locationNote = parcel.readString()!!
        address = parcel.readString()!!
    }

    constructor(area: Area) {
        val coordinates = area.getGeometry().getPosition().getCoordinates()
        zoneCoordinates = coordinates
        // The first point of the first ring becomes the position, with first as latitude and
        // second as longitude; [[(52.5, 13.4), …]] gives LatLng(52.5, 13.4). An empty geometry
        // throws here.
        geoPos = coordinates[0][0].run {
            LatLng(first, second)
        }
        provider = area.provider
        returnInfoRes = R.string.return_info_station
        name = area.name
        stationUid = area.providerAreaUid
        uid = area.uid
        val areaParking = (if (area.attributes != null) area.attributes!!.parking else null)?.description
        // The note text starts the string, and public transport and parking texts each follow
        // after a blank line if present. For example, note "A", transport "B" and no parking give
        // "A\n\nB".
        this.locationNote = area.attributes?.locationnote?.description ?: ""
        locationNote += (area.attributes?.publictransportation?.description)?.let { "\n\n$it" } ?: ""
        locationNote += areaParking?.let { "\n\n$it" } ?: ""
        address = area.formatAreaAddress()
        areaType = area.areaType
    }

    // Parcelable Support

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(geoPos, flags)
        parcel.writeParcelable(provider, flags)
        parcel.writeInt(returnInfoRes)
        parcel.writeString(name)
        parcel.writeString(stationUid)
        parcel.writeString(uid)
        parcel.writeInt(areaType.ordinal)
        parcel.writeString(locationNote)
        parcel.writeString(address)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FlinksterArea> {
        override fun createFromParcel(parcel: Parcel): FlinksterArea = FlinksterArea(parcel)

        override fun newArray(size: Int): Array<FlinksterArea?> = arrayOfNulls(size)
    }
}
