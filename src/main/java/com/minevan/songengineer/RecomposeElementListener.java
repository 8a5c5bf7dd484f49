/*
 * Dialog button handler that recomposes the whole song section at the clicked row rather than a
 * single instrument. It stops the adapter's preview and flags the activity's sound task, then
 * calls MainActivity.song.recomposeSection with MainActivity.autoMode as the flag. If auto-play is
 * on and the old preview was still running, it starts a fresh single-section PlaybackTask for the
 * same position on the thread pool. Without a song it only shows a toast.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

class RecomposeElementListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener dialogListener;

    RecomposeElementListener(PopupMenuItemClickListener c) {
        this.dialogListener = c;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        if(MainActivity.song !=null) {
            // Stops current playback before composing. Each step is in its own try so a null previewTask
            // or soundTask is ignored.
            try {
                this.dialogListener.holder.adapter.previewTask.cancel(true);
                this.dialogListener.holder.adapter.previewTask.cancelled=true;
                this.dialogListener.holder.adapter.previewTask.currentSection=null;
                // -1 removes the row highlight while the section is rebuilt.
                this.dialogListener.holder.adapter.selectedIndex = -1;
                this.dialogListener.holder.adapter.activity.elementListView.invalidateViews();
            } catch(Exception ex) {
            }
            try {
                // Only a flag is set on the sound task; nothing here waits for it to stop.
                this.dialogListener.holder.adapter.activity.soundTask.cancelled=true;
            } catch(Exception ex) {
            }
            // The section name comes from the clicked adapter element, while playback below looks
            // the section up by position in song.sections, so both lists must share their order.
            if(MainActivity.autoMode) {
                MainActivity.song.recomposeSection(this.dialogListener.holder.adapter.elements.get(this.dialogListener.holder.position).section,true);
            } else {
                MainActivity.song.recomposeSection(this.dialogListener.holder.adapter.elements.get(this.dialogListener.holder.position).section,false);
            }
            if(MainActivity.autoPlay && (this.dialogListener.holder.adapter.previewTask !=null) && (this.dialogListener.holder.adapter.previewTask.running)) {
                // A fresh task is needed because an AsyncTask instance cannot be executed twice.
                this.dialogListener.holder.adapter.previewTask = new PlaybackTask(this.dialogListener.holder.adapter.activity);
                this.dialogListener.holder.adapter.previewTask.singleMode=true;
                this.dialogListener.holder.adapter.previewTask.currentSection=MainActivity.song.sections.get(this.dialogListener.holder.position);
                if(MainActivity.autoMode) {
                    this.dialogListener.holder.adapter.previewTask.melodyHuntMode = true;
                    // -1 here, where the instrument listeners pass their instrument number.
                    this.dialogListener.holder.adapter.previewTask.melodyNumber=-1;
                    Toast.makeText(this.dialogListener.holder.adapter.context, this.dialogListener.holder.adapter.activity.resources.getString(R.string.automodeisactivated), Toast.LENGTH_SHORT).show();
                }
                // The playing row is highlighted before the task starts, and invalidateViews()
                // redraws it.
                this.dialogListener.holder.adapter.selectedIndex = this.dialogListener.holder.position;
                this.dialogListener.holder.adapter.activity.elementListView.invalidateViews();
                this.dialogListener.holder.adapter.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            Toast.makeText(this.dialogListener.holder.adapter.context, this.dialogListener.holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres),Toast.LENGTH_SHORT).show();
        }
    }
}
