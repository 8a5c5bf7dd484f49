package com.minevan.songengineer;

import android.content.DialogInterface;

/**
 * Cancels the dialog only. The dialogListener is not used here.
 */
class DismissCancelListener implements DialogInterface.OnClickListener {
    final CancelDialogListener5 dialogListener;

    DismissCancelListener(CancelDialogListener5 c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
