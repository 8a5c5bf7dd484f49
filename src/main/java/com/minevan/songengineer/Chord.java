/*
 * Models a chord parsed from a symbol string: the root letter with an optional sharp, a quality
 * read from the symbol's ending, the semitone offsets for that quality, and the note names and
 * letters reached by transposing a NoteValue root by each offset. The constructors set root, root
 * note and symbol, then buildIntervals derives quality, semitones, noteCount and both note lists.
 * setChord redoes this with a smaller set of qualities and octave 4. The getters read fixed
 * positions of noteNames with "-" as fallback, and semitonesFrom measures from another note up to
 * the root.
 */
package com.minevan.songengineer;

import java.util.ArrayList;

//Chord class - Utility object containing the most useful properties and methods of a song chord

public class Chord
{
    /**
     * Root is the first character plus "#" when the symbol holds a sharp anywhere, so "F#m" gives
     * "F#". The root note uses defaultOctave, which already holds 4 because field initializers run
     * before the constructor body. An empty symbol throws from substring.
     */
    public Chord(String chord_symbol) {
        relatedChord= null;
        alternateChord= null;
        this.root = chord_symbol.substring(0,1) + (chord_symbol.contains("#")?"#":"");
        this.rootNote = new NoteValue(root+ String.valueOf(defaultOctave));
        this.symbol = chord_symbol;
        buildIntervals();
    }
    /**
     * Same as the one-argument form, but also stores the offset before the intervals are built.
     */
    public Chord(String chord_symbol, int chord_offset) {
        relatedChord= null;
        alternateChord= null;
        this.root = chord_symbol.substring(0,1) + (chord_symbol.contains("#")?"#":"");
        this.rootNote = new NoteValue(root+ String.valueOf(defaultOctave));
        this.symbol = chord_symbol;
        this.offset = chord_offset;
        buildIntervals();
    }
    /**
     * Builds the root in the given octave instead of defaultOctave, so ("Am", n, 3) builds its
     * notes from A3.
     */
    public Chord(String chord_symbol, int score_no, int octave) {
        relatedChord= null;
        alternateChord= null;
        this.root = chord_symbol.substring(0,1) + (chord_symbol.contains("#")?"#":"");
        this.rootNote = new NoteValue(root+ String.valueOf(octave));
        this.symbol = chord_symbol;
        buildIntervals();
    }

    String symbol = "";
    /**
     * Stays empty until a symbol other than "-" or "P" is classified by buildIntervals or
     * setChord.
     */
    String quality = "";
    /**
     * Offsets above the root, in order root, third or its substitute, fifth, then extensions.
     * noteNames and noteLetters are filled parallel to it.
     */
    ArrayList<Integer> semitones;
    ArrayList<String> noteNames;
    ArrayList<String> noteLetters;
    /**
     * Set to the size of semitones whenever intervals are built, and 3 before that.
     */
    int noteCount = 3;
    String root = "";
    NoteValue rootNote= null;
    int duration;

    int offset = 0;
    int voicing = 1;
    int spread = 0;
    int velocity;
    int transpose = 0;
    int lastIndex= -1;
    boolean hasBass = false;
    boolean locked = false;
    int defaultOctave = 4;

    ArrayList<NoteValue> noteObjects= new ArrayList<>();
    String label = "-";
    Chord relatedChord;
    Chord alternateChord;

    //Get third in the chord
    String getThird() {
        String value= "-";
        try {
            // Position 1 of noteNames; a power chord has none. For "-" or "P" noteNames stays
            // null, and the catch turns that, or a list that is too short, into "-".
            if (!this.quality.equals("POWER")) value= this.noteNames.get(1);
        }
        catch(Exception ex) { }

        return(value);
    }

    //Get fifth in the chord
    String getFifth() {
        String value= "-";
        try {
            // A power chord holds only the root and fifth, so its fifth sits at index 1; every
            // other quality keeps it at index 2.
            value= this.noteNames.get(this.quality.equals("POWER") ? 1 : 2);
        }
        catch(Exception ex) { }
        return(value);
    }

