/*
 * Handles a pick in a row's phrase spinner and sorts it into three cases: plain "A", other values
 * containing "A", and numeric repeat counts. Each case sets the row's repeatCount and variant,
 * calls the adapter's setPhrase and, when a song exists, stores the value as phraseType on the
 * song section at this position.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class ElementPhraseSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final ElementListAdapter owner;
	final SongPart state;
	final int position;

	ElementPhraseSpinnerListener(ElementListAdapter owner, SongPart state, int position)
	{
		this.owner = owner;
		this.state = state;
		this.position = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int pos, long id)
	{
		String newVariant = parent.getItemAtPosition(pos).toString();
		// Re-picking the stored variant changes nothing.
		if (!state.variant.equals(newVariant))
		{
			// Plain "A" resets the count to 0 and passes "0", not "A", to setPhrase as the phrase
			// text.
			if (newVariant.equals("A"))
			{
				state.repeatCount = 0;
				state.variant = "A";
				owner.setPhrase(owner.elements.get(position).section, position, 0, "0");

				try
				{
					if (MainActivity.song != null)
					{
						MainActivity.song.sections.get(position).phraseType = "A";
					}
				}
				catch (Exception e)
				{
				}
			}
			else if (newVariant.contains("A"))
			{
				// Primed variants (A', A'', ...) repeat once per letter left after removing the primes
				state.repeatCount = parent.getItemAtPosition(pos).toString().replace("'", "").length();
				// For example, "A''" strips to "A" and gives a count of 1, while "AA'" would give
				// 2.
				state.variant = parent.getItemAtPosition(pos).toString();
				// The count passed here is read from owner.elements at this position.
				owner.setPhrase(owner.elements.get(position).section, position, owner.elements.get(position).repeatCount, parent.getItemAtPosition(pos).toString());

				try
				{
					if (MainActivity.song != null)
					{
						MainActivity.song.sections.get(position).phraseType = parent.getItemAtPosition(pos).toString();
					}
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				// Any other value must parse as an integer: "2" gives repeatCount 2 and is passed
				// as both the count and the phrase text. Text that is not a number throws before
				// the try.
				state.repeatCount = Integer.valueOf(parent.getItemAtPosition(pos).toString());
				state.variant = parent.getItemAtPosition(pos).toString();
				owner.setPhrase(owner.elements.get(position).section, position, Integer.valueOf(parent.getItemAtPosition(pos).toString()).intValue(), parent.getItemAtPosition(pos).toString());

				try
				{
					if (MainActivity.song != null)
					{
						MainActivity.song.sections.get(position).phraseType = parent.getItemAtPosition(pos).toString();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}
}
