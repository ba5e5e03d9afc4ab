/*
 * Stand-in for Google Maps (its MapFragment never calls onMapReady without Google Play services):
 * the callback that MapFragment.getMapAsync calls with the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
