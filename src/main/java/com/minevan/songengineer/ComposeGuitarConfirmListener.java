/*
 * Runs when the user says Yes to recomposing one instrument part of a row's section from the row
 * popup menu. It stops any single-row preview, clears the row highlight and flags the full-song
 * sound task as cancelled. It then asks the shared song to recompose that section, passing 3 and
 * the current auto-mode flag. With auto-play on, it starts a new single-section preview of the
 * same row, but only when the old preview task still reports running. The song and list view are
 * static fields of MainActivity, and the row comes from the owning popup listener's holder.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

class ComposeGuitarConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Gives access to holder, whose adapter and fixed position pick the row to recompose.
     */
    final PopupMenuItemClickListener owner;

    ComposeGuitarConfirmListener(PopupMenuItemClickListener popupMenuItemClickListener) {
        owner = popupMenuItemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ElementListAdapter adapter = owner.holder.adapter;
        if (MainActivity.song != null) {
            // Each step throws when no preview task exists yet; the catch then skips the rest of
            // this block, including the highlight reset and redraw.
            try {
                owner.holder.adapter.previewTask.cancel(true);
                owner.holder.adapter.previewTask.cancelled = true;
                owner.holder.adapter.previewTask.currentSection = null;
                owner.holder.adapter.selectedIndex = -1;
                MainActivity.elementListView.invalidateViews();
            } catch (Exception e) {
            }
            try {
                // Only the flag is set here; the sound task's cancel(true) is not called, unlike
                // in the popup menu's play actions.
                owner.holder.adapter.activity.soundTask.cancelled = true;
            } catch (Exception e) {
            }
            SongPart part = owner.holder.adapter.elements.get(owner.holder.position);
            // Both calls use the row's section and 3; only the third argument differs, and it
            // simply passes the auto-mode flag through.
            if (MainActivity.autoMode) {
                MainActivity.song.recomposeInstrument(part.section, 3, true);
            } else {
                MainActivity.song.recomposeInstrument(part.section, 3, false);
            }
            if (MainActivity.autoPlay) {
                PlaybackTask temp = owner.holder.adapter.previewTask;
                // Even after the cancel above, a new preview starts only if the old task object
                // still has running set; with a null task or running false, playback stays
                // stopped.
                if (temp != null && temp.running) {
                    owner.holder.adapter.previewTask = new PlaybackTask(owner.holder.adapter.activity);
                    owner.holder.adapter.previewTask.singleMode = true;
                    owner.holder.adapter.previewTask.currentSection = MainActivity.song.sections.get(owner.holder.position);
                    if (MainActivity.autoMode) {
                        owner.holder.adapter.previewTask.melodyHuntMode = true;
                        // 3 is the same value given to recomposeInstrument above.
                        owner.holder.adapter.previewTask.melodyNumber = 3;
                        Toast.makeText(owner.holder.adapter.context, owner.holder.adapter.activity.resources.getString(R.string.automodeisactivated), Toast.LENGTH_SHORT).show();
                    }
                    owner.holder.adapter.selectedIndex = owner.holder.position;
                    MainActivity.elementListView.invalidateViews();
                    // The thread pool lets this task run alongside other AsyncTasks instead of
                    // queuing behind them on the default serial executor.
                    owner.holder.adapter.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
                return;
            }
            return;
        }
        // Reached only when no song exists; nothing is cancelled or recomposed.
        Toast.makeText(adapter.context, owner.holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
    }
}
