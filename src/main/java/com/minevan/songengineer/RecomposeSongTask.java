/*
 * Recomposes every distinct part name of the current song on a background thread, disabling the
 * compose, save and play buttons and showing a non-cancelable spinner during the work.
 * doInBackground walks MainActivity.song.sections in order and calls recomposeSection once per
 * name with force false. It stops at the first exception, whose text becomes the toast.
 * onPostExecute dismisses the spinner, restores the localized compose label and re-enables all
 * three buttons.
 */
package com.minevan.songengineer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

/* recompose every song part in the background */
class RecomposeSongTask extends AsyncTask<Void, Integer, String> {
    private MainActivity activity = null;
    ProgressDialog progressDialog;
    String label = "";
    String summary = "";


    public RecomposeSongTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {

        /* recompose each distinct part name only once */
        try {
            // Holds each handled name wrapped in asterisks: sections Verse, Chorus, Verse give two
            // calls and the string *Verse**Chorus*, so the second Verse is skipped.
            String recomposedNames = "";
            // A null song or a failing part is caught below and shown in place of the success
            // message; the buttons are still restored afterwards.
            for (SongElement element : MainActivity.song.sections) {
                // The starred form keeps a name from matching inside a longer one: after *Verse*,
                // a part named Verse 2 is still recomposed, because *Verse 2* is absent.
                if (!recomposedNames.contains("*" + element.name + "*")) {
                    MainActivity.song.recomposeSection(element.name, false);
                    recomposedNames += "*" + element.name + "*";
                }
            }

        } catch (Exception e) {
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String error) {

        try {
            // Fails quietly when onPreExecute could not create the dialog.
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        try {

            // A null button ends this block early, leaving later buttons disabled and skipping the
            // toast.
            Button composeButton = activity.findViewById(R.id.composesong);
            Button saveButton = activity.findViewById(R.id.savesong);
            Button playButton = activity.findViewById(R.id.playsound);

            composeButton.setEnabled(true);
            composeButton.setText(activity.resources.getString(R.string.composesong));
            saveButton.setEnabled(true);
            playButton.setEnabled(true);

            Toast.makeText(activity, error != null ? error : activity.resources.getString(R.string.songisrecomposedpres),
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
        }
    }

    /* --------------------------------------------------------------------------------------------------------------------- */

    @Override
    protected void onProgressUpdate(Integer... progress) {


    }

    /* --------------------------------------------------------------------------------------------------------------------- */


    @Override
    protected void onPreExecute() {

        try {
            Button composeButton = activity.findViewById(R.id.composesong);
            Button saveButton = activity.findViewById(R.id.savesong);
            Button playButton = activity.findViewById(R.id.playsound);

            composeButton.setEnabled(false);
            composeButton.setText(activity.resources.getString(R.string.working) + "...");
            saveButton.setEnabled(false);
            playButton.setEnabled(false);
        } catch (Exception e) {
        }

        try {
            progressDialog = new ProgressDialog(activity);

            progressDialog.setMessage(activity.resources.getString(R.string.recomposingsong)+"... "+activity.resources.getString(R.string.pleasewait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Song Engineer");
            // Not cancelable, so the user cannot close it before onPostExecute does.
            progressDialog.setCancelable(false);

            progressDialog.show();
        } catch (Exception e) {
        }
    }

}
