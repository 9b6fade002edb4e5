package us.mimemex.android.fragment;

import android.support.v4.app.Fragment;

/**
 * Base fragment for simpler ViewPager setup.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Each pager page returns a drawable resource id; CameraFragment returns R.drawable.ic_camera.
     */
    public abstract int getResId();

}
