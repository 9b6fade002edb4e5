/*
 * Supplies the view pager with three fixed fragments and their tab icons: map at index 0, camera
 * at 1, about at 2. The instances are created once in the constructor, and the same ones are
 * returned on every request.
 */
package us.mimemex.android.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import us.mimemex.android.fragment.AboutFragment;
import us.mimemex.android.fragment.BaseFragment;
import us.mimemex.android.fragment.CameraFragment;
import us.mimemex.android.fragment.GoogleMapFragment;

public class TabPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{
    private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();

    public TabPagerAdapter(FragmentManager fm)
    {
        super(fm);
        mFragments.add(new GoogleMapFragment());
        mFragments.add(new CameraFragment());
        mFragments.add(new AboutFragment());
    }

    @Override
    public Fragment getItem(int index)
    {
        if (index < mFragments.size() && index >= 0)
        {
            return mFragments.get(index);
        }
        // Out-of-range indexes fail with both numbers, e.g. index 3 on three tabs gives
        // "Fragments: 3, index: 3".
        throw new IndexOutOfBoundsException(String.format("Fragments: %d, index: %d", mFragments.size(), index));
    }

    @Override
    public int getIconResId(int index)
    {
        if (index < mFragments.size() && index >= 0)
        {
            return mFragments.get(index).getResId();
        }
        throw new IndexOutOfBoundsException(String.format("Fragments: %d, index: %d", mFragments.size(), index));
    }

    @Override
    public int getCount()
    {
        return mFragments.size();
    }
}
