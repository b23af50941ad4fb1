/*
 * Holds the settings that decide when and where a promotion URL may be shown: a time frame, a
 * minimum gap between displays, an optional display-count limit and optional location data. The
 * object can be passed between components as a Parcelable, and the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. The two recording methods store display
 * state in the app's main SharedPreferences file, under key names the config carries, so checks
 * made elsewhere see the same values across launches.
 */
package de.fenvonia.flinkster.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pair;

import de.melbevan.carsharing.R;

public class PromotionConfig implements Parcelable {
    private String url;

    /** promotion is shown inside the app (using a WebView) when set to true. */
    private boolean stayInWebview = false;

    /**
     * Start and end of the promotion period as two longs; writeToParcel writes both ends with
     * writeLong, so the pair and its values must be non-null when the object is parcelled.
     */
    private Pair<Long, Long> timeFrame;

    /** At least this period in milliseconds must be passed since the last display of the promotion */
    private int timeFrequencyInMS;

    /**
     * SharedPreferences key under which setLastDisplayToNow stores the last display time in epoch
     * milliseconds.
     */
    private String lastDisplayKeyName;
    /**
     * Null until setCountRestriction is called; isCountRestricted needs both this key and
     * maxDisplayCount to be set.
     */
    private String displayCountKeyName;
    private Integer maxDisplayCount;

    /**
     * Center and radius of the promotion area; isLocated is true only when these three and
     * userLocation are all non-null.
     */
    private Double promotionCenterLat;
    private Double promotionCenterLon;
    private Long promotionRadiusInM;

    private Location userLocation;

    /**
     * Reads in the same order writeToParcel writes: url, frequency, the two key names, the boxed
     * max count, time frame start and end, then the WebView flag as 1 or 0. Reordering either side
     * shifts every later value.
     */
    protected PromotionConfig(Parcel in) {
        url = in.readString();
        timeFrequencyInMS = in.readInt();
        lastDisplayKeyName = in.readString();
        displayCountKeyName = in.readString();
        // readValue gives back null when null was written, so an unset limit stays unset after the
        // round trip.
        maxDisplayCount = (Integer) in.readValue(Integer.class.getClassLoader());
        long start = in.readLong();
        long end = in.readLong();
        timeFrame = new Pair<>(start, end);
        stayInWebview = (1 == in.readInt());
    }

    public static final Creator<PromotionConfig> CREATOR = new Creator<PromotionConfig>() {
        @Override
        public PromotionConfig createFromParcel(Parcel in) {
            return new PromotionConfig(in);
        }

        @Override
        public PromotionConfig[] newArray(int size) {
            return new PromotionConfig[size];
        }
    };

    /**
     * @param timeFrequencyInMS the time in milliseconds that should be passed at least between 2 promotion displays
     *                         independent from the display count
     */
    public PromotionConfig(String url, Pair<Long, Long> timeFrame, int timeFrequencyInMS, String lastDisplayKeyName) {
        this.url = url;
        this.timeFrame = timeFrame;
        this.timeFrequencyInMS = timeFrequencyInMS;
        this.lastDisplayKeyName = lastDisplayKeyName;
    }

    /**
     * @see #PromotionConfig(String, Pair, int, String)
     * @param timeFrequencyInMS the time in milliseconds that should be passed at least between 2 promotion displays
     *                         independent from the display count
     */
    public PromotionConfig(String url, Pair<Long, Long> timeFrame, int timeFrequencyInMS, String lastDisplayKeyName, boolean stayInWebview) {
        this(url, timeFrame, timeFrequencyInMS, lastDisplayKeyName);
        this.stayInWebview = stayInWebview;
    }

    public String getUrl() {
        return url;
    }

    public Pair<Long, Long> getTimeFrame() {
        return timeFrame;
    }

    public int getTimeFrequencyInMS() {
        return timeFrequencyInMS;
    }

    public String getLastDisplayKeyName() {
        return lastDisplayKeyName;
    }

    public String getDisplayCountKeyName() {
        return displayCountKeyName;
    }

    /**
     * Unboxes the Integer, so callers should check isCountRestricted first; with no limit set this
     * throws NullPointerException.
     */
    public int getMaxDisplayCount() {
        return maxDisplayCount;
    }

    public Double getPromotionCenterLat() {
        return promotionCenterLat;
    }

    public Double getPromotionCenterLon() {
        return promotionCenterLon;
    }

    public Long getPromotionRadiusInM() {
        return promotionRadiusInM;
    }

    public Location getUserLocation() {
        return userLocation;
    }

    public boolean isStayInWebview() {
        return stayInWebview;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(timeFrequencyInMS);
        dest.writeString(lastDisplayKeyName);
        dest.writeString(displayCountKeyName);
        // writeValue keeps a null limit distinct from zero, which writeInt could not.
        dest.writeValue(maxDisplayCount);
        dest.writeLong(timeFrame.first);
        dest.writeLong(timeFrame.second);
        dest.writeInt(stayInWebview ? 1 : 0);
    }

    /**
     * Turns the count restriction on; after this call isCountRestricted is true as long as the
     * given key name is non-null.
     */
    public void setCountRestriction(String displayCountKeyName, int maxDisplayCount) {
        this.displayCountKeyName = displayCountKeyName;
        this.maxDisplayCount = maxDisplayCount;
    }

    public boolean isLocated() {
        return promotionCenterLat != null && promotionCenterLon != null && promotionRadiusInM != null && userLocation != null;
    }

    public boolean isCountRestricted() {
        return displayCountKeyName != null && maxDisplayCount != null;
    }

    public void setLastDisplayToNow(Context context) {
        // Opens the preference file named by the pref_main string resource; increaseDisplayCount
        // uses the same file, so both values sit side by side.
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_main), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        editor.putLong(lastDisplayKeyName, now);
        // apply writes to disk in the background, while later reads through SharedPreferences see
        // the new value at once.
        editor.apply();
    }

    public void increaseDisplayCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.pref_main), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A missing key counts as 0, so the first call stores 1; a stored 2 becomes 3.
        int viewCount = preferences.getInt(displayCountKeyName, 0);
        editor.putInt(displayCountKeyName, ++viewCount);
        editor.apply();
    }
}
