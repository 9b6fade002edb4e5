/*
 * Carries a location for the bus, together with a flag that the receiver reads through
 * isOverridden.
 */
package us.mimemex.android.event;

import com.google.android.gms.maps.model.LatLng;

/**
 * Bus event for location update.
 */
public class LocationUpdateEvent {

    private LatLng mLatLng;
    private boolean mOverride;

    public LocationUpdateEvent(LatLng latLng, boolean override) {
        mLatLng = latLng;
        mOverride = override;
    }

    public LatLng getLatLng() { return mLatLng; }

    public boolean isOverridden() { return mOverride; }

}
