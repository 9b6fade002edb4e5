/*
 * Home screen that hosts a tabbed ViewPager and tracks the device location for its pages. A
 * GoogleApiClient with the location API connects in onCreate and disconnects in onDestroy. On
 * connection the last known location is published and live updates are requested through
 * ConnectionUtil; that request repeats on each resume while connected and whenever location
 * providers change. Each new fix is stored in mLatLng and posted on the event bus as a
 * LocationUpdateEvent, and pages can also read the position, the client and the pager through the
 * public getters.
 */
package us.mimemex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.viewpagerindicator.TabPageIndicator;

import us.mimemex.android.R;
import us.mimemex.android.event.BusProvider;
import us.mimemex.android.event.LocationUpdateEvent;
import us.mimemex.android.pager.TabPagerAdapter;
import us.mimemex.android.util.ConnectionUtil;
import us.mimemex.android.util.PrefUtil;

public class MainActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Bundle key for the current tab, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_SELECTED_TAB_INDEX = "MainActivity:ExtraSelectedTabIndex";

    private GoogleApiClient mApiClient;

    private LatLng mLatLng;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PrefUtil is initialised first, before the layout and the pager are set up.
        PrefUtil.init(this);
        setContentView(R.layout.activity_main);

        mApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect() returns at once; onConnected or onConnectionFailed reports the outcome later.
        mApiClient.connect();

        setupViews();

        // Restore the previously selected tab.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(EXTRA_SELECTED_TAB_INDEX)) {
            int index = savedInstanceState.getInt(EXTRA_SELECTED_TAB_INDEX);
            if (mViewPager != null) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the Activity is resumed, and it reruns the
        // location setup when location providers are switched on or off.
        registerReceiver(RECEIVER, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // If the client has not connected yet, onConnected does the setup instead, so this branch
        // covers resumes after the connection exists.
        if (mApiClient.isConnected()) {
            setupLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the receiver and the location updates stop while the Activity is not
        // in the foreground.
        unregisterReceiver(RECEIVER);
        ConnectionUtil.removeLocationUpdates(this);
    }

    @Override
    protected void onDestroy() {
        mApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the visible tab so onCreate can reselect it after recreation.
        outState.putInt(EXTRA_SELECTED_TAB_INDEX, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void setupViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.pagerIndicator);
        pageIndicator.setViewPager(mViewPager);
    }

    private void setupLocationUpdates() {
        // Location updates are requested only when ConnectionUtil.requestEnablingGps returns true.
        boolean isEnabled = ConnectionUtil.requestEnablingGps(this);
        if (isEnabled) {
            ConnectionUtil.getLocationUpdates(this);
        }
    }

    /**
     * Any exception from registering is swallowed and null is returned. unregisterReceiver
     * likewise ignores failures, such as removing a receiver that is not registered.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent intent = null;
        try {
            intent = super.registerReceiver(receiver, filter);
        } catch (Exception e) {
            // Do nothing.
        }
        return intent;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            // Do nothing.
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known fix is published at once so listeners get a position before the first
        // live update. It is null when no fix exists, and then nothing is posted.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
        if (loc != null) {
            onLocationChanged(loc);
            mLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        }
        setupLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix is posted with override false; other callers can use the public
        // sendLocationUpdate to post the current mLatLng with true.
        if (location != null) {
            mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            sendLocationUpdate(false);
        }
    }

    public void sendLocationUpdate(boolean override) {
        // mLatLng can still be null here if this is called before any fix has arrived.
        BusProvider.getInstance().post(new LocationUpdateEvent(mLatLng, override));
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public GoogleApiClient getClient() {
        return mApiClient;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Any provider change goes through the same setup path used in onResume and onConnected.
     */
    public final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupLocationUpdates();
        }
    };
}
