/*
 * Bridges the platform listener to LocationCallback, so callers implement one method instead of
 * four. Only location changes are forwarded; the provider and status events are ignored.
 */
package sg.com.m1.m1eload.utils.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener that hands each new location to a LocationCallback.
 */
public class LocationCallbackAdapter implements LocationListener {

    private LocationCallback callback;

    public LocationCallbackAdapter(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The callback given to the constructor must not be null; it runs on whatever looper the
        // request named.
        callback.onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
