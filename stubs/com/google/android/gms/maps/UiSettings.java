/*
 * Stand-in for Google Maps (its MapFragment never calls onMapReady without Google Play services):
 * the map's gesture and toolbar switches, kept as set.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomGestures = true;
    public boolean tiltGestures = true;
    public boolean rotateGestures = true;
    public boolean mapToolbar = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
