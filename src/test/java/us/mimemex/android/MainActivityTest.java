/*
 * Checks MainActivity's tabbed pager: three pages whose tabs carry the map, camera and about icons
 * in that order, the chosen page surviving a recreate, and the about page's text.
 */
package us.mimemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.mimemex.android.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithMapCameraAndAboutTabsAndKeepsTheSelectedTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().getViewPager();
        assertEquals(3, pager.getAdapter().getCount());

        // The indicator's first child holds one TextView per tab; its left compound drawable,
        // index 0 of getCompoundDrawables, is the icon, matched by resource id.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.pagerIndicator)).getChildAt(0);
        int[] icons = {R.drawable.ic_map, R.drawable.ic_camera, R.drawable.ic_about};
        assertEquals(icons.length, tabs.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(icons[i], shadowOf(tab.getCompoundDrawables()[0]).getCreatedFromResId());
        }

        pager.setCurrentItem(2);
        MainActivity first = controller.get();
        // recreate destroys the first instance and builds a new one from its saved state. Page 2
        // must come back, and the old Play services client must report disconnected; its stub only
        // clears a flag on disconnect.
        controller.recreate();
        assertEquals(2, controller.get().getViewPager().getCurrentItem());
        assertFalse(first.getClient().isConnected());
    }

    @Test
    public void aboutPageSaysWhatTheAppIs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView about = (TextView) ((FragmentPagerAdapter) activity.getViewPager().getAdapter()).getItem(2).getView();
        assertEquals(activity.getString(R.string.about_text), about.getText().toString());
    }
}
