// Stand-in for Google Maps' marker options (not available here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private BitmapDescriptor mIcon;
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /**
     * Accepts null, unlike Google Maps, which throws IllegalArgumentException for a null position.
     */
    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
