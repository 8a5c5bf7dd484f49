package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        TestApp.finishLoadingSounds();
        SongElement verse = new SongElement("VERSE", "D", "Minor", 4, false);
        verse.prepareSection();
        SectionData block = verse.variants.get(0);

        HashSet<String> scale = new HashSet<>();
        for (NoteValue note : new ScaleNotes("D", "Minor").notes) {
            scale.add(note.letter);
        }
        int sounding = 0;
        for (Instrument track : new Instrument[]{block.vocalTrack, block.bassTrack, block.guitarTrack}) {
            for (String note : track.melodyText.split(" ")) {
                if (!note.equals("-") && !note.equals("P") && !note.startsWith("*")) {
                    assertTrue(track.name + " " + note, scale.contains(new NoteValue(note).letter));
                    sounding++;
                }
            }
        }
        assertTrue(sounding > 10);
        // A chord starts the section; it may borrow chords from a scale with the same tonic.
        assertFalse(block.harmonyTrack.harmonyText.split(" ")[0].equals("-"));

        // The kick sounds on exactly the steps the section marked as its hits.
        int hits = 0;
        for (int step = 0; step < block.kickTrack.steps.size(); step++) {
            boolean hit = block.kickTrack.steps.get(step).checked;
            hits += hit ? 1 : 0;
            assertEquals(hit, block.kickTrack.playStepSound(step, 1) != -1);
        }
        assertTrue(hits > 0);
        int kick = activity.getResources().getIdentifier("kick", "raw", activity.getPackageName());
        assertEquals(hits, shadowOf(MainActivity.drumSoundPool).getResourcePlaybacks(kick).size());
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
                        assertTrue(tracks[i].name + " " + note, number >= ranges[i][0] && number <= ranges[i][1]);
                    }
                }
            }
        }
        assertFalse(chorus.variants.isEmpty());
    }
}
