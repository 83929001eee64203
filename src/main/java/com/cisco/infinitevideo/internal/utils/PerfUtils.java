package com.cisco.infinitevideo.internal.utils;

/**
 * Measures the time since it was made.
 */
public class PerfUtils
{
    private final long start = System.currentTimeMillis();

    public void check(LogUtils log, String label)
    {
        log.v(label + ": " + (System.currentTimeMillis() - start) + " ms");
    }
}
