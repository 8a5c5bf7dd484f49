/*
 * Button handler that cancels the dialog it belongs to, closing it and firing any cancel listener
 * registered on that dialog.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ClearPianoCancelListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener parent;

    ClearPianoCancelListener(PopupMenuItemClickListener parent){ this.parent=parent; }

    @Override
    public void onClick(DialogInterface dialog, int which)  {
        dialog.cancel();
    }
};
