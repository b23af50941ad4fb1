/*
 * Holds the area type, two link targets and the uid of an API area, and carries them through an
 * Android Parcel. The API constructor copies each value once into a final field. The Parcel
 * constructor reads the values back in the order writeToParcel wrote them.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import galrofen.de.broker.model.area.AreaType;
import galrofen.de.broker.model.proposal.Area;

public class FlinksterAreaInfo extends FlinksterFromAPIng {
    private final AreaType areaType;
    private final String url;
    private final String availabilityUrl;
    private final String areaUid;
    
    public AreaType getAreaType() {
        return areaType;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getAvailabilityUrl() {
        return availabilityUrl;
    }
    
    public String getAreaUid() {
        return areaUid;
    }
    
    /**
     * Expects the area, its links and both link entries to be non-null, since each getter chain is
     * followed without checks.
     */
    public FlinksterAreaInfo(Area areaFromApiLevel){
        areaType = areaFromApiLevel.getAreaType();
        url = areaFromApiLevel.getLinks().getAreas().getHref();
        availabilityUrl = areaFromApiLevel.getLinks().getRentalObjectAvailabilityInfos().getHref();
        areaUid = areaFromApiLevel.getUid();
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored by its name so the reading side can rebuild it with valueOf; areaType
        // must not be null here.
        dest.writeString(areaType.name());
        dest.writeString(url);
        dest.writeString(availabilityUrl);
        dest.writeString(areaUid);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    protected FlinksterAreaInfo(Parcel in) {
        // Reads must keep the write order: type name, url, availability url, uid.
        areaType = AreaType.valueOf(in.readString());
        url = in.readString();
        availabilityUrl = in.readString();
        areaUid = in.readString();
    }
    
    public static final Creator<FlinksterAreaInfo> CREATOR = new Creator<FlinksterAreaInfo>() {
        @Override
        public FlinksterAreaInfo createFromParcel(Parcel in) {
            return new FlinksterAreaInfo(in);
        }
        
        @Override
        public FlinksterAreaInfo[] newArray(int size) {
            return new FlinksterAreaInfo[size];
        }
    };
}
