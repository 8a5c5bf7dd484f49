package com.minevan.songengineer;

import android.content.DialogInterface;

class DeleteItemListener implements DialogInterface.OnClickListener {
    final CancelDialogListener5 dialogListener;

    DeleteItemListener(CancelDialogListener5 c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        // The row is removed even if updateStructure() then fails, since that failure is ignored.
        // The structure is updated only when a song exists.
        dialogListener.parent.adapter.elements.remove(dialogListener.parent.position);
        dialogListener.parent.adapter.notifyDataSetChanged();
        try {
            if (MainActivity.song != null) {
                MainActivity.song.updateStructure();
            }
        } catch (Exception ignored) {
        }
    }
}
