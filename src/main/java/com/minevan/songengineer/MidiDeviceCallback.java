/*
 * Keeps the MIDI device list in MidiOutput's adapter in step with the devices the system reports
 * as added or removed. Each input port of a device becomes one text entry. Removal rebuilds the
 * same text so the adapter can find and drop it. Any exception while reading a device is
 * swallowed, which stops work on that device without touching later ones.
 */
package com.minevan.songengineer;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

class MidiDeviceCallback extends MidiManager.DeviceCallback {
    final MidiOutput midiOutput;
    MidiDeviceCallback(MidiOutput midiOutput) {
        this.midiOutput = midiOutput;
    }

    @Override
    public void onDeviceAdded(MidiDeviceInfo info) {
        try {
            String deviceName = info.getProperties().getString(
                    MidiDeviceInfo.PROPERTY_NAME);
            String deviceManufacturer = info.getProperties().getString(
                    MidiDeviceInfo.PROPERTY_MANUFACTURER);
            String deviceProduct = info.getProperties().getString(
                    MidiDeviceInfo.PROPERTY_PRODUCT);
            int portCount = midiOutput.countPorts(info);
            for (int i = 0; i < portCount; i++) {
                if (info.getPorts()[i].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
                    // Entries read name-manufacturer-product[i], where i counts all ports, not
                    // only input ports; MidiDeviceOpenListener parses i back out of the brackets.
                    // Port 1 of a device named A, made by B, product C, gives A-B-C[1]. A missing
                    // property shows as null.
                    midiOutput.deviceAdapter.add(deviceName + "-" + deviceManufacturer + "-" + deviceProduct + "[" + String.valueOf(i) + "]");
                    midiOutput.deviceAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDeviceRemoved(MidiDeviceInfo info) {
        try {
            String deviceName = info.getProperties().getString(
                    MidiDeviceInfo.PROPERTY_NAME);
            String deviceManufacturer = info.getProperties().getString(
                    MidiDeviceInfo.PROPERTY_MANUFACTURER);
            String deviceProduct = info.getProperties().getString(
                    MidiDeviceInfo.PROPERTY_PRODUCT);
            int portCount = midiOutput.countPorts(info);
            for (int i = 0; i < portCount; i++) {
                if (info.getPorts()[i].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
                    // remove matches by equals, so this text must stay identical to the one built
                    // in onDeviceAdded.
                    midiOutput.deviceAdapter.remove(deviceName + "-" + deviceManufacturer + "-" + deviceProduct + "[" + String.valueOf(i) + "]");
                    midiOutput.deviceAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

}
