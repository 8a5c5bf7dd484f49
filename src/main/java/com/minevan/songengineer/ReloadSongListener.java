package com.minevan.songengineer;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Confirm handler: stops the element playback, clears the selection and recomposes the element at
 * this item's position.
 */
class ReloadSongListener implements DialogInterface.OnClickListener {

    final PopupMenuItemClickListener parent;

    ReloadSongListener(PopupMenuItemClickListener parent){  this.parent=parent; }

    @Override
    public void onClick(DialogInterface dialog, int which)  {
        if(parent.elementItem.adapter.activity.song!=null) {

            // Stopping playback is best effort. Recomposition still runs if any of these steps
            // throws.
            try {
                parent.elementItem.adapter.model.cancel(true);
                parent.elementItem.adapter.model.cancelled = true;
                parent.elementItem.adapter.model.playbackData = null;
                // -1 means no element is selected.
                parent.elementItem.adapter.selectedIndex = -1;
                parent.elementItem.adapter.activity.elementsListView.invalidateViews();
            } catch (Exception ex) {

            }
            parent.elementItem.adapter.activity.song.recomposeElement(parent.elementItem.adapter.elements.get(parent.elementItem.position).name);
        }
        else
            Toast.makeText(parent.elementItem.adapter.context, parent.elementItem.adapter.activity.localizedResources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();   }
};
