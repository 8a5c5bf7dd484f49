package com.minevan.songengineer;

import java.util.ArrayList;
import java.util.Random;

/**
 * Composes the notes and chords of one track, one step at a time. load() takes the track's texts
 * (one space-separated token per step), then each noteAt / chordAt call composes one step and
 * keeps the result, so later steps follow it. Notes come from the section's scale, within the
 * track's range, favour the tones of the chord sounding at that step and move mostly by small
 * steps from the nearest note already known.
 */
public class NoteLookup {
    Instrument part;
    String difficulty = "ADVANCED";
    /**
     * The track's note range, from its limits unless the caller sets them.
     */
    int lowLimit = 0;
    int highLimit = 1000;
    /**
     * Window for the next note (setRange); reset() opens it again.
     */
    int rangeLow = 0;
    int rangeHigh = 1000;
    /**
     * Only chord tones, when any lies in range.
     */
    boolean strict = false;
    ScaleNotes scale;
    int noteType = 8;
    boolean fresh = true;
    String[] oldNotes = new String[0];
    /**
     * Per step: "*" to compose, otherwise the note kept there. Composed notes are written back.
     */
    String[] noteFlags = new String[0];
    /**
     * Per step: the chord sounding there (the last chord symbol carried forward).
     */
    String[] stepChords = new String[0];
    /**
     * Per step: "*" to compose a chord, otherwise the chord kept there ("-" for no change).
     */
    String[] chordFlags = new String[0];
    ArrayList<String> altChords = null;
    Random random = new Random();

    public NoteLookup(Instrument part, String difficulty) {
        this.part = part;
        this.difficulty = difficulty;
        lowLimit = part.minNote;
        highLimit = part.maxNote;
        noteType = part.noteType;
        scale = new ScaleNotes(part.scaleRoot, part.scaleType);
    }

    /**
     * notes: the current notes; chordsPerStep: the chords per step ("-" holds the last one);
     * flags: "*" where a note is to be composed, the note to keep elsewhere; harmony: "*" where
     * a chord is to be composed, the chord to keep elsewhere; fresh: a whole new melody, with no
     * old note to stay near. The generated rhythm is already in flags ("*" on its hits).
     */
    void load(String notes, String chordsPerStep, String scaleRoot, String scaleType, String flags, String harmony,
              String rhythm, String unused, int noteType, boolean fresh) {
        this.scale = new ScaleNotes(scaleRoot, scaleType);
        this.noteType = noteType;
        this.fresh = fresh;
        this.altChords = null;
        oldNotes = notes.split(" ");
        noteFlags = flags.split(" ");
        chordFlags = harmony.split(" ");
        String[] given = chordsPerStep.split(" ");
        stepChords = new String[given.length];
        String last = "-";
        for (int i = 0; i < given.length; i++) {
            if (isChord(given[i])) {
                last = given[i];
            }
            stepChords[i] = last;
        }
        // Steps before the first chord take the first chord, or the tonic when there is none.
        String first = tonic();
        for (int i = given.length - 1; i >= 0; i--) {
            if (isChord(given[i])) {
                first = given[i];
            }
        }
        for (int i = 0; i < stepChords.length && !isChord(stepChords[i]); i++) {
            stepChords[i] = first;
        }
        reset();
    }

    void reset() {
        rangeLow = 0;
        rangeHigh = 1000;
    }

    void setRange(int low, int high) {
        rangeLow = Math.min(low, high);
        rangeHigh = Math.max(low, high);
    }

    /**
     * The scale's chords, tonic first.
     */
    ArrayList<String> chords() {
        return new ChordPicker().getScaleChords(scale.key, scale.scale);
    }

