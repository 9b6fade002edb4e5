/*
 * Test helpers shared by the app's tests. startServer clears PostData's singleton and starts a
 * PostsServer, so each test has an empty database and store. putPost seeds posts through the app's
 * own Retrofit service. idle, waitFor and waitForProgress drive Robolectric's main looper, and
 * map, markers and markerTitles reach into MainActivity's pager for the map and its marker views.
 */
package us.mimemex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.mime.TypedFile;
import stubs.PostsServer;
import us.mimemex.android.activity.MainActivity;
import us.mimemex.android.db.PostData;
import us.mimemex.android.rest.BaseHelper;
import us.mimemex.android.rest.RestHelper;
import us.mimemex.android.rest.model.CreatePostRequest;

/**
 * Runs the app against the posts server stand-in.
 */
public final class Harness {

    /**
     * Site URL handed to BaseHelper.getAdapter when seeding posts through the REST service.
     */
    static final String WP_BASE_URL = "https://public-api.wordpress.com/rest/v1.1/sites/mimemex.example";

    /**
     * Forgets the database that an earlier test's application opened: the app keeps it in a
     * static for the life of its process.
     */
    public static void forgetDatabase() throws Exception {
        // Sets PostData's private static sInstance to null by reflection; if that field is
        // renamed, getDeclaredField throws NoSuchFieldException and every test using startServer
        // fails.
        Field instance = PostData.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts the server with an empty store, for an app with an empty database.
     */
    public static PostsServer startServer() throws Exception {
        forgetDatabase();
        // The server is given a PKCS#12 keystore at this path, resolved against the directory the
        // tests run in.
        return new PostsServer("target/tls/server.p12");
    }

    /**
     * Puts a post in through the REST calls that the app makes: its photo, then the post with
     * metadata given as key, value pairs.
     */
    public static void putPost(String title, String... metadata) throws Exception {
        RestHelper.PostsService service = BaseHelper.getAdapter(WP_BASE_URL).create(RestHelper.PostsService.class);
        File photo = File.createTempFile("space", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file holds the title's bytes rather than image data.
            out.write(title.getBytes());
        }
        CreatePostRequest request = new CreatePostRequest();
        request.title = title;
        request.type = "space";
        // The photo is uploaded first because the post refers to the ID of the first returned
        // media item.
        request.featured_image = service.uploadMedia(new TypedFile("image/jpeg", photo)).media.get(0).ID;
        request.metadata = new ArrayList<>();
        // Metadata comes as alternating key and value, so an odd count makes metadata[i + 1] throw
        // on the last key.
        for (int i = 0; i < metadata.length; i += 2) {
            request.metadata.add(new CreatePostRequest.PostMetadata(metadata[i], metadata[i + 1]));
        }
        service.createPost(request);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline is used because the condition may wait on background threads such
        // as network calls; each 20 ms sleep gives them time, and each idle runs what they posted
        // to the main looper.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Waits for the latest dialog, the progress of a download or an upload, to close.
     */
    public static void waitForProgress() throws InterruptedException {
        // getLatestDialog is dereferenced, so a dialog must already have been shown in this test.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The map of the map page.
     */
    public static GoogleMap map(MainActivity activity) {
        // Page 0 of MainActivity's pager holds the map; its SupportMapFragment sits in that page's
        // child fragment manager under mapContainer.
        Fragment page = ((FragmentPagerAdapter) activity.getViewPager().getAdapter()).getItem(0);
        return ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMap();
    }

    /**
     * The map's area, which holds a labelled view for each marker.
     */
    public static ViewGroup markers(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mapContainer)).getChildAt(0);
    }

    /**
     * Each child of the marker area must be a TextView; titles come back in child order.
     */
    public static List<String> markerTitles(Activity activity) {
        ViewGroup markers = markers(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < markers.getChildCount(); i++) {
            titles.add(((TextView) markers.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
