package de.fenvonia.flinkster.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import de.fenvonia.flinkster.api.DataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Begin/end time range. Getters hand out clones, while the set*, add* and validate* methods change
 * begin and end in place.
 */
public class Timeframe implements Parcelable
{
    private DataManager dataManager;
    private Calendar begin;
    private Calendar end;
    private boolean checkBegin = true;
    public static final Creator<Timeframe> CREATOR = new Creator<Timeframe>() {
        @Override
        public Timeframe createFromParcel(Parcel in) {
            return new Timeframe(in);
        }

        @Override
        public Timeframe[] newArray(int size) {
            return new Timeframe[size];
        }
    };

    private Timeframe() {}

    /**
     * Reads in the order writeToParcel writes. checkBegin and dataManager are not parcelled, so a
     * restored instance has checkBegin true and dataManager null.
     */
    protected Timeframe(Parcel in) {
        this.begin = (Calendar) in.readSerializable();
        this.end = (Calendar) in.readSerializable();
    }

    /**
     * Clones both arguments so later changes by the caller don't reach this instance.
     */
    public Timeframe(Calendar begin, Calendar end)
    {
        this.begin = (Calendar)begin.clone();
        this.end = (Calendar)end.clone();
    }

    /**
     * If there are begin and end inputs, validate with both inputs. If only end input exist,
     * validate only the end input
     * @param check Whether to only validate the end input
     */
    public void validateEndOnly(boolean check)
    {
        // The flag is inverted: passing true turns begin validation off.
        this.checkBegin = !check;
    }
    /**
     * Returns a copy of begin.
     */
    public Calendar getBegin()
    {
        return (Calendar)this.begin.clone();
    }
    
    /**
     * Returns a copy of begin day at zero hours.
     */
    public Calendar getStartOfBeginDay()
    {
        return DateUtils.startOfDay(this.begin);
    }

    /** Gets the end of the end day. **/
    public Calendar getEndOfEndDay() {
        // goto next day, and set to start
        return DateUtils.daysFrom(DateUtils.startOfDay(this.end), 1);
    }

    /**
     * Returns a copy of end.
     */
    public Calendar getEnd()
    {
        return (Calendar)this.end.clone();
    }
    