    /**
     * Composes the note of one step and returns its name.
     */
    String noteAt(int step) {
        ArrayList<NoteValue> pool = notesWithin(Math.max(lowLimit, rangeLow), Math.min(highLimit, rangeHigh));
        if (pool.isEmpty()) {
            pool = notesWithin(lowLimit, highLimit);
        }
        if (pool.isEmpty()) {
            pool = scale.notes;
        }
        if (pool.isEmpty()) {
            return "-";
        }
        ArrayList<String> tones = chordTones(token(stepChords, step));
        int before = knownNote(step, -1);
        int after = knownNote(step, 1);
        int target = before > 0 ? before : after;
        if (target == 0 && !fresh) {
            target = new NoteValue(token(oldNotes, step)).noteNumber();
        }
        if (target == 0) {
            target = (pool.get(0).number + pool.get(pool.size() - 1).number) / 2;
        }
        boolean strong = false;
        try {
            strong = part.steps.get(step).beatStrength >= 2 && part.steps.get(step).subBeatStrength >= 2;
        } catch (Exception e) {
        }
        boolean chordInPool = false;
        for (NoteValue n : pool) {
            chordInPool = chordInPool || tones.contains(n.letter);
        }
        int[] weights = new int[pool.size()];
        int total = 0;
        for (int i = 0; i < pool.size(); i++) {
            NoteValue n = pool.get(i);
            int leap = Math.abs(n.number - target);
            int w = leap == 0 ? 4 : leap <= 2 ? 12 : leap <= 4 ? 8 : leap <= 7 ? 2 : 0;
            // Between two known notes, a note that also lies near the next one is preferred.
            if (before > 0 && after > 0 && Math.abs(n.number - after) > 7) {
                w = w / 2;
            }
            if (tones.contains(n.letter)) {
                w = w * (strong ? 3 : 2);
            } else if (strict && chordInPool) {
                w = 0;
            }
            weights[i] = w;
            total += w;
        }
        NoteValue pick = pool.get(0);
        if (total > 0) {
            pick = pool.get(weightedIndex(weights, total));
        } else {
            // Nothing near: the closest note in range.
            for (NoteValue n : pool) {
                if (Math.abs(n.number - target) < Math.abs(pick.number - target)) {
                    pick = n;
                }
            }
        }
        if (step >= 0 && step < noteFlags.length) {
            noteFlags[step] = pick.name;
        }
        return pick.name;
    }

    /** A random index, each as likely as its weight; total is the sum of the weights. */
    int weightedIndex(int[] weights, int total) {
        int roll = random.nextInt(total);
        int i = 0;
        while (roll >= weights[i]) {
            roll -= weights[i];
            i++;
        }
        return i;
    }

    /**
     * Composes the chord of one step. Chords whose tones hold the melody notes until the next
     * chord are favoured, and the chord before is not repeated when another fits. With
     * extensions a chord may take its seventh from the scale; with option the chords of a related
     * scale (same mode root) may be used too.
     */
    ChordChoice chordAt(int step, boolean extensions, boolean option) {
        ArrayList<String> pool = chords();
        if (option) {
            for (String c : alternateChords()) {
                if (!pool.contains(c)) {
                    pool.add(c);
                }
            }
        }
        String previous = "-";
        for (int i = step - 1; i >= 0 && previous.equals("-"); i--) {
            String c = token(chordFlags, i);
            previous = isChord(c) ? c : i == 0 ? token(stepChords, 0) : "-";
        }
        ArrayList<String> melody = new ArrayList<>();
        for (int i = step; i < step + Math.max(noteType, 1) && i < oldNotes.length; i++) {
            if (i > step && !token(chordFlags, i).equals("-")) {
                break;
            }
            NoteValue n = new NoteValue(oldNotes[i]);
            if (n.letter != null) {
                melody.add(n.letter);
            }
        }
        String pick = pool.isEmpty() ? tonic() : pool.get(0);
        int[] weights = new int[pool.size()];
        int total = 0;
        for (int i = 0; i < pool.size(); i++) {
            ArrayList<String> tones = chordTones(pool.get(i));
            int w = 3;
            // The first note of the chord counts twice.
            for (int m = 0; m < melody.size(); m++) {
                w += (tones.contains(melody.get(m)) ? 4 : -3) * (m == 0 ? 2 : 1);
            }
            if (pool.get(i).equals(previous)) {
                w -= 4;
            }
            if (step == 0 && i == 0) {
                w += 4;
            }
            weights[i] = w > 0 ? w * w : 0;
            total += weights[i];
        }
        if (total > 0) {
            pick = pool.get(weightedIndex(weights, total));
        }
        if (extensions && random.nextInt(4) == 0) {
            pick = withSeventh(pick);
        }
        if (step >= 0 && step < chordFlags.length) {
            chordFlags[step] = pick;
        }
        return new ChordChoice(pick);
    }

