/*
 * Dialog button handler: a click cancels the dialog it came from, which closes it and fires any
 * cancel listener.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final EditPartActivity activity;
    CancelClickListener(EditPartActivity activity_ref) {
        this.activity= activity_ref;
    }
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
