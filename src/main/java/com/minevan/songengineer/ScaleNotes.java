/*
 * Turns a key name and a scale name into playable note numbers. The constructor first looks up the
 * scale's semitone steps and stores them in intervals. It then calls buildNotes, which shifts
 * those steps to the key's position, repeats them octave by octave, and keeps only note numbers
 * from 24 to 83 as NoteValue objects in notes. The order of these two calls matters, because
 * buildNotes reads the intervals field rather than taking the steps as an argument. Unknown scale
 * or key names do not fail. They give an empty note list or a scale rooted at C.
 */
package com.minevan.songengineer;

import java.util.ArrayList;

// ScaleNotes
// Contains the implementation of intervals to return the appropriate notes

public class ScaleNotes {
    /**
     * Scale name as passed to the constructor. It must match one of the exact names tested in
     * scaleIntervals to give any notes.
     */
    String scale = "";
    /**
     * Key name as given, for example "C#". buildNotes sets it again from its own argument before
     * searching for it.
     */
    String key;
    /**
     * Semitone steps of the scale, each from 1 to 12. This list is empty when the scale name is
     * not recognised.
     */
    ArrayList<Integer> intervals;
    /**
     * Note numbers built from key and intervals. Each lies between 24 and 83 and they are kept in
     * the order produced, octave by octave.
     */
    ArrayList<NoteValue> notes;

    /**
     * A null scale name throws a NullPointerException at the first equals call in scaleIntervals.
     * A null key only leaves the root at C.
     */
    public ScaleNotes(String key, String scale) {
        this.scale = scale;
        this.key = key;
        // This must stay before buildNotes, whose loop iterates this field. Without it intervals
        // would still be null, and the swallowed exception would leave notes empty.
        intervals = scaleIntervals(scale);
        notes = buildNotes(this.key, scale);
    }

