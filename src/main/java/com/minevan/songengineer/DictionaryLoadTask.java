/*
 * Loads the word list from dictionary.txt in the background into MainActivity.dictionary, one
 * LyricWord per line, while a spinner dialog shows progress. onPreExecute creates the dialog that
 * onProgressUpdate updates and onPostExecute dismisses, so the task has to be started through
 * execute. The list is replaced only when MainActivity.reloadDictionary is set; otherwise words
 * are appended to it.
 */
package com.minevan.songengineer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

class DictionaryLoadTask extends AsyncTask<Void,Integer,String> {
    ProgressDialog progress;
    private MainActivity activity = null;
    public DictionaryLoadTask(MainActivity activity) { this.activity = activity; }
    int cnt = 0;
    String dicfile = "dictionary.txt";
    @Override
    protected String doInBackground(Void... params) {
        try {
            // Looper.prepare throws if the thread already has a Looper, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // A relative path, resolved against the process's current working directory.
            File file = new File(dicfile);
            BufferedReader in = new BufferedReader(new FileReader(file));
            String line;
            if(MainActivity.reloadDictionary) MainActivity.dictionary = new ArrayList<LyricWord>();
            while ((line = in.readLine()) != null) {
                // Line format is word;code with an optional third vol field. Colons are stripped
                // from word but kept in syllables; lines without a second field are skipped.
                try {
                    cnt++;
                    // cnt counts every line read, including lines later skipped, and progress is
                    // published every 100 lines.
                    if(cnt%100==0) publishProgress(cnt);
                    line = line.replace("\n","");
                    String word = line.split(";")[0].replace(":", "");
                    String code = line.split(";")[1];
                    String syllables = line.split(";")[0];
                    String vol = "";
                    try {
                        // A line without a third field keeps vol as the empty string.
                        vol = line.split(";")[2];
                    } catch (Exception e) {}
                    LyricWord cp = new LyricWord(word,syllables,code,vol);
                    MainActivity.dictionary.add(cp);
                } catch (Exception e) {
                }
            }
            in.close();
            // 1000000 marks the end; onProgressUpdate ignores it, so the last count shown is the
            // last multiple of 100.
            publishProgress(1000000);
        } catch (Exception e) {
            // After a failure the task still returns normally, so onPostExecute dismisses the
            // dialog and reports the lines counted so far.
            activity.showMessage(e.getMessage());
        }
        return null;
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress[0]<1000000)
            this.progress.setMessage(activity.resources.getString(R.string.loadingword)+": " + progress[0]);
    }
    @Override
    protected void onPostExecute(String result) {
        try {
            progress.dismiss();
            activity.showMessage("Dictionary loaded.\nWords number:" + String.valueOf(cnt));
        } catch (Exception e) {
        }
    }
    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(activity);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(activity.resources.getString(R.string.loadingdictionary)+"... "+activity.resources.getString(R.string.pleasewait));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle("Song Engineer");
        progress.show();
    }
}
