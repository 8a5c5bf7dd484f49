/*
 * Handles a pick in a note spinner: stores the chosen item's text as the editor's note, copies
 * note and note2 into lyricState as root and bass when present, then rebuilds the track's note
 * text.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class NoteSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final NoteView editor;

	NoteSpinnerListener(NoteView editor)
	{
		this.editor = editor;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Any exception is swallowed, and steps done before it stay applied.
		try
		{
			editor.note = parent.getItemAtPosition(position).toString();
			
			if (editor.lyricState != null)
			{
				editor.lyricState.rootNote = editor.note;
				editor.lyricState.bassNote = editor.note2;
			}

			editor.track.rebuildNoteText();
		}
		catch (Exception f)
		{
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
