/*
 * Dialog button handler that only cancels its dialog, leaving the activity, the song and all
 * settings untouched.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitCancelListener(MainActivity act) {
        this.activity = act;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
