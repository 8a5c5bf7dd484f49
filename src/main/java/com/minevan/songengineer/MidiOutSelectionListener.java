package com.minevan.songengineer;

import android.view.View;
import android.widget.AdapterView;

class MidiOutSelectionListener implements AdapterView.OnItemSelectedListener {
    final MidiOutput midiOutput;

    MidiOutSelectionListener(MidiOutput midiOutput) {
        this.midiOutput = midiOutput;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        String item = parent.getItemAtPosition(position).toString();
        try {
            if (!item.equals("Select midi device")) {
                // Entry 0 is the placeholder, so device entries sit one position below their index
                // in devices.
                midiOutput.selectedDevice = midiOutput.devices[position - 1];
                midiOutput.openDevice(item);
            }else {
                // Choosing the placeholder disconnects and closes any open device. Any failure is
                // ignored.
                MainActivity.midiDeviceConnected = false;
                midiOutput.closeDevices();
            }

        } catch (Exception e) {
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
