/*
 * Opens the per-row popup menu when the row's image button is tapped. Each tap inflates a new menu
 * anchored to the button and lets the activity adjust it through prepareMenu, ignoring any
 * failure. Clicks go to a PopupMenuItemClickListener that reads this object's adapter and
 * position.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.ImageButton;
import androidx.appcompat.widget.PopupMenu;

class PopupMenuOpenListener implements View.OnClickListener {
    final ElementListAdapter adapter;
    final ImageButton button;
    final int position;

    PopupMenuOpenListener(ElementListAdapter elementListAdapter, ImageButton imageButton, int i) {
        adapter = elementListAdapter;
        button = imageButton;
        position = i;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.context, button);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        try {
            adapter.activity.prepareMenu(popup.getMenu());
        } catch (Exception e) {
        }
        PlaybackTask playbackTask = adapter.previewTask;
        // Item 1 shows stopLabel only while a preview with a section set belongs to this exact
        // row. Stopping the preview sets currentSection to null and selectedIndex to -1, which
        // clears the match.
        if (playbackTask != null && playbackTask.currentSection != null && adapter.selectedIndex == position) {
            popup.getMenu().getItem(1).setTitle(MainActivity.stopLabel);
        }
        popup.setOnMenuItemClickListener(new PopupMenuItemClickListener(this, popup));
        popup.show();
    }
}
