/*
 * Confirms clearing one instrument part: any running preview is stopped and the list row
 * deselected, then the shared song clears the part, or a toast appears when no song exists.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Positive button of the clear bass dialog: clears instrument 1 (bass) of the tapped row's section.
 */
class ClearBassListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener host;
    ClearBassListener(PopupMenuItemClickListener host) {
        this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity ma = host.holder.adapter.activity;
        if (MainActivity.song != null) {
            try {
                // The preview task is cancelled, flagged and cut from its section before the
                // clear; any exception here is swallowed, so the clear below still runs.
                host.holder.adapter.previewTask.cancel(true);
                host.holder.adapter.previewTask.cancelled = true;
                host.holder.adapter.previewTask.currentSection = null;
                host.holder.adapter.selectedIndex = -1;
                MainActivity.elementListView.invalidateViews();
            } catch (Exception e) {
            }
            // The section comes from the adapter element at the holder's position, and 1 is the
            // instrument number handed to clearInstrument.
            MainActivity.song.clearInstrument(host.holder.adapter.elements.get(host.holder.position).section,1);
        } else {
            Toast.makeText(host.holder.adapter.context, ma.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
        }
    }
}