    /**
     * A composed chord; name is its symbol.
     */
    static class ChordChoice {
        String name;

        ChordChoice(String name) {
            this.name = name;
        }
    }

    ArrayList<NoteValue> notesWithin(int low, int high) {
        ArrayList<NoteValue> result = new ArrayList<>();
        for (NoteValue n : scale.notes) {
            if (n.number >= low && n.number <= high) {
                result.add(n);
            }
        }
        return result;
    }

    /**
     * Pitch classes of a chord: root, third and fifth at BASIC, every chord tone at ADVANCED, and
     * the fourth too at EXPERT.
     */
    ArrayList<String> chordTones(String symbol) {
        ArrayList<String> tones = new ArrayList<>();
        try {
            Chord chord = new Chord(symbol);
            for (int i = 0; i < chord.semitones.size(); i++) {
                if ("BASIC".equals(difficulty) && i > 2) {
                    break;
                }
                tones.add(chord.rootNote.transpose(chord.semitones.get(i)).letter);
            }
            if ("EXPERT".equals(difficulty)) {
                tones.add(chord.rootNote.transpose(5).letter);
            }
        } catch (Exception e) {
        }
        return tones;
    }

    /**
     * The nearest readable note before (direction -1) or after (1) the step, 0 when there is none.
     */
    int knownNote(int step, int direction) {
        for (int i = step + direction; i >= 0 && i < noteFlags.length; i += direction) {
            int number = new NoteValue(noteFlags[i]).noteNumber();
            if (number > 0) {
                return number;
            }
        }
        return 0;
    }

    ArrayList<String> alternateChords() {
        if (altChords == null) {
            altChords = new ArrayList<>();
            try {
                ChordPicker picker = new ChordPicker();
                String related = picker.pickRandomEquivalentScale(scale.key, scale.scale, "");
                int dash = related.indexOf("-");
                altChords = picker.getScaleChords(related.substring(0, dash), related.substring(dash + 1));
            } catch (Exception e) {
            }
        }
        return altChords;
    }

    /**
     * Adds the seventh the scale holds: "m7" on a minor chord, "M7" or "7" on a major one.
     */
    String withSeventh(String symbol) {
        try {
            NoteValue root = new NoteValue(symbol + "4");
            ArrayList<String> letters = new ArrayList<>();
            for (NoteValue n : scale.notes) {
                letters.add(n.letter);
            }
            boolean minorSeventh = letters.contains(root.transpose(10).letter);
            if (symbol.endsWith("m") && minorSeventh) {
                return symbol + "7";
            }
            if (symbol.equals(root.letter)) {
                if (letters.contains(root.transpose(11).letter)) {
                    return symbol + "M7";
                }
                if (minorSeventh) {
                    return symbol + "7";
                }
            }
        } catch (Exception e) {
        }
        return symbol;
    }

    String tonic() {
        ArrayList<String> all = chords();
        return all.isEmpty() ? "-" : all.get(0);
    }

    static boolean isChord(String token) {
        return token != null && !token.equals("") && !token.equals("-") && !token.equals("P") && !token.equals("*");
    }

    static String token(String[] tokens, int step) {
        return step >= 0 && step < tokens.length ? tokens[step] : "-";
    }
}
