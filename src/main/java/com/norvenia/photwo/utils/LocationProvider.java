package com.norvenia.photwo.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The location for geotagging photos. While enabled it listens to the GPS and network providers;
 * getLocation gives the newest fix, falling back to the last known one.
 */
public class LocationProvider implements LocationListener {
    private final LocationManager locationManager;
    private final LocationStateListener listener;
    private boolean enabled;
    private Location location;

    public LocationProvider(Activity activity, LocationStateListener listener) {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    /**
     * Null while disabled or when no location is known.
     */
    public Location getLocation() {
        if (!enabled) {
            return null;
        }
        if (location == null) {
            // The newer of the GPS and network last-known fixes, by fix time. It stays until
            // onLocationChanged replaces it.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                } catch (Exception e) {
                    Log.w("LocationProvider", "No last location from " + provider, e);
                }
            }
        }
        return location;
    }

    /**
     * Starts or stops listening; stopping also forgets the location.
     */
    public void setEnabled(boolean enabled) {
        // Without a location service the provider stays disabled.
        if (this.enabled == enabled || locationManager == null) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    // Every 1000 ms with no minimum distance, so every fix arrives.
                    locationManager.requestLocationUpdates(provider, 1000, 0, this);
                } catch (Exception e) {
                    // No such provider on the device, or no permission to use it.
                    Log.w("LocationProvider", "Can't listen to " + provider, e);
                }
            }
        } else {
            locationManager.removeUpdates(this);
            // After this, the next first fix calls onReady again.
            location = null;
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // onReady fires only when nothing was held yet. A location filled in by getLocation counts
        // as held.
        boolean first = location == null;
        location = newLocation;
        if (first) {
            listener.onReady();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Any provider's change is passed on, with no name.
        listener.onChanged(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        listener.onChanged(false);
    }
}
