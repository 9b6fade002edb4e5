/*
 * Checks whether a coordinate falls inside a fixed rectangle, built from a northwest and a
 * southeast corner, that serves as the Hawaii bounds.
 */
package us.mimemex.android.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtil {

    private static final LatLng NORTHWEST = new LatLng(22.522787, -161.082201);
    private static final LatLng SOUTHEAST = new LatLng(18.792001, -154.765063);
    /**
     * The builder spans the box enclosing both corner points.
     */
    private static final LatLngBounds HAWAII_BOUNDS =
            LatLngBounds.builder().include(NORTHWEST).include(SOUTHEAST).build();

    public static boolean isInHawaii(LatLng latLng) {
        return HAWAII_BOUNDS.contains(latLng);
    }
}
