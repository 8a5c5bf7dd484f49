package com.minevan.songengineer;

import android.content.DialogInterface;

class DeleteItemListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener dialogListener;

    DeleteItemListener(PopupMenuItemClickListener c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        // The row is removed even if refreshSong() then fails, since that failure is ignored.
        // The structure is updated only when a song exists.
        dialogListener.holder.adapter.elements.remove(dialogListener.holder.position);
        dialogListener.holder.adapter.notifyDataSetChanged();
        try {
            if (MainActivity.song != null) {
                MainActivity.song.refreshSong();
            }
        } catch (Exception ignored) {
        }
    }
}
