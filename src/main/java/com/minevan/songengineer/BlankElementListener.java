package com.minevan.songengineer;

import android.widget.Toast;
import android.content.DialogInterface;

/**
 * Blanks the clicked section after stopping any playback.
 */
class BlankElementListener implements DialogInterface.OnClickListener {
    final CancelDialogListener5 dialogListener;

    BlankElementListener(CancelDialogListener5 c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        if(MainActivity.song !=null) {
            try {
                // Stops playback first so the section is not playing while it is rebuilt. A null
                // model is ignored.
                this.dialogListener.parent.adapter.model.cancel(true);
                this.dialogListener.parent.adapter.model.cancelled=true;
                this.dialogListener.parent.adapter.model.currentSection=null;
                this.dialogListener.parent.adapter.selectedIndex = -1;
                this.dialogListener.parent.adapter.notifyDataSetChanged();
            } catch(Exception ex) {
            }
            // Uses the row position as the section index, so sections must line up with the list
            // rows. A bad index throws here, outside any try. The flag is set before rebuild().
            MainActivity.song.sections.get(this.dialogListener.parent.position).blank=true;
            MainActivity.song.sections.get(this.dialogListener.parent.position).rebuild();
            Toast.makeText(this.dialogListener.parent.adapter.context, this.dialogListener.parent.adapter.activity.resources.getString(R.string.blankelementready), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.dialogListener.parent.adapter.context, this.dialogListener.parent.adapter.activity.resources.getString(R.string.nosongiscomposedpres),Toast.LENGTH_SHORT).show();
        }
    }
}
