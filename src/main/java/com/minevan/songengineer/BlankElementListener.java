package com.minevan.songengineer;

import android.widget.Toast;
import android.content.DialogInterface;

/**
 * Blanks the clicked section after stopping any playback.
 */
class BlankElementListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener dialogListener;

    BlankElementListener(PopupMenuItemClickListener c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        if(MainActivity.song !=null) {
            try {
                // Stops playback first so the section is not playing while it is rebuilt. A null
                // previewTask is ignored.
                this.dialogListener.holder.adapter.previewTask.cancel(true);
                this.dialogListener.holder.adapter.previewTask.cancelled=true;
                this.dialogListener.holder.adapter.previewTask.currentSection=null;
                this.dialogListener.holder.adapter.selectedIndex = -1;
                this.dialogListener.holder.adapter.notifyDataSetChanged();
            } catch(Exception ex) {
            }
            // Uses the row position as the section index, so sections must line up with the list
            // rows. A bad index throws here, outside any try. The flag is set before prepareSection().
            MainActivity.song.sections.get(this.dialogListener.holder.position).simple=true;
            MainActivity.song.sections.get(this.dialogListener.holder.position).prepareSection();
            Toast.makeText(this.dialogListener.holder.adapter.context, this.dialogListener.holder.adapter.activity.resources.getString(R.string.blankelementready), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.dialogListener.holder.adapter.context, this.dialogListener.holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres),Toast.LENGTH_SHORT).show();
        }
    }
}
