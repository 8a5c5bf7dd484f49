/*
 * Cancel button of the clear drums dialog: it only cancels the dialog, so the section's
 * instruments stay as they are.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ClearDrumsCancelListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener host;
    ClearDrumsCancelListener(PopupMenuItemClickListener host) {
        this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