    // Scale steps as semitone positions within the octave, the root being 1
    ArrayList<Integer> scaleIntervals(String scaleName) {
        ArrayList<Integer> interv = new ArrayList<Integer>();

        // Names are compared exactly and case-sensitively, so "major" matches nothing. The first
        // matching branch returns at once, and each branch lists its steps in rising order.
        if (scaleName.equals("Major")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Minor")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(9);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Major Pentatonic")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(8);
            interv.add(10);
            return interv;
        }
        if (scaleName.equals("Minor Pentatonic")) {
            interv.add(1);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Acoustic")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(7);
            interv.add(8);
            interv.add(10);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Blues")) {
            interv.add(1);
            interv.add(4);
            interv.add(6);
            interv.add(7);
            interv.add(8);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Chromatic")) {
            interv.add(1);
            interv.add(2);
            interv.add(3);
            interv.add(4);
            interv.add(5);
            interv.add(6);
            interv.add(7);
            interv.add(8);
            interv.add(9);
            interv.add(10);
            interv.add(11);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Melodic Minor")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Melodic Minor Asc")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(12);
            return interv;
        }
        // This list stops at 10, so the scale has only six steps and nothing at 11 or 12.
        if (scaleName.equals("Harmonics")) {
            interv.add(1);
            interv.add(4);
            interv.add(5);
            interv.add(6);
            interv.add(8);
            interv.add(10);

            return interv;
        }
        if (scaleName.equals("Bebop Major")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(6);
            interv.add(8);
            interv.add(9);
            interv.add(10);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Bebop Dominant")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(11);
            interv.add(12);
            return interv;
        }

        if (scaleName.equals("Gypsy")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(7);
            interv.add(8);
            interv.add(9);
            interv.add(11);
            return interv;
        }

        if (scaleName.equals("Dorian")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(11);
            return interv;
        }

        if (scaleName.equals("Phrygian")) {
            interv.add(1);
            interv.add(2);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(9);
            interv.add(11);
            return interv;
        }

        if (scaleName.equals("Lydian")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(7);
            interv.add(8);
            interv.add(10);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Mixolydian")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Locrian")) {
            interv.add(1);
            interv.add(2);
            interv.add(4);
            interv.add(6);
            interv.add(7);
            interv.add(9);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Persian")) {
            interv.add(1);
            interv.add(2);
            interv.add(5);
            interv.add(6);
            interv.add(7);
            interv.add(9);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Neapolitan Minor")) {
            interv.add(1);
            interv.add(2);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(9);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Neapolitan Major")) {
            interv.add(1);
            interv.add(2);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Istrian")) {
            interv.add(1);
            interv.add(2);
            interv.add(4);
            interv.add(5);
            interv.add(7);
            interv.add(8);
            return interv;
        }
        if (scaleName.equals("Iwato")) {
            interv.add(1);
            interv.add(2);
            interv.add(6);
            interv.add(7);
            interv.add(11);
            return interv;
        }

        if (scaleName.equals("Insen")) {
            interv.add(1);
            interv.add(2);
            interv.add(6);
            interv.add(8);
            interv.add(11);
            return interv;
        }

        if (scaleName.equals("In")) {
            interv.add(1);
            interv.add(2);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            return interv;
        }

        if (scaleName.equals("Hirajoshi")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(8);
            interv.add(9);
            return interv;
        }

        if (scaleName.equals("Yo")) {
            interv.add(1);
            interv.add(4);
            interv.add(6);
            interv.add(8);
            interv.add(12);
            return interv;
        }

        if (scaleName.equals("Hungarian minor")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(7);

            interv.add(8);
            interv.add(9);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Flamenco")) {
            interv.add(1);
            interv.add(2);
            interv.add(5);
            interv.add(6);

            interv.add(8);
            interv.add(9);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Algerian")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(7);

            interv.add(8);
            interv.add(9);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Enigmatic")) {
            interv.add(1);
            interv.add(2);
            interv.add(5);
            interv.add(7);

            interv.add(9);
            interv.add(11);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("Half diminished")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(6);

            interv.add(7);
            interv.add(9);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Tritone")) {
            interv.add(1);
            interv.add(2);
            interv.add(5);
            interv.add(7);

            interv.add(8);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Prometheus")) {
            interv.add(1);
            interv.add(3);
            interv.add(5);
            interv.add(7);

            interv.add(10);
            interv.add(11);
            return interv;
        }
        if (scaleName.equals("Ukrainian Dorian")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(7);

            interv.add(8);
            interv.add(10);
            interv.add(11);
            return interv;
        }
        // These longer lists give nine steps per octave. buildNotes handles any list length the
        // same way.
        if (scaleName.equals("MajorJ")) {
            interv.add(1);
            interv.add(3);
            interv.add(4);
            interv.add(5);

            interv.add(6);
            interv.add(8);
            interv.add(10);
            interv.add(11);
            interv.add(12);
            return interv;
        }
        if (scaleName.equals("MinorJ")) {
            interv.add(1);
            interv.add(2);
            interv.add(3);
            interv.add(4);

            interv.add(6);
            interv.add(7);
            interv.add(8);
            interv.add(9);
            interv.add(11);
            return interv;
        }

        if (scaleName.equals("Pelog")) {
            interv.add(1);
            interv.add(2);
            interv.add(4);
            interv.add(7);
            interv.add(8);
            interv.add(9);
            interv.add(11);
            return interv;
        }

        if (scaleName.equals("Pelog bem")) {
            interv.add(1);
            interv.add(2);
            interv.add(7);
            interv.add(8);
            interv.add(9);
            return interv;
        }

        if (scaleName.equals("Pelog barang")) {
            interv.add(1);
            interv.add(3);
            interv.add(7);
            interv.add(8);
            interv.add(10);
            return interv;
        }

        if (scaleName.equals("Slendro")) {
            interv.add(1);
            interv.add(3);
            interv.add(6);
            interv.add(8);
            interv.add(10);
            return interv;
        }

        // No name matched, so the list is empty. buildNotes then adds nothing and the scale has no
        // notes.
        return interv;
    }

    // returns semitone notes
    ArrayList<NoteValue> buildNotes(String key, String sc) {
        ArrayList<NoteValue> nv = new ArrayList<NoteValue>();
        // Any exception is caught and ignored. The method then returns whatever notes were added
        // before it, possibly none.
        try {
            // The names are written out twice, but the search below stops at the first match. The
            // key's index is therefore always between 0 and 11.
            String semi = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B";
            String[] semitones = semi.split(" ");
            this.key = key;
            // If the key matches no name, for example "Db" or a null key, k stays 0. The notes are
            // then built as if the key were C.
            int k = 0;
            for (int x = 0; x < semitones.length; x++) {
                if (semitones[x].equals(this.key)) {
                    k = x;
                    break;
                }
            }
            int octave = 0;
            int norm = 0;
            // -1 because in array they are in direct order
            // but in intervals the first is 1
            // each octave adds 12 semitones; only notes 24..83 are kept
            for (octave = 0; octave <= 8; octave++) {
                for (int j = 0; j < intervals.size(); j++) {
                    // Worked example for key "D" (k = 2) in "Major". In octave 1 the step 12 gives
                    // 2 + 12 - 1 + 12 = 25, which is kept, while steps 1 to 10 give 14 to 23 and
                    // are dropped. In octave 6 the step 10 gives 2 + 9 + 72 = 83, which is kept,
                    // while step 12 gives 85 and is dropped. Octaves 7 and 8 add nothing.
                    norm = k + intervals.get(j) - 1 + 12 * octave;
                    if (norm >= 24 && norm <= 83) {
                        // Notes come out in rising order without repeats, because each step list
                        // rises within 1 to 12 and each octave starts 12 higher.
                        nv.add(new NoteValue(norm));
                    }

                }
            }

        } catch (Exception e) {

        }

        // The list is empty when the scale name was unknown or an exception occurred before any
        // note was added.
        return nv;
    }

}
