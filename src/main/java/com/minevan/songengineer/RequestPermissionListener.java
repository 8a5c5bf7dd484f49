/*
 * Requests a single runtime permission, building the full name as "android.permission." plus the
 * stored suffix, so "CAMERA" becomes "android.permission.CAMERA". The result comes back tagged
 * with the activity's permissionRequestCode, and activityContext has to be an Activity.
 */
package com.minevan.songengineer;

import android.app.Activity;
import android.content.DialogInterface;

class RequestPermissionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String permission;

    RequestPermissionListener(MainActivity act, String permission) {
        this.activity = act;
        this.permission = permission;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        androidx.core.app.ActivityCompat.requestPermissions((Activity) this.activity.activityContext, new String[]{"android.permission." + this.permission}, this.activity.permissionRequestCode);
    }
}
