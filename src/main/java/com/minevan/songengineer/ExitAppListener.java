/*
 * Dialog button handler that ends the whole app process at once via System.exit(0), bypassing the
 * activity's normal finish path.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitAppListener(MainActivity act) {
        this.activity = act;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }
}
