package com.minevan.songengineer;

import java.util.ArrayList;

/**
 * The song-wide rhythm: one beat level per step, raised by SongScore.raiseHitCounts when
 * MainActivity.mergePeaks is on and read by Instrument when MainActivity.useBeatLevels is on.
 */
public class SongRhythm {
    ArrayList<Integer> peaks = new ArrayList<>();

    /**
     * MIDI note number of a note name: NoteValue counts 12 * octave + semitone from C0, MIDI from
     * C-1, so "C4" gives 60 and "A4" 69. "-", "P" and unreadable names give 0.
     */
    int noteNumber(String note) {
        NoteValue value = new NoteValue(note);
        if (value.name == null || value.name.equals("-")) {
            return 0;
        }
        return value.noteNumber() + 12;
    }
}
