/*
 * Gson model of paging numbers; it is Parcelable, and both ints are written and read in field
 * order.
 */
package galrofen.de.broker.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Paging data of a list answer; number is the 0-based index of this page.
 */
public class Page implements Parcelable {

    @SerializedName("number")
    @Expose
    private int number;
    @SerializedName("totalPages")
    @Expose
    private int totalPages;

    public Page() {
    }

    protected Page(Parcel in) {
        // Missing JSON keys leave both ints at 0 before parceling, which reads as page 0 of 0
        // pages.
        number = in.readInt();
        totalPages = in.readInt();
    }

    public int getNumber() {
        return number;
    }

    /**
     * With a 0-based number, the last page is reached when number equals totalPages - 1, e.g. page
     * 4 of 5.
     */
    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeInt(totalPages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
