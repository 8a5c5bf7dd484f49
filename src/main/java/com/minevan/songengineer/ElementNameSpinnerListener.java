/*
 * Applies a section picked in a row's spinner to that row's SongPart. pos indexes
 * adapter.currentValues. The song is refreshed and the list redrawn only when the picked value
 * differs from the row's current section.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class ElementNameSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ElementListAdapter adapter;
    final SongPart item;

    ElementNameSpinnerListener(ElementListAdapter elementListAdapter, SongPart songPart) {
        adapter = elementListAdapter;
        item = songPart;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Picking the section the row already has does nothing.
        if (!item.section.equals(adapter.currentValues[pos])) {
            item.section = adapter.currentValues[pos];
            // The song follows the rows: the row now plays that section's element.
            if (MainActivity.song != null) {
                MainActivity.song.refreshSong();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
