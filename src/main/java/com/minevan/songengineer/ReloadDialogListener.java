/*
 * Dialog button handler that tells the activity held by the given license task to reload,
 * whichever button index arrives.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener {
    final LicenseCheckTask task;
    ReloadDialogListener (LicenseCheckTask task) {
        this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int erer) {
        task.activity.reload();
    }
}
