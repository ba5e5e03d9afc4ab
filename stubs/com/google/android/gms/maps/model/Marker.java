/*
 * Stand-in for Google Maps (not usable without Google Play services): a marker on the map, with
 * its position and z-index; remove takes it off the map's markers.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    public final LatLng position;
    public float zIndex;
    private final List<Marker> map;

    public Marker(LatLng position, List<Marker> map) {
        this.position = position;
        this.map = map;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        map.remove(this);
    }
}
