/*
 * Copies a picked spinner value into a NoteView's chord. For a system track it also becomes the
 * lyric state's chordName and the melody text is rebuilt. For a harmony track it becomes the
 * rootNote and the note text is rebuilt.
 */
package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class ChordSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final NoteView editor;

    ChordSpinnerListener(NoteView editor)
    {
        this.editor = editor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id)
    {
        editor.chord = parent.getItemAtPosition(position).toString();

        // Other track types get only the chord field updated, with nothing rebuilt.
        if (editor.track.trackType.equals("system"))
        {
            // A null lyricState skips just the copy; the rebuild below still runs.
            if (editor.lyricState != null)
            {
                editor.lyricState.chordName = editor.chord;
            }

            editor.track.rebuildMelodyText();
        }
        else if (editor.track.trackType.equals("harmony"))
        {
            if (editor.lyricState != null)
            {
                editor.lyricState.rootNote = editor.chord;
            }

            editor.track.rebuildNoteText();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
