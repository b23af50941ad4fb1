/*
 * Extends the self link with first, next and last links for paged lists. Parceling writes the
 * parent's self link first and then the three page links, and reading follows the same order. The
 * parent part must come first in both directions.
 */
package galrofen.de.broker.model.base;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinksList extends LinksSelf {


    @SerializedName("first")
    @Expose
    private Href first;
    @SerializedName("next")
    @Expose
    private Href next;
    @SerializedName("last")
    @Expose
    private Href last;

    public LinksList() {
        super();
    }

    protected LinksList(Parcel in) {
        // Must run first, because LinksSelf wrote its self link at the start of the parcel.
        super(in);

        // Each page link may be null. writeParcelable marks a null, and readParcelable returns
        // null for it.
        first = in.readParcelable(Href.class.getClassLoader());
        next = in.readParcelable(Href.class.getClassLoader());
        last = in.readParcelable(Href.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(first, flags);
        dest.writeParcelable(next, flags);
        dest.writeParcelable(last, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A separate CREATOR makes a parcel written by a LinksList come back as a LinksList rather
     * than a plain LinksSelf.
     */
    public static final Creator<LinksList> CREATOR = new Creator<LinksList>() {
        @Override
        public LinksList createFromParcel(Parcel in) {
            return new LinksList(in);
        }

        @Override
        public LinksList[] newArray(int size) {
            return new LinksList[size];
        }
    };

    public Href getFirst() {
        return first;
    }

    public void setFirst(Href first) {
        this.first = first;
    }

    public Href getNext() {
        return next;
    }

    public void setNext(Href next) {
        this.next = next;
    }

    public Href getLast() {
        return last;
    }

    public void setLast(Href last) {
        this.last = last;
    }
}
