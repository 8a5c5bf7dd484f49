/*
 * Runs song composition, or blank-song creation, off the UI thread for MainActivity behind a
 * spinner dialog the user cannot dismiss. onPreExecute shows the dialog, clears every part's
 * title, subtitle and comment, and renumbers the parts from 1. doInBackground optionally waits
 * three seconds, then calls composeSong or createBlankSong. onPostExecute dismisses the dialog,
 * refreshes the views, re-enables the compose, save and play buttons, reloads composition
 * thresholds from preferences and may start playback. withDelay and createBlank must be set before
 * execute, since onPreExecute and doInBackground read them.
 */
package com.minevan.songengineer;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Toast;

//Composes a new song or creates a blank one in the background
class ComposeTask extends AsyncTask<Void, Integer, String> {
    ProgressDialog progressDialog;
    private MainActivity activity = null;
    String statusText = "";
    String errorText = "";
    boolean withDelay = false;
    boolean createBlank = false;

    public ComposeTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if(withDelay) {
                SystemClock.sleep(3000);
            }

            // The song work runs on the worker thread. Any exception it throws is dropped, and
            // onPostExecute still runs and re-enables the buttons.
            if (createBlank == false) {
                activity.composeSong();
            } else {
                activity.createBlankSong();
            }
        } catch (Exception e) {

        }
        // The result is always null, and onPostExecute does not use it.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        // Each step has its own try, so a failed dismiss or view lookup does not stop the settings
        // reload or autoplay.
        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
        }
        try {
            activity.refreshSongViews();

            Button composeButton = activity.findViewById(R.id.composesong);
            Button saveButton = activity.findViewById(R.id.savesong);
            composeButton.setEnabled(true);
            composeButton.setText(activity.resources.getString(R.string.composesong));
            saveButton.setEnabled(true);
            Button playButton = activity.findViewById(R.id.playsound);
            playButton.setEnabled(true);
            // With autoplay off, a toast tells the user the song is ready, choosing its text by
            // whether the new song is blank.
            if(MainActivity.autoPlay== false) {
                Toast.makeText(
                        activity,
                        (MainActivity.song.isBlank== false ? activity.resources.getString(R.string.songiscomposedpressplaytolisten) : activity.resources.getString(R.string.blanksongiscreated)),
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
        }
        try {
            // Preferences hold these values as strings and each is parsed with a default. The
            // first one that fails to parse ends the block, so later thresholds keep their
            // previous values.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            MainActivity.vocalEndingNotesThreshold= Integer.valueOf(settings.getString("vocalendingnotesthreshold", "30"));
            MainActivity.vocalDelayedNotesThreshold= Integer.valueOf(settings.getString("vocaldelayednotesthreshold", "20"));
            MainActivity.vocalPickupNotesThreshold= Integer.valueOf(settings.getString("vocalpickupnotesthreshold", "20"));
            MainActivity.melodyRepetitionsThreshold= Integer.valueOf(settings.getString("melodyrepetitionsthreshold", "50"));
            MainActivity.harmonyChordChanges= Integer.valueOf(settings.getString("harmonychordchanges1", "50"));
            MainActivity.harmonyRhythmRate= Integer.valueOf(settings.getString("harmonyrhythmratenew1", "30"));
        }
        catch (Exception ex2) {
        }
        try {
            // Playback is started by handing the play button to activity.Play, as a click would,
            // only while autoPlay is on and autoPlayCount is positive.
            if(MainActivity.autoPlay== true && MainActivity.autoPlayCount> 0) {
                activity.Play(activity.findViewById(R.id.playsound));
            }
        }
        catch(Exception ex) { }
    }

    @Override
    protected void onPreExecute() {
        try {
            progressDialog = new ProgressDialog(activity);
            String message= "";
            if(createBlank== false) { message= activity.resources.getString(R.string.composing) + "... " + activity.resources.getString(R.string.pleasewait); }
            else { message= activity.resources.getString(R.string.creatingblanksong) + "... " + activity.resources.getString(R.string.pleasewait); }
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Song Engineer");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {

        }
        // The list view is redrawn only if some part actually had text to clear.
        boolean titlesChanged= false;
        try {
            for (SongPart item : MainActivity.songParts) {
                if(!item.titleText.equals("") || !item.subtitle.equals("") || !item.comment.equals("")) {
                    titlesChanged= true;
                    item.titleText= "";
                    item.subtitle= "";
                    item.comment= "";
                }
            }
            if(titlesChanged== true) {
                MainActivity.elementListView.invalidateViews();
            }
        }
        catch (Exception ex2) { }
        try {
            // Parts are renumbered in list order, so the third part gets position 3.
            int positionC= 1;
            for (SongPart item : MainActivity.songParts) {
                item.position= positionC;
                positionC++;
            }
        }
        catch (Exception ex) { }
    }

}
