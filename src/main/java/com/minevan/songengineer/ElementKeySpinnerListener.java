/*
 * Handles a pick in a row's key spinner. A new key goes to the row's SongPart, to the adapter
 * through setRoot, and, when a song exists, to the song section at the same position as scaleRoot.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class ElementKeySpinnerListener implements AdapterView.OnItemSelectedListener
{
    final ElementListAdapter owner;
    final SongPart state;
    final int position;

    ElementKeySpinnerListener(ElementListAdapter owner, SongPart state, int position)
    {
        this.owner = owner;
        this.state = state;
        this.position = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Picking the key already stored does nothing, so repeated selection events for one value
        // cause no updates.
        if (!state.key.equals(parent.getItemAtPosition(pos).toString()))
        {
            state.key = parent.getItemAtPosition(pos).toString();
            owner.setRoot(state.section, position, parent.getItemAtPosition(pos).toString());

            // A song without a section at this position throws here, and the exception is
            // swallowed; the row and adapter keep the new key.
            try
            {
                if (MainActivity.song != null)
                {
                    MainActivity.song.sections.get(position).scaleRoot = parent.getItemAtPosition(pos).toString();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
