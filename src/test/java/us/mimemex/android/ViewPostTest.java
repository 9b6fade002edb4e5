/*
 * Opens posts the way a user does, by pressing a marker's label on the stub map, and checks
 * ViewPostActivity: the fields and their defaults, the image fetched from the PostsServer stub,
 * the directions intent and the home button. A second test round-trips a Post through a Parcel.
 */
package us.mimemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.PostsServer;
import us.mimemex.android.activity.MainActivity;
import us.mimemex.android.activity.ViewPostActivity;
import us.mimemex.android.db.model.Post;

@RunWith(RobolectricTestRunner.class)
public class ViewPostTest {

    /**
     * Presses the info window of the marker with that title and opens what it starts.
     */
    private static ViewPostActivity open(MainActivity main, String title) {
        // Label views and titles are matched by index, so both must list the markers in the same
        // order. An unknown title gives index -1, then a null child and a NullPointerException.
        Harness.markers(main).getChildAt(Harness.markerTitles(main).indexOf(title)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is launched by hand, since Robolectric records started activities
        // without starting them.
        return Robolectric.buildActivity(ViewPostActivity.class, intent).setup().get();
    }

    private static String text(ViewPostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMarkerOpensItsPostWhichNavigatesThereAndCloses() throws Exception {
        PostsServer server = Harness.startServer();
        try {
            Harness.putPost("Ala Moana Center", "geo_latitude", "21.291", "geo_longitude", "-157.843",
                    "geo_address", "1450 Ala Moana Blvd", "floor_level", "Level 3", "access_aisle", "Left");
            Harness.putPost("Hilo Hattie", "geo_latitude", "19.721", "geo_longitude", "-155.084");
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            Harness.waitForProgress();

            ViewPostActivity post = open(main, "Ala Moana Center");
            assertEquals("Ala Moana Center", text(post, R.id.titleTextView));
            assertEquals("Left", text(post, R.id.aisleValue));
            assertEquals("Level 3", text(post, R.id.floorValue));
            assertEquals("1450 Ala Moana Blvd", text(post, R.id.addressValue));
            // The expected log entry for the first post's image; for a featured_image of "/x" it
            // is "GET /x".
            String image = "GET " + server.posts().get(0).get("featured_image").getAsString();
            Harness.waitFor(() -> server.requests().contains(image));
            Post secure = new Post();
            secure.title = "Secure";
            // substring(4) drops the "GET " prefix, leaving the path, which is joined to an https
            // host; the wait below expects this second activity to make the server see that path
            // once more.
            secure.image = "https://parking-posts.example" + image.substring(4);
            Robolectric.buildActivity(ViewPostActivity.class, ViewPostActivity.getPostIntent(post, secure)).setup();
            Harness.waitFor(() -> Collections.frequency(server.requests(), image) == 2);

            shadowOf(post).clickMenuItem(R.id.navigate);
            Intent directions = shadowOf(post).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, directions.getAction());
            // The directions point at the post's coordinates, 21.291 and -157.843, given as daddr.
            assertEquals("http://maps.google.com/maps?daddr=21.291,-157.843", directions.getDataString());
            shadowOf(post).clickMenuItem(android.R.id.home);
            assertTrue(post.isFinishing());

            // Hilo Hattie has only coordinates, so the asserts expect "None" for the aisle,
            // "Ground Level" for the floor, and both address rows collapsed to height 0.
            ViewPostActivity bare = open(main, "Hilo Hattie");
            assertEquals("None", text(bare, R.id.aisleValue));
            assertEquals("Ground Level", text(bare, R.id.floorValue));
            assertEquals(0, bare.findViewById(R.id.addressTitle).getLayoutParams().height);
            assertEquals(0, bare.findViewById(R.id.addressValue).getLayoutParams().height);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPostKeepsEveryFieldThroughAParcel() {
        Post post = new Post();
        post.id = 7;
        post.title = "Ala Moana Center";
        post.image = "/media/1.jpg";
        post.lat = 21.291;
        post.lng = -157.843;
        post.access_aisle = "Left";
        post.floor = "Level 3";
        post.address = "1450 Ala Moana Blvd";
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first byte the writer wrote.
        parcel.setDataPosition(0);
        Post back = Post.CREATOR.createFromParcel(parcel);
        // Joining all eight fields into one string compares them in a single assert; the doubles
        // enter as their decimal strings.
        assertEquals(post.id + post.title + post.image + post.lat + post.lng + post.access_aisle + post.floor + post.address,
                back.id + back.title + back.image + back.lat + back.lng + back.access_aisle + back.floor + back.address);
    }
}
