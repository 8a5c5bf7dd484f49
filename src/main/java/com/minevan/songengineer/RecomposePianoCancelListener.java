/*
 * Answers No on the piano recompose prompt by cancelling the dialog; nothing else is changed.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class RecomposePianoCancelListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener owner;

    RecomposePianoCancelListener(PopupMenuItemClickListener popupMenuItemClickListener) {
        owner = popupMenuItemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
