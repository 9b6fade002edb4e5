/*
 * Location and network helpers for the activities. Location updates are started and stopped
 * through the main activity's client, with the activity itself passed as the listener that
 * receives them. GPS status is checked with a prompt that sends the user to settings or closes the
 * activity, and network connectivity is read from the active network.
 */
package us.mimemex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import us.mimemex.android.R;
import us.mimemex.android.activity.MainActivity;

public class ConnectionUtil {

    /**
     * Does nothing unless the client is already connected, so callers must call this again after
     * the client connects or no updates arrive.
     */
    public static void getLocationUpdates(final MainActivity activity) {
        if (activity.getClient().isConnected()) {
            // No interval or priority is set on this request.
            LocationRequest request = new LocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(activity.getClient(), request, activity);
        }
    }

    /**
     * Also skipped while disconnected; the same activity instance must be passed as when updates
     * were requested.
     */
    public static void removeLocationUpdates(final MainActivity activity) {
        if (activity.getClient().isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(activity.getClient(), activity);
        }
    }

    /**
     * Returns the GPS state at call time; when disabled it shows the dialog and returns false at
     * once, without waiting for the user's choice.
     */
    public static boolean requestEnablingGps(final Activity activity) {
        LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!enabled) {
            AlertDialog.Builder alertDialogBuilder;
            // The themed builder constructor is only used on Honeycomb or later.
            if (VersionUtil.canUseFeature(Build.VERSION_CODES.HONEYCOMB)) {
                alertDialogBuilder = new AlertDialog.Builder(activity, R.style.StyledDialog);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(activity);
            }
            AlertDialog alertDialog = alertDialogBuilder.setTitle(R.string.enable_gps_title)
                    .setMessage(R.string.enable_gps_message)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining GPS closes the calling activity.
                            activity.finish();
                            dialog.dismiss();
                        }

                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Going to GPS settings//
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the system location settings; this method is not re-run when
                            // the user comes back, so the caller must check again.
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }

                    }).setCancelable(false).create();
            alertDialog.show();
        }
        return enabled;
    }

    /**
     * True only when there is an active network and it reports connected; a null active network
     * means offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
