/*
 * Single-method callback that receives each location handed on by LocationCallbackAdapter.
 */
package sg.com.m1.m1eload.utils.location;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
}
