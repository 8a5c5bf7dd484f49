/*
 * Dialog button handler whose only effect is cancelling the dialog; no activity or song state is
 * changed.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCancelListener(MainActivity act) {
        this.activity = act;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
