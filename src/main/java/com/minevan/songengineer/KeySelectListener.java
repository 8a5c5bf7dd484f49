package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class KeySelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    KeySelectListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        MainActivity.songKey = adapterView.getItemAtPosition(pos).toString();
        // The toast is shown for every selection, including ones whose key change is suppressed.
        Toast.makeText(activity.getApplicationContext(), activity.resources.getString(R.string.songtonalitychangedt) + " " + MainActivity.songKey, Toast.LENGTH_SHORT).show();
        // suppressKeyChange skips changeKey for one selection and is then cleared.
        if (!activity.suppressKeyChange) {
            activity.changeKey(MainActivity.songKey);
        }
        activity.suppressKeyChange = false;
        try {
            // The root is two characters when the key is sharp. "C#m" gives root "C#" and Minor;
            // "G" gives "G" and Major. An empty key throws here, leaving root and scaleType
            // unchanged.
            MainActivity.root = MainActivity.songKey.contains("#") ? MainActivity.songKey.substring(0, 2) : MainActivity.songKey.substring(0, 1);
            MainActivity.scaleType = MainActivity.songKey.contains("m") ? "Minor" : "Major";
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
