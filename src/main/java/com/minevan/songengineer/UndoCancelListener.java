/*
 * Dialog button handler that only cancels its dialog, so no undo happens and the song stays as it
 * is.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class UndoCancelListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener dialogListener;

    UndoCancelListener(PopupMenuItemClickListener c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
