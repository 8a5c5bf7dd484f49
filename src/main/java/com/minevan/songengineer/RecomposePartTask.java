/*
 * Recomposes the named part of a Song on a background thread through recomposeSection(partName,
 * force), disabling the compose, save and play buttons and showing a non-cancelable spinner while
 * it runs. partName and force must be set before execute, because onPreExecute already puts
 * partName into the localized dialog text. onPostExecute dismisses the dialog, re-enables the
 * buttons, and toasts either the error text or partName followed by the recomposed string.
 */
package com.minevan.songengineer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

/* recompose a single part in the background */
class RecomposePartTask extends AsyncTask<Void, Integer, String> {
    private Song composer = null;
    ProgressDialog progressDialog;
    String label = "";
    String summary = "";
    String partName = "";
    /**
     * Passed unchanged as the second argument of recomposeSection; false unless the caller sets
     * it.
     */
    boolean force = false;

    public RecomposePartTask(Song composer) {
        this.composer = composer;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // After a failure onPostExecute still restores the buttons, and shows the error in
            // place of the recomposed message.
            composer.recomposeSection(partName, force);
        } catch (Exception e) {
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String error) {

        try {
            // Throws if the dialog was never created; the catch lets the buttons be restored
            // anyway.
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        try {

            // If any button lookup returns null, the buttons after it stay disabled and no toast
            // appears.
            Button composeButton = composer.activity.findViewById(R.id.composesong);
            Button saveButton = composer.activity.findViewById(R.id.savesong);
            Button playButton = composer.activity.findViewById(R.id.playsound);
            composeButton.setEnabled(true);
            composeButton.setText("COMPOSE\nSONG");
            saveButton.setEnabled(true);
            playButton.setEnabled(true);

            Toast.makeText(composer.activity, error != null ? error : partName + " " + composer.activity.resources.getString(R.string.isrecomposed),
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
        }
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {


    }

    @Override
    protected void onPreExecute() {

        try {
            Button composeButton = composer.activity.findViewById(R.id.composesong);
            Button saveButton = composer.activity.findViewById(R.id.savesong);
            Button playButton = composer.activity.findViewById(R.id.playsound);

            composeButton.setEnabled(false);
            composeButton.setText("WORKING...");
            saveButton.setEnabled(false);
            playButton.setEnabled(false);
        } catch (Exception e) {
        }

        try {
            progressDialog = new ProgressDialog(composer.activity);

            progressDialog.setMessage(
                    composer.activity.resources.getString(R.string.recomposing) + " " + partName + "... " + composer.activity.resources.getString(R.string.pleasewait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Song Engineer");
            // The user cannot dismiss the spinner; only onPostExecute closes it.
            progressDialog.setCancelable(false);

            progressDialog.show();
        } catch (Exception e) {
        }
    }

}
