/*
 * Dialog button handler that only cancels its dialog, so no lead part is recomposed and playback
 * is left as it was.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class RecomposeLeadCancelListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener dialogListener;

    RecomposeLeadCancelListener(PopupMenuItemClickListener c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
