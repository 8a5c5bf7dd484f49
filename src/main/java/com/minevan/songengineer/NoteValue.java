package com.minevan.songengineer;

import java.util.ArrayList;

/**
 * One note: a pitch read from a name such as "C#4", and the per-step slot a SongScore fills in.
 * Pitches are numbered 12 * octave + semitone with C = 0, so "C4" is 48, the same numbering
 * ScaleNotes.buildNotes uses. "-" and "P" are rests.
 */
public class NoteValue {
    static final String[] NAMES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

    /**
     * The note as letter plus octave, sharps only ("C#4"). "-" for a rest, null when the text
     * cannot be read as a note.
     */
    String name;
    /**
     * The pitch class without octave ("C#"), null for a rest or an unreadable note.
     */
    String letter;
    int number = 0;

    // score slot, filled by SongScore
    String symbol = "-";
    String text = "-";
    String prevSymbol = "-";
    String prevText = "-";
    String nextSymbol = "-";
    String nextText = "-";
    int subdivisions = 0;
    int beatWeight = 0;
    int subWeight = 0;
    int weight = 0;
    int peak = 0;
    int span = 0;
    int position = 0;
    boolean sounding = false;
    boolean hasChord = false;
    Chord chord = null;
    ArrayList<Chord> chords = new ArrayList<Chord>();
    NoteValue next = null;
    NoteValue previous = null;

    public NoteValue(String note) {
        this(note, 0);
    }

    /**
     * A score step: the symbol is kept as given, and its pitch is read when it is a note.
     */
    public NoteValue(String symbol, int subdivisions) {
        this.symbol = symbol;
        this.subdivisions = subdivisions;
        this.name = symbol;
        compute();
    }

    public NoteValue(int number) {
        this.name = number < 0 ? null : NAMES[number % 12] + String.valueOf(number / 12);
        this.symbol = this.name;
        compute();
    }

    /**
     * Reads name into number and letter, and writes name back in sharps. Only the letter, an
     * optional "#" or "b" right after it and the last character (the octave digit) count, so a
     * chord symbol plus an octave ("Am4", "C#m74") reads as its root note.
     */
    void compute() {
        number = 0;
        letter = null;
        if (name == null) {
            return;
        }
        if (name.equals("-") || name.equals("P")) {
            name = "-";
            return;
        }
        try {
            int semitone = "C D EF G A B".indexOf(name.charAt(0));
            if (semitone < 0 || name.charAt(0) == ' ' || name.length() < 2) {
                name = null;
                return;
            }
            if (name.charAt(1) == '#') {
                semitone++;
            } else if (name.charAt(1) == 'b' && name.length() > 2) {
                semitone--;
            }
            int octave = Integer.parseInt(name.substring(name.length() - 1));
            number = 12 * octave + semitone;
            letter = NAMES[(number + 12) % 12];
            name = letter + String.valueOf(number / 12);
        } catch (Exception e) {
            name = null;
            letter = null;
            number = 0;
        }
    }

    /**
     * The pitch number, 0 for a rest or an unreadable note.
     */
    int noteNumber() {
        return number;
    }

    /**
     * A rest or an unreadable note gives a note that cannot be read either (name null).
     */
    NoteValue transpose(int semitones) {
        if (letter == null) {
            return new NoteValue((String) null);
        }
        return new NoteValue(number + semitones);
    }

    /**
     * Index of this note in the scale: the first scale note at or above it. -1 when it lies above
     * the scale or cannot be read.
     */
    int indexIn(ScaleNotes scale) {
        if (letter == null) {
            return -1;
        }
        for (int i = 0; i < scale.notes.size(); i++) {
            if (scale.notes.get(i).number >= number) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the note by a number of scale steps. Outside the scale's notes the result has no
     * name (null).
     */
    NoteValue shiftInScale(ScaleNotes scale, int steps) {
        int index = indexIn(scale);
        if (index < 0 || index + steps < 0 || index + steps >= scale.notes.size()) {
            return new NoteValue((String) null);
        }
        return new NoteValue(scale.notes.get(index + steps).number);
    }

    /**
     * Scale steps from this note up to the other one (negative when it lies lower), 0 when either
     * is not in the scale's range.
     */
    int distanceTo(ScaleNotes scale, NoteValue other) {
        int from = indexIn(scale);
        int to = other.indexIn(scale);
        if (from < 0 || to < 0) {
            return 0;
        }
        return to - from;
    }
}
