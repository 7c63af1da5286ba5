package com.amazon.android.o;

import com.amazon.android.framework.util.KiwiLogger;

import java.util.Date;

/**
 * A cached value that does not expire.
 */
final class c extends b
{
    /** The cache that owns this value. */
    private d b;

    /**
     * Constructor.
     * 
     *@param  cache         cache that owns this value
     *@param  value         The actual value being cached
     *@param  creationDate  Date when the value was created
     */
    c(d cache, Object value, Date creationDate)
    {
        super(value, creationDate);
        // Kept so this value stays tied to the cache that created it.
        b = cache;
    }

    /**
     * Expire this value. This is no-op and will merely log an error. This value must not expire.
     * 
     */
    @Override
    protected final void doExpiration()
    {
        // Reaching this method means something expired a value that is meant to live for the whole
        // cache lifetime; it only logs, so the value stays.
        if (KiwiLogger.ERROR_ON) d.a_4.error("Woah, non-expirable value was expired!!!!");
    }
}
