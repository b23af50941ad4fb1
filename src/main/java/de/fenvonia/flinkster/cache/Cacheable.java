package de.fenvonia.flinkster.cache;

/**
 * Contract for entries that CacheManager stores: a key and an expiry test.
 */
public interface Cacheable {
    boolean isExpired();
    String getKey();
}