    /**
     * Returns begin and end as a pair of Calendar instances. 
     */
    public Pair<Calendar, Calendar> asCalendarPair()
    {
        return new Pair<>(this.getBegin(), this.getEnd());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(this.begin);
        dest.writeSerializable(this.end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compute the days difference between the start of the begin day and end time.
     */
    public int getDayDifference()
    {
        return DateUtils.timeDiffInDays(this.getStartOfBeginDay(), this.end);
    }

    /**
     * Whole days between the start of today and the start of the begin day. For example, begin
     * tomorrow gives 1 and begin yesterday gives -1.
     */
    public int getBeginOffsetFromToday()
    {
        long dt = this.getStartOfBeginDay().getTimeInMillis() - DateUtils.startOfToday().getTimeInMillis();

        // 24 * 60 * 60 * 1000 = 86,400,000 ms per day; integer division drops any remainder.
        return (int)(dt / (24 * 60 * 60 * 1000));
    }

    public Timeframe intersect(Timeframe other)
    {
        // Overlap test that includes touching endpoints. Ranges that only touch give begin == end,
        // which is rejected below.
        if (this.end.compareTo(other.begin) >= 0 && other.end.compareTo(this.begin) >= 0)
        {
            Timeframe result = new Timeframe();
            
            // Takes the later of the two begins.
            if (this.begin.compareTo(other.begin) > 0)
            {
                result.begin = (Calendar)this.begin.clone();
            } else {
                result.begin = (Calendar)other.begin.clone();
            }
            
            // Takes the earlier of the two ends.
            if (this.end.compareTo(other.end) < 0)
            {
                result.end = (Calendar)this.end.clone();
            } else {
                result.end = (Calendar)other.end.clone();
            }
            
            // A zero-length overlap counts as no intersection.
            if (result.begin.compareTo(result.end) == 0)
            {
                // stub segment
                return null;
            }
            
            return result;
        }
        
        return null;
    }
    
    /**
     * Returns the parts of this range not covered by other. For example, 10:00-14:00 minus
     * 11:00-12:00 gives [10:00-11:00, 12:00-14:00]. If other covers all of this, the list is
     * empty. With null or no overlap, the list is immutable and holds this instance itself.
     */
    public List<Timeframe> subtract(Timeframe other)
    {
        
        if (other == null)
        {
            return Collections.singletonList(this);
        }
        
        Timeframe intersection = this.intersect(other);
        
        if (intersection == null)
        {
            return Collections.singletonList(this);
        }
        
        ArrayList<Timeframe> result = new ArrayList<Timeframe>(2);
        
        
        // Add front part that is out of other.
        if (this.begin.compareTo(intersection.begin) < 0)
        {
            result.add(new Timeframe(this.begin, intersection.begin));
        }
        
        // Add end part that is out of other.
        if (this.end.compareTo(intersection.end) > 0)
        {
            result.add(new Timeframe(intersection.end, this.end));
        }
        
        return result;
    }

    /**
     * Adjusts begin to the earliest allowed begin (unless only the end is validated)
     * and then adjusts end to the minimal end for that begin.
     */
    public void validateBeginChanged(){
        if (checkBegin) {

            Calendar earliestBegin = DateUtils.adjustEarliestBegin(this.begin);

            if (earliestBegin.compareTo(this.begin) != 0) {
                this.begin = earliestBegin;
            }
        }

        // validateBeginChanged and validateEndChanged call each other only when a value actually
        // changed. Recursion stops once the DateUtils adjustments return unchanged values.
        Calendar helpMin = DateUtils.adjustEndMinimal(this.begin, this.end, dataManager);

        // If the end changed, re-validate from the end.
        if (helpMin.compareTo(this.end) != 0){
            this.end = helpMin;
            this.validateEndChanged();
        }
    }

    public void validateEndChanged(){
        if (checkBegin) {
            Calendar begin = DateUtils.adjustBegin(this.begin, this.end);

            if (begin.compareTo(this.begin) != 0){
                // If the begin changed, re-validate from the begin.
                this.begin = begin;
                this.validateBeginChanged();
            }
        }
        else
        {
            // In end-only mode, end is raised to at least DateUtils.getStartTime().
            Calendar now = DateUtils.getStartTime();

            if (now.compareTo(this.end) > 0)
            {
                this.end = now;
            }
        }
    }

    /**
     * Sets the date belonging to the begin time.
     * @param year
     * @param month
     * @param day
     */
    public void setBeginDate(int year, int month, int day)
    {
        this.begin.set(year, month, day);
    }

    /**
     * Sets the date belonging to the end time.
     * @param year
     * @param month
     * @param day
     */
    public void setEndDate(int year, int month, int day)
    {
        Calendar now = DateUtils.startOfToday();

        // The check looks at the current end, before the picked date is applied. An end already
        // before today is set to today's date instead.
        if (now.compareTo(this.end) > 0)
        {
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DATE);
        }

        this.end.set(year, month, day);
    }
    
    public void setBeginTime(int hour, int minute)
    {
        // Quantize minute if necessary
        int mod = minute % 15;
        minute -= mod;
        
        if (mod >= 8)
        {
            minute += 15;
        }
        
        this.begin.set(Calendar.HOUR_OF_DAY, hour);
        this.begin.set(Calendar.MINUTE, minute);
    }
    
    public void setEndTime(int hour, int minute)
    {
        // Quantize minute if necessary
        int mod = minute % 15;
        minute -= mod;
        
        if (mod >= 8)
        {
            minute += 15;
        }
        
        this.end.set(Calendar.HOUR_OF_DAY, hour);
        this.end.set(Calendar.MINUTE, minute);
    }

    /**
     * Goes through setBeginTime, so the sum is quantized. Values outside 0..59 roll the hour, e.g.
     * -15 at :00 gives :45 of the previous hour.
     */
    public void addMinutesBeginTime(int minutes){
        int min = this.begin.get(Calendar.MINUTE);
        min += (minutes);
        setBeginTime(this.begin.get(Calendar.HOUR_OF_DAY), min);
    }

    public void addMinutesEndTime(int minutes){
        int min = this.end.get(Calendar.MINUTE);
        min += (minutes);
        setEndTime(this.end.get(Calendar.HOUR_OF_DAY), min);
    }

    /**
     * check validity of search begin and end dates and adjust end date accordingly.
     */
    public boolean validateDatesSearch()
    {
        boolean result = false;
        // Begin must not lie before the earliest possible start time.
        Calendar minBegin = DateUtils.getStartTime();

        if (minBegin.compareTo(this.begin) > 0)
        {
            this.begin = minBegin;
        }

        // If end is not after begin, set end to begin's date and hour plus one hour.
        if (end.before(begin) || end.equals(begin)) {
            this.end.set(Calendar.DATE, this.begin.get(Calendar.DATE));
            this.end.set(Calendar.MONTH, this.begin.get(Calendar.MONTH));
            this.end.set(Calendar.YEAR, this.begin.get(Calendar.YEAR));
            this.end.set(Calendar.HOUR_OF_DAY, this.begin.get(Calendar.HOUR_OF_DAY));
            this.end.add(Calendar.HOUR_OF_DAY, 1);
        }
        result = !this.end.before(this.begin);


        return result;
    }

    /**
     * Independent copy of begin and end; checkBegin and dataManager are not carried over.
     */
    public Timeframe snapshot()
    {
        return new Timeframe(this.getBegin(), this.getEnd());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Timeframe) {
            Timeframe other = (Timeframe) o;
            return other.begin.equals(this.begin) && other.end.equals(this.end);
        }

        return false;
    }

    public void setDataManager(DataManager dataManager){
        this.dataManager = dataManager;
    }
}
