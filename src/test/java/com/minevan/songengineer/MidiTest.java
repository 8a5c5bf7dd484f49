/*
 * Tests MIDI output end to end: a MIDI service is registered in Robolectric's ServiceManager, the
 * activity lists its ports in the MIDI spinner, and choosing a port opens it. Bytes sent to the
 * port are read back through midi.messages(). Opening a port sends a note-on and note-off test
 * pair. During playback the song's notes follow as note-on messages, each later matched by a
 * note-off, and choosing the spinner's placeholder stops any further output. The @After method
 * unregisters the service and clears the static MIDI flags, because both outlive a single test.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.midi.IMidiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;

import com.minevan.songengineer.midi.StandInMidiService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MIDI out: the device picked on the main screen gets the song's notes while it plays, until no device is picked. */
@RunWith(RobolectricTestRunner.class)
public class MidiTest {
    @After
    public void removeTheDevice() {
        // ShadowServiceManager keeps its binder services in a static map that has no public remove
        // method, so the entry is removed through reflection.
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove(Context.MIDI_SERVICE);
        MainActivity.midiEnabled = false;
        MainActivity.midiDeviceConnected = false;
    }

    @Test
    public void thePickedDeviceGetsATestNoteThenEachPlayedNoteOnWithItsNoteOff() throws Exception {
        StandInMidiService midi = new StandInMidiService("Synth", "Maker", "Box");
        // Registering the service under MIDI_SERVICE makes the activity's MIDI manager list this
        // device.
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, midi);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enablemidiout", true).commit();
        MainActivity activity = TestApp.start();
        TestApp.finishLoadingSounds();

        Spinner devices = activity.findViewById(R.id.midiout_spinner);
        // One placeholder entry plus one entry per port; each port entry is the three device names
        // joined by hyphens, followed by the port index in brackets.
        assertEquals(3, devices.getAdapter().getCount());
        assertEquals("Select midi device", devices.getAdapter().getItem(0));
        assertEquals("Synth-Maker-Box[0]", devices.getAdapter().getItem(1));
        assertEquals("Synth-Maker-Box[1]", devices.getAdapter().getItem(2));
        // The framework tells the listener once the spinner lays out, as after a pick from its list.
        devices.setSelection(2, false);
        TestApp.waitFor(() -> MainActivity.midiDeviceConnected);
        assertEquals("Midi device connected", ShadowToast.getTextOfLatestToast());
        // Opening sends note 60 on channel 1 and its note-off, timed a second later.
        List<byte[]> sent = midi.messages();
        assertEquals(2, sent.size());
        // Status 0x91 is a note-on (high nibble 0x9) with channel nibble 1, then note 60 and
        // velocity 127; 0x81 below is the matching note-off.
        assertArrayEquals(new byte[] {(byte) 0x91, 60, 127}, sent.get(0));
        assertArrayEquals(new byte[] {(byte) 0x81, 60, 127}, sent.get(1));

        Button compose = activity.findViewById(R.id.composesong);
        compose.performClick();
        TestApp.waitFor(compose::isEnabled);
        Button play = activity.findViewById(R.id.playsound);
        play.performClick();
        // Waits until at least one note-off has followed the test pair, so the next click stops a
        // song that has produced both kinds of message.
        TestApp.waitFor(() -> firstNoteOff(played(midi)) >= 0);
        play.performClick();

        List<byte[]> notes = played(midi);
        List<Integer> channels = Arrays.asList(MainActivity.vocalChannel, MainActivity.bassChannel,
                MainActivity.guitarChannel, MainActivity.harmonyChannel, MainActivity.drumChannel);
        byte[] first = notes.get(0);
        // The high nibble 0x90 marks a note-on; the low nibble must be one of the five instrument
        // channels.
        assertEquals(0x90, first[0] & 0xF0);
        assertTrue(channels.contains(first[0] & 0x0F));
        byte[] off = notes.get(firstNoteOff(notes));
        boolean turnedOn = false;
        for (byte[] on : notes.subList(0, firstNoteOff(notes))) {
            // Adding 0x10 turns note-off status 0x8n into note-on 0x9n on the same channel, so an
            // off of 0x82 with note 64 looks for an earlier 0x92 with note 64.
            turnedOn |= on[0] == (byte) (off[0] + 0x10) && on[1] == off[1];
        }
        assertTrue("the note-off ends a note turned on before", turnedOn);

        // Choosing the placeholder again stops MIDI out: the next PLAY sends nothing to the device.
        TestApp.waitFor(() -> activity.soundTask.getStatus() == AsyncTask.Status.FINISHED);
        devices.setSelection(0, false);
        TestApp.waitFor(() -> !MainActivity.midiDeviceConnected);
        int sentBefore = midi.messages().size();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        play.performClick();
        TestApp.idle();
        assertEquals(AsyncTask.Status.FINISHED, activity.soundTask.getStatus());
        assertEquals(sentBefore, midi.messages().size());
    }

    /** What the device got after the test note. */
    private static List<byte[]> played(StandInMidiService midi) {
        // Drops the two test-note messages sent when the port opened; the list must therefore
        // already hold at least two.
        List<byte[]> sent = midi.messages();
        return sent.subList(2, sent.size());
    }

    /**
     * Returns the index of the first message whose high nibble is 0x80 (a note-off), or -1 when
     * there is none.
     */
    private static int firstNoteOff(List<byte[]> notes) {
        for (int i = 0; i < notes.size(); i++) {
            if ((notes.get(i)[0] & 0xF0) == 0x80) {
                return i;
            }
        }
        return -1;
    }
}
