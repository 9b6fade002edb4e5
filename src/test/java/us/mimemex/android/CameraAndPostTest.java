/*
 * Robolectric tests of the photo-to-post flow. setUp starts a PostsServer with an empty database
 * and fakes storage, a media store, a camera feature and a camera app. launch opens MainActivity
 * on its camera page and capture plays the camera app. Each test then checks the camera page,
 * CreatePostActivity's upload to the server, or the message shown when something is missing.
 */
package us.mimemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubs.PostsServer;
import us.mimemex.android.activity.CreatePostActivity;
import us.mimemex.android.activity.MainActivity;
import us.mimemex.android.db.PostData;

/**
 * Registering StreetGeocoder here makes every Geocoder lookup in these tests return its one
 * address, which the posted metadata later carries as geo_address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraAndPostTest.StreetGeocoder.class)
public class CameraAndPostTest {

    /**
     * The device's geocoder: every place is on Ala Moana Boulevard.
     */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1450 Ala Moana Blvd");
            return Collections.singletonList(address);
        }
    }

    /**
     * The device's media store, which Android asks to scan the photo's file before the camera app
     * starts: the file keeps its own URI.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is taken as a file path and returned as its file URI under EXTRA_STREAM; the
            // other operations return null or zero, so call is the only one that yields data.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context mApp = RuntimeEnvironment.getApplication();
    private PostsServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // startServer also clears the app's database singleton, so each test begins with no stored
        // posts.
        mServer = Harness.startServer();
        // The device has storage, a media store, a camera and a camera app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaProvider under the media store's authority so calls to that authority
        // reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter needs CATEGORY_DEFAULT because implicit intents passed to startActivity carry
        // that category; without it the capture intent would resolve to nothing.
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(cameraApp, filter);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void launch(boolean located) throws Exception {
        if (located) {
            // The fix is set before the activity is built; 21.291, -157.843 is what the form
            // extras, the posted metadata and the map centre are later compared to.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(21.291);
            fix.setLongitude(-157.843);
            shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Waits for the startup download's progress dialog to close, then moves the pager to page
        // 1, the camera page; page 0 is the map.
        Harness.waitForProgress();
        mActivity.getViewPager().setCurrentItem(1);
    }

    /**
     * Presses Take photo and plays the camera app: a photo of 2048x1536 when resultCode is OK.
     * Returns the capture intent, or null when none started.
     */
    private Intent capture(int resultCode) throws Exception {
        mActivity.findViewById(R.id.takePhotoButton).performClick();
        Harness.idle();
        // getNextStartedActivity consumes the recorded intent; null means the app started no
        // camera app.
        Intent capture = shadowOf(mActivity).getNextStartedActivity();
        if (capture == null) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A real 2048x1536 JPEG is written to the path the app put in EXTRA_OUTPUT, because
            // the result below carries no data and the app must read the photo from that path.
            ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        }
        // receiveResult delivers the result with a null data intent; idle then runs whatever the
        // app posts to the main looper in response.
        shadowOf(mActivity).receiveResult(capture, resultCode, null);
        Harness.idle();
        return capture;
    }

    @Test
    public void aPhotoEnablesContinueWhichOpensTheFormWithThePhotoAndTheFix() throws Exception {
        launch(true);
        String path = ((Uri) capture(Activity.RESULT_OK).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The app chose the path: under Pictures/mimemex, named IMG_ followed by eight digits, six
        // digits and a number, ending in .jpg.
        assertTrue(path, path.matches(".*/Pictures/mimemex/IMG_\\d{8}_\\d{6}_\\d+\\.jpg"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.image)).getDrawable()).getBitmap();
        // A width under 2048 shows the image view holds a scaled-down bitmap, not the full photo.
        assertTrue(shown.getWidth() < 2048);
        assertEquals(View.GONE, mActivity.findViewById(R.id.cameraInstructionsTextView).getVisibility());
        assertTrue(mActivity.findViewById(R.id.continueButton).isEnabled());

        // Taking a photo again asks first; the question, the photo and its path survive
        // recreation. No keeps the photo, Yes starts the camera app.
        mActivity.findViewById(R.id.takePhotoButton).performClick();
        // Recreating while the retake question is open checks that the dialog, the enabled
        // Continue and the hidden instructions all come back in the new activity.
        mController.recreate();
        mActivity = mController.get();
        Harness.idle();
        assertTrue(mActivity.findViewById(R.id.continueButton).isEnabled());
        assertEquals(View.GONE, mActivity.findViewById(R.id.cameraInstructionsTextView).getVisibility());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        // The negative button is No: it closes the dialog and must start no activity.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertFalse(warning.isShowing());
        assertNull(shadowOf(mActivity).peekNextStartedActivity());

        mActivity.findViewById(R.id.continueButton).performClick();
        Intent form = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), form.getComponent().getClassName());
        // The form receives the photo's path and the fix through these extras; the 0 defaults
        // would fail the assertions if an extra were missing.
        assertEquals(path, form.getStringExtra("CreatePostActivity:ExtraImage"));
        assertEquals(21.291, form.getDoubleExtra("CreatePostActivity:ExtraLat", 0), 0);
        assertEquals(-157.843, form.getDoubleExtra("CreatePostActivity:ExtraLng", 0), 0);

        mActivity.findViewById(R.id.takePhotoButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        Intent retake = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, retake.getAction());

        // Cancelling the retake keeps the photo's path; leaving within a second of a post is safe.
        shadowOf(mActivity).receiveResult(retake, Activity.RESULT_CANCELED, null);
        mActivity.findViewById(R.id.continueButton).performClick();
        form = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(path, form.getStringExtra("CreatePostActivity:ExtraImage"));
        // The form reports success, then the activity is torn down and the clock moves a second,
        // so work the app delays after the result runs against a destroyed activity.
        shadowOf(mActivity).receiveResult(form, Activity.RESULT_OK, null);
        mController.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aCancelledCaptureIsForgottenAndMissingStorageCameraOrCameraAppIsToldOf() throws Exception {
        launch(true);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mimemex");
        // A plain file is created where the mimemex album directory would go, so the app can't
        // make the directory and capture returns null with the saving error.
        album.getParentFile().mkdirs();
        assertTrue(album.createNewFile());
        assertNull(capture(Activity.RESULT_CANCELED));
        assertEquals(mApp.getString(R.string.camera_error_saving_photo), ShadowToast.getTextOfLatestToast());
        album.delete();
        // With the file removed, two cancelled captures in a row each start the camera app, and
        // since neither kept a photo, Continue stays disabled.
        capture(Activity.RESULT_CANCELED);
        assertNotNull(capture(Activity.RESULT_CANCELED));
        assertFalse(mActivity.findViewById(R.id.continueButton).isEnabled());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        capture(Activity.RESULT_CANCELED);
        assertEquals(mApp.getString(R.string.camera_error_no_media), ShadowToast.getTextOfLatestToast());

        // Storage stays removed from here on, so the test expects the missing camera app, and then
        // the missing camera feature, to be reported rather than the missing storage.
        shadowOf(mApp.getPackageManager()).removeActivity(new ComponentName("com.example.camera", "com.example.camera.Capture"));
        assertNull(capture(Activity.RESULT_OK));
        assertEquals(mApp.getString(R.string.camera_error_no_camera_activity), ShadowToast.getTextOfLatestToast());

        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertNull(capture(Activity.RESULT_OK));
        assertEquals(mApp.getString(R.string.camera_error_no_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALocationContinueOpensNothing() throws Exception {
        // No last-known location is set, so after a good photo Continue shows the no-location
        // message and starts no form.
        launch(false);
        capture(Activity.RESULT_OK);
        mActivity.findViewById(R.id.continueButton).performClick();
        assertEquals(mApp.getString(R.string.no_geo_yet_try_later), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void theFormPostsTheSpaceAndTheMapShowsIt() throws Exception {
        launch(true);
        // The user pans the map away.
        Harness.map(mActivity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.0, -156.0), 10));
        capture(Activity.RESULT_OK);
        mActivity.findViewById(R.id.continueButton).performClick();
        Intent formIntent = shadowOf(mActivity).getNextStartedActivity();
        // Pausing and stopping MainActivity mirrors it going to the background while the form is
        // open.
        mController.pause().stop();

        ActivityController<CreatePostActivity> form = Robolectric.buildActivity(CreatePostActivity.class, formIntent).setup();
        CreatePostActivity activity = form.get();
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Ala Moana Center");
        Spinner floors = (Spinner) activity.findViewById(R.id.floorsSpinner);
        // The last floor choice reveals the free-text field; its text, Roof, becomes floor_level.
        floors.setSelection(floors.getCount() - 1);
        Harness.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otherEditText).getVisibility());
        ((EditText) activity.findViewById(R.id.otherEditText)).setText("Roof");
        ((Spinner) activity.findViewById(R.id.aislesSpinner)).setSelection(1);
        // Aisle choice 1 posts as access_aisle Left; the submit uploads the photo and the post,
        // and waitForProgress waits for the upload dialog to close.
        activity.findViewById(R.id.submitButton).performClick();
        Harness.waitForProgress();

        // The server's first recorded post is a draft of type space whose metadata lists
        // coordinates, geocoded address, floor and aisle in this order.
        JsonObject post = mServer.posts().get(0);
        assertEquals("Ala Moana Center", post.get("title").getAsString());
        assertEquals("draft", post.get("status").getAsString());
        assertEquals("space", post.get("type").getAsString());
        assertEquals("[geo_latitude=21.291, geo_longitude=-157.843, geo_address=1450 Ala Moana Blvd, floor_level=Roof,"
                + " access_aisle=Left]", metadata(post));
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(mServer.media(post.get("featured_image").getAsString())));
        // The uploaded photo is 1024x768, half of the 2048x1536 capture on each side.
        assertEquals(1024, uploaded.getWidth());
        assertEquals(768, uploaded.getHeight());
        assertEquals("Ala Moana Center", PostData.get(mApp).getAllPosts().get(0).title);
        assertEquals(mApp.getString(R.string.success_new_entry), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Back on the main screen: the camera page resets, the pager goes to the map, which
        // centres on the location and shows the new post.
        shadowOf(mActivity).receiveResult(formIntent, Activity.RESULT_OK, null);
        // The form's result is handed back before restart and resume, as when returning from it;
        // the camera page then holds no photo, so Continue is disabled.
        mController.restart().resume();
        Harness.idle();
        assertFalse(mActivity.findViewById(R.id.continueButton).isEnabled());
        // The one-second advance runs work the app posts with a delay; only after it are the pager
        // on page 0 and the map centred on the fix at zoom 16 with one marker for the new post.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, mActivity.getViewPager().getCurrentItem());
        CameraPosition camera = Harness.map(mActivity).getCameraPosition();
        assertEquals(21.291, camera.target.latitude, 0);
        assertEquals(16, camera.zoom, 0);
        assertEquals(Collections.singletonList("Ala Moana Center"), Harness.markerTitles(mActivity));
    }

    /**
     * Renders the metadata array as [key=value, key=value] in array order, so a whole list can be
     * compared as one string.
     */
    private static String metadata(JsonObject post) {
        StringBuilder text = new StringBuilder();
        for (com.google.gson.JsonElement meta : post.getAsJsonArray("metadata")) {
            text.append(text.length() == 0 ? "[" : ", ").append(meta.getAsJsonObject().get("key").getAsString())
                    .append('=').append(meta.getAsJsonObject().get("value").getAsString());
        }
        return text.append(']').toString();
    }

    @Test
    public void aBlankNameNoNetworkAnUnreadablePhotoOrNoServerSendsNothing() throws Exception {
        // The form is built straight from getPostIntent, without MainActivity, with a photo path
        // that doesn't exist.
        Intent intent = CreatePostActivity.getPostIntent(mApp, "/nonexistent.jpg", 21.291, -157.843);
        CreatePostActivity activity = Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("   ");
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals(mApp.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Ala Moana Center");
        // A photo that can't be read fails the post, and the form stays to try again.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity.findViewById(R.id.submitButton).performClick();
        Harness.waitForProgress();
        assertEquals(mApp.getString(R.string.failed_new_entry), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.submitButton).isEnabled());
        // So does a server that can't be reached.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        // Image data is allowed again, so this failure comes from the stopped server.
        mServer.stop();
        activity.findViewById(R.id.submitButton).performClick();
        Harness.waitForProgress();
        assertEquals(mApp.getString(R.string.failed_new_entry), ShadowToast.getTextOfLatestToast());

        // Without an active network the message appears at once, without waiting for progress;
        // across all four attempts the server recorded no request and the form never finished.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals(mApp.getString(R.string.no_internet_try_again), ShadowToast.getTextOfLatestToast());
        Harness.idle();
        assertTrue(mServer.requests().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
