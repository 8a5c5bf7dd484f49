package com.minevan.songengineer;

import android.media.midi.MidiDeviceInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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
                // Entry 0 is the placeholder; after it come the devices' input ports, listed as
                // MidiOutput lists them, so the entry's device is found by counting them again.
                int entry = 0;
                for (MidiDeviceInfo device : midiOutput.devices)
                    for (int i = 0; i < midiOutput.countPorts(device); i++)
                        if (device.getPorts()[i].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT && ++entry == position)
                            midiOutput.selectedDevice = device;
                midiOutput.openDevice(item);
            }else {
                // Choosing the placeholder disconnects and closes any open device.
                MainActivity.midiDeviceConnected = false;
                midiOutput.closeDevices();
            }

        } catch (Exception e) {
            Toast.makeText(midiOutput.activity, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
