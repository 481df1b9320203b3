/*
 * Keeps one process-wide wrapper around LocationManager and asks it for a single fix, trying GPS
 * first and the network provider second. The result arrives through the given
 * LocationCallbackAdapter on the main looper.
 */
package sg.com.m1.m1eload.utils.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

public class LocationHelper {

    private static LocationHelper instance;
    private LocationManager locationManager;

    private LocationHelper(Context context) {
        // The application context is used instead of the caller's, so the static instance holds no
        // activity that was passed in.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationHelper getInstance(Context context) {
        // The first call creates the instance; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Asks for one update from GPS, or from the network provider when GPS is off. Nothing is
     * asked when both are off.
     */
    public void requestLocation(LocationCallbackAdapter listener) {
        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider != null) {
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        }
    }
}
