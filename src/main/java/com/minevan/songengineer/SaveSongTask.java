/*
 * Saves the current song on a background thread while the save button is disabled and shows the
 * working text, then re-enables the button and toasts the message saveSong returned. fileName must
 * be set before execute.
 */
package com.minevan.songengineer;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

/* save the song in the background */
class SaveSongTask extends AsyncTask<Void, Integer, String> {
    private MainActivity activity = null;
    String fileName = "";
    String resultMessage = "";

    public SaveSongTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Any exception, a missing song included, replaces the result with the no-song
            // message, even when the song exists and only the save failed.
            resultMessage = MainActivity.song.saveSong("", fileName, null);
        } catch (Exception e) {
            resultMessage = activity.resources.getString(R.string.thereisnosongcompose);
        }
        // The return value is not used; onPostExecute reads resultMessage instead.
        return null;
    }

    @Override
    protected void onPostExecute(final String success) {

        try {
            // If this lookup fails, the catch also skips the toast.
            Button saveButton = activity.findViewById(R.id.savesong);
            saveButton.setEnabled(true);
            saveButton.setText(activity.resources.getString(R.string.save));

            Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();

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
            Button saveButton = activity.findViewById(R.id.savesong);
            saveButton.setText(activity.resources.getString(R.string.working) + "...");
            saveButton.setEnabled(false);
        } catch (Exception e) {
        }
    }

}
