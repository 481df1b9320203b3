package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the crash-report service, which can't be reached here: initialising it does nothing.
 */
public class CrashReport {

    /**
     * Bugly itself starts crash capture here.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
