/*
 * Feeds fake GPS fixes into MainActivity through Robolectric's shadow LocationManager and checks
 * where each one lands: the activity's getLatLng(), the LocationUpdateEvent posts on the Otto bus,
 * and the stub map's camera. A fix counts only while the activity is asking for updates, because
 * the LocationServices stub hands on only what the GPS provider delivers to its registered
 * listener. The last test launches with GPS off and drives the dialog that the activity shows.
 */
package us.mimemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.CameraPosition;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import us.mimemex.android.activity.MainActivity;
import us.mimemex.android.event.BusProvider;
import us.mimemex.android.event.LocationUpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Shadowed in every test, either to inject fixes or to switch the GPS provider on and off.
     */
    private final LocationManager mLocationManager = (LocationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.LOCATION_SERVICE);

    /**
     * Filled by onLocationUpdate only while this instance is registered on the bus. JUnit builds a
     * fresh instance for each test, so the list starts empty every time.
     */
    private final List<LocationUpdateEvent> mEvents = new ArrayList<>();

    @Subscribe
    public void onLocationUpdate(LocationUpdateEvent event) {
        mEvents.add(event);
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners the shadow holds for the GPS provider,
        // so an activity that has stopped asking for updates gets nothing.
        shadowOf(mLocationManager).simulateLocation(location);
        Harness.idle();
    }

    /**
     * The latest dialog other than the map's download progress.
     */
    private static AlertDialog gpsDialog() {
        // Searches backwards from the newest shown dialog. ProgressDialog is itself an
        // AlertDialog, so the instanceof test is what skips it; with no other dialog, i reaches -1
        // and get throws, which fails the test.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
    }

    @Test
    public void fixesReachTheActivityTheBusAndTheMapCamera() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Registered after setup so that launch-time events are not counted, and unregistered in
        // finally so the bus singleton never keeps this instance if the fix throws.
        BusProvider.getInstance().register(this);
        try {
            fix(21.291, -157.843);
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        assertEquals(21.291, activity.getLatLng().latitude, 0);
        assertEquals(1, mEvents.size());
        assertEquals(-157.843, mEvents.get(0).getLatLng().longitude, 0);
        assertFalse(mEvents.get(0).isOverridden());
        CameraPosition camera = Harness.map(activity).getCameraPosition();
        assertEquals(21.291, camera.target.latitude, 0);
        assertEquals(16, camera.zoom, 0);

        // A second fix leaves the camera on the first one, 21.291; only after
        // sendLocationUpdate(true) does it move to 19.721.
        fix(19.721, -155.084);
        assertEquals(21.291, Harness.map(activity).getCameraPosition().target.latitude, 0);
        activity.sendLocationUpdate(true);
        Harness.idle();
        assertEquals(19.721, Harness.map(activity).getCameraPosition().target.latitude, 0);
    }

    @Test
    public void updatesStopOnPauseAndAreAskedAgainOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // While paused, the fix is dropped, so getLatLng() stays null; resume must ask for updates
        // again for the next fix to be kept.
        controller.pause();
        fix(21.291, -157.843);
        assertNull(controller.get().getLatLng());

        controller.resume();
        fix(21.291, -157.843);
        assertEquals(21.291, controller.get().getLatLng().latitude, 0);
    }

    @Test
    public void withGpsOffYesOpensTheSettingsAndNoClosesTheApp() throws Exception {
        // Turned off before launch, so the activity shows its GPS dialog while starting.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = gpsDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Turning GPS on changes the providers, and updates are asked for.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Harness.idle();
        fix(21.291, -157.843);
        assertEquals(21.291, activity.getLatLng().latitude, 0);

        // A second activity, launched with GPS off again, checks the negative button: declining
        // must finish it.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity declined = Robolectric.setupActivity(MainActivity.class);
        gpsDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertTrue(declined.isFinishing());
    }
}
