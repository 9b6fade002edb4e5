// Stand-in for Google Maps (not available here): no tiles are drawn. Markers are labelled views
// in the fragment's area, and the camera is a target and a zoom.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final ViewGroup mArea;
    private final UiSettings mUiSettings = new UiSettings();
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap(ViewGroup area) {
        mArea = area;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Ignored here; Google Maps would show the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /**
     * The marker keeps the options' values as they are now; pressing its label calls the
     * info-window listener.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition(), options.getTitle());
        TextView label = new TextView(mArea.getContext());
        label.setText(marker.getTitle());
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.HSVToColor(new float[] {options.getIcon().getHue(), 0.5f, 1}));
        label.setPadding(16, 8, 16, 8);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mArea.addView(label);
        return marker;
    }

    public void clear() {
        mArea.removeAllViews();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.getTarget(), update.getZoom());
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /**
     * Jumps at once and notifies straight away, unlike Google Maps, which animates the camera over
     * time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public static class UiSettings {
        /**
         * Ignored here; Google Maps would turn rotate gestures on or off.
         */
        public void setRotateGesturesEnabled(boolean enabled) {
        }
    }
}
