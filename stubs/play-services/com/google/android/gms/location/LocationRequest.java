// Stand-in for Google Play services' location request (not available here): GPS fixes as they come.
package com.google.android.gms.location;

/**
 * Carries no settings; Play services' request has interval and priority setters.
 */
public class LocationRequest {
}
