/*
 * Adds a pause access medium to what the proposal-side superclass holds, and extends that
 * superclass's parcel format by appending pause after whatever the superclass writes.
 */
package galrofen.de.broker.model.bookingList;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.proposal.Start;

/**
 * Access media of a booked rental object: the proposal's start and stop, plus pause.
 */
public class Access extends galrofen.de.broker.model.proposal.Access {

    @SerializedName("pause")
    @Expose
    private Start pause;

    public Access() {
    }

    /**
     * Reads start and stop as the superclass writes them, then pause.
     */
    protected Access(Parcel in) {
        // The superclass must read first because writeToParcel calls super first; swapping the
        // order would read pause out of the superclass's bytes.
        super(in);
        pause = in.readParcelable(Start.class.getClassLoader());
    }

    public Start getPause() {
        return pause;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(pause, flags);
    }

    /**
     * Own creator so that unparceling rebuilds this subclass, pause included, through the Parcel
     * constructor above.
     */
    public static final Creator<Access> CREATOR = new Creator<Access>() {
        @Override
        public Access createFromParcel(Parcel in) {
            return new Access(in);
        }

        @Override
        public Access[] newArray(int size) {
            return new Access[size];
        }
    };
}
