/*
 * Keeps a NoteView's lyric part in step with a spinner: each selection copies the part at that
 * position into the editor, then reapplies lyric parts.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class LyricPartSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final NoteView editor;

	LyricPartSpinnerListener(NoteView editor)
	{
		this.editor = editor;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		try
		{
			// The spinner position indexes editor.parts directly, so both must list parts in the
			// same order; any exception here is swallowed.
			editor.lyricPart = editor.parts.get(position);
			editor.applyLyricParts();
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
