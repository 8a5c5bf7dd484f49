package com.minevan.songengineer;

import android.content.DialogInterface;

/**
 * Cancels the dialog; host is stored but unused here.
 */
class CancelDialogListenerTwo implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener host;
    CancelDialogListenerTwo(PopupMenuItemClickListener host) {
        this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int erer) {
        dialog.cancel();
    }
}
