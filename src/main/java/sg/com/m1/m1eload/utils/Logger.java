/*
 * Holds debug logging under one fixed tag and a root check. The check returns true on the first
 * sign it finds, and false only after every path has been tried.
 */
package sg.com.m1.m1eload.utils;

import android.os.Build;
import android.util.Log;

import java.io.File;

public class Logger {

    private static final String TAG = "M1eload";

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su"
    };

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * A build signed with test keys, or a su binary in one of the usual places.
     */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // Build.TAGS may be null, hence the check before contains.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // One existing path is enough; a file the app cannot see counts as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
