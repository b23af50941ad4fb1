/*
 * Wraps a serializable value together with the wall-clock time it was wrapped and a timeout in
 * milliseconds, which is fifteen minutes when none is given.
 */
package de.fenvonia.flinkster.utils;

import java.io.Serializable;

public class TimeoutHolder <T extends Serializable> implements Serializable
{
    private static final long DEFAULT_TIMEOUT = 1000 * 60 * 15;
    
    private T valueHolder;
    private long creationTime;
    private long timeout;
    
    public TimeoutHolder(T value)
    {
        this(value, DEFAULT_TIMEOUT);
    }
    
    public TimeoutHolder(T value, long timeout)
    {
        this.valueHolder = value;
        this.creationTime = System.currentTimeMillis();
        this.timeout = timeout;
    }
}
