/*
 * Dialog button handler that cancels the dialog it was clicked in and does nothing else.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{

final EditPartActivity activity;

DialogCancelListener(EditPartActivity a) { this.activity = a; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
