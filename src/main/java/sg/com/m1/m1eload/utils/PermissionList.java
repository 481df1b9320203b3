/*
 * Keeps the storage read, storage write and coarse location permission names together in one
 * shared array.
 */
package sg.com.m1.m1eload.utils;

import android.Manifest;

public class PermissionList {
    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
