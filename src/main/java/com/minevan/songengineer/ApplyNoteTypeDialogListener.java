/*
 * Applies the saved note-type preference to the static MainActivity state when a dialog button is
 * pressed, then resets the song key to C, refreshes the element list and rebuilds the song. The
 * four steps run in this order, each in its own try block, so a failing step is silently skipped
 * and the later steps still run.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.Toast;

class ApplyNoteTypeDialogListener implements DialogInterface.OnClickListener
{
    final MainActivity mainActivity;
    final MainActivity context;

    ApplyNoteTypeDialogListener(MainActivity activity, MainActivity context)
    {
        this.mainActivity = activity;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            SharedPreferences getSettings = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to "8" when nothing is saved; e.g. a saved "16" with noteType 8 shows a
            // toast ending in "16." and then sets noteType to 16.
            String s = getSettings.getString("notetype", "8");
            if (!s.equals(String.valueOf(MainActivity.noteType)))
            {
                Toast.makeText(context, mainActivity.resources.getString(R.string.samplingnotechangedt) + " " + s + ".", Toast.LENGTH_LONG).show();
            }
            // A non-numeric value throws here, leaving noteType and noteTypeDirty unchanged even
            // though the toast may already have shown.
            MainActivity.noteType = Integer.valueOf(s);
            MainActivity.noteTypeDirty = false;
        }
        catch (Exception e)
        {
        }

        try
        {
            MainActivity.songKey = "C";
            Spinner tonalitySpinner = mainActivity.findViewById(R.id.tonality_spinner);
            String[] tonalities = mainActivity.getResources().getStringArray(R.array.tonality_array);
            // Selects the first entry equal to "C"; if none matches, the spinner keeps its
            // selection while songKey is still set to C.
            for (int i = 0; i < tonalities.length; i++)
            {
                if (tonalities[i].equals(MainActivity.songKey))
                {
                    tonalitySpinner.setSelection(i);
                    break;
                }
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            MainActivity.elementAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
        }

        try
        {
            mainActivity.refreshSong(false, false);
            Toast.makeText(mainActivity, mainActivity.resources.getString(R.string.setsongparametersand), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
        }
    }
}
