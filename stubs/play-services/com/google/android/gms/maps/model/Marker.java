// Stand-in for Google Maps' marker (not available here): its own position and title.
package com.google.android.gms.maps.model;

/**
 * Position and title are fixed here, unlike Google Maps' mutable Marker.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    public Marker(LatLng position, String title) {
        mPosition = position;
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
