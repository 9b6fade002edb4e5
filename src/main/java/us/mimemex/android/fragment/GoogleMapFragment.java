/*
 * Shows posts as markers on a Google map hosted in a child MySupportMapFragment, and moves the
 * camera to the user's location. Every map access goes through addDelegate, whose queue runs in
 * insertion order once the child fragment is attached, so the delegate that builds
 * mDefaultMarkerOptions is queued before any that add markers. Posts come from the database, or
 * from PostDownloader on first run and on each refresh-button tap, and mMarkers ties each marker
 * back to its Post for info-window clicks. Location events arrive over the Otto bus only between
 * onResume and onPause.
 */
package us.mimemex.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvolix.android.ui.roboto.RobotoButton;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import us.mimemex.android.R;
import us.mimemex.android.activity.MainActivity;
import us.mimemex.android.activity.ViewPostActivity;
import us.mimemex.android.db.PostData;
import us.mimemex.android.db.model.Post;
import us.mimemex.android.event.BusProvider;
import us.mimemex.android.event.LocationUpdateEvent;
import us.mimemex.android.rest.PostDownloader;
import us.mimemex.android.util.ConnectionUtil;
import us.mimemex.android.util.ImageUtil;
import us.mimemex.android.util.PrefUtil;

public class GoogleMapFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = "GoogleMapFragment";

    private MySupportMapFragment mMapFragment;
    /**
     * Becomes true after the first location event or the first camera move off longitude 0; once
     * set, later non-overridden location updates no longer move the camera.
     */
    private boolean mChangedLocation = false;

    /**
     * Maintains mapping of GoogleMap marker object for each post
     */
    private HashMap<Marker, Post> mMarkers = new HashMap<Marker, Post>();
    /**
     * Set false when Play Services are unavailable; then the refresh button is hidden, no map
     * setup delegate is queued and checkForUpdates never starts a download.
     */
    private boolean mHasGms = true;
    /**
     * Shared by every addMarker call, which overwrites its position and title each time; null
     * until the first map delegate has run.
     */
    private MarkerOptions mDefaultMarkerOptions;
    private RobotoButton mRefreshButton;
    /**
     * Hue for BitmapDescriptorFactory.defaultMarker, derived from the light accent color in
     * onViewCreated.
     */
    float mMarkerHue;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_google_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // create map fragment for our view
        mMapFragment = MySupportMapFragment.newInstance();
        // Replacing rather than adding keeps a single map fragment in mapContainer when the view
        // is recreated.
        getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mMapFragment).commit();

        mMarkerHue = ImageUtil.calculateHueFromColor(getResources().getColor(R.color.colorAccentLight));

        // check for google play services and prompt the user to install them if it's not present
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        // Any result other than SUCCESS shows Play Services' own error dialog, with the same
        // result value passed as its request code.
        if (result != ConnectionResult.SUCCESS)
        {
            // Getting the error dialog
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, getActivity(), result);

            // Setting on dismiss listener so that the activity is finished when the dialog is dismissed
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    // if we don't have google play services, kill the activity instance
                    getActivity().finish();
                }
            });

            // Touching outside and the back key can't cancel the dialog, so the user can't get
            // past it onto a map without Play Services.
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            errorDialog.show();

            // mark as not available so we can prevent other operations on google services
            mHasGms = false;
        }

        mRefreshButton = (RobotoButton) view.findViewById(R.id.refreshButton);
        mRefreshButton.setOnClickListener(this);

        if (mHasGms)
        {

            // Runs once the map is attached: builds the tinted default marker options, moves the
            // camera or waits for the first move, disables rotation, shows the my-location layer
            // and opens ViewPostActivity for the Post behind a tapped info window.
            mMapFragment.addDelegate(new MySupportMapFragment.MapAttachDelegate()
            {
                @Override
                public void run()
                {
                    mDefaultMarkerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.defaultMarker(mMarkerHue));

                    setupCameraListener();
                    mMapFragment.getMap().getUiSettings().setRotateGesturesEnabled(false);
                    mMapFragment.getMap().setMyLocationEnabled(true);

                    mMapFragment.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                    {
                        @Override
                        public void onInfoWindowClick(Marker marker)
                        {
                            // mMarkers is keyed by the Marker objects the map returned from
                            // addMarker, so a tapped marker maps straight back to its Post.
                            Post post = mMarkers.get(marker);
                            startActivity(ViewPostActivity.getPostIntent(getActivity(), post));
                        }
                    });
                }
            });
        } else
        {
            // A refresh could not download here anyway, because checkForUpdates skips the download
            // when mHasGms is false.
            mRefreshButton.setVisibility(View.GONE);
        }

        // download posts on the first run, otherwise show the posts already stored
        if (!PrefUtil.hasCheckedForUpdates())
        {
            // First run downloads; the download callback sets the checked flag, so later views
            // load from the database instead.
            checkForUpdates();
        } else
        {
            loadDataFromDb();

            // Queued after loadDataFromDb's delegate, so the camera is set up on this path as
            // well.
            mMapFragment.addDelegate(new MySupportMapFragment.MapAttachDelegate()
            {
                @Override
                public void run()
                {
                    setupCameraListener();
                }
            });
        }
    }

    @Override
    public int getResId()
    {
        // Tab icon, read by TabPagerAdapter.getIconResId.
        return R.drawable.ic_map;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // ensure we're registered so we receive location update events
        BusProvider.getInstance().register(this);
        // Once a download has happened, stored posts are added again; addMarker skips any post
        // that already has a marker, so resuming doesn't duplicate them.
        if (PrefUtil.hasCheckedForUpdates())
        {
            for (Post p : PostData.get(getActivity()).getAllPosts())
            {
                addMarker(p);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the register in onResume, so location events are delivered only while the
        // fragment is resumed.
        BusProvider.getInstance().unregister(this);
    }

    private void setupCameraListener()
    {
        // Requires the host activity to be MainActivity; getLatLng may return null when no
        // location is known yet.
        LatLng latLng = ((MainActivity) getActivity()).getLatLng();

        if (latLng != null)
        {
            // A known location goes through the normal path as a non-overridden event, so it
            // animates only if the camera hasn't already moved.
            onLocationUpdate(new LocationUpdateEvent(latLng, false));
        } else
        {
            // With no location yet, the first camera move off longitude 0 sets mChangedLocation
            // and removes this listener, after which non-overridden location events leave the
            // camera alone.
            mMapFragment.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
            {
                @Override
                public void onCameraChange(CameraPosition cameraPosition)
                {
                    // once we move away from our default position (0,0) mark as changed
                    // as part of a workaround to stop zooming in again if we navigated
                    // away from the page (otherwise the camera would focus on our current
                    // location when we came BACK to the page)
                    if (!mChangedLocation && cameraPosition.target.longitude != 0)
                    {
                        mChangedLocation = true;
                        mMapFragment.getMap().setOnCameraChangeListener(null);
                    }
                }
            });
        }

    }

    private void loadDataFromDb()
    {
        mMapFragment.addDelegate(new MySupportMapFragment.MapAttachDelegate()
        {
            @Override
            public void run()
            {
                // clear out any map markers
                mMapFragment.getMap().clear();
                // The map and mMarkers are cleared together to stay in step; clearing only
                // mMarkers would leave markers on the map that addMarker no longer knows about.
                mMarkers.clear();

                // load post data from database
                for (Post p : PostData.get(getActivity()).getAllPosts())
                {
                    addMarker(p);
                }
            }
        });
    }

    protected void animateToPosition(final LatLng location)
    {
        mMapFragment.addDelegate(new MySupportMapFragment.MapAttachDelegate()
        {
            @Override
            public void run()
            {
                // Zoom 16 here and in moveToPosition, so an overridden location and the first fix
                // end at the same zoom.
                mMapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
            }
        });
    }

    protected void moveToPosition(final LatLng location)
    {
        mMapFragment.addDelegate(new MySupportMapFragment.MapAttachDelegate()
        {
            @Override
            public void run()
            {
                mMapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
            }
        });
    }

    protected void addMarker(Post post)
    {
        // containsValue scans every mapped post and relies on Post's equality, so a post already
        // on the map, for example re-added by onResume, gets no second marker.
        if (!mMarkers.containsValue(post))
        {
            Marker marker = mMapFragment.getMap().addMarker(mDefaultMarkerOptions
                    .position(new LatLng(post.lat, post.lng))
                    .title(post.title));
            mMarkers.put(marker, post);
        }
    }

    @Subscribe
    public void onLocationUpdate(LocationUpdateEvent event)
    {
        // An overridden location always jumps the camera without animation; otherwise only the
        // first update animates. Example: the first ordinary fix animates and sets the flag, a
        // second ordinary fix does nothing, and an override still moves the camera.
        if (event.isOverridden())
        {
            moveToPosition(event.getLatLng());
        } else if (!mChangedLocation)
        {
            animateToPosition(event.getLatLng());
        }

        // Set after either branch, so an override also counts as the first location.
        mChangedLocation = true;
    }

    private void checkForUpdates()
    {
        // Offline shows a toast; online without Play Services does nothing.
        if (ConnectionUtil.isOnline(getActivity()))
        {
            if (mHasGms)
            {
                // download posts from the server
                PostDownloader downloader = new PostDownloader(getActivity(), new PostDownloader.Callback()
                {
                    @Override
                    public void onResults(final List<Post> response)
                    {
                        // Set before the isAdded check, so a finished download counts even if the
                        // fragment was detached meanwhile.
                        PrefUtil.setHasCheckedForUpdates(true);

                        // The callback arrives after the background task; once the fragment is
                        // detached, getActivity and the map can no longer be used.
                        if (isAdded())
                        {
                            if (response != null && !response.isEmpty())
                            {
                                mMapFragment.addDelegate(new MySupportMapFragment.MapAttachDelegate()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Replaces every existing marker with the returned set;
                                        // PostDownloader returns the database's posts, so this
                                        // matches what loadDataFromDb would show.
                                        mMarkers.clear();
                                        mMapFragment.getMap().clear();
                                        for (Post post : response)
                                        {
                                            addMarker(post);
                                        }
                                    }
                                });
                            } else
                            {
                                // Reached on a null or empty list; PostDownloader returns the
                                // stored posts, so an empty list means nothing is stored either.
                                Toast.makeText(getActivity(), R.string.no_entries_found, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                downloader.execute();
            }
        } else
        {
            Toast.makeText(getActivity(), R.string.no_internet_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the refresh button registers this listener, so any click re-runs the download
        // check.
        checkForUpdates();
    }

}
