/*
 * Wraps a category, built from either a Category or a KeyNamePair, as a filter with a name and a
 * uid, and passes it through a Parcel. Identity rests on the uid alone, for both equals and
 * hashCode.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcel;

import de.fenvonia.flinkster.search.Filter;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import galrofen.de.broker.model.base.KeyNamePair;
import galrofen.de.broker.model.category.Category;

public class FlinksterCategory extends FlinksterFromAPIng implements Filter {
    
    
    private String name;
    private String uid;
    
    public String getName() {
        return name;
    }
    
    public String getUid() {
        return uid;
    }
    
    
    
    public FlinksterCategory(Category category){
        // A null category leaves name and uid null; a category with a null name or uid makes
        // validateField throw IllegalArgumentException.
        if(category != null) {
            this.name = (String) validateField(category.getName());
            this.uid = (String) validateField(category.getUid());
        }
    }
    
    public FlinksterCategory(KeyNamePair keyNamePair){
        if(keyNamePair != null) {
            this.name = (String) validateField(keyNamePair.getName());
            this.uid = (String) validateField(keyNamePair.getUid());
        }
    }
    
    public static final Creator<FlinksterCategory> CREATOR = new Creator<FlinksterCategory>() {
        @Override
        public FlinksterCategory createFromParcel(Parcel in) {
            return new FlinksterCategory(in);
        }
        
        @Override
        public FlinksterCategory[] newArray(int size) {
            return new FlinksterCategory[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uid);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads name then uid, the same order writeToParcel writes them.
     */
    protected FlinksterCategory(Parcel in) {
        name = in.readString();
        uid = in.readString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FlinksterCategory)) {
            return false;
        }
        FlinksterCategory other = (FlinksterCategory) obj;
        // A null uid never compares equal, so two categories without a uid differ unless they are
        // the same instance; different names with the same uid count as equal.
        return getUid() != null && getUid().equals(other.getUid());
    }
    
    @Override
    public int hashCode() {
        // Hashes only the uid to stay consistent with equals.
        return new HashCodeBuilder(17, 37).
                append(getUid()).
                build();
    }
}
