/*
 * Replacement for com.mukesh.permissions.AppPermissions, which no registry serves: checks and asks for
 * runtime permissions for the activity it was given. The answer goes to that activity's
 * onRequestPermissionsResult (the request is the activity's, not a fragment's).
 */
package com.mukesh.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class AppPermissions {

    private final Activity activity;

    public AppPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
