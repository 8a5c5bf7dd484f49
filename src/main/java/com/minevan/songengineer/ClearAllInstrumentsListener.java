package com.minevan.songengineer;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Confirm handler: stops the element playback, clears the selection and clears every instrument
 * of the element at this item's position.
 */
class ClearAllInstrumentsListener implements DialogInterface.OnClickListener {

    final PopupMenuItemClickListener parent;

    ClearAllInstrumentsListener(PopupMenuItemClickListener parent){  this.parent=parent; }

    @Override
    public void onClick(DialogInterface dialog, int which)  {
        if(parent.holder.adapter.activity.song!=null) {

            // Stopping playback is best effort. Clearing still runs if any of these steps
            // throws.
            try {
                parent.holder.adapter.previewTask.cancel(true);
                parent.holder.adapter.previewTask.cancelled = true;
                parent.holder.adapter.previewTask.currentSection = null;
                // -1 means no element is selected.
                parent.holder.adapter.selectedIndex = -1;
                parent.holder.adapter.activity.elementListView.invalidateViews();
            } catch (Exception ex) {

            }
            parent.holder.adapter.activity.song.clearInstrument(parent.holder.adapter.elements.get(parent.holder.position).section, 10);
        }
        else
            Toast.makeText(parent.holder.adapter.context, parent.holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();   }
};
