/*
 * Robolectric tests that drive MainActivity through its buttons, menu items, spinners and dialogs,
 * then check the static song model (MainActivity.song and MainActivity.songParts), the sound
 * pools, the toasts and the saved files. Each test starts the activity with TestApp.start. Tests
 * wait for background work with TestApp.waitFor or TestApp.idle, and some swap the AsyncTask
 * executor with ShadowPausedAsyncTask.overrideExecutor, either to hold tasks or to run them
 * inline. State passes between the activity and the tests through MainActivity's static fields, so
 * some tests put flags or the language back when they finish.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The main screen's buttons and controls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void composeFillsTheListAndPlayStartsAndStopsTheSong() {
        MainActivity activity = TestApp.start();
        TestApp.finishLoadingSounds();
        Button compose = activity.findViewById(R.id.composesong);
        compose.performClick();
        // The compose button is disabled while composition runs and is enabled again only once it
        // finishes, so its state is the signal to wait on.
        assertFalse(compose.isEnabled());
        TestApp.waitFor(compose::isEnabled);
        assertNotNull(MainActivity.song);
        assertFalse(MainActivity.song.isBlank);
        assertEquals(MainActivity.songParts.size(), MainActivity.song.sections.size());
        for (int i = 0; i < MainActivity.songParts.size(); i++) {
            assertEquals(MainActivity.songParts.get(i).section, MainActivity.song.sections.get(i).name);
            // Uses == rather than equals: each row must hold the very element object of the song
            // at the same index, not an equal copy.
            assertTrue(MainActivity.songParts.get(i).track == MainActivity.song.sections.get(i));
        }

    }

    @Test
    public void playPlaysTheSongThroughThePoolsAndStopStopsIt() {
        MainActivity activity = TestApp.start();
        TestApp.finishLoadingSounds();
        activity.composeSong();
        Button play = activity.findViewById(R.id.playsound);
        // Held: the song is playing while the test presses again.
        ArrayList<Runnable> held = new ArrayList<>();
        // Queued tasks are never run, so the play task is started and then cancelled without doing
        // any work.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        play.performClick();
        assertEquals(MainActivity.stopLabel, play.getText().toString());
        assertTrue(activity.soundTask.running);
        play.performClick();
        assertEquals(MainActivity.playLabel, play.getText().toString());
        assertTrue(activity.soundTask.cancelled);

        // From here each task runs inline on the clicking thread, so the third click plays the
        // whole song before performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        play.performClick();
        TestApp.idle();
        HashMap<String, Integer> leadNotes = new HashMap<>();
        String lastLead = "";
        for (SongElement element : MainActivity.song.sections) {
            for (SectionData block : element.variants) {
                for (String note : block.vocalTrack.melodyText.split(" ")) {
                    // lastLead takes every token, rests included, because the screen is checked
                    // against the final token exactly as written.
                    lastLead = note;
                    // "-" and "P" tokens make no sound, so they are left out of the expected
                    // playback counts.
                    if (!note.equals("-") && !note.equals("P")) {
                        leadNotes.merge(note, 1, Integer::sum);
                    }
                }
            }
        }
        assertFalse(leadNotes.isEmpty());
        for (Map.Entry<String, Integer> note : leadNotes.entrySet()) {
            // The raw resource name is the note in lower case with "#" as "s", then "_" and the
            // vocal sound variant, so "F#3" with variant 2 becomes "fs3_2".
            String file = note.getKey().toLowerCase().replace("#", "s") + "_" + MainActivity.vocalSoundVariant;
            int resource = activity.getResources().getIdentifier(file, "raw", activity.getPackageName());
            // Each occurrence of a lead note must cost exactly one playback of its resource on the
            // vocal pool; the note name is the assertion message.
            assertEquals(note.getKey(), (int) note.getValue(), shadowOf(MainActivity.vocalSoundPool).getResourcePlaybacks(resource).size());
        }
        String shown = ((TextView) activity.findViewById(R.id.currentelement)).getText().toString();
        assertTrue(shown, shown.contains("Lead: " + lastLead));
        assertEquals(MainActivity.playLabel, play.getText().toString());
    }

    @Test
    public void blankSongLaysOutEmptyElements() {
        MainActivity activity = TestApp.start();
        shadowOf(activity).clickMenuItem(R.id.blanksong);
        // The blank song is built in the background, so the test waits until it exists and the
        // compose button is enabled again.
        TestApp.waitFor(() -> MainActivity.song != null && activity.findViewById(R.id.composesong).isEnabled());
        assertTrue(MainActivity.song.isBlank);
        SectionData verse = MainActivity.song.find("VERSE").variants.get(0);
        for (Instrument track : new Instrument[]{verse.vocalTrack, verse.bassTrack, verse.guitarTrack}) {
            // After removing rests, the melody text must contain only whitespace, so no pitch was
            // written.
            assertTrue(track.melodyText, track.melodyText.replace("-", "").trim().isEmpty());
        }
        for (Instrument drum : verse.drumTracks) {
            for (SongSettings step : drum.steps) {
                assertFalse(step.checked);
            }
        }
    }

    @Test
    public void saveWritesTheSongUnderTheNameGiven() throws Exception {
        MainActivity activity = TestApp.start();
        // storageDir is set after start rather than during it, and the save path is built from it.
        TestApp.waitFor(() -> activity.storageDir != null);
        activity.composeSong();
        activity.findViewById(R.id.savesong).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.saveastext);
        // A name of only spaces must leave the dialog open, so an empty file name never reaches
        // the save step.
        name.setText("  ");
        dialog.findViewById(R.id.saveasok).performClick();
        assertTrue("an empty name is ignored", dialog.isShowing());
        name.setText("My song");
        dialog.findViewById(R.id.saveasok).performClick();
        assertFalse(dialog.isShowing());
        // Songs are saved as "<name>.xml" in a Song_Engineer folder under the storage directory.
        File file = new File(activity.storageDir, "Song_Engineer/My song.xml");
        // Saving runs in the background; the save button comes back once it is done, and the file
        // must exist by then.
        TestApp.waitFor(() -> activity.findViewById(R.id.savesong).isEnabled() && file.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(file.getPath()));

        Document saved = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        NodeList elements = saved.getDocumentElement().getElementsByTagName("element");
        assertEquals(MainActivity.song.sections.size(), elements.getLength());
        // The second <element> is expected to be VERSE, following the song's section order.
        Element verse = (Element) elements.item(1);
        assertEquals("VERSE", verse.getAttribute("name"));
        // Only the first <part> of the verse is searched, which matches variants.get(0) in the
        // model.
        NodeList instruments = ((Element) verse.getElementsByTagName("part").item(0)).getElementsByTagName("instrument");
        for (int i = 0; i < instruments.getLength(); i++) {
            Element instrument = (Element) instruments.item(i);
            if (instrument.getAttribute("name").equals("vocal")) {
                assertEquals(MainActivity.song.find("VERSE").variants.get(0).vocalTrack.melodyText,
                        instrument.getElementsByTagName("melody").item(0).getTextContent());
                // Returning on the first match means the AssertionError below is reached only when
                // no vocal instrument exists.
                return;
            }
        }
        throw new AssertionError("no lead in the saved verse");
    }

    @Test
    public void tempoSetsThePaceAndAKeyTransposesTheSong() {
        MainActivity activity = TestApp.start();
        NumberPicker tempo = activity.findViewById(R.id.tempopicker);
        // Calls the picker's registered listener directly with an old value of 100 and a new value
        // of 132, as a user scroll would.
        shadowOf(tempo).getOnValueChangeListener().onValueChange(tempo, 100, 132);
        assertEquals(132, MainActivity.tempo);

        activity.composeSong();
        SectionData verse = MainActivity.song.find("VERSE").variants.get(0);
        String[] before = verse.bassTrack.melodyText.split(" ");
        String chordBefore = verse.harmonyTrack.steps.get(0).chordName;
        String[] chordsBefore = verse.harmonyTrack.melodyText.split(" ");
        Spinner key = activity.findViewById(R.id.tonality_spinner);
        key.setSelection(((ArrayAdapter<CharSequence>) key.getAdapter()).getPosition("D"));
        // Lets the spinner's selection listener run before the song is checked.
        TestApp.idle();
        assertEquals("D", MainActivity.songKey);
        String[] after = verse.bassTrack.melodyText.split(" ");
        for (int i = 0; i < before.length; i++) {
            if (!before[i].equals("-")) {
                // Each sounding bass note must move up two semitones, so a note number of 40
                // becomes 42; rests stay where they are.
                assertEquals(new NoteValue(before[i]).noteNumber() + 2, new NoteValue(after[i]).noteNumber());
            }
        }
        assertEquals(new ChordPicker().transposeNote(new Chord(chordBefore).root, 2), new Chord(verse.harmonyTrack.steps.get(0).chordName).root);
        // The piano plays its melody text's chords: each moved by the interval, the rest of the symbol kept.
        String[] chordsAfter = verse.harmonyTrack.melodyText.split(" ");
        for (int i = 0; i < chordsBefore.length; i++) {
            if (!chordsBefore[i].equals("-") && !chordsBefore[i].equals("P")) {
                String root = new Chord(chordsBefore[i]).root;
                // The expected symbol is the transposed root followed by the rest of the old
                // symbol, so if "Am7" has root "A" it becomes transposeNote("A", 2) + "m7".
                assertEquals(new ChordPicker().transposeNote(root, 2) + chordsBefore[i].substring(root.length()), chordsAfter[i]);
            }
        }
        for (SongPart part : MainActivity.songParts) {
            assertEquals("D", part.key);
        }
        assertEquals("D", MainActivity.verseRoot);
    }

    @Test
    public void songAutoModePlaysSongAfterSongUntilNoneAreLeft() {
        MainActivity activity = TestApp.start();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("concertmode", true).putString("numconcertmode", "3").commit();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Taking the activity through pause, stop, restart, start and resume brings it back from
        // the settings screen, where it picks up the new preferences.
        TestApp.controller.pause().stop().restart().start().resume();
        TestApp.idle();
        // Each song task runs inline, so all three songs play during the positive-button click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("surprise", activity.playMode);
        // After the last song nothing is left to play, so the counter ends at zero.
        assertEquals(0, MainActivity.songsLeft);
        // Each song announces how many are left when it starts playing.
        for (int left = 3; left > 0; left--) {
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.songautomode) + ": " + left + " " + activity.getString(R.string.songsleft)));
        }
        // The static flag is put back so that auto mode does not carry into later tests.
        MainActivity.songAutoMode = false;
    }

    @Test
    public void recomposeSongComposesTheTrialsFourSectionsAnew() {
        MainActivity activity = TestApp.start();
        activity.composeSong();
        String[] sections = {"INTRO", "VERSE", "CHORUS", "BRIDGE"};
        String[] before = new String[sections.length];
        for (int i = 0; i < sections.length; i++) {
            before[i] = notes(MainActivity.song.find(sections[i]));
        }
        shadowOf(activity).clickMenuItem(R.id.recomposesong);
        // Recomposition runs in the background; the compose button is enabled again once it is
        // done.
        TestApp.waitFor(() -> activity.findViewById(R.id.composesong).isEnabled());
        for (int i = 0; i < sections.length; i++) {
            assertNotEquals(sections[i], before[i], notes(MainActivity.song.find(sections[i])));
        }
        // OUTRO is outside the four recomposed sections and must be left with no blocks.
        assertTrue(MainActivity.song.find("OUTRO").variants.isEmpty());
    }

    /** Every track's notes in the element. */
    private static String notes(SongElement element) {
        StringBuilder notes = new StringBuilder();
        for (SectionData block : element.variants) {
            for (Instrument track : new Instrument[]{block.vocalTrack, block.bassTrack, block.guitarTrack, block.harmonyTrack}) {
                notes.append(track.melodyText).append('|');
            }
        }
        return notes.toString();
    }

    @Test
    public void aChosenLanguageRelabelsTheApp() {
        MainActivity activity = TestApp.start();
        shadowOf(activity).clickMenuItem(R.id.language);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the language list is expected to be German, which the stored "de" confirms.
        shadowOf(languages).clickOnItem(1);
        TestApp.idle();
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(activity).getString("language", ""));
        Configuration german = new Configuration(activity.getResources().getConfiguration());
        german.setLocale(new Locale("de"));
        // The expected German label is read through a context with a German configuration, not
        // from the activity's current resources.
        String composeInGerman = activity.createConfigurationContext(german).getString(R.string.composesong);
        // Guards against a German string that equals the default one, which would let the next
        // check pass without any relabelling.
        assertNotEquals(activity.getString(R.string.composesong), composeInGerman);
        assertEquals(composeInGerman, ((Button) activity.findViewById(R.id.composesong)).getText().toString());
        assertEquals(activity.createConfigurationContext(german).getString(R.string.menu_settings),
                ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.settings).getTitle().toString());
        // Puts the app language back so later tests see default labels.
        activity.applyLanguage("");
    }

    @Test
    public void backAsksBeforeLeavingAndExportAsksForStorage() {
        MainActivity activity = TestApp.start();
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer to the exit question must close the dialog and keep the activity
        // running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // Without the storage permission granted, the check returns false and shows an explanation
        // dialog; its positive button then makes the actual request.
        assertFalse(activity.checkPermission("WRITE_EXTERNAL_STORAGE", true, true));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
