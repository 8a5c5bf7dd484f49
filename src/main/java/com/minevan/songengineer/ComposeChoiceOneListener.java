package com.minevan.songengineer;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Dialog choice that inserts the tapped list item into the composed song with insert mode 1.
 */
class ComposeChoiceOneListener implements DialogInterface.OnClickListener {
    final PopupMenuItemClickListener host;
    ComposeChoiceOneListener(PopupMenuItemClickListener host) {
        this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int erer) {
        MainActivity ma = host.holder.adapter.activity;
        if (MainActivity.song != null) {
            // Playback is stopped and the selection cleared first; failures here, such as no play
            // task, are ignored so the insert still runs.
            try {
                host.holder.adapter.model.cancel(true);
                host.holder.adapter.model.cancelled = true;
                host.holder.adapter.model.currentSection = null;
                host.holder.adapter.selectedIndex = -1;
                MainActivity.elementListView.invalidateViews();
            } catch (Exception e) {
            }
            MainActivity.song.insert(host.holder.adapter.elements.get(host.holder.position).section,1);
        } else {
            Toast.makeText(host.holder.adapter.context, ma.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
        }
    }
}
