/*
 * Fragment that inflates the about layout and overrides getResId to return the about icon's
 * drawable id.
 */
package us.mimemex.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.mimemex.android.R;

/**
 * About page: says what the app is.
 */
public class AboutFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public int getResId() {
        return R.drawable.ic_about;
    }

}