    //Get seventh in the chord
    String getSeventh() {
        String value= "-";
        try {
            // Triads and power chords have fewer than four entries, so the lookup throws and "-"
            // is returned. For a 6 chord, index 3 holds the sixth (offset 9).
            value= this.noteNames.get(3);
        }
        catch(Exception ex) { }
        return(value);
    }

    //Get root in the chord
    String getRoot() {
        String value= "-";
        try {
            // For "-" and "P", noteNames is null, so the catch returns "-".
            value= this.noteNames.get(0);
        }
        catch(Exception ex) { }
        return(value);
    }

    //Get semitones from given note up to this chord's root (two octaves are searched)
    int semitonesFrom(String note) {
        // The chromatic scale is listed twice so the root search can run past B. From "A" (index
        // 9) to a C root, the second C is found at index 12, giving 3.
        String[] notes= new String[] { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B",
                "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
        int value= 0;
        int idx= 0;
        try {
            for (idx = 0; idx < notes.length; idx++) {
                if(notes[idx].equals(note)) {
                    break;
                }
            }
            // A note not in the table leaves idx at 24, so it is measured as if it were C.
            if (idx >= notes.length) {
                idx = 0;
            }
            // The search starts at the note itself, so the answer is 0 to 11 when both are found.
            // If the root is absent, value stays 0 and the result is minus idx.
            for (int i = idx; i < notes.length; i++) {
                if(notes[i].equals(root)) {
                    value= i;
                    break;
                }
            }
            return(value - idx);
        }
        catch(Exception ex) {  }
        return(-1);
    }

    //Set selected chord properties
    void setChord(String chord_symbol) {
        this.root = chord_symbol.substring(0, 1) + (chord_symbol.contains("#") ? "#" : "");
        this.rootNote = new NoteValue(root + "4");
        this.symbol = chord_symbol;
        // Only root, root note and symbol change here, so quality and the note lists keep the
        // previous chord's values.
        if(chord_symbol.equals("-") || chord_symbol.equals("P")) { return; }
        if(chord_symbol.contains("m7")) { this.quality = "MINOR7"; }
        else if(chord_symbol.contains("M7")) { this.quality = "MAJOR7"; }
        else if(chord_symbol.contains("7")) { this.quality = "DOMINANT"; }
        else if(chord_symbol.contains("m")) { this.quality = "MINOR"; }
        else this.quality = "MAJOR";
        // Fresh lists are created on each call, so lists read from an earlier chord keep their old
        // contents.
        this.semitones = new ArrayList<Integer>();
        if(this.quality.equals("MAJOR")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            noteCount= 3;
        }
        else if(this.quality.equals("MINOR")) {
            this.semitones.add(0);
            this.semitones.add(3);
            this.semitones.add(7);
            noteCount= 3;
        }
        else if(this.quality.equals("MINOR7")) {
            this.semitones.add(0);
            this.semitones.add(3);
            this.semitones.add(7);
            this.semitones.add(10);
            noteCount= 4;
        }
        else if(this.quality.equals("MAJOR7")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            this.semitones.add(11);
            noteCount= 4;
        }
        else if(this.quality.equals("DOMINANT")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            this.semitones.add(10);
            noteCount= 4;
        }
        this.noteNames= new ArrayList<String>();
        this.noteLetters= new ArrayList<String>();
        for(int noteValue: this.semitones)
        {
            NoteValue chordTone= this.rootNote.transpose(noteValue);
            this.noteNames.add(chordTone.name);
            this.noteLetters.add(chordTone.letter);
        }
    }

    //Build intervals table of a chord
    void buildIntervals() {
        // The ending tests run in order and the first hit wins. "Cm7" is MINOR7 before the "7"
        // test, and "C7" needs no m or M to be DOMINANT. The dim check keeps "Cdim" from MINOR,
        // "Cm6" falls through to MINOR6, and unmatched symbols such as "C#" are MAJOR.
        if(this.symbol.equals("-") || this.symbol.equals("P")) { return; }
        if(this.symbol.endsWith("m7")) { this.quality = "MINOR7"; }
        else if(this.symbol.endsWith("M7")) { this.quality = "MAJOR7"; }
        else if(this.symbol.endsWith("7") && (!this.symbol.contains("m") && !this.symbol.contains("M") )) { this.quality = "DOMINANT"; }
        else if(this.symbol.endsWith("m") && !this.symbol.endsWith("dim") ) { this.quality = "MINOR"; }
        else if(this.symbol.endsWith("dim")) { this.quality = "DIMINISHED"; }
        else if(this.symbol.endsWith("aug")) { this.quality = "AUGMENTED"; }
        else if(this.symbol.endsWith("5")) { this.quality = "POWER"; }
        else if(this.symbol.endsWith("sus2")) { this.quality = "SUS2"; }
        else if(this.symbol.endsWith("sus4")) { this.quality = "SUS4"; }
        else if(this.symbol.endsWith("9")) { this.quality = "DOM9"; }
        else if(this.symbol.endsWith("6") && !symbol.endsWith("m6")) { this.quality = "MAJOR6"; }
        else if(this.symbol.endsWith("m6")) { this.quality = "MINOR6"; }
        else this.quality = "MAJOR";
        this.semitones = new ArrayList<Integer>();
        if(this.quality.equals("MAJOR")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            noteCount= 3;
        }
        else if(this.quality.equals("MINOR")) {
            this.semitones.add(0);
            this.semitones.add(3);
            this.semitones.add(7);
            noteCount= 3;
        }
        else if(this.quality.equals("MINOR7")) {
            this.semitones.add(0);
            this.semitones.add(3);
            this.semitones.add(7);
            this.semitones.add(10);
            noteCount= 4;
        }
        else if(this.quality.equals("DIMINISHED")) {
            this.semitones.add(0);
            this.semitones.add(3);
            this.semitones.add(6);
            noteCount= 3;
        }
        else if(this.quality.equals("AUGMENTED")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(8);
            noteCount= 3;
        }
        else if(this.quality.equals("MAJOR7")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            this.semitones.add(11);
            noteCount= 4;
        }
        else if(this.quality.equals("POWER")) {
            this.semitones.add(0);
            this.semitones.add(7);
            noteCount= 2;
        }
        else if(this.quality.equals("SUS2")) {
            this.semitones.add(0);
            this.semitones.add(2);
            this.semitones.add(7);
            noteCount= 3;
        }
        else if(this.quality.equals("SUS4")) {
            this.semitones.add(0);
            this.semitones.add(5);
            this.semitones.add(7);
            noteCount= 3;
        }
        else if(this.quality.equals("DOMINANT")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            this.semitones.add(10);
            noteCount= 4;
        }
        else if(this.quality.equals("DOM9")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            this.semitones.add(10);
            this.semitones.add(14);
            noteCount= 5;
        }
        else if(this.quality.equals("MAJOR6")) {
            this.semitones.add(0);
            this.semitones.add(4);
            this.semitones.add(7);
            this.semitones.add(9);
            noteCount= 4;
        }
        else if(this.quality.equals("MINOR6")) {
            this.semitones.add(0);
            this.semitones.add(3);
            this.semitones.add(7);
            this.semitones.add(9);
            noteCount= 4;
        }
        this.noteNames= new ArrayList<String>();
        this.noteLetters= new ArrayList<String>();
        // Each offset transposes rootNote separately, so DOM9's 14 lands on the second an octave
        // above the root.
        for(int noteValue: this.semitones)
        {
            NoteValue chordTone= this.rootNote.transpose(noteValue);
            this.noteNames.add(chordTone.name);
            this.noteLetters.add(chordTone.letter);
        }
    }
}
