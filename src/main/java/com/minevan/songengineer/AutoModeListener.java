package com.minevan.songengineer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Recomposes the clicked element, then restarts playback of that section if it was playing.
 */
class AutoModeListener implements DialogInterface.OnClickListener {
    final CancelDialogListener5 dialogListener;

    AutoModeListener(CancelDialogListener5 c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        if(MainActivity.song !=null) {
            // Stops current playback before composing. Each step is in its own try so a null model
            // or generatorTask is ignored.
            try {
                this.dialogListener.parent.adapter.model.cancel(true);
                this.dialogListener.parent.adapter.model.cancelled=true;
                this.dialogListener.parent.adapter.model.currentSection=null;
                this.dialogListener.parent.adapter.selectedIndex = -1;
                this.dialogListener.parent.adapter.activity.elementListView.invalidateViews();
            } catch(Exception ex) {
            }
            try {
                this.dialogListener.parent.adapter.activity.generatorTask.cancelled=true;
            } catch(Exception ex) {
            }
            if(MainActivity.autoMode) {
                // The element name is taken at the clicked row position. autoMode selects the auto
                // composer.
                MainActivity.song.composeElementAuto(this.dialogListener.parent.adapter.elements.get(this.dialogListener.parent.position).name,true);
            } else {
                MainActivity.song.composeElement(this.dialogListener.parent.adapter.elements.get(this.dialogListener.parent.position).name,false);
            }
            // Reads running on the task cancelled above, so playback restarts only if it was
            // playing.
            if(MainActivity.autoPlay && (this.dialogListener.parent.adapter.model !=null) && (this.dialogListener.parent.adapter.model.running)) {
                // A new PlaybackTask is needed because an AsyncTask can be executed only once.
                this.dialogListener.parent.adapter.model = new PlaybackTask(this.dialogListener.parent.adapter.activity);
                this.dialogListener.parent.adapter.model.singleMode=true;
                this.dialogListener.parent.adapter.model.currentSection=MainActivity.song.sections.get(this.dialogListener.parent.position);
                if(MainActivity.autoMode) {
                    this.dialogListener.parent.adapter.model.melodyHuntMode = true;
                    // -1 here, where the variant listeners pass their variant number.
                    this.dialogListener.parent.adapter.model.melodyNumber=-1;
                    Toast.makeText(this.dialogListener.parent.adapter.context, this.dialogListener.parent.adapter.activity.resources.getString(R.string.automodeisactivated), Toast.LENGTH_SHORT).show();
                }
                this.dialogListener.parent.adapter.selectedIndex = this.dialogListener.parent.position;
                this.dialogListener.parent.adapter.activity.elementListView.invalidateViews();
                // The thread pool keeps playback from queueing behind other AsyncTasks on the
                // default serial executor.
                this.dialogListener.parent.adapter.model.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            Toast.makeText(this.dialogListener.parent.adapter.context, this.dialogListener.parent.adapter.activity.resources.getString(R.string.nosongiscomposedpres),Toast.LENGTH_SHORT).show();
        }
    }
}
