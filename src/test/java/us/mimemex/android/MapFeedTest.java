/*
 * Runs MainActivity against the PostsServer stub, which is started before and stopped after every
 * test. The tests check what the feed leaves in PostData and as marker labels on the stub map, and
 * the toasts shown for offline and empty feeds. Posts are put on the server before launch because
 * the first fetch happens while the activity starts.
 */
package us.mimemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

import stubs.PostsServer;
import us.mimemex.android.activity.MainActivity;
import us.mimemex.android.db.PostData;
import us.mimemex.android.db.model.Post;
import us.mimemex.android.rest.model.CreatePostResponse;

@RunWith(RobolectricTestRunner.class)
public class MapFeedTest {

    private PostsServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = Harness.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Titles of every stored post, in getAllPosts order.
     */
    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (Post post : PostData.get(RuntimeEnvironment.getApplication()).getAllPosts()) {
            titles.add(post.title);
        }
        return titles;
    }

    @Test
    public void firstLaunchStoresTheHawaiiPostsAndShowsTheirMarkersAndRefreshFetchesAgain() throws Exception {
        Harness.putPost("Ala Moana", "geo_latitude", "21.291", "geo_longitude", "-157.843");
        Harness.putPost("Hilo", "geo_latitude", "19.721", "geo_longitude", "-155.084");
        // Seattle lies far from the other two and Nowhere has no coordinates; the asserts expect
        // both to be kept out of storage and off the map.
        Harness.putPost("Seattle", "geo_latitude", "47.606", "geo_longitude", "-122.332");
        Harness.putPost("Nowhere", "floor_level", "Level 2");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Harness.waitForProgress();
        assertEquals(Arrays.asList("Ala Moana", "Hilo"), storedTitles());
        assertEquals(Arrays.asList("Ala Moana", "Hilo"), Harness.markerTitles(activity));

        Harness.putPost("Kona", "geo_latitude", "19.640", "geo_longitude", "-155.996");
        // The refresh button fetches again: Kona now shows up, and the server log holds two GET
        // /spaces.json, one from launch and one from the click.
        activity.findViewById(R.id.refreshButton).performClick();
        Harness.waitForProgress();
        assertEquals(Arrays.asList("Ala Moana", "Hilo", "Kona"), Harness.markerTitles(activity));
        assertEquals(2, Collections.frequency(mServer.requests(), "GET /spaces.json"));
    }

    @Test
    public void offlineSaysSoAndFetchesNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection; the app must toast no_internet_try_again
        // and send nothing to the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Harness.idle();
        assertEquals(activity.getString(R.string.no_internet_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(mServer.requests().isEmpty());
    }

    @Test
    public void anEmptyFeedSaysNoEntriesAndKeepsTheStoredPosts() throws Exception {
        // No posts are put, so the server's feed is empty and the first fetch toasts
        // no_entries_found.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Harness.waitForProgress();
        assertEquals(activity.getString(R.string.no_entries_found), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Gson's fromJson reads leniently, so the unquoted keys and single quotes parse; this post
        // is stored directly rather than fetched.
        PostData.get(activity).insert(new Gson().fromJson("{ID: 7, title: 'Ala Moana', featured_image: '/media/1.jpg',"
                + " metadata: [{key: 'geo_latitude', value: '21.291'}, {key: 'geo_longitude', value: '-157.843'}]}",
                CreatePostResponse.class));
        // The refresh still finds an empty feed, yet the stored post stays, gets its marker, and
        // no toast appears.
        activity.findViewById(R.id.refreshButton).performClick();
        Harness.waitForProgress();
        assertEquals(Arrays.asList("Ala Moana"), storedTitles());
        assertEquals(Arrays.asList("Ala Moana"), Harness.markerTitles(activity));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
