/*
 * Dialog button handler that runs the given task's license check again, whichever button index
 * arrives.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final LicenseCheckTask task;
    RetryDialogListener (LicenseCheckTask task) {
        this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int erer) {
        task.checkLicense();
    }
}
