// Stand-in for Smart Location: location fixes from the GPS and network providers of
// android.location.LocationManager, delivered on the main looper.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class SmartLocation {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private LocationControl control;

    private SmartLocation(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        if (control == null) {
            control = new LocationControl();
        }
        return control;
    }

    private boolean isEnabled(String provider) {
        return manager.isProviderEnabled(provider);
    }

    public class LocationState {
        public boolean isAnyProviderAvailable() {
            return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    public class LocationControl implements LocationListener {
        private boolean oneFix;
        private boolean fixed;
        private OnLocationUpdatedListener listener;

        public LocationState state() {
            return new LocationState();
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            stop();
            this.listener = listener;
            fixed = false;
            for (String provider : PROVIDERS) {
                if (isEnabled(provider)) {
                    try {
                        // Updates come straight from LocationManager's GPS and network providers,
                        // with no minimum time or distance. Smart Location by default uses Google
                        // Play services' fused provider and falls back to LocationManager only
                        // when that is unavailable.
                        manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                    } catch (SecurityException e) {
                        // No location permission: no updates.
                    }
                }
            }
        }

        public void stop() {
            manager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (listener == null || (oneFix && fixed)) {
                return;
            }
            fixed = true;
            if (oneFix) {
                stop();
            }
            listener.onLocationUpdated(location);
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
}
