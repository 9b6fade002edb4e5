/*
 * Robolectric tests of the rules for downloaded posts: how CreatePostResponse reads coordinates
 * and fallbacks from its metadata list, how Post.fromDownloadedPost rejects places outside Hawaii,
 * and how PostData.insertAll skips repeated IDs. Gson's lenient reader accepts the unquoted keys
 * and single quotes used here.
 */
package us.mimemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import us.mimemex.android.db.PostData;
import us.mimemex.android.db.model.Post;
import us.mimemex.android.rest.model.CreatePostResponse;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private static CreatePostResponse response(String json) {
        return new Gson().fromJson(json, CreatePostResponse.class);
    }

    /**
     * Builds a response with the given ID, a title of space plus the ID, a featured image, and the
     * coordinates as string metadata values.
     */
    private static CreatePostResponse at(int id, double lat, double lng) {
        return response("{ID: " + id + ", title: 'space " + id + "', featured_image: '/media/1.jpg', metadata: ["
                + "{key: 'geo_latitude', value: '" + lat + "'}, {key: 'geo_longitude', value: '" + lng + "'}]}");
    }

    @Test
    public void coordinatesComeFromTheFirstParseableValueOfAMatchingKey() {
        // 'north' can't be parsed and is skipped; 21.3 under my_Geo_Latitude is taken before the
        // exact key's 22, so keys match regardless of case and by containing geo_latitude, and the
        // first parseable value wins.
        LatLng latLng = response("{metadata: [{key: 'GEO_LATITUDE', value: 'north'}, {key: 'my_Geo_Latitude', value: '21.3'},"
                + " {key: 'geo_latitude', value: '22'}, {key: 'geo_longitude', value: '-157.8'}]}").getLatLngFromMetadata();
        assertEquals(21.3, latLng.latitude, 0);
        assertEquals(-157.8, latLng.longitude, 0);
        // Either coordinate alone gives null.
        assertNull(response("{metadata: [{key: 'geo_latitude', value: '21.3'}]}").getLatLngFromMetadata());
        assertNull(response("{metadata: [{key: 'geo_longitude', value: '-157.8'}]}").getLatLngFromMetadata());
    }

    @Test
    public void aisleFloorAndAddressFallBackWhenMissing() {
        CreatePostResponse post = response("{metadata: []}");
        assertEquals("None", post.getAccessAisle());
        assertEquals("Ground Level", post.getFloorLevel());
        assertEquals("", post.getAddress());
    }

    @Test
    public void onlyPostsInsideHawaiiAreStoredAndARepeatedIdIsNotAddedAgain() throws Exception {
        // Longitude -150 lies east of the islands, so no Post is made; this check needs no
        // database.
        assertNull(Post.fromDownloadedPost(at(4, 21.291, -150.0)));

        Harness.forgetDatabase();
        PostData data = PostData.get(RuntimeEnvironment.getApplication());
        // IDs 1 and 2 are inside, 3 is outside and the second 1 repeats, so two are inserted; in
        // the next batch 2 is already stored and 5 is new, leaving three posts.
        assertEquals(2, data.insertAll(Arrays.asList(at(1, 21.291, -157.843), at(2, 19.721, -155.084),
                at(3, 47.606, -122.332), at(1, 21.291, -157.843))));
        assertEquals(1, data.insertAll(Arrays.asList(at(2, 19.721, -155.084), at(5, 20.9, -156.5))));
        assertEquals(3, data.getAllPosts().size());
    }
}
