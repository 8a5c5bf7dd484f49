/*
 * Cancels the attached dialog on any button click, whichever button was pressed; the edit activity
 * passed in is only stored.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class DismissEditPartDialogListener implements DialogInterface.OnClickListener {

    EditPartActivity activity = null;

    DismissEditPartDialogListener(EditPartActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

    }
}
