/*
 * Dialog button handler whose click only cancels the dialog, so nothing is replaced and no state
 * changes.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ReplaceCancelListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener dialogListener;

    ReplaceCancelListener(PopupMenuItemClickListener c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
