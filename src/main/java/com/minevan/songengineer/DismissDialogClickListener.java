/*
 * View click handler that closes the given Dialog with dismiss(), which, unlike cancel(), does not
 * fire the dialog's cancel listener.
 */
package com.minevan.songengineer;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(MainActivity act, Dialog d) {
        this.activity = act;
        this.dialog = d;
    }
    public void onClick(View v) {
        dialog.dismiss();
    }
}
