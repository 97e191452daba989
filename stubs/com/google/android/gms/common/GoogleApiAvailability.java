/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services base):
 * the stand-ins in these packages are the Play services this device has, so they are always
 * available and there is no error to resolve.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No update or install of Play services can be offered here.
     */
    public final boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * A dialog that names the error; there is no resolution to start for requestCode.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
