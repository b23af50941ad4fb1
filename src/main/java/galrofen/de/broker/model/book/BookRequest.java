/*
 * Mutable Gson request body filled through setters and serialized under the listed JSON names.
 * Between screens it is copied through a Parcel that writes and reads its seven fields in one
 * fixed order. Only areaUid and rentalObjectUid have getters; the other fields are set and then
 * sent.
 */
package galrofen.de.broker.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of a new booking. It is composed step by step (area and rental object first, times, card
 * and booking infos on confirmation), so it travels between screens as a Parcelable.
 */
public class BookRequest implements Parcelable {

    @SerializedName("areaUid")
    @Expose
    private String areaUid;
    @SerializedName("rentalObjectUid")
    @Expose
    private String rentalObjectUid;
    @SerializedName("begin")
    @Expose
    private String begin;
    @SerializedName("end")
    @Expose
    private String end;
    @SerializedName("membershipCardUID")
    @Expose
    private String membershipCardUID;
    /**
     * Stays null until setBookingInfos is called.
     */
    @SerializedName("bookingInfos")
    @Expose
    private ArrayList<BookingInfo> bookingInfos;
    @SerializedName("bookingUserMessage")
    @Expose
    private String bookingUserMessage;

    public BookRequest() {
    }

    /**
     * Must read the fields exactly in the order writeToParcel writes them: five strings, then the
     * info list, then the message. A new field has to be added at the same place in both methods.
     */
    protected BookRequest(Parcel in) {
        areaUid = in.readString();
        rentalObjectUid = in.readString();
        begin = in.readString();
        end = in.readString();
        membershipCardUID = in.readString();
        // createTypedArrayList rebuilds each entry through BookingInfo.CREATOR; a list written as
        // null by writeTypedList comes back as null.
        bookingInfos = in.createTypedArrayList(BookingInfo.CREATOR);
        bookingUserMessage = in.readString();
    }

    public String getAreaUid() {
        return areaUid;
    }

    public void setAreaUid(String areaUid) {
        this.areaUid = areaUid;
    }

    public String getRentalObjectUid() {
        return rentalObjectUid;
    }

    public void setRentalObjectUid(String rentalObjectUid) {
        this.rentalObjectUid = rentalObjectUid;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setMembershipCardUID(String membershipCardUID) {
        this.membershipCardUID = membershipCardUID;
    }

    public void setBookingInfos(ArrayList<BookingInfo> bookingInfos) {
        this.bookingInfos = bookingInfos;
    }

    public void setBookingUserMessage(String bookingUserMessage) {
        this.bookingUserMessage = bookingUserMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(areaUid);
        dest.writeString(rentalObjectUid);
        dest.writeString(begin);
        dest.writeString(end);
        dest.writeString(membershipCardUID);
        // Writes the list length, then each BookingInfo through its own writeToParcel.
        dest.writeTypedList(bookingInfos);
        dest.writeString(bookingUserMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookRequest> CREATOR = new Creator<BookRequest>() {
        @Override
        public BookRequest createFromParcel(Parcel in) {
            return new BookRequest(in);
        }

        @Override
        public BookRequest[] newArray(int size) {
            return new BookRequest[size];
        }
    };
}
