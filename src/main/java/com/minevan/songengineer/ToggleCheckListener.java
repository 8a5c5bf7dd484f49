/*
 * Whenever the watched button changes, copies the row's selectCheckBox state into its flagged
 * field, reading the checkbox rather than isChecked.
 */
package com.minevan.songengineer;

import android.widget.CompoundButton;

class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

    final InstrumentControlView row;
    ToggleCheckListener(InstrumentControlView row) {
        this.row= row;
    }
    public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
        row.flagged = row.selectCheckBox.isChecked();
    }
}
