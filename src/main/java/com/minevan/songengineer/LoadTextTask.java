/*
 * Reads a text file line by line, counts each word and each adjacent pair whose two words are both
 * dictionary keys, then keeps only the dictionary entries that appeared and writes the pair counts
 * to a tab-separated file. onPreExecute shows a spinner dialog, doInBackground reads and writes
 * while publishing the row count every 1000 rows, and onPostExecute closes the dialog and reports
 * the total. The counts live in the activity's maps; pair counts are cleared first only when
 * MainActivity.resetWordCombinations is set, and word counts are not cleared here at all.
 */
package com.minevan.songengineer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Map;

class LoadTextTask extends AsyncTask<Void, Integer, String> {

    private MainActivity activity = null;
    ProgressDialog progressDialog;
    int rowCount = 0;
    /**
     * File resolves this relative path against the process's current directory; its last segment
     * also names the output file.
     */
    String textPath = "dictionary.txt";

    public LoadTextTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {

            // The guard matters because calling Looper.prepare a second time on the same thread
            // throws.
            if (Looper.myLooper() == null)
                Looper.prepare();

            File file = new File(textPath);
            BufferedReader r = new BufferedReader(new FileReader(file));

            if (MainActivity.resetWordCombinations)
                activity.wordCombinations.clear();


            try {
                String line = "";

                while ((line = r.readLine()) != null) {
                    try {
                        rowCount++;

                        if (rowCount % 1000 == 0)
                            publishProgress(rowCount);

                        // Each pass collapses pairs of spaces, so runs of up to four spaces become
                        // one; longer runs leave spaces that split into empty tokens.
                        line = line.replace("\n", "").replace("  ", " ").replace("  ", " ");

                        // Splitting at commas, periods, exclamation and question marks keeps pairs
                        // from spanning punctuation.
                        String[] words = line.split(",|\\.|\\!|\\?");

                        for (String w1 : words) {

                            String[] w = w1.split(" ");

                            try {
                                for (int i = 0; i < w.length - 1; i++) {

                                    // A pair counts only when both lowercased words are dictionary
                                    // keys; "The cat" adds one to "the cat".
                                    if (activity.dictionaryIndex.containsKey(w[i].toLowerCase())) {
                                        if (activity.dictionaryIndex.containsKey(w[i + 1].toLowerCase())) {
                                            String phrase = w[i].toLowerCase() + " " + w[i + 1].toLowerCase();

                                            if (activity.wordCombinations.containsKey(phrase)) {
                                                int newVal = activity.wordCombinations.get(phrase) + 1;
                                                activity.wordCombinations.remove(phrase);
                                                activity.wordCombinations.put(phrase, newVal);
                                            } else {
                                                activity.wordCombinations.put(phrase, 1);
                                            }
                                        }
                                    }
                                }


                                // Every token is counted, including empty ones and words missing
                                // from the dictionary.
                                for (int i = 0; i < w.length; i++) {

                                    String word = w[i].toLowerCase();

                                    if (activity.wordCounts.containsKey(word)) {
                                        int nVal = activity.wordCounts.get(word) + 1;
                                        activity.wordCounts.remove(word);
                                        activity.wordCounts.put(word, nVal);
                                    } else
                                        activity.wordCounts.put(word, 1);
                                }

                            } catch (Exception ex) {
                            }


                        }
                    } catch (Exception ex) {
                    }

                }

                r.close();

                // Keeps the dictionary entries whose key appeared at least once in the text.
                MainActivity.filteredDictionary = new Hashtable<String, String>();
                for (Map.Entry<String, String> e : activity.dictionaryIndex.entrySet()) {

                    if (!activity.wordCounts.containsKey(e.getKey()))
                        continue;

                    MainActivity.filteredDictionary.put(e.getKey(), e.getValue());

                }

                File logDir = new File(activity.storageDir + "/", "Song_Engineer");

                if (!logDir.exists())
                    logDir.mkdirs();

                // For the default path the name is "dictionary.txt_wordcombinations.txt", created
                // under storageDir/Song_Engineer; the false flag overwrites any earlier file.
                String wordCombinationsFilename = textPath.substring(textPath.lastIndexOf("/") + 1) + "_wordcombinations.txt";

                File wordCombinationsFile = new File(logDir, wordCombinationsFilename);
                wordCombinationsFile.createNewFile();

                FileWriter w = new FileWriter(wordCombinationsFile, false);

                for (Map.Entry<String, Integer> e : activity.wordCombinations.entrySet()) {
                    w.write(e.getKey() + "\t" + e.getValue() + "\n");
                    w.flush();
                }
                w.close();

                activity.onWordCombinationsSaved(wordCombinationsFile);

                // signals that loading has finished
                publishProgress(1000000);


            } catch (Exception ioe) {
                // An error after opening shows its message, but onPostExecute still runs and
                // reports the rows read.
                activity.showMessage(ioe.getMessage());
            }

            return null;
        } catch (Exception ex) {
            activity.showMessage(ex.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String input) {

        try {
            // Dismissing comes before the report so the message is not covered by the spinner.
            progressDialog.dismiss();
            activity.showMessage("Text loaded.\nRows number:" + String.valueOf(rowCount));

        } catch (Exception ex) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        // Values from 1000000 up mark the end and leave the message unchanged; row 1000000 itself
        // publishes the same value and is skipped too.
        if (progress[0] < 1000000)
            progressDialog.setMessage(activity.resources.getString(R.string.loadingrow) + ": " + progress[0]);

    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(activity.resources.getString(R.string.loadingtext) + "... " + activity.resources.getString(R.string.pleasewait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Song Engineer");
        progressDialog.show();

    }
}
