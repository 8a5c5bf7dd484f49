package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class ScaleSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final NoteView editor;

    ScaleSpinnerListener(NoteView editor)
    {
        this.editor = editor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id)
    {
        editor.selectedChord = parent.getItemAtPosition(position).toString();

        if (editor.song.editMode.equals("system"))
        {
            if (editor.lyricState != null)
            {
                editor.lyricState.chordName = editor.selectedChord;
            }

            editor.song.updateSystem();
        }
        else if (editor.song.editMode.equals("harmony"))
        {
            if (editor.lyricState != null)
            {
                editor.lyricState.rootNote = editor.selectedChord;
            }

            editor.song.updateHarmony();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }
}
