/*
 * Keeps the editor's selection state in step with its checkbox and then has the track reread which
 * rows are checked.
 */
package com.minevan.songengineer;

import android.widget.CompoundButton;

class SongCheckBoxListener implements CompoundButton.OnCheckedChangeListener
{
	final NoteView editor;

	SongCheckBoxListener(NoteView editor)
	{
		this.editor = editor;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Reads the editor's own checkbox rather than the isChecked argument, and mirrors it into
		// lyricState only when one is attached.
		if (editor.activeCheckBox.isChecked())
		{
			editor.selected = true;

			if (editor.lyricState != null)
			{
				editor.lyricState.checked = true;
			}
		}
		else
		{
			editor.selected = false;

			if (editor.lyricState != null)
			{
				editor.lyricState.checked = false;
			}
		}

		editor.track.readCheckedRows();
	}
}
