/*
 * Dialog button handler whose click cancels the dialog it came from, closing it and firing any
 * cancel listener.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ConfirmCancelClickListener implements DialogInterface.OnClickListener  {
    final EditPartActivity activity;
    ConfirmCancelClickListener(EditPartActivity activity_ref) {
        this.activity= activity_ref;
    }
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
