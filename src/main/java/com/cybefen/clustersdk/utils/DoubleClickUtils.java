package com.cybefen.clustersdk.utils;

import android.os.SystemClock;

public class DoubleClickUtils {
    private static final long INTERVAL_MS = 1000;
    private static long lastCallTime = -1;

    /**
     * True when the previous call was less than a second ago.
     */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean tooSoon = lastCallTime >= 0 && now - lastCallTime < INTERVAL_MS;
        lastCallTime = now;
        return tooSoon;
    }
}
