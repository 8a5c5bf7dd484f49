// Stand-in MIDI service and device for hosts without one (Robolectric publishes no "midi" service):
// it offers one device with two input ports and records the bytes the app sends to its ports.
// Only what MidiManager.getDevices/openDevice and MidiDevice.openInputPort call is answered.
package com.minevan.songengineer.midi;

import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StandInMidiService extends IMidiManager.Default {
    /** Each packet a MidiInputPort writes: a type byte (1 = data), the message, an 8-byte timestamp. */
    private static final int PACKET_SIZE = 1 + 3 + 8;

    private final MidiDeviceInfo device;
    private final File received;
    private final List<FileOutputStream> openPorts = new ArrayList<>();
    private final IMidiDeviceServer server = new IMidiDeviceServer.Default() {
        private final Binder binder = new Binder();

        @Override
        public FileDescriptor openInputPort(IBinder token, int portNumber) {
            // The port writes into this file; the stream is kept so its descriptor stays open.
            try {
                FileOutputStream port = new FileOutputStream(received, true);
                openPorts.add(port);
                return port.getFD();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    };

    public StandInMidiService(String name, String manufacturer, String product) throws IOException {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, name);
        properties.putString(MidiDeviceInfo.PROPERTY_MANUFACTURER, manufacturer);
        properties.putString(MidiDeviceInfo.PROPERTY_PRODUCT, product);
        device = new MidiDeviceInfo(MidiDeviceInfo.TYPE_VIRTUAL, 1, 2, 0, new String[] {"in 0", "in 1"}, new String[0],
                properties, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        received = File.createTempFile("midi-in", ".bin");
        received.deleteOnExit();
    }

    @Override
    public MidiDeviceInfo[] getDevices() {
        return new MidiDeviceInfo[] {device};
    }

    @Override
    public void openDevice(IBinder client, MidiDeviceInfo info, IMidiDeviceOpenCallback callback) throws RemoteException {
        callback.onDeviceOpened(server, new Binder());
    }

    /** The 3-byte messages received so far, in order, without their timestamps. */
    public List<byte[]> messages() {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(received.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<byte[]> messages = new ArrayList<>();
        for (int at = 0; at + PACKET_SIZE <= bytes.length; at += PACKET_SIZE) {
            messages.add(new byte[] {bytes[at + 1], bytes[at + 2], bytes[at + 3]});
        }
        return messages;
    }
}
