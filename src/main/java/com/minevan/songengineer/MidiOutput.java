/*
 * Lists the MIDI input ports of attached devices in a spinner on MainActivity and sends three-byte
 * MIDI messages to the port that gets opened. The constructor fills the adapter with a
 * placeholder, then one "name-manufacturer-product[i]" entry per input port. It also wires
 * MidiOutSelectionListener to the spinner and registers MidiDeviceCallback for device changes.
 * openDevice closes any held port and device, then opens selectedDevice asynchronously through
 * MidiDeviceOpenListener. Messages go to inputPort, and while it is null the send fails silently
 * in its catch. All sends write one shared messageBuffer, so they need to come from one thread at
 * a time.
 */
package com.minevan.songengineer;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

//MIDI devices output for the editor
public class MidiOutput {

    public MidiOutput(Context context) {
        try {
            // Everything is skipped below API 23, where android.media.midi is unavailable, leaving
            // the fields null. context must be a MainActivity; a failed cast is swallowed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                this.activity = (MainActivity) context;
                this.midiManager= (MidiManager) activity.getSystemService(Context.MIDI_SERVICE);
                this.outputSpinner= activity.findViewById(R.id.midiout_spinner);
                deviceAdapter = new ArrayAdapter<String>(outputSpinner.getContext(), android.R.layout.simple_spinner_item);
                deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                outputSpinner.setAdapter(deviceAdapter);
                outputSpinner.setVisibility(View.VISIBLE);
                outputSpinner.setOnItemSelectedListener(new MidiOutSelectionListener(this));
                devices= midiManager.getDevices();
                // The placeholder takes position 0, so device entries start at position 1.
                deviceAdapter.add("Select midi device");
                deviceAdapter.notifyDataSetChanged();

                if (devices.length > 0) {
                    try {
                        for (MidiDeviceInfo item : devices) {
                            String deviceName= item.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME);
                            String deviceManufacturer= item.getProperties().getString(MidiDeviceInfo.PROPERTY_MANUFACTURER);
                            String deviceProduct= item.getProperties().getString(MidiDeviceInfo.PROPERTY_PRODUCT);
                            int portCount= countPorts(item);
                            for (int i = 0; i < portCount; i++) {
                                if(item.getPorts()[i].getType()==MidiDeviceInfo.PortInfo.TYPE_INPUT) {
                                    // The number in brackets is the port's index in getPorts(),
                                    // and an entry is added only when that port is an input.
                                    deviceAdapter.add(deviceName+"-"+deviceManufacturer+"-"+deviceProduct+"["+String.valueOf(i)+"]");
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                    }
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Device callbacks are delivered on the main thread, where the spinner's
                    // adapter lives. MainActivity unregisters it when it is destroyed.
                    deviceCallback = new MidiDeviceCallback(this);
                    midiManager.registerDeviceCallback(
                            deviceCallback,
                            new Handler(Looper.getMainLooper()));
                }
            }
        }
        catch(Exception ex) {

        }
    }

    MainActivity activity= null;
    MidiManager midiManager = null;
    MidiDeviceInfo[] devices= null;
    Spinner outputSpinner;
    ArrayAdapter<String> deviceAdapter;
    int portDirection= MidiDeviceInfo.PortInfo.TYPE_INPUT;   //the device's input ports receive the Midi we send
    MidiDeviceInfo selectedDevice;
    MidiInputPort inputPort= null;
    int portNumber= 0;
    MidiDevice openedDevice= null;
    MidiDeviceCallback deviceCallback= null;
    /**
     * Reused for every message instead of allocating per note.
     */
    byte[] messageBuffer= new byte[3];

    /**
     * Returns the input or output port count depending on portDirection, and 0 below API 23.
     */
    int countPorts(MidiDeviceInfo deviceInfo) {

        int countC= 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            countC= portDirection == MidiDeviceInfo.PortInfo.TYPE_INPUT ? deviceInfo.getInputPortCount() : deviceInfo.getOutputPortCount();
        }
        return(countC);
    }


    private void sendMessage(int cmdByte, int note, int velocity) {
        try {
            messageBuffer[0] = (byte) cmdByte;
            messageBuffer[1] = (byte) note;
            messageBuffer[2] = (byte) velocity;
            // Sends exactly three bytes from offset 0: status, note and velocity, each cut to
            // their low 8 bits.
            inputPort.send(messageBuffer, 0, 3);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Same as sendMessage, but the message is scheduled for the given timestamp in System.nanoTime
     * units instead of sent at once.
     */
    final void sendMessageAt(int cmdByte, int note, int velocity, long atNanoSeconds) {
        try {
            messageBuffer[0] = (byte) cmdByte;
            messageBuffer[1] = (byte) note;
            messageBuffer[2] = (byte) velocity;
            inputPort.send(messageBuffer, 0, 3, atNanoSeconds);
        }
        catch(Exception ex) {
        }
    }

    //Close the opened input port and device
    void closeDevices() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                // Each field is nulled after closing, so a second call does nothing and openDevice
                // can always call this first.
                if (inputPort != null) {
                    inputPort.close();
                    inputPort= null;
                }
            }
            catch(Exception ex) { }
            try {
                if (openedDevice != null) {
                    openedDevice.close();
                    openedDevice= null;

                }
            }
            catch(Exception ex) { }
        }
    }

    //Sending note on approach
    void sendNoteOn(int command, int pitch, int velocity) {
        // The status byte sent is command minus 112, cut to 8 bits: 0x90 plus the channel.
        this.sendMessage(command - 112, pitch, velocity);
    }

    //Sending note off approach
    void sendNoteOff(int command, int pitch, int velocity) {
        // The status byte sent is command minus 128, cut to 8 bits: 0x80 plus the channel.
        this.sendMessage(command - 128, pitch, velocity);
    }

    //Open selected midi-out device
    void openDevice(String deviceName) {
        // Closing first means at most one device and port are held at a time. The new device is
        // opened from whatever selectedDevice holds, and the open listener is called back on the
        // main thread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                closeDevices();
            }
            catch(Exception ex) { }
            try {
                midiManager.openDevice(selectedDevice, new MidiDeviceOpenListener(this, deviceName), new Handler(Looper.getMainLooper()));
            } catch (Exception ex) {
                // A failure to start opening is shown to the user as a long toast with the
                // exception message.
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }



}
