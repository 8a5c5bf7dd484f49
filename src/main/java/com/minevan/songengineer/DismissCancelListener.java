/*
 * Closes the dialog that raised the click by calling cancel(), which also fires any cancel
 * listener registered on that dialog.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener dialogListener;

    DismissCancelListener(PopupMenuItemClickListener c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
