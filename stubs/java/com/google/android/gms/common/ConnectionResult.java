// Stand-in for Google Play services' ConnectionResult: the status codes that
// GooglePlayServicesUtil.isGooglePlayServicesAvailable gives back.
package com.google.android.gms.common;

public final class ConnectionResult {

    /** Google Play services is installed on the phone. */
    public static final int SUCCESS = 0;

    /** Google Play services is not installed on the phone. */
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
