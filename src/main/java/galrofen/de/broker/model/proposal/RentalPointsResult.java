/*
 * Wraps one page of a paged rental-point query result: the HAL-style "_links", "page" and
 * "_embedded" JSON sections as Gson maps them. Parcelling writes embedded, links, page in that
 * sequence, unlike the field declaration order, and the Parcel constructor reads them back in the
 * same sequence.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.LinksSelf;
import galrofen.de.broker.model.base.Page;

public class RentalPointsResult implements Parcelable {

    /**
     * Mapped from the "_links" key of the response.
     */
    @SerializedName("_links")
    @Expose
    private LinksSelf links;
    @SerializedName("page")
    @Expose
    private Page page;
    /**
     * Mapped from the "_embedded" key; holds the result content for this page.
     */
    @SerializedName("_embedded")
    @Expose
    private Embedded embedded;

    /**
     * Read order embedded, links, page must match writeToParcel exactly; it does not follow the
     * field order above, so reordering fields alone is safe but reordering these reads is not.
     */
    protected RentalPointsResult(Parcel in) {
        this.embedded = (Embedded) in.readValue(Embedded.class.getClassLoader());
        this.links = (LinksSelf) in.readValue(LinksSelf.class.getClassLoader());
        this.page = (Page) in.readValue(Page.class.getClassLoader());
    }

    public RentalPointsResult() {
    }

    /**
     *
     * @return
     * The embedded
     */
    public Embedded getEmbedded() {
        return embedded;
    }

    /**
     *
     * @param embedded
     * The _embedded
     */
    public void setEmbedded(Embedded embedded) {
        this.embedded = embedded;
    }

    /**
     *
     * @return
     * The links
     */
    public LinksSelf getLinks() {
        return links;
    }

    /**
     *
     * @param links
     * The _links
     */
    public void setLinks(LinksSelf links) {
        this.links = links;
    }


    /**
     *
     * @return
     * The page
     */
    public Page getPage() {
        return page;
    }

    /**
     *
     * @param page
     * The page
     */
    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Used by Android to rebuild RentalPointsResult instances, for example when passed through an
     * Intent or Bundle.
     */
    public static final Parcelable.Creator<RentalPointsResult> CREATOR = new Parcelable.Creator<RentalPointsResult>() {
        @Override
        public RentalPointsResult createFromParcel(Parcel source) {
            return new RentalPointsResult(source);
        }

        @Override
        public RentalPointsResult[] newArray(int size) {
            return new RentalPointsResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested value must be a type Parcel.writeValue accepts, or writing throws at
        // runtime.
        dest.writeValue(this.embedded);
        dest.writeValue(this.links);
        dest.writeValue(this.page);
    }
}
