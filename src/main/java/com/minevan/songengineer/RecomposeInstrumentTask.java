/*
 * Runs SongElement.applyVariations for one instrument index on a background thread, while the
 * compose, save and play buttons are disabled and a non-cancelable spinner dialog is shown. The
 * caller must set instrument before execute, because onPreExecute turns it into the name used in
 * the dialog and in the final toast. onPostExecute dismisses the dialog, re-enables the buttons
 * and shows either the caught exception text or a recomposed message.
 */
package com.minevan.songengineer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

class RecomposeInstrumentTask extends AsyncTask<Void, Integer, String> {
    private SongElement composer = null;
    ProgressDialog progressDialog;
    String label = "";
    String summary = "";
    /**
     * The default -1 matches no name, so instrumentName stays Instrument, and applyVariations
     * still receives -1.
     */
    int instrument = -1;
    String instrumentName = "Instrument";

    public RecomposeInstrumentTask(SongElement element) {
        this.composer = element;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // After a failure the buttons are still restored, and the toast shows the error.
            composer.applyVariations(instrument);
        } catch (Exception e) {
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String error) {

        try {
            // progressDialog is null if creating it failed in onPreExecute; the exception is
            // swallowed and the buttons are still restored.
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        try {

            // The buttons are found through the element's lyrics activity; if a lookup returns
            // null, the buttons after it stay disabled and no toast is shown.
            Button composeButton = composer.lyrics.activity.findViewById(R.id.composesong);
            Button saveButton = composer.lyrics.activity.findViewById(R.id.savesong);
            Button playButton = composer.lyrics.activity.findViewById(R.id.playsound);

            composeButton.setEnabled(true);
            composeButton.setText("COMPOSE\nSONG");
            saveButton.setEnabled(true);
            playButton.setEnabled(true);

            Toast.makeText(composer.lyrics.activity, error != null ? error : instrumentName + " is recomposed.",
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
            // Any index outside 0 to 4 keeps the default name, so the dialog then reads
            // Recomposing Instrument.
            if (instrument == 1) instrumentName = "BASS";
            else if (instrument == 2) instrumentName = "LEAD";
            else if (instrument == 3) instrumentName = "GUITAR";
            else if (instrument == 0) instrumentName = "PIANO";
            else if (instrument == 4) instrumentName = "DRUMS";
        } catch (Exception e) {
        }

        try {
            Button composeButton = composer.lyrics.activity.findViewById(R.id.composesong);
            Button saveButton = composer.lyrics.activity.findViewById(R.id.savesong);
            Button playButton = composer.lyrics.activity.findViewById(R.id.playsound);

            composeButton.setEnabled(false);
            composeButton.setText("WORKING...");
            saveButton.setEnabled(false);
            playButton.setEnabled(false);
        } catch (Exception e) {
        }

        try {
            progressDialog = new ProgressDialog(composer.lyrics.activity);

            progressDialog.setMessage(
                    "Recomposing " + instrumentName + "... Please wait.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Song Engineer");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);

            progressDialog.show();
        } catch (Exception e) {
        }
    }

}
