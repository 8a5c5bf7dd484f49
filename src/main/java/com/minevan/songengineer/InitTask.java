package com.minevan.songengineer;

import android.os.AsyncTask;

/**
 * Runs storage and content setup off the UI thread; a failure is shown as a message.
 */
class InitTask extends AsyncTask<Void,Integer,String> {
    private MainActivity activity = null;
    public InitTask(MainActivity act) { activity = act; }
    int cnt = 0;
    String dicfile = "dictionary.txt";
    @Override
    protected String doInBackground(Void... params) {
        try {
            activity.initStorage();
            activity.initContent();
        } catch (Exception e) {
            activity.showMessage(e.toString());
        }
        return null;
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }
    @Override
    protected void onPostExecute(String result) {
    }
    @Override
    protected void onPreExecute() {
    }
}
