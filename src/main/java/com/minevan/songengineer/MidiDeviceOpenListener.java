/*
 * Completes an asynchronous MIDI device open. On success it stores the device in MidiOutput, opens
 * the input port named in the chosen list entry and sets MainActivity.midiDeviceConnected from the
 * outcome, with a toast at each step. A null device or a null port clears the flag.
 */
package com.minevan.songengineer;

import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.widget.Toast;

class MidiDeviceOpenListener implements MidiManager.OnDeviceOpenedListener {
    final MidiOutput midiOutput;
    final String deviceName;
    MidiDeviceOpenListener(MidiOutput midiOutput,String deviceName) {
        this.midiOutput = midiOutput;
        this.deviceName = deviceName;
    }
    @Override
    public void onDeviceOpened(MidiDevice device) {
        if (device == null) {
            Toast toast = Toast.makeText(midiOutput.activity, "Midi device can not be opened.", Toast.LENGTH_SHORT);
            toast.show();
            MainActivity.midiDeviceConnected = false;
        } else {
            midiOutput.openedDevice = device;
            try {
                Toast toast = Toast.makeText(midiOutput.activity, "Midi device connected", Toast.LENGTH_SHORT);
                toast.show();
                midiOutput.portNumber = 0;
                try {
                    // Takes the digits between the first [ and the first ]; A-B-C[2] gives port 2,
                    // and any parse failure keeps port 0.
                    midiOutput.portNumber = Integer.parseInt(deviceName.substring(deviceName.indexOf("[") + 1,
                            deviceName.indexOf("]")));
                } catch (Exception e) {
                }
                midiOutput.inputPort = device.openInputPort(midiOutput.portNumber);
                if (midiOutput.inputPort == null) {
                    toast = Toast.makeText(midiOutput.activity, "Port can not be opened", Toast.LENGTH_SHORT);
                    toast.show();
					MainActivity.midiDeviceConnected = false;
                }else {
                	MainActivity.midiDeviceConnected = true;
					// Schedules two messages for note 60 at value 127, the second one second
					// later, since nanoTime counts nanoseconds.
					long delay = System.nanoTime();
					midiOutput.sendMessageAt(-111,60,127,delay);
					midiOutput.sendMessageAt(-127,60,127,delay + 1000000000L);
                }
            } catch (Exception e) {
            }
        }
    }

}
