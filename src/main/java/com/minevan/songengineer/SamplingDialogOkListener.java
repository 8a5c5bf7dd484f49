/*
 * Handles the OK click by copying stored preferences into MainActivity's static settings,
 * optionally picking a random key and tempo, and then refreshing the song, controls and state. The
 * work sits in four separate try blocks, so a failure in one still lets the later ones run, while
 * a failure inside a block skips the rest of that block.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Toast;

class SamplingDialogOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final MainActivity context;

    SamplingDialogOkListener(MainActivity act,MainActivity context) {
        this.activity=act;
        this.context = context;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Preferences store numbers as strings, so "8" is used when notetype was never saved,
            // and values are parsed with Integer.valueOf.
            String currentNotetype = preferences.getString("notetype", "8");
            if(MainActivity.songAutoMode) {
                activity.playMode="surprise";
                // A non-numeric numconcertmode throws here and skips the noteType update and the
                // settingsChanged reset below.
                MainActivity.songsLeft=Integer.valueOf(preferences.getString("numconcertmode", "10"));
                Toast.makeText(context, activity.resources.getString(R.string.songautomodeisactive), Toast.LENGTH_SHORT).show();
            }
            // Compares as text, so the long toast shows only when the stored type differs from the
            // one in use, such as a stored "16" against 8.
            if(!currentNotetype.equals(String.valueOf(MainActivity.noteType))) {
                Toast.makeText(context, activity.resources.getString(R.string.samplingnotechangedt)+" "+currentNotetype+".", Toast.LENGTH_LONG).show();
            }
            MainActivity.noteType=Integer.valueOf(currentNotetype);
            MainActivity.settingsChanged=false;
        } catch (Exception ex) {
        }
        try {
            if(MainActivity.randomizeTonality) {
                MainActivity.songKey=activity.randomTonality();
                final Spinner tonality_spinner = activity.findViewById(R.id.tonality_spinner);
                final String[] tonality_list = activity.getResources().getStringArray(R.array.tonality_array);
                // Selects the spinner entry whose text equals the new key; if none matches, the
                // spinner keeps its old selection.
                for (int x=0;x<tonality_list.length;x++) {
                    if(tonality_list[x].equals(MainActivity.songKey)) {
                        tonality_spinner.setSelection(x);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        try {
            MainActivity.elementAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        try {
            if(MainActivity.randomizeTempo) {
                // The picker is set as well so the control shows the tempo that will be used.
                MainActivity.tempo =MainActivity.randomInRange(80, 120);
                ((NumberPicker) activity.findViewById(R.id.tempopicker)).setValue(MainActivity.tempo);
            }
            // Runs after the key and tempo are chosen so the refreshed song uses them; if the
            // tempo step throws, these refreshes are skipped.
            activity.refreshSong(true, false);
            activity.refreshControls();
            activity.refreshState();
        } catch (Exception ignored) {
        }

    }
}
