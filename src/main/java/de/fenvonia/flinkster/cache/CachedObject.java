/*
 * Pairs a string key and value with an absolute expiry time in epoch milliseconds, fixed when the
 * object is built.
 */
package de.fenvonia.flinkster.cache;

public class CachedObject implements Cacheable {

    private  String key;
    private String value;
    /**
     * Zero means no expiry time was set, which isExpired treats as already expired.
     */
    private long timeOfExpiration = 0;

    public CachedObject(String key, String value, int timeToLiveInMins) {
        this.key = key;
        this.value = value;
        setTimeToLive(timeToLiveInMins);
    }

    private void setTimeToLive(int timeToLiveInMins) {
        // A time-to-live of zero or less leaves the entry expired from the start.
        if (timeToLiveInMins > 0) {
            // The 60L forces long arithmetic; for example, 30 minutes gives 1,800,000 ms.
            long mills = timeToLiveInMins * 60L * 1000;
            this.timeOfExpiration = System.currentTimeMillis() + mills;
        }
    }

    @Override
    public boolean isExpired() {
        if (timeOfExpiration <= 0) {
            return true;
        } else {
            return System.currentTimeMillis() - timeOfExpiration > 0;
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
