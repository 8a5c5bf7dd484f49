/*
 * Confirms clearing one instrument of a section, with the instrument fixed at construction: any
 * running preview is stopped and the list row deselected, then the shared song clears that
 * instrument, or a toast appears when no song has been composed.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Positive button of the clear guitar dialog: clears instrument 3 (guitar) of the tapped
 * row's section. The clear piano and clear drums dialogs use it for their instruments.
 */
class ClearGuitarListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener host;
    /**
     * Instrument number handed to clearInstrument; the one-argument constructor uses 3.
     */
    final int instrument;
    ClearGuitarListener(PopupMenuItemClickListener host) {
        this(host, 3);
    }
    ClearGuitarListener(PopupMenuItemClickListener host, int instrument) {
        this.host = host;
        this.instrument = instrument;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity ma = host.holder.adapter.activity;
        if (MainActivity.song != null) {
            try {
                // Stopping the preview and resetting the selection comes first; exceptions here
                // are swallowed so the clear still happens.
                host.holder.adapter.previewTask.cancel(true);
                host.holder.adapter.previewTask.cancelled = true;
                host.holder.adapter.previewTask.currentSection = null;
                host.holder.adapter.selectedIndex = -1;
                MainActivity.elementListView.invalidateViews();
            } catch (Exception e) {
            }
            // The section is taken from the adapter element at the holder's position.
            MainActivity.song.clearInstrument(host.holder.adapter.elements.get(host.holder.position).section, instrument);
        } else {
            Toast.makeText(host.holder.adapter.context, ma.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
        }
    }
}
