/*
 * Builds a multi-track standard MIDI file in two passes. The constructor sets the tempo;
 * programChange, noteOn and noteOff queue events in memory; writeHeader creates the file with the
 * file header and a first track holding tempo, key and time signature; appendTrack reopens the
 * same path in append mode and adds the queued events as one more track. writeHeader must come
 * before appendTrack, because the track is appended to the file it creates, and close ends the
 * sequence. bpm and tempoEvent are static, so all writers share them and the latest constructor
 * sets the tempo every writer emits.
 */
package com.minevan.songengineer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MidiFileWriter   // creates multiple track (type 1) midi files
{
    static int bpm = 60;
    final static int singleTrackHeader[] =
            {0x4d, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06,  //MThd
                    0x00, 0x00, 0x00, 0x01, 0x00, 0x10, 0x4d, 0x54, 0x72, 0x6b           // single track
                         };

    final static int endOfTrack[] = {0x01, 0xFF, 0x2F, 0x00};
    static int[] tempoEvent = {0, 255, 81, 3, 15, 66, 64}; // 60 bpm until set in the constructor
    final static int keySignature[] = {0x00, 0xFF, 0x59, 0x02, 0x00, 0x00}; // C major
    final static int timeSignature[] = {0, 255, 88, 4, 4, 2, 48, 8};
    final static int multiTrackHeader[] = {0x4d, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06, 0x00,
                                                          0x01, 0x00, 0x06, 0x00, 0x10};
    final static int trackChunkId[] = {0x4d, 0x54, 0x72, 0x6b};
    protected static byte[] toBytes(int[] ints) {
        int len = ints.length;
        byte[] data = new byte[ints.length];  // bytes are signed in Java, so 128-255 become negatives
        for (int i = 0; i < len; i++) {
            data[i] = (byte) ints[i];
        }
	return data;
    }

    FileOutputStream output;
    int channel = 0;
    /**
     * Each array is one event, a leading delta-time value written as a single byte and then its
     * status and data bytes, kept in the order added.
     */
    protected Vector<int[]> events;

    /**
     * A bpm of 0 throws ArithmeticException from the division below.
     */
    public MidiFileWriter(int bmp,int channel) {
        bpm = bmp;
        this.channel = channel;
        // Get tempo (3 bytes), divide 60,000,000 by bpm, convert to hex
        String tempoString = Integer.toString(60000000 / bpm, 16);
        // Padding and then keeping the last six digits always yields three bytes: bpm 120 gives
        // 500000, hex 7a120, padded to 07a120 and split into 0x07, 0xa1, 0x20.
        tempoString = "00000000" + tempoString;
        tempoString = tempoString.substring(tempoString.length() - 6);
       int hx = (int) Long.parseLong(tempoString.substring(0, 2), 16);
       int hy = (int) Long.parseLong(tempoString.substring(2, 4), 16);
       int hz = (int) Long.parseLong(tempoString.substring(4, 6), 16);
        tempoEvent[0] = 0x00;
        tempoEvent[1] = 0xFF;
        tempoEvent[2] = 0x51;
        tempoEvent[3] = 0x03;
        tempoEvent[4] = hx;
        tempoEvent[5] = hy;
        tempoEvent[6] = hz;
        events = new Vector<int[]>();
    }

    public void close() throws IOException {
        output.close();
    }

    public void programChange(int programNo) {
		//  0xc0 + channel + program number
        int[] tmp = {0, 192 + channel, programNo};
        events.add(tmp);
    }

    public void noteOff(int ticks, int note) {
        int[] tmp = {ticks, 128 + channel, note, 0}; // default to volume 0
        events.add(tmp);
    }

    public void noteOn(int ticks, int note, int vol) {
        int[] tmp = {ticks, 144 + channel, note, vol};
        events.add(tmp);
    }

    public void writeHeader(String path) throws IOException {
        output = new FileOutputStream(path);
       output.write(toBytes(multiTrackHeader));
       output.write(toBytes(trackChunkId));
        // The conductor track is 7 + 6 + 8 + 4 = 25 bytes, so hb is 0 and lb is 25.
        int sz = tempoEvent.length + keySignature.length + timeSignature.length + endOfTrack.length;
       int hb = sz / 256;
       int lb = sz - (hb * 256);
       // The length field is four bytes, high byte first, and only the low two are computed, so a
       // track must stay under 65536 bytes.
       output.write(0);
       output.write(0);
       output.write((byte) hb);
       output.write((byte) lb);
       output.write(toBytes(tempoEvent));
       output.write(toBytes(keySignature));
       output.write(toBytes(timeSignature));
       output.write(toBytes(endOfTrack));
    }

    public void appendTrack(String name) throws IOException {
        // Append mode adds this track after the header already written to the same path. output is
        // reassigned to the new stream, once the header's stream is closed.
        if (output != null) output.close();
        output = new FileOutputStream(name, true);
       output.write(toBytes(trackChunkId));
        // One programChange (3 bytes) and two notes (4 each) give 4 + 3 + 8 = 15.
        int sz = endOfTrack.length;
        for (int n = 0; n < events.size(); n++) {
            sz += events.elementAt(n).length; // returns array.length
        }
       int hb = sz / 256;
       int lb = sz - (hb * 256);
       output.write(0);
       output.write(0);
       output.write((byte) hb);
       output.write((byte) lb);
       // events is not cleared after writing, so a second appendTrack on the same writer writes
       // the same events again.
       for (int n = 0; n < events.size(); n++)
           output.write(toBytes(events.elementAt(n)));
       output.write(toBytes(endOfTrack));
    }


}
