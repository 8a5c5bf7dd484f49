/*
 * Keeps MainActivity.tempo in step with the tempo picker by copying each new value into it and
 * ignoring the old one.
 */
package com.minevan.songengineer;

import android.widget.NumberPicker;

class TempoChangeListener implements NumberPicker.OnValueChangeListener {
    final MainActivity activity;

    TempoChangeListener(MainActivity act) {
        this.activity = act;
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        MainActivity.tempo =newVal;
    }
}
