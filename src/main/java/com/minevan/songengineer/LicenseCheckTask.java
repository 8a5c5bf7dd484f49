package com.minevan.songengineer;

import android.app.AlertDialog;
import android.os.AsyncTask;

/**
 * Asks the remote configuration for its values and hands the answer to LicenseCheckCallback. When
 * the check cannot be made, a dialog offers to retry it or to reload.
 */
class LicenseCheckTask extends AsyncTask<Void, Void, Void> {
    public MainActivity activity = null;

    public LicenseCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        checkLicense();
        return null;
    }

    void checkLicense() {
        activity.config.fetch(new b.a.a.a.h.c_2<Boolean>() {
            public void a(b.a.a.a.h.h<Boolean> result) {
                new LicenseCheckCallback(activity).a(result);
                if (!result.e())
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(activity).setMessage("The license could not be checked.").setCancelable(false).setPositiveButton("Retry", new RetryDialogListener(LicenseCheckTask.this)).setNegativeButton("Reload", new ReloadDialogListener(LicenseCheckTask.this)).create().show();
                        }
                    });
            }
        });
    }
}
