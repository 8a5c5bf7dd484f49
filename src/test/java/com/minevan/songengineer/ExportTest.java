/*
 * Robolectric test of a row's "save element as MIDI" action. It composes a song and saves the
 * first element twice, first without the storage permission and then with it, and parses the file
 * written. The chooseSave helper opens the row's popup and clicks its save item, and word reads
 * big-endian numbers. The test walks the standard MIDI header and track chunks, gathers every
 * note-on, and looks for the INTRO's first bass note on the bass channel.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** "Save element as MIDI" from a row's menu. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    static void chooseSave(int position) {
        ListView list = MainActivity.elementListView;
        // Uses the laid-out child at the row's offset from the first visible position, so the row
        // must be on screen; fails if the popup has no save item.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.showmenu).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.savepopup) {
                items.performItemClick(null, i, 0);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no save item");
    }

    /**
     * Reads size bytes as one big-endian number, as MIDI stores them: bytes 00 00 00 06 give 6.
     */
    static int word(byte[] data, int at, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = value * 256 + (data[at + i] & 0xFF);
        }
        return value;
    }

    @Test
    public void saveWritesTheElementAsAMidiFileOnceStorageIsAllowed() throws Exception {
        MainActivity activity = TestApp.start();
        activity.composeSong();
        activity.refreshSongViews();
        TestApp.idle();

        // Without the storage permission the app asks for it and writes nothing.
        int toasts = ShadowToast.shownToastCount();
        chooseSave(0);
        // Showing no new toast means nothing was saved, and the dialog shown instead carries the
        // permission rationale.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.permissionrationale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        chooseSave(0);
        // The success toast's text is the path of the file that was written.
        File file = new File(ShadowToast.getTextOfLatestToast());
        assertEquals("INTRO.mid", file.getName());
        byte[] midi = Files.readAllBytes(file.toPath());

        // Header chunk "MThd" with length 6 and format 1, in which several tracks play together.
        assertArrayEquals("MThd".getBytes(), java.util.Arrays.copyOfRange(midi, 0, 4));
        assertEquals(6, word(midi, 4, 4));
        assertEquals(1, word(midi, 8, 2));
        int declaredTracks = word(midi, 10, 2);
        // Walk the track chunks and collect every note-on as channel * 128 + note.
        HashSet<Integer> noteOns = new HashSet<>();
        int tracks = 0;
        // Track chunks begin at byte 14: 4 bytes of id, 4 of length and the 6 header data bytes.
        int at = 14;
        while (at < midi.length) {
            assertArrayEquals("MTrk".getBytes(), java.util.Arrays.copyOfRange(midi, at, at + 4));
            // end is where the chunk's data starts (at + 8) plus the length the chunk declares.
            int end = at + 8 + word(midi, at + 4, 4);
            at += 8;
            while (at < end) {
                // A delta time is a variable-length number whose bytes with the top bit set go on
                // into the next byte, so bytes are skipped up to one without it.
                while ((midi[at++] & 0x80) != 0) {
                    // delta time
                }
                int status = midi[at++] & 0xFF;
                // Every event is read with its own status byte: a meta event 0xFF skips its type
                // byte, its one-byte length and that many data bytes; statuses 0xC0 to 0xDF,
                // caught by the 0xE0 mask, carry one data byte; every other channel event carries
                // two.
                if (status == 0xFF) {
                    at += 2 + (midi[at + 1] & 0xFF);
                } else if ((status & 0xE0) == 0xC0) {
                    at += 1;
                } else {
                    // A note-on with velocity 0 acts as a note-off, so only nonzero velocities
                    // count; channel × 128 + note keeps each pair distinct because notes stay
                    // below 128.
                    if ((status & 0xF0) == 0x90 && midi[at + 1] != 0) {
                        noteOns.add((status & 0x0F) * 128 + midi[at]);
                    }
                    at += 2;
                }
            }
            // The events must end exactly at the declared chunk end, and exactly six track chunks
            // must exist.
            assertEquals(end, at);
            tracks++;
        }
        assertEquals(6, declaredTracks);
        assertEquals(declaredTracks, tracks);

        // The first note of the INTRO's bass sounds on the bass channel.
        String firstBass = null;
        // The first bass token that is neither a rest "-" nor a pause "P" is the first sounded
        // bass note.
        for (String token : MainActivity.song.sections.get(0).variants.get(0).bassTrack.melodyText.split(" ")) {
            if (!token.equals("-") && !token.equals("P")) {
                firstBass = token;
                break;
            }
        }
        assertTrue(noteOns.contains(MainActivity.bassChannel * 128 + MainActivity.songRhythm.noteNumber(firstBass)));
        // No note-on may use note 0, which noteNumber returns for rests, pauses and unreadable
        // names.
        for (int noteOn : noteOns) {
            assertTrue(noteOn % 128 > 0);
        }
    }
}
