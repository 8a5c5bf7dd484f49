package com.minevan.songengineer;

import android.content.DialogInterface;

//ClearLeadCancelListener
//OnClickListener for the cancel button of a PopupMenuItemClickListener dialog
//simply closes the dialog
class ClearLeadCancelListener implements
        DialogInterface.OnClickListener {


    //reference to the enclosing popup menu item listener
    final PopupMenuItemClickListener owner;

    ClearLeadCancelListener(PopupMenuItemClickListener popupItemClickListener) {
        owner = popupItemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() rather than dismiss() also fires any OnCancelListener set on the dialog.
        dialog.cancel();
    }
}
