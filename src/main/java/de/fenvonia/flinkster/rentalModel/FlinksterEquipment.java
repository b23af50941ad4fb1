/*
 * Keeps a vehicle's equipment map and a ready-made text of all its equipment, and passes both
 * through a Parcel, with the map sent as a serialized HashMap.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import java.util.HashMap;

import galrofen.de.broker.model.proposal.Equipment;

public class FlinksterEquipment extends FlinksterFromAPIng {
    private HashMap<String, String> equipments;
    private String allEquipmentString;
    
    public FlinksterEquipment(Equipment equipment){
        equipments = equipment.getEquipments();
        this.allEquipmentString = equipment.getAllEquimentsString();
    }
    
    public String getAllEquipmentString() {
        return allEquipmentString;
    }
    
    /**
     * Checks only whether the key exists in the map, not its value; the map must be non-null.
     */
    public Boolean hasEquipment(String equipmentKey){
        return equipments.containsKey(equipmentKey);
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The map goes first and the string second; the Parcel constructor reads them in that
        // order and casts the map back to HashMap.
        dest.writeSerializable(equipments);
        dest.writeString(allEquipmentString);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    protected FlinksterEquipment(Parcel in) {
        equipments = (HashMap<String, String>) in.readSerializable();
        allEquipmentString = in.readString();
    }
    
    public static final Creator<FlinksterEquipment> CREATOR = new Creator<FlinksterEquipment>() {
        @Override
        public FlinksterEquipment createFromParcel(Parcel in) {
            return new FlinksterEquipment(in);
        }
        
        @Override
        public FlinksterEquipment[] newArray(int size) {
            return new FlinksterEquipment[size];
        }
    };
}
