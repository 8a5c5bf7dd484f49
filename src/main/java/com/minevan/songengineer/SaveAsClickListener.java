/*
 * Save button handler that trims the typed name and, if anything remains, hands it to a
 * SaveSongTask and closes the dialog. A blank or spaces-only name does nothing and leaves the
 * dialog open. The task runs on the thread pool from Honeycomb onward and through plain execute()
 * before that.
 */
package com.minevan.songengineer;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

class SaveAsClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    SaveAsClickListener(MainActivity act, Dialog d) {
        this.activity = act;
        this.dialog = d;
    }
    public void onClick(View v) {
        String mixedCaseText  =(((EditText) this.dialog.findViewById(R.id.saveastext)).getText().toString());
        if (!mixedCaseText.trim().equals("")) {
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            SaveSongTask task = new SaveSongTask(this.activity);
            task.fileName = mixedCaseText.trim();
            if(currentApiVersion>=Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
            this.dialog.dismiss();
        }
    }
}
