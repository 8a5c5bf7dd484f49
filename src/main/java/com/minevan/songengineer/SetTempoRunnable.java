/*
 * Runnable that sets both the tempo picker and MainActivity.tempo to one fixed value; because it
 * touches a view, it must run on the UI thread.
 */
package com.minevan.songengineer;

import android.widget.NumberPicker;

class SetTempoRunnable implements Runnable {
    final MainActivity activity;
    final int tempo;

    SetTempoRunnable(MainActivity act, int tempo) {
        this.activity = act;
        this.tempo = tempo;
    }
    @Override
    public void run() {
        NumberPicker tempo_picker = activity.findViewById(R.id.tempopicker);
        tempo_picker.setValue(tempo);
        MainActivity.tempo =tempo;
    }
}
