// Stand-in for Google Maps' fragment (not available here): a plain area in which the map shows
// each marker as a labelled view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout area = new LinearLayout(inflater.getContext());
        area.setOrientation(LinearLayout.VERTICAL);
        mMap = new GoogleMap(area);
        return area;
    }

    /**
     * Null until the fragment's view is created.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
