package com.minevan.songengineer;

import android.content.DialogInterface;

/**
 * Cancels the dialog; host is kept but not used.
 */
class CancelDialogListener5 implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener host;
    CancelDialogListener5(PopupMenuItemClickListener host) {
        this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int erer) {
        dialog.cancel();
    }
}
