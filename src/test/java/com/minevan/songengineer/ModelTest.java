/*
 * Checks the composer model directly, without the UI. A SongElement is created and prepareSection
 * fills its blocks. The tests then check the notes against the scale and the instrument ranges,
 * the kick hits against drum-pool playbacks, and random rolls for variety. They also check scale
 * interval tables, the block count against verseRepeat, and whether recomposing or clearing one
 * track leaves the others. TestApp.start is called first in each test because the model reads
 * MainActivity's static settings and, for sounds, its pools.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The composer model: one section composed as the song composes it. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Test
    public void aComposedSectionFollowsItsKeyAndScaleAndItsDrumHitsPlay() {
        MainActivity activity = TestApp.start();
        // Sounds must be loaded, because the kick playbacks are counted on the drum pool further
        // down.
        TestApp.finishLoadingSounds();
        SongElement verse = new SongElement("VERSE", "D", "Minor", 4, false);
        verse.prepareSection();
        SectionData block = verse.variants.get(0);

        HashSet<String> scale = new HashSet<>();
        // Only the letters of the scale's notes are collected, so membership ignores the octave.
        for (NoteValue note : new ScaleNotes("D", "Minor").notes) {
            scale.add(note.letter);
        }
        int sounding = 0;
        for (Instrument track : new Instrument[]{block.vocalTrack, block.bassTrack, block.guitarTrack}) {
            for (String note : track.melodyText.split(" ")) {
                // Rests ("-"), "P" tokens and tokens starting with "*" are not checked as pitches.
                if (!note.equals("-") && !note.equals("P") && !note.startsWith("*")) {
                    assertTrue(track.name + " " + note, scale.contains(new NoteValue(note).letter));
                    sounding++;
                }
            }
        }
        // Requires more than ten sounding notes, so the scale check is not satisfied by almost
        // empty tracks.
        assertTrue(sounding > 10);
        // A chord starts the section; it may borrow chords from a scale with the same tonic.
        assertFalse(block.harmonyTrack.harmonyText.split(" ")[0].equals("-"));

        // The kick sounds on exactly the steps the section marked as its hits.
        int hits = 0;
        for (int step = 0; step < block.kickTrack.steps.size(); step++) {
            boolean hit = block.kickTrack.steps.get(step).checked;
            hits += hit ? 1 : 0;
            // playStepSound must return -1 exactly on the unchecked steps and some other value on
            // each checked step.
            assertEquals(hit, block.kickTrack.playStepSound(step, 1) != -1);
        }
        assertTrue(hits > 0);
        int kick = activity.getResources().getIdentifier("kick", "raw", activity.getPackageName());
        // Each hit played above must appear as one kick playback on the drum pool.
        assertEquals(hits, shadowOf(MainActivity.drumSoundPool).getResourcePlaybacks(kick).size());

        // Rolls made one after another, as for each step of a pattern, differ.
        HashSet<Integer> trackRolls = new HashSet<>(), sectionRolls = new HashSet<>();
        for (int i = 0; i < 32; i++) {
            trackRolls.add(block.kickTrack.randomInRange(1, 100));
            sectionRolls.add(block.randomInRange(1, 100));
        }
        // Thirty-two rolls over 1 to 100 from separate calls should give many distinct values;
        // identical rolls on every call would give only one.
        assertTrue(trackRolls.size() > 10 && sectionRolls.size() > 10);
    }

    @Test
    public void scalesHoldTheirDegreesAndASectionAsManyBlocksAsItsPhraseCount() {
        // Intervals are one-based semitone positions above the root: C melodic minor's B, 11
        // semitones up, is listed as 12.
        assertEquals(Arrays.asList(1, 3, 4, 6, 8, 10, 12), new ScaleNotes("C", "Melodic Minor").intervals);
        assertEquals(Arrays.asList(1, 3, 5, 6, 8, 10, 11, 12), new ScaleNotes("C", "Bebop Dominant").intervals);

        TestApp.start();
        try {
            for (int count : new int[]{8, 12}) {
                MainActivity.verseRepeat = count;
                SongElement verse = new SongElement("VERSE", "C", "Major", 2 * count, false);
                verse.prepareSection();
                // With verseRepeat at 8 and a length of 16, the verse must have 8 blocks; at 12
                // and 24 it must have 12.
                assertEquals(count, verse.variants.size());
            }
        } finally {
            // verseRepeat is static, so it is put back to 1 even when an assertion fails.
            MainActivity.verseRepeat = 1;
        }
    }

    @Test
    public void recomposingOrClearingOneTrackLeavesTheOthersNotes() {
        TestApp.start();
        SongElement verse = new SongElement("VERSE", "C", "Major", 4, false);
        verse.prepareSection();
        SectionData block = verse.variants.get(0);
        // Recomposing the lead, then the guitar.
        block.syncVocalTracks();
        int vocal = noteCount(block.vocalTrack);
        assertTrue(vocal > 0);
        block.syncGuitarTracks();
        // Recomposing the guitar must leave the lead's note count unchanged.
        assertEquals(vocal, noteCount(block.vocalTrack));
        block.vocalTrack.clearTexts();
        assertEquals(0, noteCount(block.vocalTrack));

        // With a selected step, each step of the harmony gets its rhythm token.
        Instrument harmony = block.harmonyTrack;
        // With one step checked, recomposing the chords must give one rhythm token for each step.
        harmony.steps.get(0).checked = true;
        harmony.selectChordsFromRows();
        assertEquals(harmony.steps.size(), harmony.rhythm.split(" ").length);
    }

    /**
     * Counts the note values held in all of the track's steps, which is zero once the track is
     * cleared.
     */
    private static int noteCount(Instrument track) {
        int notes = 0;
        for (SongSettings step : track.steps) {
            notes += step.noteValues.size();
        }
        return notes;
    }

    @Test
    public void composedMelodiesStayWithinEachInstrumentsRange() {
        TestApp.start();
        SongElement chorus = new SongElement("CHORUS", "A", "Major", 8, false);
        chorus.prepareSection();
        for (SectionData block : chorus.variants) {
            int[][] ranges = {{MainActivity.vocalMinNote, MainActivity.vocalMaxNote}, {MainActivity.bassMinNote, MainActivity.bassMaxNote},
                    {MainActivity.guitarMinNote, MainActivity.guitarMaxNote}};
            Instrument[] tracks = {block.vocalTrack, block.bassTrack, block.guitarTrack};
            for (int i = 0; i < tracks.length; i++) {
                for (String note : tracks[i].melodyText.split(" ")) {
                    if (!note.equals("-") && !note.equals("P") && !note.startsWith("*")) {
                        int number = new NoteValue(note).noteNumber();
                        // Note numbers must lie within the instrument's inclusive minimum and
                        // maximum; the message names the track and the note.
                        assertTrue(tracks[i].name + " " + note, number >= ranges[i][0] && number <= ranges[i][1]);
                    }
                }
            }
        }
        // Ensures at least one block was checked, so the loop above could not pass without doing
        // anything.
        assertFalse(chorus.variants.isEmpty());
    }
}
