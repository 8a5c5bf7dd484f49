/*
 * Handles a pick in a row's length spinner. The item text is parsed as a beat count, stored in the
 * row's SongPart, passed to the adapter's setLength and copied to the matching song section's
 * length.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class ElementLengthSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final ElementListAdapter owner;
	final SongPart state;
	final int position;

	ElementLengthSpinnerListener(ElementListAdapter owner, SongPart state, int position)
	{
		this.owner = owner;
		this.state = state;
		this.position = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int pos, long id)
	{
		// Only a different count triggers updates; picking 8 when beats is already 8 does nothing.
		// Non-numeric item text throws from Integer.valueOf.
		if (state.beats != Integer.valueOf(parent.getItemAtPosition(pos).toString()).intValue())
		{
			state.beats = Integer.valueOf(parent.getItemAtPosition(pos).toString());
			owner.setLength(state.section, position, Integer.valueOf(parent.getItemAtPosition(pos).toString()).intValue());

			// A missing section at this position is swallowed, leaving the row and adapter
			// updated.
			try
			{
				if (MainActivity.song != null)
				{
					MainActivity.song.sections.get(position).length = Integer.valueOf(parent.getItemAtPosition(pos).toString());
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}
}
