/*
 * Applies the saved note-type preference to MainActivity like the apply dialog listener but leaves
 * the song key alone, then refreshes the element list and calls refreshSong(false, true). Each
 * step has its own try block, so a failing step is ignored and the next still runs.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

class NoteTypeConfirmListener implements DialogInterface.OnClickListener
{
    final MainActivity mainActivity;
    final MainActivity context;

    NoteTypeConfirmListener(MainActivity mainActivity, MainActivity context)
    {
        this.mainActivity = mainActivity;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            SharedPreferences getSettings = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to "8"; the toast appears only when the saved value differs from the
            // current noteType.
            String s = getSettings.getString("notetype", "8");
            if (!s.equals(String.valueOf(MainActivity.noteType)))
            {
                Toast.makeText(context, mainActivity.resources.getString(R.string.samplingnotechangedt) + " " + s + ".", Toast.LENGTH_LONG).show();
            }
            // A non-numeric value throws here, so noteType and noteTypeDirty keep their previous
            // values.
            MainActivity.noteType = Integer.valueOf(s);
            MainActivity.noteTypeDirty = false;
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
            mainActivity.refreshSong(false, true);
        }
        catch (Exception e)
        {
        }
    }
}
