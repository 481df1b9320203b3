package sg.com.m1.m1eload.utils;

import android.content.Context;

/**
 * Holds an application-wide Context so it can be reached without passing it around.
 */
public class AppContextHolder {
    private static Context context;
    /**
     * Returns null until setContext has been called.
     */
    public static Context getContext() {
        return context;
    }
    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }
}
