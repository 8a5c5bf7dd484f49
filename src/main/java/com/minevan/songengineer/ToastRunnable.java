/*
 * Holds an activity and a message, and each time run is called, it shows that message as a short
 * toast using the activity as context.
 */
package com.minevan.songengineer;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    final Activity activity;
    final String message;
    final MainActivity host;

    ToastRunnable(MainActivity mainActivity, Activity activity, String message) {
        host = mainActivity;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
