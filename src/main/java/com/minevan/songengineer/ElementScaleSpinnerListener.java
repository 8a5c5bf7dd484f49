/*
 * Handles a pick in a row's scale spinner. A scale name that differs from the stored one is
 * written to the row's SongPart, passed to the adapter's setScale and, when a song exists, copied
 * to the song section at the same position as scaleType.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class ElementScaleSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final ElementListAdapter owner;
    final SongPart state;
    final int position;

    ElementScaleSpinnerListener(ElementListAdapter owner, SongPart state, int position)
    {
        this.owner = owner;
        this.state = state;
        this.position = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Selecting the scale already stored does nothing, so repeated events for one value cause
        // no updates.
        if (!state.scale.equals(parent.getItemAtPosition(pos).toString()))
        {
            state.scale = parent.getItemAtPosition(pos).toString();
            owner.setScale(state.section, position, parent.getItemAtPosition(pos).toString());

            // If the song has no section at this position, the exception is swallowed; the row and
            // adapter still hold the new scale.
            try
            {
                if (MainActivity.song != null)
                {
                    MainActivity.song.sections.get(position).scaleType = parent.getItemAtPosition(pos).toString();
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
