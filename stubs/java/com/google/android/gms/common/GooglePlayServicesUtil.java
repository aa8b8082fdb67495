// Stand-in for Google Play services' GooglePlayServicesUtil: the host program counts as available
// when the package "com.google.android.gms" is installed on the phone (a PackageManager lookup);
// the error dialog is a plain AlertDialog that tells the user it is missing.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

    static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /** ConnectionResult.SUCCESS when the Play services package is installed, else SERVICE_MISSING. */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * A dialog that tells the user Google Play services is missing; its button closes it. The
     * request code is not used: there is no store to send the user to.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message = errorCode == ConnectionResult.SUCCESS
                ? "Google Play services is available."
                : "This app needs Google Play services, which is not installed on this phone.";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
