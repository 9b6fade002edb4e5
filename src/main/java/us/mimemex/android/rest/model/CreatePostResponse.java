/*
 * Response for a created post, with helpers that read location, access aisle, floor level and
 * address out of its key/value metadata. Each helper scans the metadata list in order and falls
 * back to a fixed value when no matching entry exists.
 */
package us.mimemex.android.rest.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CreatePostResponse {
    public int ID;
    public String URL;

    public String title;
    public String type;

    public String featured_image;

    public List<Metadata> metadata;

    public static class Metadata {
        public String id;
        public String key;
        public String value;
    }

    /**
     * Double.MIN_VALUE marks a coordinate as not yet found, so a null result means a latitude or
     * longitude was absent or unparseable. Keys match case-insensitively by substring, so
     * "GEO_LATITUDE_X" also counts.
     */
    public LatLng getLatLngFromMetadata() {
        double lat = Double.MIN_VALUE, lng = Double.MIN_VALUE;
        for (Metadata meta : metadata) {
            // Once both coordinates are set, the scan stops at the next entry.
            if (lat == Double.MIN_VALUE || lng == Double.MIN_VALUE) {
                // Because of the else-if, one entry can set only one coordinate; a failed parse
                // leaves the sentinel so a later matching entry can still supply the value.
                if (lat == Double.MIN_VALUE && meta.key.toLowerCase().contains("geo_latitude")) {
                    try {
                        lat = Double.parseDouble(meta.value);
                    } catch (Exception ex) {}
                } else if (lng == Double.MIN_VALUE && meta.key.toLowerCase().contains("geo_longitude")) {
                    try {
                        lng = Double.parseDouble(meta.value);
                    } catch (Exception ex) {}
                }
            } else { // valid lat and lng
                break;
            }
        }
        if (lat == Double.MIN_VALUE || lng == Double.MIN_VALUE) {
            // invalid lat/long
            return null;
        }
        return new LatLng(lat, lng);
    }

    /**
     * Returns the value of the first entry whose key is exactly "access_aisle" (case-sensitive),
     * or "None".
     */
    public String getAccessAisle() {
        for (Metadata meta : metadata) {
            if (meta.key.equals("access_aisle")) {
                return meta.value;
            }
        }

        return "None";
    }

    /**
     * First exact "floor_level" match wins; otherwise defaults to "Ground Level".
     */
    public String getFloorLevel() {
        for (Metadata meta : metadata) {
            if (meta.key.equals("floor_level")) {
                return meta.value;
            }
        }

        return "Ground Level";
    }

    /**
     * Returns an empty string, not null, when no "geo_address" entry exists.
     */
    public String getAddress() {
        for (Metadata meta : metadata) {
            if (meta.key.equals("geo_address")) {
                return meta.value;
            }
        }

        return "";
    }
}
