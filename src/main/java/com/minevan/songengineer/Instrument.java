/*
 * Models one track of a song section (melody voice, chord track or drum part) as a list of
 * per-step SongSettings with one NoteView row per step. The constructor sizes the steps and calls
 * configure(), which sets the track type, note range and random repeat flags. Composing methods
 * mark hit steps, pass space-separated note, flag and chord strings to a NoteLookup composer, fill
 * steps in priority order, and rebuildStrings() writes the steps back into melodyText, harmonyText
 * and flagString. Playback reads those strings or the rows and sends sound to a shared SoundPool,
 * to MIDI, or to both. Settings come from MainActivity statics and the owning SectionData, and
 * tokens use "-" for a rest, "P" for a pause and a leading "*" for a chord.
 */
package com.minevan.songengineer;

import android.content.res.Resources;
import android.media.SoundPool;
import android.os.Build;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

public class Instrument {

    /**
     * Static, so every instance shares it; each constructor call overwrites it with
     * MainActivity.pitchOffset.
     */
    static int pitchOffset = 2;

    //Basic track definition
    String name = "";
    String difficulty = "ADVANCED";
    String flagString = "";
    /**
     * Number of steps; the loops that run to noteCount instead of steps.size() rely on the two
     * being equal.
     */
    int noteCount = 16;
    /**
     * Steps per bar as the arithmetic uses it: i % noteType is the position in the bar, and each
     * step adds 1/noteType to the beatTime spacing counter in generateHits.
     */
    int noteType = 8;
    String scaleKey = "C-Major";
    String scaleRoot = "C";
    String scaleType = "Major";
    /**
     * One token per step separated by single spaces; for the harmony track, composeHarmony and
     * selectChordsFromRows store the chord heard on each step here.
     */
    String melodyText = "";

    /**
     * Second note per step (each step's bassNote); playStep sounds it together with the primary
     * note.
     */
    String melodyText2 = "";

    /**
     * One chord token per step, "-" where no chord starts; setHarmony turns it into hasChord and
     * activeChord on the steps.
     */
    String harmonyText = "";
    /**
     * Per-step tokens that applyBitmask parses as integers; clearDrums resets them to "-".
     */
    String drumText = "";
    String lyricText = "";
    String wordText = "";
    String wordsText = "";
    /**
     * The step model; most methods index it together with beatRows, score.notes and section.beats
     * by the same position.
     */
    ArrayList<SongSettings> steps = new ArrayList<>();

    //internal variables

    boolean limitRange = false;
    /**
     * Note-number bounds used by pickNearestNote when limitRange is set and by composeMelody's
     * anchor ranges; configure sets them from MainActivity for bass, guitar and vocal names.
     */
    int minNote = 0;
    int maxNote = 1000;
    int centerNote = 72;
    String rhythm = "";
    String sectionName = "";
    /**
     * generateHits compares beatTime against 1.0/density; the constructor halves it with integer
     * division when tempo is above 140.
     */
    int density = 8;
    /**
     * Where a vocal phrase ends in generateHits (1, 2 or 3); configure rerolls it for vocals, and
     * any other value rolls every step.
     */
    int phraseMode = -1;
    /**
     * The offset flags make a step copy the hit or chord decision made half the track, one bar or
     * half a bar earlier. The alt flags also let the fill pass of composeMelody and composeGuitar
     * copy the notes. configure rerolls all six.
     */
    boolean offsetHalf = false;
    boolean offsetBar = false;
    boolean offsetQuarter = false;
    boolean altHalf = false;
    boolean altBar = false;
    boolean altQuarter = false;
    /**
     * When set, the last tailCount steps alternate hit and rest in generateHits, overriding phrase
     * pauses.
     */
    boolean tailHits = false;
    /**
     * Empties step 0 in generateHits; configure rolls it for bass, guitar and vocal.
     */
    boolean accentFirst = false;
    /**
     * Switches generateHits from one phrase per track to a short phrase in every bar.
     */
    boolean vocalSplit = false;
    String tagM = "";
    String tagN = "";
    String tagO = "";
    String tagP = "";
    /**
     * Steps at the end that the generateHits* and recompose methods treat as tail; with clearTail
     * they become unchecked pauses.
     */
    int tailCount = 0;
    /**
     * Owning section; many methods read its hitCounts, beats, tracks and flags without a null
     * check, so it must be set before composing.
     */
    SectionData section = null;
    /**
     * Gates for randomizeHits: chanceD, E, C and B apply to beat strengths 0, 1, 2 and 4; chanceH,
     * G and F apply to sub-beat strengths 0, 2 and 4. setupHitChances sets them by drum name.
     */
    int chanceA = 100;
    int chanceB = 100;
    int chanceC = 100;
    int chanceD = 0;
    int chanceE = 0;
    int chanceF = 100;
    int chanceG = 100;
    int chanceH = 0;
    int primaryHit = 1;
    int secondaryHit = 1;
    /**
     * Sixteen values that setupDrumRates fills by drum name.
     */
    int hitChance0 = 0;
    int hitChance1 = 0;
    int hitChance2 = 0;
    int hitChance3 = 0;
    int hitChance4 = 0;
    int hitChance5 = 0;
    int hitChance6 = 0;
    int hitChance7 = 0;
    int hitChance8 = 0;
    int hitChance9 = 0;
    int hitChance10 = 0;
    int hitChance11 = 0;
    int hitChance12 = 0;
    int hitChance13 = 0;
    int hitChance14 = 0;
    int hitChance15 = 0;
    int rate0 = 100;
    int rate1 = 50;
    int rate2 = 24;
    int rate3 = 40;
    int rate4 = 95;
    int rate5 = 55;
    int rate6 = 25;
    int rate7 = 44;
    int rate8 = 88;
    int rate9 = 58;
    int rate10 = 29;
    int rate11 = 36;
    int rate12 = 96;
    int rate13 = 51;
    int rate14 = 28;
    int rate15 = 41;
    /**
     * Rows are created by buildView or buildPartView, one per step in the same order, and several
     * methods read beatRows and steps by the same index.
     */
    ArrayList<NoteView> beatRows = new ArrayList<>();
    /**
     * "melody", "harmony" or "drums" as set by configure; "system" is also checked by the view
     * code. It starts as "harmony".
     */
    String trackType = "harmony";
    String namesText = "";
    boolean hasLyrics = false;
    boolean fillEnabled = true;
    boolean isBridge = false;
    /**
     * Percent chance for each alt flag in configure, taken from MainActivity per instrument
     * family.
     */
    int fillChance = 50;
    boolean useAccent = true;
    /**
     * Spacing strength in generateHits: 100 turns the spacing adjustment off, and lower values
     * divide or multiply more strongly.
     */
    int altChance = 50;
    /**
     * assignBeatWeights uses the per-bar pattern when this is even and the grouped pattern
     * otherwise.
     */
    int groupBars = 4;
    int groupDivisor = 4;
    /**
     * Space-separated snapshots of the per-step weights, rewritten by assignBeatWeights and then
     * by syncRowsFromScore.
     */
    String beatWeights = "";
    String subWeights = "";
    String weights = "";
    String peaks = "";
    /**
     * Retry counter for generateHits; retries stop at 100 and only callers that check
     * MainActivity.resetRetries clear it.
     */
    int failCount = 0;
    /**
     * 1 to 4, drawn by pickAccentLevel; composeMelody uses it to set the ranges for its anchor
     * notes.
     */
    int accentLevel = 0;
    /**
     * Note numbers of composeMelody's anchor steps near the start, quarter, half and three-quarter
     * points of the track.
     */
    int noteA = 0;
    int noteB = 0;
    int noteC = 0;
    int noteD = 0;
    /**
     * Searched with String.contains, so any substring of a list matches, e.g. the name "tom"
     * matches tomList.
     */
    String cymbalList = "chinesecymbal, crash, crash2";
    String percussionList = "ride, openhats, closedhats, pedalhihat, " +
            "tambourine, cowbell, ride2, maracas, " +
            "mutetriangle, opentriangle, highwoodblock, lowwoodblock, " +
            "claves, cabasa, lowagogo, highagogo";
    String tomList = "tom1, tom2, tom3, tom4, " +
            "floortom, tom5, tom6, hibongo, " +
            "lowbongo, mutehiconga, openhiconga, lowconga, " +
            "mutecuica, opencuica, lowtimbale, hightimbale";
    /**
     * Groove settings that computeGroove sets by drum name; applyRange passes stepSize and maxHits
     * to enableBeats.
     */
    int startOffset = 0;
    int stride = 1;
    int firstBeat = 0;
    int stepSize = 1;
    int chanceVal = 10;
    int fillDensity = 30;
    int fillSpacing = 10;
    int maxHits = 100;
    int rollDensity = 30;
    int rollSpacing = 10;
    /**
     * Counts left by enableBeats and markHits; generateHits keeps its own local hit count instead.
     */
    int pendingCount = 0;
    int hitCount = 0;
    int restCount = 0;
    /**
     * "1"/"0" per row written by updateFlags.
     */
    String markedText = "";
    /**
     * Points at one of MainActivity's shared pools; playStep reassigns it on every call from the
     * instrument name.
     */
    SoundPool soundPool = null;
    HashMap<String, Integer> soundIds = null;
    /**
     * Streams and MIDI note names started by the last playStep, kept so the next sounding step or
     * a long rest can stop them.
     */
    ArrayList<Integer> playingIds = new ArrayList<>();
    ArrayList<String> playedNotes = new ArrayList<>();
    /**
     * Rest length in bars before playStep cuts held sounds; configure raises it to 4.0 on the
     * harmony branch.
     */
    double gapThreshold = 1.0;
    /**
     * Bars of consecutive rests counted by playStep.
     */
    double pauseTime;
    int baseVolume = 100;
    int leftVolume = 100;
    int rightVolume = 100;
    int midiChannel = 1;
    /**
     * Last stream id returned by SoundPool.play in the drum play methods; a failed play (-1) does
     * not replace activeStreamId.
     */
    int newStreamId = -1;
    int activeStreamId = -1;
    /**
     * Drum sound keys: currentNote is set by setupDrumSound, and lastNote is the key playStepSound
     * releases before the next MIDI hit.
     */
    String lastNote = "";
    String currentNote = "";
    int tempIndex = 0;
    String flagsText = "";
    SongScore score;
    SongScore sourceScore;
    ChordLine songLine;
    /**
     * Composer used by composeMelody, the generateHits* methods and the chord methods; the
     * recompose methods and composeGuitar use a separate strict NoteLookup.
     */
    NoteLookup composer;
    InstrumentControlView controlView;

    /**
     * Builds an empty track of numNotes steps, each with its position and the instrument name as
     * label, and sets melodyText, melodyText2 and the chord line to numNotes "-" tokens.
     * configure() runs before isBridge is set further down, so its first roll uses the non-bridge
     * guitar settings.
     */
    public Instrument(String name, String sectionName, int numNotes, int noteType, String scaleRoot, String scaleType, int density, int phraseMode) {
        this.name = name;
        this.noteCount = numNotes;
        this.noteType = noteType;
        this.scaleRoot = scaleRoot;
        this.scaleType = scaleType;
        this.difficulty = MainActivity.difficulty;
        this.sectionName = sectionName;
        this.density = density;
        // Integer halving: density 8 becomes 4 and 7 becomes 3.
        if (MainActivity.tempo > 140)
            this.density = density / 2;
        this.phraseMode = phraseMode;
        // Assigning the static changes the value for every existing Instrument too.
        pitchOffset = MainActivity.pitchOffset;
        // Runs before any step exists; configure reads only names, noteCount and noteType, not the
        // steps.
        configure();

        melodyText = "";

        melodyText2 = "";

        steps.clear();
        drumText = "";
        for (int i = 0; i < numNotes; i++) {

            melodyText = melodyText + "- ";

            melodyText2 = melodyText2 + "- ";

            SongSettings step = new SongSettings();
            step.position = i;
            step.label = name;
            steps.add(step);
        }
        // configure does not set harmonyText, so the chord line starts as the same rests as the
        // melody.
        if (harmonyText.equals("")) {
            harmonyText = melodyText;
        }
        melodyText = melodyText.trim();
        harmonyText = harmonyText.trim();
        // The score and chord line parse the trimmed strings with noteType as steps per bar.
        score = new SongScore(melodyText.trim(), noteType);
        songLine = new ChordLine(harmonyText.trim(), noteType);
        difficulty = MainActivity.difficulty;
        // The composer is built after difficulty is read again; its default limits are then
        // replaced by name below.
        composer = new NoteLookup(this, difficulty);
        // Names are tested with contains, so a name holding both "bass" and "guitar" ends with
        // guitar limits, because that test runs last.
        if (name.contains("vocal")) {
            composer.lowLimit = MainActivity.vocalMinNote;
            composer.highLimit = MainActivity.vocalMaxNote;
        }
        if (name.contains("bass")) {
            composer.lowLimit = MainActivity.bassMinNote;
            composer.highLimit = MainActivity.bassMaxNote;
        }
        if (name.contains("guitar")) {
            composer.lowLimit = MainActivity.guitarMinNote;
            composer.highLimit = MainActivity.guitarMaxNote;
            // The upper-case tests make the check case-insensitive, so "bridge" or "SECTION4" in
            // sectionName also select the bridge guitar range and set isBridge.
            if (sectionName.contains("Bridge") ||
                    sectionName.contains("Section4") ||
                    sectionName.toUpperCase().contains("Bridge".toUpperCase()) ||
                    sectionName.toUpperCase().contains("Section4".toUpperCase())) {
                composer.lowLimit = MainActivity.bridgeGuitarMinNote;
                composer.highLimit = MainActivity.bridgeGuitarMaxNote;
                isBridge = true;
            }
        }

        // Drum tables are filled by exact or partial name; non-drum names fall into the default
        // branches.
        setupHitChances();
        setupDrumRates();
        setupHitType();

    }

    /**
     * Sends a MIDI note-off on channel 9 for each of the ten drum keys that playDrum and stopDrum
     * map, then empties playedNotes without sending note-offs for the notes in it. Does nothing
     * when MIDI is off.
     */
    void sendDrumNoteOffs() {
        try {
            if (MainActivity.midiEnabled) {
                try {
                    stopDrum("kick", 9);
                    stopDrum("snare", 9);
                    stopDrum("hats", 9);
                    stopDrum("cymbal", 9);
                    stopDrum("lowtom", 9);
                    stopDrum("midtom", 9);
                    stopDrum("hightom", 9);
                    stopDrum("hihatsopen", 9);
                    stopDrum("hihatspedal", 9);
                    stopDrum("ride", 9);
                } catch (Exception e) {

                }
                playedNotes.clear();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Sends a note-off on the current midiChannel for each note the last playStep started, then
     * clears the list; a note that fails is skipped without stopping the others.
     */
    void releasePlayedNotes() {
        try {
            if (MainActivity.midiEnabled) {
                for (String w : playedNotes) {
                    try {
                        sendNoteOff(w, midiChannel);
                    } catch (Exception exu) {

                    }
                }
                playedNotes.clear();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Replaces score with a fresh parse of melodyText and runs its analysis and the section
     * hit-count update; if that throws, score keeps the new, possibly half-processed object.
     */
    void rebuildScore() {
        try {
            score = new SongScore(melodyText, noteType);
            score.computeAll();
            score.raiseHitCounts(section);
        } catch (Exception e) {

        }
    }

    /**
     * Links each step's sounding notes into the step and into section.beats at the same index, so
     * the section holds every note played on a beat. Entries are only appended here; unlinkNotes
     * removes them by name, so calling this twice without unlinkNotes in between adds the same
     * notes again. A step that throws is skipped.
     */
    void linkNotesToScore() {
        for (int i = 0; i < steps.size(); i++) {
            try {
                if (trackType.equals("melody")) {
                    steps.get(i).noteValues.clear();
                    // For melody tracks the score's symbol is the note; "-" rests are not linked.
                    steps.get(i).noteValue = new NoteValue(score.notes.get(i).symbol);
                    if (!steps.get(i).noteValue.name.equals("-")) {
                        steps.get(i).noteValues.add(steps.get(i).noteValue);
                        section.beats.get(i).noteValues.add(steps.get(i).noteValue);
                    }
                } else if (trackType.equals("harmony")) {
                    steps.get(i).noteValues.clear();
                    // Harmony steps link the first three note names of their activeChord, so a
                    // step without its own chord links the chord carried from an earlier step; a
                    // chord with fewer than three notes throws and the step keeps only what was
                    // set before the throw.
                    Chord seg = new Chord(steps.get(i).activeChord);
                    steps.get(i).noteValue = new NoteValue(seg.noteNames.get(0));
                    steps.get(i).noteValues.add(new NoteValue(seg.noteNames.get(0)));
                    steps.get(i).noteValues.add(new NoteValue(seg.noteNames.get(1)));
                    steps.get(i).noteValues.add(new NoteValue(seg.noteNames.get(2)));
                }

            } catch (Exception e) {

            }

        }
    }

    /**
     * Rebuilds harmonyText (not melodyText) from each step's chordName and reapplies it through
     * setHarmony, which recomputes hasChord and activeChord, then gives the section's harmony
     * track the same text.
     */
    void rebuildMelodyText() {
        harmonyText = "";
        for (int i = 0; i < steps.size(); i++) {
            harmonyText = harmonyText + steps.get(i).chordName + " ";
        }
        harmonyText = harmonyText.trim();
        setHarmony(harmonyText);
        section.harmonyTrack.setHarmony(harmonyText);
    }

    /**
     * Rebuilds the lyric strings from the rows: lyricText gets every row's token, wordText gets
     * the row's word or a blank, and wordsText gets only real words, with a line break after each
     * row whose note is "P", so pauses split the lyric into lines.
     */
    void rebuildLyricsText() {
        lyricText = "";
        wordText = "";
        wordsText = "";
        for (int i = 0; i < beatRows.size(); i++) {
            try {
                lyricText = lyricText + beatRows.get(i).lyricText + " ";
                if (beatRows.get(i).lyricPart != null) {
                    wordText = wordText + beatRows.get(i).lyricPart.text + " ";
                    wordsText = wordsText + beatRows.get(i).lyricPart.text + " ";
                } else
                    wordText = wordText + " ";
                if (beatRows.get(i).note.equals("P"))
                    wordsText = wordsText + "\n";
                // Collapsing after every row means a run of pause rows never leaves two line
                // breaks next to each other.
                wordsText = wordsText.replace("\n\n", "\n");
            } catch (Exception e) {

            }
        }
        wordsText = wordsText.trim();
    }

    /**
     * Rebuilds melodyText from each step's rootNote and writes it back through setMelody, which
     * stores the same tokens on the steps again.
     */
    void rebuildNoteText() {
        melodyText = "";

        for (int i = 0; i < steps.size(); i++) {
            melodyText = melodyText + steps.get(i).rootNote + " ";
        }
        melodyText = melodyText.trim();
        setMelody(melodyText);
    }

    /**
     * Regenerates the per-step strings from the steps: rootNote into melodyText, bassNote into
     * melodyText2, chordName into harmonyText and checked into flagString. Most composing methods
     * end with it, so after composing the strings follow the steps.
     */
    void rebuildStrings() {
        melodyText = "";
        harmonyText = "";

        melodyText2 = "";

        flagString = "";
        for (int i = 0; i < steps.size(); i++) {
            try {
                melodyText = melodyText + steps.get(i).rootNote + " ";

                melodyText2 = melodyText2 + steps.get(i).bassNote + " ";

                harmonyText = harmonyText + steps.get(i).chordName + " ";
                // Trimming drops leading blanks: checked, unchecked, checked gives "x   x", so an
                // unchecked first step cannot be recovered by splitting on spaces.
                flagString = flagString + (steps.get(i).checked ? "x" : " ") + " ";
            } catch (Exception e) {

            }
        }
        melodyText = melodyText.trim();

        melodyText2 = melodyText2.trim();

        harmonyText = harmonyText.trim();
        flagString = flagString.trim();

    }

    /**
     * Sets each step's beatStrength from its place in the bar and subBeatStrength from its place
     * in the beat, using the eight weights in MainActivity. With groupBars even and noteType 8,
     * bar positions 0-1 get the first weight, 2-3 the second, 4-5 the third and 6-7 the fourth;
     * even positions get the first sub weight and odd ones the third. generateHits, randomizeHits,
     * enableBeats and the chord hold tables read these values.
     */
    void assignBeatWeights() {
        int strong = MainActivity.firstBeatWeight;
        int off = MainActivity.secondBeatWeight;
        int semi = MainActivity.thirdBeatWeight;
        int weak = MainActivity.fourthBeatWeight;
        int beat = MainActivity.firstSubBeatWeight;
        int medium = MainActivity.secondSubBeatWeight;
        int sub = MainActivity.thirdSubBeatWeight;
        int hat = MainActivity.fourthSubBeatWeight;
        for (int i = 0; i < steps.size(); i++) {
            try {
                if (groupBars % 2 == 0) {
                    if (noteType > 4) {
                        if (i % noteType < noteType / 4) {
                            steps.get(i).beatStrength = strong;
                        } else if (i % noteType >= noteType * 2 / 4) {
                            if (i % noteType < noteType * 3 / 4) {
                                steps.get(i).beatStrength = semi;
                            } else if (i % noteType < noteType * 4 / 4) {
                                steps.get(i).beatStrength = weak;
                            }
                        } else
                            steps.get(i).beatStrength = off;
                    } else if (noteType == 4) {
                        if (i % noteType == 0) {
                            steps.get(i).beatStrength = strong;
                        } else if (i % noteType == 1) {
                            steps.get(i).beatStrength = off;
                        } else if (i % noteType == 2) {
                            steps.get(i).beatStrength = semi;
                        } else
                            steps.get(i).beatStrength = weak;
                    } else if (noteType == 2) {
                        if (i % noteType == 0) {
                            steps.get(i).beatStrength = strong;
                        } else
                            steps.get(i).beatStrength = semi;
                    } else if (noteType == 1) {
                        steps.get(i).beatStrength = strong;
                    }
                } else {
                    // Grouped pattern: the cycle is groupBars*noteType/groupDivisor steps and only
                    // its first noteType/groupDivisor steps are strong. With groupBars 3, noteType
                    // 8 and groupDivisor 4 the cycle is 6 steps and steps 0-1 of each cycle are
                    // strong.
                    if (noteType > groupDivisor) {
                        if (i % (groupBars * noteType / groupDivisor) < noteType / groupDivisor) {
                            steps.get(i).beatStrength = strong;
                        } else
                            steps.get(i).beatStrength = weak;
                    } else {
                        // Here only the first step of each cycle is strong; a cycle length of 0
                        // throws and the step keeps its old strengths.
                        if (i % (groupBars * noteType / groupDivisor) == 0) {
                            steps.get(i).beatStrength = strong;
                        } else
                            steps.get(i).beatStrength = weak;

                    }

                }

                // Sub-beat cycle of four for noteType 16 and up, e.g. step 6 gives 6 % 4 = 2 and
                // the third sub weight. noteType values such as 6 or 12 match no branch and keep
                // the old subBeatStrength.
                if (noteType >= 16) {
                    if (i % 4 == 0) {
                        steps.get(i).subBeatStrength = beat;
                    } else if (i % 4 == 1) {
                        steps.get(i).subBeatStrength = medium;
                    } else if (i % 4 == 2) {
                        steps.get(i).subBeatStrength = sub;
                    } else {
                        steps.get(i).subBeatStrength = hat;
                    }
                } else if (noteType == 8) {
                    if (i % 2 == 0) {
                        steps.get(i).subBeatStrength = beat;
                    } else {
                        steps.get(i).subBeatStrength = sub;
                    }
                } else if (noteType <= 4) {
                    steps.get(i).subBeatStrength = beat;
                }

            } catch (Exception e) {

            }
        }

        // Rebuilt from all steps; stepC and priority are set outside this method.
        beatWeights = "";
        subWeights = "";
        weights = "";
        peaks = "";
        for (int i = 0; i < steps.size(); i++) {
            beatWeights = beatWeights + String.valueOf(steps.get(i).beatStrength) + " ";
            subWeights = subWeights + String.valueOf(steps.get(i).subBeatStrength) + " ";
            weights = weights + String.valueOf(steps.get(i).stepC) + " ";
            peaks = peaks + String.valueOf(steps.get(i).priority) + " ";
        }


    }

    /**
     * Copies the score's per-note analysis into the rows (beatWeight to noteOffset, subWeight to
     * chordOffset, weight to lyricOffset, peak to beatCount), then rebuilds the four weight
     * strings from the rows, replacing the ones assignBeatWeights wrote. Without a score the rows
     * keep their values; without rows the strings end up empty.
     */
    void syncRowsFromScore() {
        if (score != null) {
            for (int i = 0; i < beatRows.size(); i++) {
                try {
                    beatRows.get(i).noteOffset = score.notes.get(i).beatWeight;
                    beatRows.get(i).chordOffset = score.notes.get(i).subWeight;
                    beatRows.get(i).lyricOffset = score.notes.get(i).weight;
                    beatRows.get(i).beatCount = score.notes.get(i).peak;
                } catch (Exception e) {

                }
            }
        }
        beatWeights = "";
        subWeights = "";
        weights = "";
        peaks = "";
        for (int i = 0; i < beatRows.size(); i++) {
            beatWeights = beatWeights + String.valueOf(beatRows.get(i).noteOffset) + " ";
            subWeights = subWeights + String.valueOf(beatRows.get(i).chordOffset) + " ";
            weights = weights + String.valueOf(beatRows.get(i).lyricOffset) + " ";
            peaks = peaks + String.valueOf(beatRows.get(i).beatCount) + " ";
        }

    }

    /**
     * Rolls a rhythm for a melodic track. Each step starts from a percentage chosen by its beat
     * and sub-beat strength, is adjusted for spacing, density, section and song levels and its
     * place in the phrase, may be forced by the repeat and tail flags, and is then rolled. Returns
     * one token per step ("1" hit, "-" rest, "P" pause) and sets hasChanges on hits so later
     * composing knows which steps to fill.
     */
    String generateHits(int density) {
        // Random end point for a phraseMode 1 phrase: with 32 steps and tailCount 4 it is 1..10;
        // if the upper bound drops below 1, randomInRange swaps the bounds.
        int splitOffset = randomInRange(1, (steps.size() / 2) - tailCount - 2);
        assignBeatWeights();
        String result = "";
        // Local counter that hides the field of the same name; the field is not changed here.
        int hitCount = 0;
        // Bars since the last hit: set to 1/noteType on a hit and increased by 1/noteType on each
        // miss.
        double beatTime = 0;
        // Declared outside the loop, so a step whose strengths match no case in the table keeps
        // the previous step's percentage (1 before the first step).
        int hitPattern = 1;


        for (int i = 0; i < steps.size(); i++) {
            steps.get(i).hasChanges = false;
            try {


                // Base hit percentage by beat strength (outer test) and sub-beat strength (inner
                // test); selectChordsFromRows and composeHarmony use the same table as holdChance.
                if (steps.get(i).beatStrength == 4) {
                    if (steps.get(i).subBeatStrength == 4) {
                        hitPattern = 73;
                    } else if (steps.get(i).subBeatStrength == 2) {
                        hitPattern = 39;
                    } else if (steps.get(i).subBeatStrength == 1) {
                        hitPattern = 9;
                    } else if (steps.get(i).subBeatStrength == 0) {
                        hitPattern = 15;
                    }
                } else if (steps.get(i).beatStrength == 2) {
                    if (steps.get(i).subBeatStrength == 4) {
                        hitPattern = 61;
                    } else if (steps.get(i).subBeatStrength == 2) {
                        hitPattern = 44;
                    } else if (steps.get(i).subBeatStrength == 1) {
                        hitPattern = 10;
                    } else if (steps.get(i).subBeatStrength == 0) {
                        hitPattern = 15;
                    }
                } else if (steps.get(i).beatStrength == 1) {
                    if (steps.get(i).subBeatStrength == 4) {
                        hitPattern = 52;
                    } else if (steps.get(i).subBeatStrength == 2) {
                        hitPattern = 51;
                    } else if (steps.get(i).subBeatStrength == 1) {
                        hitPattern = 10;
                    } else if (steps.get(i).subBeatStrength == 0) {
                        hitPattern = 17;
                    }
                } else if (steps.get(i).beatStrength == 0) {
                    if (steps.get(i).subBeatStrength == 4) {
                        hitPattern = 57;
                    } else if (steps.get(i).subBeatStrength == 2) {
                        hitPattern = 52;
                    } else if (steps.get(i).subBeatStrength == 1) {
                        hitPattern = 11;
                    } else if (steps.get(i).subBeatStrength == 0) {
                        hitPattern = 15;
                    }
                }
                // Spacing: with altChance 50 the divisor is 50/20+1 = 3 and the multiplier 50/50+1
                // = 2, both computed in integers. A step closer to the last hit than 1/density is
                // divided (only after the first quarter bar); one more than twice that far away is
                // multiplied. At density 8 and noteType 16, the step right after a hit has
                // beatTime 1/16 < 1/8, so a base of 60 drops to 20.
                if (altChance < 100) {
                    if (i > noteType / 4) {
                        if (beatTime < 1.0 / density) {
                            hitPattern = (int) ((double) hitPattern / ((100 - altChance) / 20 + 1));

                        }
                    }

                    if (beatTime > 1.0 / density * 2) {
                        hitPattern = (int) ((double) hitPattern * ((100 - altChance) / 50 + 1));
                    }
                }

                try {
                    // Non-bridge guitars divide by 1.5, truncated (73 becomes 48), in the first
                    // half when the vocal phraseMode is 1 or 3 and in the first three quarters
                    // when it is 2. Other modes or a missing vocal track leave the step unchanged.
                    if (name.contains("guitar") && !isBridge && MainActivity.guitarAvoidVocal) {
                        boolean main = false;
                        if (section.vocalTrack.phraseMode == 3) {
                            if (i < (steps.size() / 2)) {
                                main = true;
                            }
                        } else if (section.vocalTrack.phraseMode == 2) {
                            if (i < (steps.size() / 2 + (steps.size() / 4))) {
                                main = true;
                            }
                        } else if (section.vocalTrack.phraseMode == 1) {
                            if (i < (steps.size() / 2)) {
                                main = true;
                            }
                        }
                        if (main)
                            hitPattern = (int) (hitPattern / 1.5);
                    }
                } catch (Exception e) {

                }

                // Density brake: at noteType 8 the factor is 100, so the step loses 10 when hits
                // so far exceed 70% of the steps up to and including this one, e.g. 8 hits before
                // step 9 gives 80. At noteType 16 the factor is 50 and the hits before step i are
                // at most i, so the brake never applies.
                if ((double) (800 / noteType) * hitCount / (i + 1) > 70.0) {
                    hitPattern = hitPattern - 10;
                }
                // Per-step section levels: 4 or more raises the threshold by 10, 1 to 3 lowers it
                // by 10, and 0 leaves it alone. A hitCounts list shorter than steps throws here,
                // inside the per-step try.
                if (section.hitCounts.get(i).intValue() >= 4) {
                    hitPattern = hitPattern + 10;
                } else if (section.hitCounts.get(i).intValue() > 0) {
                    hitPattern = hitPattern - 10;
                }
                try {
                    // Song-wide beat levels adjust the same way as the section levels above; a
                    // missing or short peaks list is ignored.
                    if (MainActivity.useBeatLevels) {
                        if (MainActivity.songRhythm.peaks.get(i).intValue() >= 4) {
                            hitPattern = hitPattern + 10;
                        } else if (MainActivity.songRhythm.peaks.get(i).intValue() > 0) {
                            hitPattern = hitPattern - 10;
                        }
                    }
                } catch (Exception e) {

                }
                // Step 0 is a sure hit (100 against a 1..100 roll), or 98% for a track named
                // exactly "vocal"; accentFirst then sets it to 0.
                if (i == 0) {
                    if (!name.equals("vocal"))
                        hitPattern = 100;
                    else
                        hitPattern = 98;
                }
                try {
                    if (accentFirst) {
                        if (i == 0)
                            hitPattern = 0;
                    }
                } catch (Exception e) {

                }
                // Without section.continuous, steps past size - noteType/2 gain 10. With 32 steps and
                // noteType 8 that is steps 29 to 31. The next block then pushes the last
                // noteType/4 - 1 steps (only step 31 here) up or down by sub-beat.
                if (!section.continuous) {
                    if (i > steps.size() - noteType / 2) {
                        hitPattern = hitPattern + 10;
                    }

                }
                if (section.continuous) {
                    if (i > steps.size() - noteType / 4) {
                        if (steps.get(i).subBeatStrength >= 2) {
                            hitPattern = hitPattern + 10;
                        } else {
                            hitPattern = hitPattern - 10;
                        }
                    }

                } else {
                    if (i > steps.size() - noteType / 4) {
                        if (steps.get(i).subBeatStrength < 2) {
                            hitPattern = hitPattern + 10;
                        } else {
                            hitPattern = hitPattern - 10;
                        }

                    }

                }


                // A track with no hit yet gains 15 per step index, e.g. +45 at step 3, so a silent
                // start soon forces a hit.
                if (hitCount == 0 && i > 0)
                    hitPattern = hitPattern + (i * 15);

                try {

                    // Repeat copying comes after all adjustments and replaces them: 101 always
                    // hits and 0 never does, so the step repeats the step half a bar back
                    // (offsetQuarter), one bar back (offsetBar) or half the track back
                    // (offsetHalf). The quarter and bar copies wait until the first hit; the half
                    // copy does not.
                    if (offsetQuarter) {
                        if (i >= (noteType / 2) && hitCount > 0) {
                            if (steps.get(i - (noteType / 2)).hasChanges) {
                                hitPattern = 101;
                            } else {
                                hitPattern = 0;

                            }
                        }
                    } else if (offsetBar) {
                        if (i >= noteType && hitCount > 0) {
                            if (steps.get(i - noteType).hasChanges) {
                                hitPattern = 101;

                            } else {
                                hitPattern = 0;

                            }
                        }
                    } else if (offsetHalf && i >= (steps.size() / 2)) {
                        if (steps.get(i - steps.size() / 2).hasChanges) {
                            hitPattern = 101;
                        } else
                            hitPattern = 0;
                    }
                } catch (Exception e) {

                }

                // placement -1 marks a pause ("P"), otherwise it is the lower bound of the random roll
                int placement;
                // Without vocalSplit the phrase mode decides where the phrase ends; placement
                // starts at -1 and only steps inside the phrase get 1, so later steps print "P".
                if (!vocalSplit) {
                    placement = -1;
                    int half = steps.size() / 2;
                    int threeQuarters = steps.size() / 2 + steps.size() / 4;
                    // Mode 3 with 32 steps and noteType 8: steps 0-15 roll normally, step 16 is a
                    // sure hit, step 17 (below 16 + 2) is a forced rest, and steps 18-31 become
                    // pauses.
                    if (phraseMode == 3) {
                        if (i < half) {
                            placement = 1;
                        } else if (i == half) {
                            hitPattern = 101;
                            placement = 1;
                        } else if (i < half + noteType * 1 / 4) {
                            hitPattern = 0;
                            placement = 1;
                        } else {
                            hitPattern = 0;
                        }
                    } else if (phraseMode == 2) {
                        // Mode 2 does the same at three quarters: with 32 steps and noteType 8,
                        // step 24 hits, step 25 rests and steps 26-31 pause.
                        if (i < threeQuarters) {
                            placement = 1;
                        } else if (i == threeQuarters) {
                            hitPattern = 101;
                            placement = 1;
                        } else if (i < threeQuarters + noteType * 1 / 4) {
                            hitPattern = 0;
                            placement = 1;
                        } else {
                            hitPattern = 0;
                        }
                    } else if (phraseMode == 1) {
                        // Mode 1 ends after half + splitOffset with no forced hit: with half 16
                        // and splitOffset 3, steps 0-19 roll, step 20 is a forced rest and steps
                        // 21 onward pause.
                        if (i > half + splitOffset) {
                            hitPattern = 0;
                        } else {
                            placement = 1;
                        }
                        if (i > half + splitOffset && i < half + splitOffset + noteType * 1 / 4) {
                            hitPattern = 0;
                            placement = 1;
                        }
                    } else {
                        // Any other phraseMode, such as the default -1, rolls every step.
                        placement = 1;
                    }
                } else {
                    // With vocalSplit each bar gets its own short phrase, and only when offsetBar
                    // is set. At noteType 8 halfBar is 4: in mode 3 bar position 4 is a sure hit
                    // and positions 5-7 rest; in modes 1 and 2 position 6 hits and 7 rests. No
                    // step becomes a pause in this branch.
                    if (offsetBar) {
                        int halfBar = noteType / 2;
                        if (phraseMode == 3) {
                            if (i % noteType >= halfBar) {
                                if (i % noteType == halfBar) {
                                    hitPattern = 101;
                                } else {
                                    hitPattern = 0;
                                }
                            }
                        } else if (phraseMode == 2 || phraseMode == 1) {
                            if (i % noteType >= halfBar / 2 + halfBar) {
                                if (i % noteType == halfBar / 2 + halfBar) {
                                    hitPattern = 101;
                                } else {
                                    hitPattern = 0;
                                }
                            }
                        }
                    }
                    placement = 1;
                }
                if (tailHits) {
                    // The last tailCount steps alternate by index parity and override phrase
                    // pauses: with 32 steps and tailCount 4, steps 28 and 30 hit and 29 and 31
                    // rest.
                    if (i > (steps.size() - 1) - tailCount) {
                        hitPattern = i % 2 == 0 ? 101 : 0;
                        placement = 1;
                    }
                }
                if (placement >= 0) {
                    // A hit needs a 1..100 roll at or below hitPattern, so 30 hits 30 times in
                    // 100, anything below 1 never hits and 100 or more always does.
                    if (randomInRange(placement, 100) <= hitPattern) {
                        steps.get(i).hasChanges = true;
                        result = result + "1 ";
                        hitCount = hitCount + 1;
                    } else {
                        steps.get(i).hasChanges = false;
                        result = result + "- ";
                    }
                } else {
                    steps.get(i).hasChanges = false;
                    result = result + "P ";
                }
            } catch (Exception e) {
                result = "";
            }
            try {
                // Uses the hasChanges just set and steps of 1/noteType, so a hit resets the
                // spacing and each miss adds one step.
                beatTime = steps.get(i).hasChanges ? 1.0 / noteType : 1.0 / noteType + beatTime;
            } catch (Exception e) {

            }
        }

        int minHits = MainActivity.minHits;
        int stepsPerBar = MainActivity.noteType;

        // Too few hits: the minimum is MainActivity.minHits capped at MainActivity.noteType, e.g.
        // minHits 12 with noteType 8 requires 8. The method then calls itself and returns the new
        // rhythm while failCount is below 100; failCount is not reset here, so later calls get
        // fewer retries unless a caller clears it.
        if (hitCount < (minHits > stepsPerBar ? stepsPerBar : minHits)) {
            failCount = failCount + 1;
            if (failCount < 100)
                result = generateHits(density);
        }
        return result;

    }

    /**
     * Moves a note by the number of scale steps between two chord roots; the fill copying in
     * composeMelody and composeGuitar uses it when the copied step's chord differs. Rests and
     * pauses pass through unchanged. A null result becomes "-", and an exception returns the last
     * value noteName held.
     */
    String pickNearestNote(String noteName, String pastChord, String currentChord) {
        try {
            if (!noteName.equals("-") && !noteName.equals("P")) {

                NoteValue note = new NoteValue(noteName);
                Chord baseSeg = new Chord(pastChord);
                Chord nextSeg = new Chord(currentChord);
                baseSeg.rootNote.compute();
                nextSeg.rootNote.compute();
                ScaleNotes scale = new ScaleNotes(scaleRoot, scaleType);
                int shift = baseSeg.rootNote.distanceTo(scale, nextSeg.rootNote);
                noteName = note.shiftInScale(scale, shift).name;
                if (noteName == null) {
                    // When the shifted note has no name, the shift wraps one scale length the
                    // other way: with a 7-note scale, -2 becomes 5 and +3 becomes -4.
                    if (shift < 0) {
                        shift = shift + scale.intervals.size();
                    } else if (shift > 0) {
                        shift = shift - scale.intervals.size();
                    }
                    noteName = note.shiftInScale(scale, shift).name;
                }
                note = new NoteValue(noteName);
                // Both range checks test the shifted note before either transpose and each moves
                // it by only 12, so a note more than an octave outside [minNote, maxNote] stays
                // outside.
                if (limitRange) {
                    if (note.noteNumber() < minNote) {
                        noteName = note.transpose(12).name;
                    }
                }
                if (limitRange) {
                    if (note.noteNumber() > maxNote) {
                        noteName = note.transpose(-12).name;
                    }
                }
            }

        } catch (Exception e) {

        }
        if (noteName == null)
            noteName = "-";

        return noteName;
    }

    /**
     * Plays one step and returns the SoundPool stream ids it started: empty when nothing starts,
     * null after an exception in the main block. The token comes from beatRows when playLive is
     * set, otherwise from melodyText, with melodyText2 giving a second note; harmony tokens get a
     * "*" prefix and are expanded to chord notes. Sounds from the previous call stay in playingIds
     * and playedNotes until the next sounding step or a long enough run of rests stops them.
     */
    public ArrayList<Integer> playStep(boolean playLive, int currentStep, int priority) {
        String primary = "-";
        String secondary = "-";
        int loop = 0;


        // The branch order decides routing: exact "harmony", exact "vocal", any name containing
        // "guitar", exact "bass", then drum tracks by trackType. priority and loop (0) are
        // SoundPool's priority and loop arguments, so nothing loops.
        if (name.equals("harmony")) {
            priority = 5;
            soundPool = MainActivity.harmonySoundPool;

            soundIds = MainActivity.harmonySoundIds;

            baseVolume = MainActivity.harmonyVolume;
            // Harmony sits 10 lower on the left: harmonyVolume 80 plays 70 left and 80 right,
            // which play() scales to 0.7 and 0.8 times masterVolume.
            leftVolume = baseVolume - 10;
            rightVolume = baseVolume;
            midiChannel = MainActivity.harmonyChannel;

        } else if (name.equals("vocal")) {
            soundPool = MainActivity.vocalSoundPool;

            soundIds = MainActivity.vocalSoundIds;

            baseVolume = MainActivity.vocalVolume;
            leftVolume = baseVolume - 10;
            rightVolume = baseVolume;
            midiChannel = MainActivity.vocalChannel;

            priority = 100;
        } else if (name.contains("guitar")) {
            priority = 50;
            soundPool = MainActivity.guitarSoundPool;

            soundIds = MainActivity.guitarSoundIds;

            baseVolume = MainActivity.guitarVolume;
            midiChannel = MainActivity.guitarChannel;

            // Bridge sections raise guitar volume by 10 up to 100, e.g. 95 becomes 100; this test
            // uses section.name, case-sensitive.
            if (section.name.contains("Bridge") || (section.name.contains("Section4"))) {
                baseVolume = baseVolume + 10;
                if (baseVolume > 100)
                    baseVolume = 100;
            }

            leftVolume = baseVolume;
            // Guitar sits 20 lower on the right: volume 80 plays 80 left and 60 right.
            rightVolume = baseVolume - 20;


        } else if (name.equals("bass")) {
            soundPool = MainActivity.bassSoundPool;

            soundIds = MainActivity.bassSoundIds;

            baseVolume = MainActivity.bassVolume;
            // Bass is centred at its own volume.
            leftVolume = rightVolume = baseVolume;
            midiChannel = MainActivity.bassChannel;

            priority = 20;

        } else if (trackType.equals("drums")) {
            // Drum tracks start centred at drumVolume; only the ten names below get their own
            // volume and pan, and other drum names keep drumVolume on both sides.
            priority = 2;
            soundPool = MainActivity.drumSoundPool;

            soundIds = MainActivity.drumSoundIds;

            baseVolume = MainActivity.drumVolume;
            leftVolume = rightVolume = baseVolume;
            midiChannel = MainActivity.drumChannel;
            if (name.equals("kick")) {
                baseVolume = MainActivity.kickVolume;
                rightVolume = leftVolume = baseVolume;
            } else if (name.equals("snare")) {
                baseVolume = MainActivity.snareVolume;
                leftVolume = baseVolume;
                rightVolume = leftVolume - 10;
            } else if (name.equals("closedhats")) {
                baseVolume = MainActivity.closedHatsVolume;
                leftVolume = baseVolume - 20;
                rightVolume = baseVolume;
            } else if (name.equals("crash")) {
                baseVolume = MainActivity.crashVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 20;
            } else if (name.equals("openhats")) {
                baseVolume = MainActivity.openHatsVolume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("ride")) {
                baseVolume = MainActivity.rideVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 20;
            } else if (name.equals("pedalhihat")) {
                baseVolume = MainActivity.pedalHihatVolume;
                leftVolume = baseVolume - 20;
                rightVolume = baseVolume;
            } else if (name.equals("handclap")) {
                baseVolume = MainActivity.handclapVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume;
            } else if (name.equals("tom1")) {
                baseVolume = MainActivity.tom1Volume;
                leftVolume = baseVolume - 20;
                rightVolume = baseVolume;
            } else if (name.equals("tom2")) {
                baseVolume = MainActivity.tom2Volume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 20;
            }

        }


        ArrayList<Integer> streamsLive = new ArrayList<>();
        ArrayList<String> notesLiveNow = new ArrayList<>();

        if (playLive) {
            if (trackType.equals("melody"))
                primary = beatRows.get(currentStep).note;
            else if (trackType.equals("harmony")) {
                // Live harmony rows pass "-" and "P" through and mark any other chord with "*" so
                // it is played as a chord below.
                if (beatRows.get(currentStep).chord.equals("-") || beatRows.get(currentStep).chord.equals("P")) {
                    if (beatRows.get(currentStep).chord.equals("-"))
                        primary = "-";
                    else if (beatRows.get(currentStep).chord.equals("P"))
                        primary = "P";
                } else
                    primary = "*" + beatRows.get(currentStep).chord;
            }

        } else {
            if (trackType.equals("melody")) {
                // Text mode reads token currentStep of melodyText; this part sits outside the try,
                // so a currentStep past the last token throws out of playStep.
                primary = melodyText.split(" ")[currentStep].trim();
                try {
                    secondary = melodyText2.split(" ")[currentStep].trim();
                } catch (Exception ecx) {
                    secondary = "-";
                }
            } else if (trackType.equals("harmony")) {
                // The harmony track's melodyText holds the chord heard on each step, so the same
                // "*" marking applies to text playback.
                if (melodyText.split(" ")[currentStep].trim().equals("-") || melodyText.split(" ")[currentStep].trim().equals("P")) {
                    if (melodyText.split(" ")[currentStep].trim().equals("-"))
                        primary = "-";
                    else if (melodyText.split(" ")[currentStep].trim().equals("P"))
                        primary = "P";
                } else
                    primary = "*" + melodyText.split(" ")[currentStep].trim();
            }

        }
        try {

            // Rest counter in bars: each call adds 1/MainActivity.noteType and any non-rest token
            // resets it.
            pauseTime = pauseTime + (1.0) / MainActivity.noteType;

            if (primary.equals("-")) {
                // Sounds keep ringing through rests until the counter reaches gapThreshold: at
                // noteType 8 with the default 1.0, the eighth rest in a row reaches exactly 1.0
                // and stops everything; the harmony branch of configure sets 4.0, i.e. 32 rests at
                // noteType 8.
                if (pauseTime < gapThreshold) {
                    return streamsLive;
                } else {
                    pauseTime = 0;
                    try {
                        for (int w : playingIds) {
                            try {
                                soundPool.stop(w);
                            } catch (Exception eo) {

                            }
                        }
                        playingIds.clear();
                    } catch (Exception ex) {

                    }

                    try {
                        if (MainActivity.midiEnabled) {
                            for (String w : playedNotes) {
                                try {
                                    sendNoteOff(w, midiChannel);
                                } catch (Exception exu) {

                                }
                            }
                            playedNotes.clear();
                        }

                    } catch (Exception e) {

                    }
                    return streamsLive;
                }


            }
            // Any token other than "-" ends the previous sound: streams are stopped and MIDI notes
            // released before the new ones start.
            pauseTime = 0;
            try {
                for (int w : playingIds) {
                    try {
                        // From Android Q on, earlier streams are not stopped here, only dropped
                        // from playingIds, so they ring out on their own.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                            soundPool.stop(w);
                    } catch (Exception eo) {

                    }
                }
                playingIds.clear();
            } catch (Exception ex) {

            }

            try {
                if (MainActivity.midiEnabled) {
                    for (String w : playedNotes) {
                        try {
                            sendNoteOff(w, midiChannel);
                        } catch (Exception exu) {

                        }
                    }
                    playedNotes.clear();
                }
            } catch (Exception e) {

            }
            if (primary.equals("-")) {
                return streamsLive;
            }
            // A "P" skips this block and reaches the stop code after the try, where playingIds is
            // already empty from the clear above.
            if (!primary.equals("P")) {
                pauseTime = 0;
                if (primary.contains("*")) {

                    // Octave of the chord's root: harmony always uses 3. A guitar uses 3 when the
                    // chord text contains C or D (sharps included), otherwise 2. Every other track
                    // uses 2.
                    int octave = 2;
                    if (name.contains("guitar")) {
                        if (primary.contains("C") || primary.contains("C#") ||
                                primary.contains("D") || primary.contains("D#"))
                            octave = 3;
                        else
                            octave = 2;
                    } else if (name.contains("harmony")) {
                        octave = 3;
                    }
                    // Builds the chord in the chosen octave without the "*"; each chord note plays
                    // on its own, and a note that fails is skipped without affecting the rest.
                    Chord seg = new Chord(primary.replace("*", ""), 1, octave);

                    for (String w : seg.noteNames) {
                        try {
                            // SoundPool is used unless MIDI is enabled in MIDI-only mode, and MIDI
                            // gets the note whenever it is enabled, so both can sound together.
                            if (!MainActivity.midiEnabled || (MainActivity.midiEnabled && !MainActivity.midiOnly)) {
                                // A name missing from soundIds unboxes null and throws, which
                                // skips only this note.
                                int soundId = soundIds.get(w);
                                int streamId = soundPool.play(soundId, leftVolume / 100f * MainActivity.masterVolume, rightVolume / 100f * MainActivity.masterVolume, priority, loop, 1F);
                                if (streamId != -1)
                                    streamsLive.add(streamId);
                            }
                            if (MainActivity.midiEnabled) {
                                sendNoteOn(w, midiChannel);
                                notesLiveNow.add(w);
                            }
                        } catch (Exception ee) {

                        }
                    }
                    try {
                        if ((!MainActivity.midiEnabled || (MainActivity.midiEnabled && !MainActivity.midiOnly)) &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Android Q and later a three-note chord also starts C3 at zero
                            // volume and keeps its stream id with the others.
                            if (seg.noteNames.size() == 3) {
                                int soundId = soundIds.get("C3");
                                int streamId = soundPool.play(soundId, 0, 0, priority, loop, 1F);
                                if (streamId != -1)
                                    streamsLive.add(streamId);
                            }
                        }
                    } catch (Exception e) {

                    }
                    // The lists are replaced rather than appended to, so the next call stops
                    // exactly what this one started.
                    playingIds = streamsLive;
                    playedNotes = notesLiveNow;


                    return streamsLive;
                } else {
                    if ((!MainActivity.midiEnabled || (MainActivity.midiEnabled && !MainActivity.midiOnly))) {
                        // For single notes a missing sound id throws to the outer catch and
                        // playStep returns null.
                        int soundId = soundIds.get(primary);
                        int streamId = soundPool.play(soundId, leftVolume / 100F * MainActivity.masterVolume, rightVolume / 100F * MainActivity.masterVolume, priority, loop, 1F);
                        if (streamId != -1)
                            streamsLive.add(streamId);
                    }
                    if (MainActivity.midiEnabled) {
                        sendNoteOn(primary, midiChannel);
                        notesLiveNow.add(primary);
                    }
                    try {
                        if (!secondary.equals("-")) {
                            if (!MainActivity.midiEnabled || (MainActivity.midiEnabled && !MainActivity.midiOnly)) {
                                int soundId = soundIds.get(secondary);
                                int streamId = soundPool.play(soundId, leftVolume / 100F * MainActivity.masterVolume, rightVolume / 100F * MainActivity.masterVolume, priority, loop, 1F);
                                if (streamId != -1)
                                    streamsLive.add(streamId);
                            }
                            if (MainActivity.midiEnabled) {
                                sendNoteOn(secondary, midiChannel);
                                notesLiveNow.add(secondary);
                            }
                        } else {
                            // A guitar with no second note on Android Q and later starts the
                            // primary again at zero volume.
                            if (name.contains("guitar") &&
                                    (!MainActivity.midiEnabled || (MainActivity.midiEnabled && !MainActivity.midiOnly)) &&
                                    (secondary.equals("-") || secondary.equals(""))) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    int soundId = soundIds.get(primary);
                                    int streamId = soundPool.play(soundId, 0, 0, priority, loop, 1F);
                                    if (streamId != -1)
                                        streamsLive.add(streamId);
                                }
                            }

                        }
                    } catch (Exception e) {

                    }

                    playingIds = streamsLive;
                    playedNotes = notesLiveNow;

                    return streamsLive;
                }
            }
            pauseTime = 0;
        } catch (Exception e) {
            // null rather than an empty list, so callers can tell a failed step from silence.
            return null;
        }

        // pause: stop everything that is still sounding
        try {
            for (int w : playingIds) {
                try {
                    soundPool.stop(w);
                } catch (Exception eo) {

                }
            }
            playingIds.clear();
        } catch (Exception ex) {

        }
        try {
            if (MainActivity.midiEnabled) {
                for (String w : playedNotes) {
                    try {
                        sendNoteOff(w, midiChannel);
                    } catch (Exception exu) {

                    }
                }
                playedNotes.clear();
            }
        } catch (Exception e) {

        }
        return streamsLive;

    }

    /**
     * Draws accentLevel from 0..100 (101 values) when useAccent is set: 70 values give 1, 10 give
     * 2, 10 give 3 and 11 give 4. With useAccent off the old level stays.
     */
    void pickAccentLevel() {
        if (useAccent) {
            int ranAccent = randomInRange(0, 100);
            if (ranAccent < 70)
                accentLevel = 1;
            else if (ranAccent < 80)
                accentLevel = 2;
            else if (ranAccent < 90)
                accentLevel = 3;
            else {

                accentLevel = 4;
            }
        }

    }

    /**
     * Drum fill for a step range: computeGroove sets stepSize and maxHits by name,
     * assignBeatWeights refreshes the strengths that enableBeats reads, enableBeats turns steps on
     * with maxHits as its chance, and markHits then unchecks about 16 in 101 steps of the range.
     * An exception stops the rest of the pass.
     */
    void applyRange(int beatStart, int beatEnd) {
        try {
            computeGroove();
            assignBeatWeights();

            enableBeats(beatStart, beatEnd, 0, stepSize, maxHits);

            markHits(beatStart, beatEnd, 0, 1, 15);
        } catch (Exception e) {

        }
    }

    /**
     * Unchecks steps in [beatStart, beatEnd] whose position plus offset is a multiple of stepSize,
     * each when a 0..100 roll is at most noteChance, and counts them in the field hitCount, which
     * is reset first. It never sets a step to checked. A stepSize of 0 throws on the first step in
     * range and ends the pass.
     */
    void markHits(int beatStart, int beatEnd, int offset, int stepSize, int noteChance) {
        try {
            hitCount = 0;
            for (SongSettings step : steps) {
                if (step.position >= beatStart && step.position <= beatEnd) {
                    if ((step.position + offset) % stepSize == 0) {
                        if (randomInRange(0, 100) <= noteChance) {

                            step.checked = false;

                            hitCount = hitCount + 1;
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Offers a chord token in place of a note that is long, repeated or follows a chord on the
     * same letter. It qualifies when its score span is above noteType/8, it equals the note before
     * or after, or the previous token contains "*" followed by this note's first character. If the
     * active chord's root matches the note's letter and transpose(7) of the note is in the
     * composer's scale, "*" + the chord without "m" + "5" is stored and picked, e.g. "*A5" from
     * "Am". Every call empties melodyText2 and resets bassNote.
     */
    void adjustStep(int c, NoteLookup composer) {
        try {
        melodyText2 = "";

        steps.get(c).count = score.noteAt(c).span;

        steps.get(c).history.clear();
        steps.get(c).title = "-";

        steps.get(c).bassNote = "-";

        if (steps.get(c).count > (noteType / 8) || (c > 0) && steps.get(c).rootNote.equals(steps.get(c - 1).rootNote) ||
                (c > 0 && steps.get(c - 1).rootNote.contains("*" + steps.get(c).rootNote.substring(0, 1))) ||
                (c < (steps.size() - 1) && steps.get(c).rootNote.equals(steps.get(c + 1).rootNote))) {
            NoteValue seg = new NoteValue(steps.get(c).rootNote);

            if ((new Chord(steps.get(c).activeChord)).root.equals(seg.letter)) {
                if (steps.get(c).activeChord.contains("m")) {

                } else {

                }
                for (NoteValue p : composer.scale.notes) {

                    if ((seg.transpose(7).name).equals(p.name))
                        steps.get(c).history.add("*" + steps.get(c).activeChord.replace("m", "") + "5");

                }
                if (steps.get(c).history.size() > 0) {
                    int rand = randomInRange(1, steps.get(c).history.size());

                    steps.get(c).rootNote = steps.get(c).history.get(rand - 1);

                }
            }
        }
        } catch (Exception e) {

        }
    }

    /**
     * Recomposes the sounding notes from barStart to the step before the tail, leaving rests and
     * pauses alone. With clearTail the last tailCount steps first become unchecked pauses. Every
     * step in range holding a note is checked, the composer gets the notes, "*" flags on checked
     * steps and the chords, and step 0 and the checked steps are refilled by priority.
     */
    void generateHitsWithinBar(int barStart, boolean clearTail) {

        if (clearTail) {
            for (int j = steps.size() - 1; j > (steps.size() - 1) - tailCount; j--) {
                steps.get(j).checked = false;
                steps.get(j).rootNote = "P";
            }
        }

        for (int i = barStart; i <= (steps.size() - 1) - tailCount; i++) {
            if (steps.get(i).rootNote.equals("-") || steps.get(i).rootNote.equals("P")) {
            } else {
                steps.get(i).checked = true;
            }
        }

        String melody = "";
        String idealMelody = "";
        String flags = "";
        String harmony = "";

        for (int i = 0; i < steps.size(); i++) {
            if (!steps.get(i).checked) {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + steps.get(i).rootNote + " ";
                harmony = harmony + steps.get(i).chordName + " ";

            } else {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + "* ";
                harmony = harmony + steps.get(i).chordName + " ";

            }
            idealMelody = idealMelody + steps.get(i).chordName + " ";
        }

        composer.load(melody, idealMelody, scaleRoot, scaleType, flags, harmony, "", "", noteType, true);
        // Step 0 goes first; because checked stays set, it is loaded again in the pass below at
        // its own priority.
        if ((steps.get(0).checked || steps.get(0).hasChanges)) {
            steps.get(0).loadRootNote(composer);
            steps.get(0).hasChanges = false;
        }
        // All priority-8 steps left to right, then 7, down to 0; an exception abandons only the
        // rest of that priority level.
        for (int i = 8; i >= 0; i--) {
            try {
                for (int j = 0; j < steps.size(); j++) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || steps.get(j).hasChanges)) {
                        steps.get(j).loadRootNote(composer);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        rebuildStrings();
    }

    /**
     * Checks numHits sounding steps, either forward from the start (one time in six from a 0..5
     * roll, and only when fromEnd is false) or backward from the step before the tail, then
     * recomposes them like generateHitsWithinBar. The priority pass here walks from the end and
     * stops before index 0, which is handled first.
     */
    void generateHitsRandom(int numHits, boolean clearTail, boolean fromEnd) {

        if (clearTail) {
            for (int j = steps.size() - 1; j > (steps.size() - 1) - tailCount; j--) {
                steps.get(j).checked = false;
                steps.get(j).rootNote = "P";
            }
        }
        boolean startOnPattern = randomInRange(0, 5) == 0;
        int nHits = 0;
        if (startOnPattern && !fromEnd) {
            // The forward walk covers 0..size-2-tailCount, one step short of where the backward
            // walk starts.
            for (int i = 0; i < (steps.size() - 1) - tailCount; i++) {
                if (steps.get(i).rootNote.equals("-") || steps.get(i).rootNote.equals("P")) {
                } else {
                    nHits = nHits + 1;
                    steps.get(i).checked = true;
                    if (nHits >= numHits) {
                        break;
                    }

                }
            }
        } else {
            for (int i = (steps.size() - 1) - tailCount; i >= 0; i--) {
                if (steps.get(i).rootNote.equals("-") || steps.get(i).rootNote.equals("P")) {
                } else {
                    nHits = nHits + 1;

                    steps.get(i).checked = true;
                    if (nHits >= numHits) {
                        break;
                    }

                }
            }
        }
        String melody = "";
        String idealMelody = "";
        String flags = "";

        String harmony = "";

        for (int i = 0; i < steps.size(); i++) {
            if (!steps.get(i).checked) {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + steps.get(i).rootNote + " ";
                harmony = harmony + steps.get(i).chordName + " ";
            } else {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + "* ";
                harmony = harmony + steps.get(i).chordName + " ";
            }
            idealMelody = idealMelody + steps.get(i).chordName + " ";
        }

        composer.load(melody, idealMelody, scaleRoot, scaleType, flags, harmony, "", "", noteType, true);
        if ((steps.get(0).checked || steps.get(0).hasChanges)) {
            steps.get(0).loadRootNote(composer);
            steps.get(0).hasChanges = false;
        }
        for (int i = 8; i >= 0; i--) {
            try {
                for (int j = steps.size() - 1; j > 0; j--) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || steps.get(j).hasChanges)) {
                        steps.get(j).loadRootNote(composer);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        rebuildStrings();
    }

    /**
     * Builds this track's editor UI in an EditActivity: a control view added to master.menuLayout
     * and one NoteView per step in a centred horizontal row added to master.notesLayout. beatRows
     * is rebuilt to match steps, each row taking the step's note, chord, lyric token and word;
     * harmony rows show rootNote as their chord and drum rows take checked as selected. Lyrics
     * then come from the song's lyrics, and refreshRows draws scale and checkbox state. An
     * exception stops the build without notice.
     */
    void buildView(EditActivity master) {
        try {
            controlView = new InstrumentControlView(master, 0, this);

            controlView.nameView.setVisibility(View.GONE);

            Resources r = master.getResources();
            float px = 70;
            if (trackType.equals("drums"))
                px = 50f;
            else if (trackType.equals("harmony"))
                px = 60;
            else if (trackType.equals("system"))
                px = 55f;
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());

            LinearLayout beatsLayout = new LinearLayout(master);
            LinearLayout.LayoutParams param =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            beatsLayout.setLayoutParams(param);
            beatsLayout.setOrientation(LinearLayout.HORIZONTAL);

            beatsLayout.setGravity(Gravity.CENTER);


            master.notesLayout.addView(beatsLayout);
            beatRows.clear();

            for (SongSettings step : steps) {
                NoteView beatrow = new NoteView(master, step.position, this, trackType);

                beatrow.note = step.rootNote;

                beatrow.chord = step.chordName;
                beatrow.lyricText = step.tag;
                beatrow.lyricPart = step.scaleSet;
                beatrow.lyricState = step;


                if (trackType.equals("harmony")) {
                    beatrow.chord = step.rootNote;
                }
                if (trackType.equals("drums"))
                    beatrow.selected = step.checked;
                beatRows.add(beatrow);
            }

            for (NoteView beatrow : beatRows)
                beatsLayout.addView(beatrow);

            LinearLayout settingsLayout = new LinearLayout(master);
            param =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            settingsLayout.setLayoutParams(param);
            settingsLayout.setOrientation(LinearLayout.VERTICAL);

            settingsLayout.setGravity(Gravity.CENTER);
            master.menuLayout.addView(settingsLayout);
            settingsLayout.addView(controlView);

            // Lyric tracks load the song-wide title and subtitle text into the rows, after all
            // rows exist.
            if (hasLyrics) {

                setLyrics(section.song.lyrics.titleText, section.song.lyrics.subtitle);
            }
            refreshRows();

        } catch (Exception e) {

        }
    }

    /**
     * Same layout as buildView for an EditPartActivity, with three differences: the name view
     * stays visible, harmony rows also set their note to rootNote, and lyrics come from this
     * track's own lyricText and wordText.
     */
    void buildPartView(EditPartActivity master) {
        try {
            controlView = new InstrumentControlView(master, 0, this);

            Resources r = master.getResources();
            float px = 70;
            if (trackType.equals("drums"))
                px = 50f;
            else if (trackType.equals("harmony"))
                px = 60;
            else if (trackType.equals("system"))
                px = 55f;
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());

            LinearLayout beatsLayout = new LinearLayout(master);
            LinearLayout.LayoutParams param =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            beatsLayout.setLayoutParams(param);
            beatsLayout.setOrientation(LinearLayout.HORIZONTAL);

            beatsLayout.setGravity(Gravity.CENTER);


            master.notesLayout.addView(beatsLayout);
            beatRows.clear();

            for (SongSettings step : steps) {
                NoteView beatrow = new NoteView(master, step.position, this, trackType);

                beatrow.note = step.rootNote;

                beatrow.chord = step.chordName;
                beatrow.lyricText = step.tag;
                beatrow.lyricPart = step.scaleSet;
                beatrow.lyricState = step;


                if (hasLyrics) {
                    if (!wordsText.equals("")) {}
                }
                if (trackType.equals("harmony")) {
                    beatrow.chord = step.rootNote;
                    beatrow.note = step.rootNote;
                }
                if (trackType.equals("drums"))
                    beatrow.selected = step.checked;
                beatRows.add(beatrow);
            }

            for (NoteView beatrow : beatRows)
                beatsLayout.addView(beatrow);

            LinearLayout settingsLayout = new LinearLayout(master);
            param =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            settingsLayout.setLayoutParams(param);
            settingsLayout.setOrientation(LinearLayout.VERTICAL);

            settingsLayout.setGravity(Gravity.CENTER);
            master.menuLayout.addView(settingsLayout);
            settingsLayout.addView(controlView);

            if (hasLyrics) {

                setLyrics(lyricText, wordText);
            }
            refreshRows();

        } catch (Exception e) {

        }
    }

    /**
     * Parses a space-separated chord line into the steps: each gets its token as chordName,
     * hasChord is true where the token is not "-", and activeChord carries the last chord forward,
     * so "C - G -" gives C, C, G, G. A line of only rests gets the scale's first chord in place of
     * its first token: "- - -" becomes that chord plus " - -". chordText needs at least noteCount
     * tokens; fewer throw out of this method after earlier steps were changed.
     */
    void setHarmony(String chordText) {

        try {
            if (chordText.replace("-", "").trim().equals("")) {
                ChordPicker picker = new ChordPicker();
                chordText = picker.getScaleChords(scaleRoot, scaleType).get(0) + " " + chordText.substring(2);
            }
        } catch (Exception e) {

        }
        harmonyText = chordText;
        // The chord line object is rebuilt from the possibly changed text before the steps are
        // updated.
        songLine = new ChordLine(harmonyText.trim(), noteType);
        String backupChord = "-";

        for (int i = 0; i < noteCount; i++) {


            steps.get(i).chordName = chordText.split(" ")[i];
            if (!chordText.split(" ")[i].equals("-")) {
                backupChord = chordText.split(" ")[i];

                steps.get(i).hasChord = true;
            } else
                steps.get(i).hasChord = false;
            steps.get(i).activeChord = backupChord;
        }

    }

    /**
     * Sends a MIDI note-on at velocity 127 on channel 9 for a drum sound key, the keys
     * setupDrumSound produces; "kick", "snare", "hats" and "cymbal" use numbers configured in
     * MainActivity, the others fixed numbers. Unknown keys, "P" included, leave the number at 0
     * and send nothing.
     */
    void playDrum(String drum, int channel) {
        int number = 0;
        try {
            if (drum.equals("kick")) {
                number = MainActivity.kickNote;
            } else if (drum.equals("snare")) {
                number = MainActivity.snareNote;
            } else if (drum.equals("hats")) {
                number = MainActivity.hatsNote;
            } else if (drum.equals("cymbal")) {
                number = MainActivity.cymbalNote;
            } else if (drum.equals("lowtom")) {
                number = 45;
            } else if (drum.equals("midtom") || drum.equals("hightom")) {
                number = 47;
            } else if (drum.equals("hihatsopen")) {
                number = 46;
            } else if (drum.equals("hihatspedal")) {
                number = 44;
            } else if (drum.equals("handclap")) {
                number = 39;
            } else if (drum.equals("ride")) {
                number = 51;
            }
            MidiOutput output = MainActivity.midiOutput;
            if (number > 1) {
                output.sendNoteOn(9, number, 127);
            } else if (drum.equals("P")) {
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Empty lyrics clear every row and mark it inactive. Missing tokens give "-" and no word. The
     * pass stops at the end of beatRows, even if noteCount is larger. Matching words from
     * MainActivity.dictionary are added to each row's options.
     */
    void setLyrics(String lyrics, String words) {
        this.lyricText = lyrics;
        this.wordText = words;
        for (int i = 0; i < noteCount; i++) {
            try {
                // Tested inside the loop but fixed for the whole call; a row index past beatRows
                // makes the method return.
                if (lyricText.equals("")) {
                    beatRows.get(i).lyricText = "-";
                    beatRows.get(i).lyricPart = null;
                    beatRows.get(i).hasLyric = false;
                    continue;
                }
            } catch (Exception e) {
                return;
            }
            try {
                beatRows.get(i).lyricText = lyrics.split(" ")[i];
                if (!beatRows.get(i).lyricText.equals("") && !beatRows.get(i).lyricText.equals("-")) {
                    beatRows.get(i).hasLyric = true;
                } else
                    beatRows.get(i).hasLyric = false;
                if (!words.split(" ")[i].equals("")) {
                    LyricWord word = new LyricWord(words.split(" ")[i]);
                    beatRows.get(i).lyricPart = word;
                    // Options are appended without clearing, so calling setLyrics again on the
                    // same rows adds the same options again.
                    for (LyricWord option : MainActivity.dictionary) {
                        if (option.matches(word.key)) {
                            beatRows.get(i).parts.add(option);
                            beatRows.get(i).lyricItems.add(option.text);
                        }
                    }
                } else
                    beatRows.get(i).lyricPart = null;
            } catch (Exception e) {
                try {
                    beatRows.get(i).lyricText = "-";
                    beatRows.get(i).lyricPart = null;
                } catch (Exception e1) {
                    return;
                }
            }
        }
    }

    /**
     * Picks new chords for checked steps and keeps the others. The composer is loaded with the
     * note line and the current chords; then each checked step calls loadChord, retrying while the
     * result equals its old chord. Afterwards harmonyText holds each step's own chord or "-", and
     * melodyText holds the chord heard on each step: its own chord, the held chord where a note
     * sounds without one, or "-". Steps with no chord of their own get activeChord "-".
     */
    void regenerateChords(boolean useExtensions) {
        melodyText = "";
        harmonyText = "";
        String notes = "";
        String flags = "";
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).checked) {
                melodyText = melodyText + steps.get(i).rootNote + " ";
                notes = notes + steps.get(i).rootNote + " ";
                flags = flags + "* ";
            } else {
                melodyText = melodyText + steps.get(i).rootNote + " ";
                notes = notes + steps.get(i).rootNote + " ";
                flags = flags + steps.get(i).chordName + " ";
            }
            harmonyText = harmonyText + steps.get(i).chordName + " ";
        }
        melodyText = melodyText.trim();
        String notesTrimmed = notes.trim();
        String flagsTrimmed = flags.trim();
        harmonyText = harmonyText.trim();
        this.composer.load(melodyText, harmonyText, scaleRoot, scaleType, notesTrimmed, flagsTrimmed, "", "", noteType, false);
        harmonyText = "";
        melodyText = "";
        String backupChord = "-";
        for (int i = 0; i < steps.size(); i++) {
            try {
                if (steps.get(i).checked) {
                    String previousChord = steps.get(i).chordName;
                    steps.get(i).loadChord(this.composer, useExtensions, section.useAltScale);
                    if (previousChord.equals(steps.get(i).chordName)) {
                        // At most 11 loadChord calls in all; if each returns the old chord, the
                        // old chord stays.
                        for (int k = 0; k < 10; k++) {
                            steps.get(i).loadChord(this.composer, useExtensions, section.useAltScale);
                            if (!previousChord.equals(steps.get(i).chordName)) {
                                break;
                            }
                        }
                    }
                    backupChord = steps.get(i).chordName;
                    steps.get(i).activeChord = backupChord;
                    harmonyText = harmonyText + steps.get(i).chordName + " ";
                    melodyText = melodyText + steps.get(i).chordName + " ";
                } else if (!steps.get(i).chordName.equals("-")) {
                    backupChord = steps.get(i).chordName;
                    steps.get(i).activeChord = backupChord;
                    harmonyText = harmonyText + steps.get(i).chordName + " ";
                    melodyText = melodyText + steps.get(i).chordName + " ";
                } else {
                    harmonyText = harmonyText + steps.get(i).chordName + " ";
                    steps.get(i).activeChord = "-";
                    try {
                        // A sounding note on a step with no chord hears the last chord set so far;
                        // a rest or a missing token writes "-".
                        if (!notesTrimmed.split(" ")[i].equals("-")) {
                            melodyText = melodyText + backupChord + " ";
                        } else {
                            melodyText = melodyText + "- ";
                        }
                    } catch (Exception e) {
                        melodyText = melodyText + "- ";
                    }
                }
            } catch (Exception e) {

            }
        }
        harmonyText = harmonyText.trim();
        melodyText = melodyText.trim();
    }

    /**
     * Chord pass for the harmony track: buildRhythmString decides which steps start a chord
     * (hasChord), a new NoteLookup is loaded with notes, chords and "*" flags on checked or
     * chord-starting steps, and each hasChord step gets a chord from loadChord. harmonyText ends
     * with a chord or "-" per step and section.harmonyTrack.rhythm with "1" or "-" per step;
     * melodyText is left empty.
     */
    void generateChords(boolean useExtensions, boolean useOption) {
        buildRhythmString();
        melodyText = "";
        harmonyText = "";
        this.composer = new NoteLookup(this, difficulty);
        String notes = "";
        String flags = "";
        for (int i = 0; i < steps.size(); i++) {
            if (!steps.get(i).checked && !steps.get(i).hasChord) {
                melodyText = melodyText + steps.get(i).rootNote + " ";
                notes = notes + steps.get(i).rootNote + " ";
                flags = flags + steps.get(i).chordName + " ";
            } else {
                melodyText = melodyText + steps.get(i).rootNote + " ";
                notes = notes + steps.get(i).rootNote + " ";
                flags = flags + "* ";
            }
            harmonyText = harmonyText + steps.get(i).chordName + " ";
        }
        melodyText = melodyText.trim();
        String notesTrimmed = notes.trim();
        String flagsTrimmed = flags.trim();
        harmonyText = harmonyText.trim();
        this.composer.load(melodyText, harmonyText, scaleRoot, scaleType, notesTrimmed, flagsTrimmed, "", "", noteType, false);
        harmonyText = "";
        melodyText = "";
        section.harmonyTrack.rhythm = "";
        for (int i = 0; i < steps.size(); i++) {
            try {
                if (steps.get(i).hasChord) {
                    steps.get(i).loadChord(this.composer, useExtensions, useOption);
                    harmonyText = harmonyText + steps.get(i).chordName + " ";
                    section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "1 ";
                } else {
                    harmonyText = harmonyText + "- ";
                    section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "- ";
                }
            } catch (Exception e) {

            }
        }
        harmonyText = harmonyText.trim();
        this.rhythm = this.rhythm.trim();
    }

    /**
     * Copies each row's selected state into the step at the same index and returns how many steps
     * are checked; beatRows must be at least as long as steps.
     */
    int readCheckedRows() {
        int checkedCount = 0;
        int row = 0;
        for (SongSettings step : steps) {
            step.checked = beatRows.get(row).selected;
            if (step.checked) {
                checkedCount++;
            }
            row++;
        }
        return checkedCount;
    }

    /**
     * Rolls drum hits for steps whose position lies in [beatStart, beatEnd]. A step passes when a
     * 0..100 roll is below the gate for its beat strength and a second roll is below the gate for
     * its sub-beat strength; strengths outside the gate table, such as sub-beat 1, never pass. A
     * kick step with both strengths 4 passes unless either roll is 100. When the range is longer
     * than a bar, steps from the second bar on copy the step one bar earlier, so the first bar
     * repeats.
     */
    void randomizeHits(int beatStart, int beatEnd) {
        boolean repeatBars = beatEnd - beatStart > MainActivity.noteType;
        assignBeatWeights();
        int position = 0;
        for (SongSettings step : steps) {
            int index = step.position;
            if (index >= beatStart && index <= beatEnd) {
                int dice = randomInRange(0, 100);
                // position counts every step from 0, inside the range or not, so the copy source
                // is the absolute index position - noteType.
                if (repeatBars && position >= noteType) {
                    step.checked = steps.get(position - noteType).checked;
                } else if (step.beatStrength == 0 && dice < chanceD || step.beatStrength == 1 && dice < chanceE
                        || step.beatStrength == 2 && dice < chanceC || step.beatStrength == 4 && dice < chanceB) {
                    int dice2 = randomInRange(0, 100);
                    if (step.subBeatStrength == 0 && dice2 < chanceH || step.subBeatStrength == 2 && dice2 < chanceG
                            || step.subBeatStrength == 4 && dice2 < chanceF) {
                        step.checked = true;
                    } else {
                        step.checked = false;
                    }
                } else {
                    step.checked = false;
                }
            }
            position++;
        }
    }

    /**
     * Turns on steps in [beatStart, beatEnd] whose position plus offset is a multiple of stepSize,
     * with a chance set by sub-beat strength: noteChance above 1, a third of it at 1, and a fifth
     * at 0 only when beatStrength is positive. With noteChance 100 that is every roll, 34 of 101
     * (0..33) and 21 of 101 (0..20). Negative strengths are skipped, no step is unchecked, and
     * pendingCount counts the steps turned on.
     */
    void enableBeats(int beatStart, int beatEnd, int offset, int stepSize, int noteChance) {
        try {
            pendingCount = 0;
            for (SongSettings step : steps) {
                if (step.position >= beatStart && step.position <= beatEnd && (step.position + offset) % stepSize == 0) {
                    if (step.subBeatStrength > 1) {
                        if (randomInRange(0, 100) > noteChance) {
                            continue;
                        }
                        step.checked = true;
                    } else if (step.subBeatStrength == 1) {
                        if (randomInRange(0, 100) > noteChance / 3) {
                            continue;
                        }
                        step.checked = true;
                    } else {
                        if (step.subBeatStrength != 0 || step.beatStrength <= 0 || randomInRange(0, 100) > noteChance / 5) {
                            continue;
                        }
                        step.checked = true;
                    }
                    pendingCount = pendingCount + 1;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Works backward from the step before the tail, counting up to numHits steps: sounding steps
     * are checked or sometimes turned into rests, and once a run of two notes has been seen, some
     * rests are checked as well. It never reaches step 0. The checked steps are then recomposed in
     * priority order from the end, with step 0 first.
     */
    void generateHitsFromEnd(int numHits, boolean clearTail) {
        if (clearTail) {
            for (int j = steps.size() - 1; j > (steps.size() - 1) - tailCount; j--) {
                steps.get(j).checked = false;
                steps.get(j).rootNote = "P";
            }
        }
        boolean hasNotes = false;
        int nHits = 0;
        for (int i = (steps.size() - 1) - tailCount; i >= 1; i--) {
            // hasNotes turns on when, walking back, a non-pause step above index 2 follows a
            // sounding step; only then can rests become hits.
            if (i > 2 && !steps.get(i).rootNote.equals("P")) {
                if (!steps.get(i - 1).rootNote.equals("P") && !steps.get(i - 1).rootNote.equals("-") && !hasNotes) {
                    hasNotes = true;
                }
            }
            if (!steps.get(i).rootNote.equals("-") && !steps.get(i).rootNote.equals("P")) {
                // At noteType 8 a sounding step becomes an unchecked rest one time in five (roll 0
                // of 0..4) while fewer than numHits - 1 have been counted; otherwise it is
                // checked. Either way it counts toward numHits.
                if (randomInRange(0, noteType / 2) == 0 && i > 0 && nHits < numHits - 1) {
                    steps.get(i).rootNote = "-";
                    steps.get(i).checked = false;
                } else {
                    steps.get(i).checked = true;
                }
                nHits = nHits + 1;
                if (nHits >= numHits) {
                    break;
                }
            } else if (hasNotes && randomInRange(0, noteType / 4) == 0) {
                // At noteType 8 a rest is checked one time in three (roll 0 of 0..2) and counts as
                // a hit.
                steps.get(i).checked = true;
                nHits = nHits + 1;
                if (nHits >= numHits) {
                    break;
                }
            }
        }
        String melody = "";
        String idealMelody = "";
        String flags = "";
        String harmony = "";

        for (int i = 0; i < steps.size(); i++) {
            if (!steps.get(i).checked) {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + steps.get(i).rootNote + " ";
                harmony = harmony + steps.get(i).chordName + " ";
            } else {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + "* ";
                harmony = harmony + steps.get(i).chordName + " ";
            }
            idealMelody = idealMelody + steps.get(i).chordName + " ";
        }

        composer.load(melody, idealMelody, scaleRoot, scaleType, flags, harmony, "", "", noteType, true);
        if ((steps.get(0).checked || steps.get(0).hasChanges)) {
            steps.get(0).loadRootNote(composer);
            steps.get(0).hasChanges = false;
        }
        for (int i = 8; i >= 0; i--) {
            try {
                for (int j = steps.size() - 1; j > 0; j--) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || steps.get(j).hasChanges)) {
                        steps.get(j).loadRootNote(composer);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        rebuildStrings();
    }

    /**
     * Stores the tokens as rootNote on the first noteCount steps; with fewer tokens the method
     * throws after the earlier steps were changed.
     */
    void setMelody(String melody) {
        this.melodyText = melody;
        for (int i = 0; i < noteCount; i++) {
            steps.get(i).rootNote = melody.split(" ")[i];
        }
    }

    /**
     * Stores lyric tokens on the steps rather than the rows: tag gets the token and isSuspended
     * marks a real word. An empty lyric line resets every tag to "-" and scaleSet to null; a step
     * past the last token gets "-" and null. words is stored but not split here.
     */
    void setStepLyrics(String lyrics, String words) {
        this.lyricText = lyrics;
        this.wordText = words;
        for (int i = 0; i < noteCount; i++) {
            try {
                if (lyricText.equals("")) {
                    steps.get(i).tag = "-";
                    steps.get(i).scaleSet = null;
                    steps.get(i).isSuspended = false;
                    continue;
                }
            } catch (Exception e) {
                return;
            }
            try {
                steps.get(i).tag = lyrics.split(" ")[i];
                if (!steps.get(i).tag.equals("") && !steps.get(i).tag.equals("-")) {
                    steps.get(i).isSuspended = true;
                } else
                    steps.get(i).isSuspended = false;
            } catch (Exception e) {
                try {
                    steps.get(i).tag = "-";
                    steps.get(i).scaleSet = null;
                } catch (Exception e1) {
                    return;
                }
            }
        }
    }

    /**
     * Plays this drum track's sound for a checked step and returns activeStreamId, or -1 for an
     * unchecked step or an error. When MIDI is enabled and midiOnly is set it releases lastNote
     * and sends currentNote through stopDrum and playDrum; otherwise it uses the SoundPool. Pan
     * offsets here are 10, where playStep uses 20 for several drums.
     */
    int playStepSound(int index, int priority) {
        midiChannel = MainActivity.drumChannel;
        if (trackType.equals("drums")) {
            baseVolume = MainActivity.drumVolume;
            if (name.equals("kick")) {
                baseVolume = MainActivity.kickVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume;
            } else if (name.equals("snare")) {
                baseVolume = MainActivity.snareVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            } else if (name.equals("closedhats")) {
                baseVolume = MainActivity.closedHatsVolume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("crash")) {
                baseVolume = MainActivity.crashVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            } else if (name.equals("openhats")) {
                baseVolume = MainActivity.openHatsVolume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("ride")) {
                baseVolume = MainActivity.rideVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            } else if (name.equals("pedalhihat")) {
                baseVolume = MainActivity.pedalHihatVolume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("handclap")) {
                baseVolume = MainActivity.handclapVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume;
            } else if (name.equals("tom1")) {
                baseVolume = MainActivity.tom1Volume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("tom2")) {
                baseVolume = MainActivity.tom2Volume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            }
        }
        try {
            if (steps.get(index).checked) {
                if (MainActivity.midiEnabled && (!MainActivity.midiEnabled || MainActivity.midiOnly)) {
                    try {
                        if (MainActivity.midiEnabled) {
                            // lastNote starts empty, and stopDrum sends nothing for an unknown
                            // key, so the first hit sends only a note-on.
                            stopDrum(lastNote, midiChannel);
                            playDrum(currentNote, midiChannel);
                            lastNote = currentNote;
                        }
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                            soundPool.stop(activeStreamId);
                    } catch (Exception e) {

                    }
                    int soundId = soundIds.get(currentNote);
                    newStreamId = soundPool.play(soundId, leftVolume / 100F * MainActivity.masterVolume, rightVolume / 100F * MainActivity.masterVolume, priority, 0, 1.0F);
                    // A failed play (-1) keeps the previous id, and that id is what gets returned.
                    if (newStreamId != -1)
                        activeStreamId = newStreamId;
                }
                // On the MIDI path activeStreamId is not updated, so the value returned is the
                // last SoundPool stream.
                return activeStreamId;
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Resets drumText to one "-" per step and unchecks that index on every drum track of the
     * section; a drum track shorter than this one ends the pass there.
     */
    void clearDrums() {
        try {
            drumText = "";
            for (int i = 0; i < steps.size(); i++) {
                drumText = drumText + "- ";
                for (int k = 0; k < section.drumTracks.size(); k++) {
                    section.drumTracks.get(k).steps.get(i).checked = false;
                }
            }
            drumText = drumText.trim();
        } catch (Exception e) {

        }
    }

    /**
     * Recomposes from barStart like generateHitsWithinBar but thins as it goes: at noteType 8 a
     * sounding step after step 0 becomes an unchecked rest one time in five, and a "-" rest is
     * checked one time in three. Pauses are never checked. Checked steps are then refilled by
     * priority, left to right.
     */
    void generateHitsThinned(int barStart, boolean clearTail) {
        if (clearTail) {
            for (int j = steps.size() - 1; j > (steps.size() - 1) - tailCount; j--) {
                steps.get(j).checked = false;
                steps.get(j).rootNote = "P";
            }
        }
        for (int i = barStart; i <= (steps.size() - 1) - tailCount; i++) {
            if (!steps.get(i).rootNote.equals("-") && !steps.get(i).rootNote.equals("P")) {
                if (randomInRange(0, noteType / 2) == 0 && i > 0) {
                    steps.get(i).rootNote = "-";
                    steps.get(i).checked = false;
                    continue;
                }
            } else if (steps.get(i).rootNote.equals("P") || randomInRange(0, noteType / 4) != 0) {
                continue;
            }
            steps.get(i).checked = true;
        }
        String melody = "";
        String idealMelody = "";
        String flags = "";
        String harmony = "";

        for (int i = 0; i < steps.size(); i++) {
            if (!steps.get(i).checked) {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + steps.get(i).rootNote + " ";
                harmony = harmony + steps.get(i).chordName + " ";
            } else {
                melody = melody + steps.get(i).rootNote + " ";
                flags = flags + "* ";
                harmony = harmony + steps.get(i).chordName + " ";
            }
            idealMelody = idealMelody + steps.get(i).chordName + " ";
        }

        composer.load(melody, idealMelody, scaleRoot, scaleType, flags, harmony, "", "", noteType, true);
        if ((steps.get(0).checked || steps.get(0).hasChanges)) {
            steps.get(0).loadRootNote(composer);
            steps.get(0).hasChanges = false;
        }
        for (int i = 8; i >= 0; i--) {
            try {
                for (int j = 0; j < steps.size(); j++) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || steps.get(j).hasChanges)) {
                        steps.get(j).loadRootNote(composer);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        rebuildStrings();
    }

    /**
     * Counterpart of playDrum: a note-off at velocity 0 on channel 9 with the same key-to-number
     * mapping. "midtom" and "hightom" keep the starting value 47; keys outside the list get 0 and
     * send nothing.
     */
    void stopDrum(String drum, int channel) {
        try {
            int number = 47;
            if (drum.equals("kick")) {
                number = MainActivity.kickNote;
            } else if (drum.equals("snare")) {
                number = MainActivity.snareNote;
            } else if (drum.equals("hats")) {
                number = MainActivity.hatsNote;
            } else if (drum.equals("cymbal")) {
                number = MainActivity.cymbalNote;
            } else if (drum.equals("lowtom")) {
                number = 45;
            } else if (!drum.equals("midtom") && !drum.equals("hightom")) {
                if (drum.equals("hihatsopen")) {
                    number = 46;
                } else if (drum.equals("hihatspedal")) {
                    number = 44;
                } else if (drum.equals("handclap")) {
                    number = 39;
                } else if (drum.equals("ride")) {
                    number = 51;
                } else {
                    number = 0;
                }
            }
            MidiOutput output = MainActivity.midiOutput;
            if (number > 1) {
                output.sendNoteOff(9, number, 0);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Like setMelody, but also stores the second line as each step's bassNote; both lines need at
     * least noteCount tokens.
     */
    void setMelodyPair(String melody, String melody2) {
        this.melodyText = melody;
        melodyText2 = melody2;
        for (int i = 0; i < noteCount; i++) {
            steps.get(i).rootNote = melody.split(" ")[i];
            steps.get(i).bassNote = melody2.split(" ")[i];
        }
    }

    /**
     * Row version of playStepSound: the trigger is the row's selected flag, and SoundPool and MIDI
     * are tested separately, so with MIDI enabled but not MIDI-only both sound. It returns
     * activeStreamId for a selected row and -1 otherwise.
     */
    int playRowSound(int index, int priority) {
        if (trackType.equals("drums")) {
            baseVolume = MainActivity.drumVolume;
            if (name.equals("kick")) {
                baseVolume = MainActivity.kickVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume;
            } else if (name.equals("snare")) {
                baseVolume = MainActivity.snareVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            } else if (name.equals("closedhats")) {
                baseVolume = MainActivity.closedHatsVolume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("crash")) {
                baseVolume = MainActivity.crashVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            } else if (name.equals("openhats")) {
                baseVolume = MainActivity.openHatsVolume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("ride")) {
                baseVolume = MainActivity.rideVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            } else if (name.equals("pedalhihat")) {
                baseVolume = MainActivity.pedalHihatVolume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("handclap")) {
                baseVolume = MainActivity.handclapVolume;
                leftVolume = baseVolume;
                rightVolume = baseVolume;
            } else if (name.equals("tom1")) {
                baseVolume = MainActivity.tom1Volume;
                leftVolume = baseVolume - 10;
                rightVolume = baseVolume;
            } else if (name.equals("tom2")) {
                baseVolume = MainActivity.tom2Volume;
                leftVolume = baseVolume;
                rightVolume = baseVolume - 10;
            }
        }
        try {
            if (beatRows.get(index).selected) {
                if (!MainActivity.midiEnabled || MainActivity.midiEnabled && !MainActivity.midiOnly) {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                            soundPool.stop(activeStreamId);
                    } catch (Exception e) {

                    }
                    int soundId = soundIds.get(currentNote);
                    newStreamId = soundPool.play(soundId, leftVolume / 100F * MainActivity.masterVolume, rightVolume / 100F * MainActivity.masterVolume, priority, 0, 1.0F);
                    if (newStreamId != -1)
                        activeStreamId = newStreamId;
                }
                if (MainActivity.midiEnabled) {
                    playDrum(currentNote, midiChannel);
                }
                return activeStreamId;
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Removes this track's notes from section.beats, sets every chordName to "-", rebuilds the
     * strings and then applies the all-rest line, leaving hasChord false and activeChord "-" on
     * every step. Unlike setHarmony it does not put the scale's first chord in place of the first
     * rest.
     */
    void clearHarmony() {
        try {
            unlinkNotes();
            this.harmonyText = "";
            for (int i = 0; i < noteCount; i++) {
                steps.get(i).chordName = "-";
            }
            rebuildStrings();
            String harmony = this.harmonyText;
            songLine = new ChordLine(this.harmonyText.trim(), noteType);
            String backupChord = "-";
            for (int i = 0; i < noteCount; i++) {
                steps.get(i).chordName = harmony.split(" ")[i];
                if (!harmony.split(" ")[i].equals("-")) {
                    backupChord = harmony.split(" ")[i];
                    steps.get(i).hasChord = true;
                } else
                    steps.get(i).hasChord = false;
                steps.get(i).activeChord = backupChord;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Recomposes the last `length` sounding steps before the tail. The locals named like the
     * fields shadow them, so lyricText, flagsText and harmonyText on the instance are not touched.
     */
    void recomposeLead(int length, boolean clearTail) {
        if (clearTail) {
            for (int j = steps.size() - 1; j > (steps.size() - 1) - tailCount; j--) {
                steps.get(j).checked = false;
                steps.get(j).rootNote = "P";
            }
        }
        int nHits = 0;
        // Walks back from the step before the tail and checks the last length sounding steps;
        // rests and pauses are skipped and not counted.
        for (int i = (steps.size() - 1) - tailCount; i >= 0; i--) {
            if (steps.get(i).rootNote.equals("-") || steps.get(i).rootNote.equals("P")) {

            } else {

                nHits = nHits + 1;
                steps.get(i).checked = true;
                if (nHits >= length) {
                    break;
                }

            }
        }
        // A strict lookup made for this pass only; the composer field is left as it was.
        NoteLookup lookup = new NoteLookup(this, difficulty);
        lookup.strict = true;

        String lyricText = "";
        String idealLyricText = "";
        String flagsText = "";
        String harmonyText = "";

        for (int i = 0; i < steps.size(); i++) {
            steps.get(i).bassNote = "-";

            if (!steps.get(i).checked) {
                lyricText = lyricText + steps.get(i).rootNote + " ";
                flagsText = flagsText + steps.get(i).rootNote + " ";
                harmonyText = harmonyText + steps.get(i).chordName + " ";

            } else {
                lyricText = lyricText + steps.get(i).rootNote + " ";
                flagsText = flagsText + "* ";
                harmonyText = harmonyText + steps.get(i).chordName + " ";
            }
            idealLyricText = idealLyricText + steps.get(i).chordName + " ";
        }

        lookup.load(lyricText, idealLyricText, scaleRoot, scaleType, flagsText, harmonyText, "", "", noteType, true);
        // The score is analysed before composing so syncRowsFromScore can copy its weights into
        // the rows; it is the score as it was before this pass.
        score.computeAll();
        score.raisePeaks(section);
        syncRowsFromScore();

        if ((steps.get(0).checked || steps.get(0).hasChanges)) {
            steps.get(0).loadRootNote(lookup);
            steps.get(0).hasChanges = false;
        }

        for (int i = 8; i >= 0; i--) {
            try {
                for (int j = steps.size() - 1; j > 0; j--) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || steps.get(j).hasChanges)) {
                        steps.get(j).loadRootNote(lookup);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Every sounding step gets the chord-token check, using the same lookup.
        for (int i = 0; i < steps.size(); i++) {

            if (steps.get(i).rootNote.equals("P") || (steps.get(i).rootNote.equals("-"))) {
            } else
                adjustStep(i, lookup);
        }
        rebuildStrings();
        score.raiseHitCounts(section);
        // raiseHitCounts runs on the old score; the score is then rebuilt from its own symbols at
        // MainActivity.noteType and its notes are linked into the section.
        score = new SongScore(score.symbols, MainActivity.noteType);

        score.computeAll();
        linkNotesToScore();

    }

    /**
     * Converts the note name with MainActivity.songRhythm.noteNumber and sends a note-off at
     * velocity 0 on the given channel; a number of 1 or less, or any exception, sends nothing.
     */
    void sendNoteOff(String note, int channel) {
        try {

            int number = MainActivity.songRhythm.noteNumber(note);
            MidiOutput output = MainActivity.midiOutput;
            if (number > 1) {
                output.sendNoteOff(channel, number, 0);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns a uniform integer in [min, max] with both ends included, swapping reversed bounds:
     * (0, 100) has 101 outcomes and (1, 10) gives 1..10. If max + 1 - min overflows, nextInt
     * throws and min is returned unchanged. Each call creates a new Random.
     */
    int randomInRange(int min, int max) {
        if (min > max) {
            int x = min;
            min = max;
            max = x;
        }
        try {
            Random r = new Random();
            min = min + (r.nextInt(max + 1 - min));
        } catch (Exception e) {

        }
        return min;
    }

    /**
     * Empties the melody: unlinks this track's notes from the section, sets rootNote and bassNote
     * to "-" on the first noteCount steps and rebuilds all strings; chords and checked flags stay.
     */
    void clearTexts() {
        unlinkNotes();
        melodyText = "";

        melodyText2 = "";
        for (int i = 0; i < noteCount; i++) {
            steps.get(i).rootNote = "-";

            steps.get(i).bassNote = "-";
        }
        rebuildStrings();
    }

    /**
     * Same mapping as sendNoteOff, sending a note-on at velocity 127.
     */
    void sendNoteOn(String note, int channel) {
        try {
            int number = MainActivity.songRhythm.noteNumber(note);
            MidiOutput output = MainActivity.midiOutput;
            if (number > 1) {
                output.sendNoteOn(channel, number, 127);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Same as recomposeLead except that it checks every sounding step from start to the step
     * before the tail instead of a count from the end, and its priority pass runs left to right.
     */
    void recomposeWithLead(int start, boolean clearTail) {
        if (clearTail) {
            for (int j = steps.size() - 1; j > (steps.size() - 1) - tailCount; j--) {
                steps.get(j).checked = false;
                steps.get(j).rootNote = "P";
            }
        }
        for (int i = start; i <= (steps.size() - 1) - tailCount; i++) {
            if (steps.get(i).rootNote.equals("-") || steps.get(i).rootNote.equals("P")) {

            } else {
                steps.get(i).checked = true;

            }
        }
        NoteLookup lookup = new NoteLookup(this, difficulty);
        lookup.strict = true;

        String lyricText = "";
        String idealLyricText = "";
        String flagsText = "";
        String harmonyText = "";

        for (int i = 0; i < steps.size(); i++) {
            steps.get(i).bassNote = "-";

            if (!steps.get(i).checked) {
                lyricText = lyricText + steps.get(i).rootNote + " ";
                flagsText = flagsText + steps.get(i).rootNote + " ";
                harmonyText = harmonyText + steps.get(i).chordName + " ";

            } else {
                lyricText = lyricText + steps.get(i).rootNote + " ";
                flagsText = flagsText + "* ";
                harmonyText = harmonyText + steps.get(i).chordName + " ";
            }
            idealLyricText = idealLyricText + steps.get(i).chordName + " ";
        }
        lookup.load(lyricText, idealLyricText, scaleRoot, scaleType, flagsText, harmonyText, "", "", noteType, true);
        score.computeAll();
        score.raisePeaks(section);
        syncRowsFromScore();

        if ((steps.get(0).checked || steps.get(0).hasChanges)) {
            steps.get(0).loadRootNote(lookup);
            steps.get(0).hasChanges = false;
        }

        for (int i = 8; i >= 0; i--) {
            try {
                for (int j = 0; j < steps.size(); j++) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || steps.get(j).hasChanges)) {
                        steps.get(j).loadRootNote(lookup);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < steps.size(); i++) {

            if (steps.get(i).rootNote.equals("P") || (steps.get(i).rootNote.equals("-"))) {
            } else
                adjustStep(i, lookup);
        }
        rebuildStrings();
        score.raiseHitCounts(section);
        score = new SongScore(score.symbols, MainActivity.noteType);

        score.computeAll();
        linkNotesToScore();


    }

    /**
     * Composes a melody for melodic tracks other than non-bridge guitars, which go to
     * composeGuitar. After configure() rerolls the flags, it keeps the checked steps as the rhythm
     * or, with none checked, rolls one with generateHits. Four anchor notes are placed near the
     * start, quarter, half and three-quarter points within ranges set by accentLevel, the
     * remaining steps are filled by priority, the fill pass may copy earlier notes, and the score
     * is rebuilt and linked.
     */
    void composeMelody() {

        difficulty = MainActivity.difficulty;
        configure();
        int hitCount = 0;
        for (int i = 0; i < steps.size(); i++) {
            try {
                if (steps.get(i).checked) {
                    hitCount = hitCount + 1;
                }
            } catch (Exception e) {

            }

        }
        // No step is checked, so the rhythm is generated instead of taken from the user's checks.
        boolean hitRhythm = hitCount > 0 ? false : true;
        // The condition reduces to a name containing "guitar" and a sectionName without "Bridge"
        // or "Section4" in any case.
        if ((name.contains("guitar") &&
                (!name.contains("guitar") || !(sectionName.contains("Bridge") ||
                        (sectionName.contains("Section4")) ||
                        (sectionName.toUpperCase().contains("Bridge".toUpperCase())) ||
                        (sectionName.toUpperCase().contains("Section4".toUpperCase())))))) {
            composeGuitar();
            return;
        }

        if (hitRhythm) {
            if (MainActivity.resetRetries)
                failCount = 0;

            rhythm = generateHits(density);
        }
        String lyricText = "";
        String idealLyricText = "";
        String flagsText = "";
        String harmonyText = "";

        for (int i = 0; i < steps.size(); i++) {
            // A step is left out when unchecked and not "1" in the rhythm. With a generated rhythm
            // such a step takes the rhythm token ("-" or "P") as its note, and the note line sent
            // to the composer is all rests; otherwise the existing notes are sent.
            if (!steps.get(i).checked && (rhythm.equals("") || !rhythm.split(" ")[i].equals("1"))) {
                if (hitRhythm) {
                    steps.get(i).rootNote = rhythm.split(" ")[i];
                    lyricText = lyricText + "- ";
                } else
                    lyricText = lyricText + steps.get(i).rootNote + " ";
                flagsText = flagsText + steps.get(i).rootNote + " ";
                harmonyText = harmonyText + steps.get(i).chordName + " ";
            } else {
                if (!hitRhythm) {
                    lyricText = lyricText + steps.get(i).rootNote + " ";
                } else
                    lyricText = lyricText + "- ";
                flagsText = flagsText + "* ";
                harmonyText = harmonyText + steps.get(i).chordName + " ";
            }
            idealLyricText = idealLyricText + steps.get(i).chordName + " ";
        }
        composer.load(lyricText, idealLyricText, scaleRoot, scaleType, flagsText, harmonyText,
                rhythm, "", noteType, hitRhythm);
        noteA = 0;
        noteB = 0;
        noteC = 0;
        noteD = 0;
        pickAccentLevel();

        composer.reset();
        // Anchor A: the first of steps 0..noteType/8 that is checked, or marked by the rhythm when
        // nothing is checked, gets the first note. Accent 1 or 2 limits it to the lower half of
        // [minNote, maxNote] and 3 or 4 to the upper half; with 48..72 that is 48..60 or 60..72. A
        // note number of 0 is replaced by minNote.
        for (int i = 0; i <= noteType / 8; i++) {
            composer.reset();
            if (steps.get(i).checked || ((hitCount == 0) && (steps.get(i).hasChanges))) {
                if (accentLevel == 1 || accentLevel == 2) {
                    composer.setRange(minNote, maxNote - ((maxNote - minNote) / 2));


                } else if (accentLevel == 3 || accentLevel == 4) {

                    composer.setRange(minNote + ((maxNote - minNote) / 2), maxNote);

                }
                steps.get(i).loadRootNote(composer);
                steps.get(i).hasChanges = false;
                noteA = (new NoteValue(steps.get(i).rootNote)).noteNumber();
                if (noteA == 0)
                    noteA = minNote;

                break;
            }
        }

        composer.reset();
        // Anchor C, near the middle (steps size/2 ± noteType/8, e.g. 15..17 for 32 steps at
        // noteType 8), is placed only on a generated rhythm, on a marked step of priority 4 or
        // more. Accent 1 or 2 puts it above anchor A and 3 or 4 below; a number of 0 becomes
        // maxNote.
        for (int i = (steps.size() / 2) - (noteType / 8); i <= (steps.size() / 2) + (noteType / 8); i++) {
            composer.reset();
            if (steps.get(i).priority < 4 || hitCount != 0 || !steps.get(i).hasChanges)
                continue;
            {

                if (accentLevel == 1 || accentLevel == 2) {
                    composer.setRange(noteA + 1, maxNote);

                } else if (accentLevel == 3 || accentLevel == 4) {
                    composer.setRange(minNote, noteA - 1);

                }
                steps.get(i).loadRootNote(composer);
                steps.get(i).hasChanges = false;
                noteC = (new NoteValue(steps.get(i).rootNote)).noteNumber();
                if (noteC == 0)
                    noteC = maxNote;

                break;
            }
        }

        composer.reset();
        // Anchor B, near the first quarter (7..9 in the same example), is limited to between A and
        // C, passed as (A, C) for accent 1 or 2 and (C, A) for 3 or 4, which is low to high when
        // both anchors were placed.
        for (int i = (steps.size() / 4) - (noteType / 8); i <= (steps.size() / 4) + (noteType / 8); i++) {
            composer.reset();
            if ((steps.get(i).priority < 4) || (hitCount != 0) || !(steps.get(i).hasChanges)) {
                continue;
            } else {


                if (accentLevel == 1 || accentLevel == 2) {
                    composer.setRange(noteA, noteC);

                } else if (accentLevel == 3 || accentLevel == 4) {
                    composer.setRange(noteC, noteA);
                }
                steps.get(i).loadRootNote(composer);
                steps.get(i).hasChanges = false;
                noteB = (new NoteValue(steps.get(i).rootNote)).noteNumber();
                break;
            }
        }

        composer.reset();
        // Anchor D, near three quarters (23..25 in the example): accent 1 keeps it below C, 2 and
        // 4 at C or above, and 3 at C or below.
        for (int i = ((steps.size() / 2 + (steps.size() / 4)) - (noteType / 8));
             i <= ((steps.size() / 2 + (steps.size() / 4)) + (noteType / 8)); i++) {
            composer.reset();
            if (steps.get(i).priority < 4 || hitCount != 0 || !steps.get(i).hasChanges)
                continue;
            {

                if (accentLevel == 1) {
                    composer.setRange(minNote, noteC - 1);
                } else if (accentLevel == 2) {
                    composer.setRange(noteC, maxNote);
                } else if (accentLevel == 3) {
                    composer.setRange(minNote, noteC);
                } else if (accentLevel == 4) {
                    composer.setRange(noteC, maxNote);
                }
                steps.get(i).loadRootNote(composer);
                steps.get(i).hasChanges = false;
                noteD = (new NoteValue(steps.get(i).rootNote)).noteNumber();

                break;
            }
        }
        composer.reset();

        // The rest are filled from priority 8 down to 1, left to right, on steps that are checked,
        // or marked by the rhythm when nothing is checked; hasChanges is cleared once filled, so
        // anchors placed on a generated rhythm are not refilled.
        for (int i = 8; i > 0; i--) {
            try {
                for (int j = 0; j < steps.size(); j++) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || ((hitCount == 0) && (steps.get(j).hasChanges)))) {
                        steps.get(j).loadRootNote(composer);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // This loop runs once, for priority 0, from the last step down to step 1.
        for (int i = 0; i >= 0; i--) {
            try {
                for (int j = steps.size() - 1; j > 0; j--) {
                    if (steps.get(j).priority == i && (steps.get(j).checked || ((hitCount == 0) && (steps.get(j).hasChanges)))) {
                        steps.get(j).loadRootNote(composer);
                        steps.get(j).hasChanges = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Fill pass on a generated rhythm: with one alt mode chosen (quarter tested first, then
        // bar, then half), each non-pause step copies the note from half a bar, a bar or half the
        // track earlier. When the two steps' active chords differ the note is moved with
        // pickNearestNote, unless exactRepeat (a 0..99 roll below exactRepeatChance, i.e. that
        // percentage) asks for a plain copy.
        if (hitRhythm && fillEnabled) {
            try {
                boolean exactRepeat = randomInRange(0, 99) < MainActivity.exactRepeatChance;
                for (int j = 0; j < steps.size(); j++) {
                    if (offsetQuarter && altQuarter) {
                        if (j < (noteType / 2)) {
                            continue;
                        }
                        if (steps.get(j).rootNote.equals("P"))
                            continue;
                        if (!steps.get(j).activeChord.equals(steps.get(j - noteType / 2).activeChord) && !exactRepeat) {
                            String baseNote = steps.get(j - (noteType / 2)).rootNote;
                            String pastChord = steps.get(j - (noteType / 2)).activeChord;
                            String currentChord = steps.get(j).activeChord;

                            steps.get(j).rootNote = pickNearestNote(baseNote, pastChord, currentChord);

                        } else
                            steps.get(j).rootNote = steps.get(j - (noteType / 2)).rootNote;
                    } else if (offsetBar && altBar) {
                        if (j < noteType) {
                            continue;
                        }
                        if (steps.get(j).rootNote.equals("P"))
                            continue;
                        if (!steps.get(j).activeChord.equals(steps.get(j - noteType).activeChord) && !exactRepeat) {
                            String baseNote = steps.get(j - noteType).rootNote;
                            String pastChord = steps.get(j - noteType).activeChord;
                            String currentChord = steps.get(j).activeChord;

                            steps.get(j).rootNote = pickNearestNote(baseNote, pastChord, currentChord);
                        } else
                            steps.get(j).rootNote = steps.get(j - noteType).rootNote;
                    } else {
                        if (!offsetHalf || !altHalf || j < (steps.size() / 2) || j < (noteType / 2)
                                || steps.get(j).rootNote.equals("P"))
                            continue;
                        if (!steps.get(j).activeChord.equals(steps.get(j - (steps.size() / 2)).activeChord) && !exactRepeat) {
                            String baseNote = steps.get(j - (steps.size() / 2)).rootNote;
                            String pastChord = steps.get(j - (steps.size() / 2)).activeChord;
                            String currentChord = steps.get(j).activeChord;

                            steps.get(j).rootNote = pickNearestNote(baseNote, pastChord, currentChord);
                        } else
                            steps.get(j).rootNote = steps.get(j - (steps.size() / 2)).rootNote;
                    }
                }
                // After copying, copied steps of priority above 2 whose semitoneDistance is 1 or 6
                // are composed again.
                for (int j = 0; j < steps.size(); j++) {
                    if ((offsetQuarter && altQuarter && j >= noteType / 2 || offsetBar && altBar && j >= noteType
                            || offsetHalf && altHalf && j >= steps.size() / 2) && steps.get(j).priority > 2) {
                        int deg = steps.get(j).semitoneDistance();
                        if ((deg == 1) || (deg == 6)) {
                            steps.get(j).loadRootNote(composer);
                        }
                    }
                }
                // For the track named exactly "bass", copied steps of priority above 4 with any
                // nonzero semitoneDistance are composed again too.
                if (name.equals("bass")) {
                    for (int j = 0; j < steps.size(); j++) {
                        if ((offsetQuarter && altQuarter && j >= noteType / 2 || offsetBar && altBar && j >= noteType
                                || offsetHalf && altHalf && j >= steps.size() / 2) && steps.get(j).priority > 4
                                && steps.get(j).semitoneDistance() != 0) {
                            steps.get(j).loadRootNote(composer);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // The steps are the result: strings are rebuilt from them, a new score is parsed from
        // melodyText, and its notes are linked into the section.
        rebuildStrings();

        score = new SongScore(melodyText, noteType);
        score.computeAll();
        score.raiseHitCounts(section);
        linkNotesToScore();
    }

    /**
     * Builds a new Instrument with the same constructor arguments, so configure() rolls new
     * repeat, accent and phrase settings, then copies melody, chords, lyrics, drumText, section,
     * the guitar note pair, and each step's checked flag and lyric fields. density is passed after
     * any halving, so at tempo above 140 the new track's constructor halves it again. section and
     * each scaleSet are the same objects, not copies.
     */
    Instrument copy() {

        Instrument newInst = new Instrument(name, sectionName, noteCount, noteType, scaleRoot, scaleType, density, phraseMode);

        try {

            newInst.setMelody(melodyText);

            newInst.setHarmony(harmonyText);

            if (hasLyrics) {
                try {
                    newInst.lyricText = lyricText;
                    newInst.wordText = wordText;
                    newInst.wordsText = wordsText;
                } catch (Exception e) {

                }
            }
            newInst.drumText = drumText;
        } catch (Exception e) {

        }

        try {

            newInst.section = section;
            if (name.contains("guitar")) {

                newInst.setMelodyPair(melodyText, melodyText2);
            }

            for (int k = 0; k < steps.size(); k++) {
                newInst.steps.get(k).checked = steps.get(k).checked;
                if (hasLyrics) {
                    newInst.steps.get(k).tag = steps.get(k).tag;

                    newInst.steps.get(k).scaleSet = steps.get(k).scaleSet;
                }
            }

        } catch (Exception e) {

        }
        return newInst;
    }

    /**
     * Decides which steps start a chord and returns "1"/"-" tokens. Step 0 always does. With
     * noteType 8 and harmonyRhythmRate 70: steps 16 and 32 are certain (120), steps 8 and 24 have 70,
     * steps 4 and 12 have 10, and other even steps 0 (the -90 is floored). Odd steps stay at 0
     * unless a repeat applies.
     */
    String buildRhythmString() {
        assignBeatWeights();
        String rhythm = "";
        // Step 0 always starts a chord; every later step is reset and rolled.
        steps.get(0).hasChord = true;

        rhythm = rhythm + "1 ";
        for (int i = 1; i < steps.size(); i++) {
            steps.get(i).hasChord = false;

            try {
                int chance = 0;
                if ((i % (noteType * 2) == 0)) {
                    chance = MainActivity.harmonyRhythmRate + 50;
                } else if (i % noteType == 0) {

                    chance = MainActivity.harmonyRhythmRate;
                } else if ((i % (noteType / 2) == 0)) {
                    chance = MainActivity.harmonyRhythmRate - 60 < 0 ? 0 : MainActivity.harmonyRhythmRate - 60;
                } else if ((i % (noteType / 4) == 0)) {
                    chance = MainActivity.harmonyRhythmRate - 90 < 0 ? 0 : MainActivity.harmonyRhythmRate - 90;
                }
                // The repeat flags replace the chance: from the second bar (offsetBar) or the
                // second half (offsetHalf) a step starts a chord exactly when the step one bar or
                // half the track earlier did, since 101 always passes a 1..100 roll and 0 never
                // does.
                if (offsetBar) {
                    if (i < noteType) {
                    } else if (!steps.get(i - noteType).hasChord) {
                        chance = 0;
                    } else
                        chance = 101;
                } else if (offsetHalf) {
                    if (i < (steps.size() / 2)) {
                    } else if (!steps.get(i - (steps.size() / 2)).hasChord) {
                        chance = 0;
                    } else
                        chance = 101;
                }
                // A 1..100 roll passes when at most chance, so chance 70 passes 70 times in 100.
                int dicer = randomInRange(1, 100);
                if (dicer <= chance) {
                    steps.get(i).hasChord = true;
                    rhythm = rhythm + "1 ";
                } else {
                    steps.get(i).hasChord = false;
                    rhythm = rhythm + "- ";
                }
            } catch (Exception e) {

            }
        }

        return rhythm;
    }

    /**
     * Fills steps that have no chord, either holding the previous chord or leaving "-". The tokens
     * are written into melodyText and section.harmonyTrack.rhythm. It reruns configure(), so the repeat
     * flags are rerolled first.
     */
    void selectChordsFromRows() {
        melodyText = "";
        section.harmonyTrack.rhythm = "";
        configure();
        int hitcount = 0;
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).checked) {
                hitcount = hitcount + 1;
            }
        }
        String backupChord = "-";
        for (int i = 0; i < steps.size(); i++) {
            try {

                // A step with its own chord starts it and becomes the chord held by later empty
                // steps.
                if (!steps.get(i).chordName.equals("-")) {
                    backupChord = steps.get(i).chordName;
                    melodyText = melodyText + steps.get(i).chordName + " ";
                    section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "1 ";
                } else {

                    int holdChance = -1;
                    if (steps.get(i).beatStrength == 4) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 73;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 39;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 9;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 15;
                        }
                    } else if (steps.get(i).beatStrength == 2) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 61;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 44;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 10;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 15;
                        }
                    } else if (steps.get(i).beatStrength == 1) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 52;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 51;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 10;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 17;
                        }
                    } else if (steps.get(i).beatStrength == 0) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 57;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 52;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 11;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 15;
                        }
                    }
                    if (i == 0) {
                        holdChance = 101;
                    }
                    // Higher harmonyChordChanges lowers the roll, so a chord is held more often. The
                    // roll is also lowered by 30 on steps with a section beat level of 4 or more,
                    // and raised by 30 otherwise. For example, rate 50 with a level-4 step gives
                    // -30..70.
                    int dicer = randomInRange(0, 100);
                    dicer = dicer + 50 - MainActivity.harmonyChordChanges;
                    if (section.hitCounts.get(i).intValue() >= 4) {
                        dicer = dicer - 30;
                    } else {
                        dicer = dicer + 30;
                    }
                    try {
                        String[] split = melodyText.split(" ");

                        // Repeat copying reads the melodyText built so far and copies whether the
                        // step half a bar, a bar or half the track earlier was "-". The last
                        // branch applies to every step in the second half whenever neither
                        // offsetQuarter nor offsetBar is set, without testing offsetHalf.
                        if (offsetQuarter) {
                            if (i >= (noteType / 2)) {
                                if (split[i - noteType / 2].equals("-"))
                                    holdChance = 0;
                                else
                                    holdChance = 101;
                            }
                        } else if (offsetBar) {
                            if (i >= noteType) {
                                if (split[i - noteType].equals("-"))
                                    holdChance = 0;
                                else
                                    holdChance = 101;
                            }
                        } else if (i >= (steps.size() / 2)) {
                            if (split[i - steps.size() / 2].equals("-"))
                                holdChance = 0;
                            else
                                holdChance = 101;
                        }
                    } catch (Exception e) {

                    }
                    // With no checked steps the roll decides, holding the chord when it is below
                    // holdChance. With checked steps the roll is ignored: checked steps hold the
                    // chord and unchecked ones take their own note token.
                    if (hitcount == 0) {
                        if (dicer >= holdChance) {
                            melodyText = melodyText + "- ";

                            section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "- ";
                        } else {
                            melodyText = melodyText + backupChord + " ";

                            section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "1 ";
                        }
                    } else {
                        if (steps.get(i).checked) {

                            melodyText = melodyText + backupChord + " ";

                            section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "1 ";
                        } else {
                            melodyText = melodyText + steps.get(i).rootNote + " ";

                            section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + steps.get(i).rootNote + "1 ";
                        }
                    }

                }
            } catch (Exception e) {

            }
        }
        melodyText = melodyText.trim();

        section.harmonyTrack.melodyText = melodyText;
        section.harmonyTrack.rhythm = section.harmonyTrack.rhythm.trim();
        // harmonyText is reapplied as it was, which refreshes hasChord and activeChord, and
        // setMelody stores the held-chord line as the steps' rootNote.
        setHarmony(harmonyText);
        setMelody(melodyText.trim());
    }

    /**
     * Serializes the track to an <instrument> element with name, notetype, numnotes, scaleroot and
     * scaletype attributes and melody and melody2 children; harmony tracks add harmony and drums,
     * and lyric tracks add lyrics and words. No XML declaration is written, and any serializer
     * error returns an empty string.
     */
    String toXml() {
        String result = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "instrument");
            serializer.attribute("", "name", name);
            serializer.attribute("", "notetype", String.valueOf(noteType));
            serializer.attribute("", "numnotes", String.valueOf(noteCount));
            serializer.attribute("", "scaleroot", scaleRoot);
            serializer.attribute("", "scaletype", scaleType);
            serializer.startTag("", "melody");
            serializer.text(melodyText);
            serializer.endTag("", "melody");

            serializer.startTag("", "melody2");
            serializer.text(melodyText2);
            serializer.endTag("", "melody2");

            if (trackType.equals("harmony")) {
                serializer.startTag("", "harmony");
                serializer.text(harmonyText);
                serializer.endTag("", "harmony");

                serializer.startTag("", "drums");
                serializer.text(drumText);
                serializer.endTag("", "drums");
            }

            if (hasLyrics) {
                serializer.startTag("", "lyrics");
                serializer.text(lyricText);
                serializer.endTag("", "lyrics");

                serializer.startTag("", "words");
                serializer.text(wordText);
                serializer.endTag("", "words");
            }

            serializer.endTag("", "instrument");
            serializer.flush();
            result = writer.toString();

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Fills in lyrics for the rows that need them. A selected or sounding row needs one when it
     * has no lyric text, when the track has no lyric text at all, or when it is selected; selected
     * rows are locked ("@*") when the track has notes but no lyric text. Rows are then given words
     * one at a time, left to right, by a SongComposer reloaded after each row from the rows'
     * current lyric text.
     */
    public void updateRows() {
        int numHits = 0;
        int textCount = 0;
        for (int i = 0; i < beatRows.size(); i++) {
            if (beatRows.get(i).note.equals("-") || beatRows.get(i).note.equals("P")) {
            } else
                numHits = numHits + 1;
            if (beatRows.get(i).lyricText.equals("-") || beatRows.get(i).lyricText.equals("")) {
            } else
                textCount = textCount + 1;
        }

        for (int i = 0; i < beatRows.size(); i++) {
            try {
                beatRows.get(i).lyricAssigned = false;
                if (beatRows.get(i).selected) {
                    beatRows.get(i).hasLyric = true;
                    if (numHits > 0 && textCount == 0)
                        beatRows.get(i).locked = true;
                    else
                        beatRows.get(i).locked = false;
                } else {
                    beatRows.get(i).hasLyric = false;
                    beatRows.get(i).locked = false;
                }
                if (beatRows.get(i).note.equals("-") || beatRows.get(i).note.equals("P")) {
                } else {
                    beatRows.get(i).hasLyric = true;
                }
                if (textCount > 0 &&
                        !(beatRows.get(i).lyricText.equals("-") || beatRows.get(i).lyricText.equals(""))) {
                    if (beatRows.get(i).selected) {
                        beatRows.get(i).lyricAssigned = false;
                    } else
                        beatRows.get(i).lyricAssigned = true;
                }
            } catch (Exception e) {

            }
        }
        // The lyric composer is built fresh on each call, from this track and its difficulty.
        SongComposer lyricComposer = new SongComposer(this, difficulty);

        namesText = "";
        lyricText = "";
        wordText = "";
        flagsText = "";
        // namesText is built once from the row notes and is not rebuilt in the loop below.
        for (int k = 0; k < beatRows.size(); k++) {
            if (beatRows.get(k).hasLyric && !beatRows.get(k).lyricAssigned) {
                namesText = namesText + beatRows.get(k).note + " ";
                lyricText = lyricText + beatRows.get(k).lyricText + " ";
                if (beatRows.get(k).locked)
                    flagsText = flagsText + "@* ";
                else
                    flagsText = flagsText + "* ";
            } else {
                namesText = namesText + beatRows.get(k).note + " ";
                flagsText = flagsText + beatRows.get(k).lyricText + " ";
                lyricText = lyricText + beatRows.get(k).lyricText + " ";
            }

        }
        lyricComposer.loadSequences(lyricText, flagsText, noteType);
        try {
            for (int k = 0; k < beatRows.size(); k++) {
                if (beatRows.get(k).hasLyric && !beatRows.get(k).lyricAssigned) {
                    beatRows.get(k).notifyListener(lyricComposer);
                    beatRows.get(k).lyricAssigned = true;
                    flagsText = "";
                    lyricText = "";
                    for (int m = 0; m < beatRows.size(); m++) {
                        if (beatRows.get(m).hasLyric && !beatRows.get(m).lyricAssigned) {
                            lyricText = lyricText + beatRows.get(m).lyricText + " ";
                            if (beatRows.get(m).locked)
                                flagsText = flagsText + "@* ";
                            else
                                flagsText = flagsText + "* ";
                        } else {
                            flagsText = flagsText + beatRows.get(m).lyricText + " ";
                            lyricText = lyricText + beatRows.get(m).lyricText + " ";
                        }

                    }
                    lyricComposer.loadSequences(lyricText, flagsText, noteType);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Guitar version of composeMelody. It uses a strict composer, and every step of priority 1 to 8,
     * plus 0 except step 0, that is not composed is cleared to "-", including any note it had.
     */
    public void composeGuitar() {
        configure();
        int numhits = 0;
        int otherCount = 0;
        for (int i = 0; i < steps.size(); i++) {
            try {
                if (steps.get(i).checked) {
                    numhits = numhits + 1;
                }
                // otherCount counts notes on unchecked steps; when some steps are checked but no
                // other notes exist, hasChanges is set below to match checked.
                if (steps.get(i).checked || (steps.get(i).rootNote.equals("-") || steps.get(i).rootNote.equals("P"))) {
                } else {
                    otherCount = otherCount + 1;
                }
            } catch (Exception e) {

            }
        }
        String generatedRhythm;
        boolean hitRhythm;
        if (numhits == 0) {
            if (MainActivity.resetRetries)
                failCount = 0;

            generatedRhythm = generateHits(density);
            hitRhythm = true;
        } else {
            generatedRhythm = "";
            hitRhythm = false;
        }
        if (numhits != 0) {
            if (otherCount == 0) {
                for (int i = 0; i < steps.size(); i++) {
                    if (steps.get(i).checked) {
                        steps.get(i).hasChanges = true;
                    } else
                        steps.get(i).hasChanges = false;
                }
            }

        }

        NoteLookup lookup = new NoteLookup(this, this.difficulty);
        lookup.strict = true;
        namesText = "";
        harmonyText = "";
        String idealChord = "";
        // activeChord carries the last named chord forward; steps before the first chord get an
        // empty string, not "-".
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).chordName.equals("") || steps.get(i).chordName.equals("-"))
            {} else {
                idealChord = steps.get(i).chordName;
            }
            steps.get(i).activeChord = idealChord;
        }

        String flags = "";
        String chords = "";
        for (int i = 0; i < steps.size(); i++) {
            // Flags are "*" where a step is checked or hit in the generated rhythm and "-"
            // elsewhere; composeMelody passes the note there instead.
            if (!steps.get(i).checked && (generatedRhythm.equals("") || !generatedRhythm.split(" ")[i].equals("1"))) {
                namesText = namesText + steps.get(i).rootNote + " ";
                flags = flags + "- ";
                chords = chords + steps.get(i).chordName + " ";
            } else {
                namesText = namesText + steps.get(i).rootNote + " ";
                flags = flags + "* ";
                chords = chords + steps.get(i).chordName + " ";
            }
            harmonyText = harmonyText + steps.get(i).chordName + " ";
        }

        lookup.load(namesText, harmonyText, scaleRoot, scaleType, flags, chords,
                generatedRhythm, "", this.noteType, hitRhythm);
        // The score is parsed and analysed, and its results are
        // copied into the rows before composing.
        score.computeAll();
        score.raisePeaks(section);
        syncRowsFromScore();

        if ((steps.get(0).checked || (numhits == 0 && steps.get(0).hasChanges))) {
            steps.get(0).loadRootNote(lookup);
            steps.get(0).hasChanges = false;
        }
        // Index 0 is excluded from this pass and the next, so step 0 keeps its previous note if it
        // was not composed above.
        for (int i = 8; i > 0; i--) {
            try {
                for (int j = 1; j < steps.size(); j++) {
                    if (steps.get(j).priority == i) {
                        if (steps.get(j).checked || ((numhits == 0) && (steps.get(j).hasChanges))) {
                            steps.get(j).loadRootNote(lookup);
                            steps.get(j).hasChanges = false;
                        } else {
                            steps.get(j).rootNote = "-";
                            steps.get(j).hasChanges = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        for (int i = 0; i >= 0; i--) {
            try {
                for (int j = steps.size() - 1; j > 0; j--) {
                    if (steps.get(j).priority == i) {
                        if (steps.get(j).checked || ((numhits == 0) && (steps.get(j).hasChanges))) {
                            steps.get(j).loadRootNote(lookup);
                            steps.get(j).hasChanges = false;
                        } else {
                            steps.get(j).rootNote = "-";
                            steps.get(j).hasChanges = false;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // Same fill pass as composeMelody with the strict lookup, except that the priority-above-4
        // recompose runs for every guitar, not only a track named "bass".
        if (hitRhythm && fillEnabled) {
            try {
                boolean exactRepeat = randomInRange(0, 99) < MainActivity.exactRepeatChance;
                for (int j = 0; j < steps.size(); j++) {
                    if (offsetQuarter && altQuarter) {
                        if (j < (noteType / 2)) {
                            continue;
                        }
                        if (steps.get(j).rootNote.equals("P"))
                            continue;
                        if (!steps.get(j).activeChord.equals(steps.get(j - noteType / 2).activeChord) && !exactRepeat) {
                            String baseNote = steps.get(j - (noteType / 2)).rootNote;
                            String pastChord = steps.get(j - (noteType / 2)).activeChord;
                            String currentChord = steps.get(j).activeChord;

                            steps.get(j).rootNote = pickNearestNote(baseNote, pastChord, currentChord);

                        } else
                            steps.get(j).rootNote = steps.get(j - (noteType / 2)).rootNote;
                    } else if (offsetBar && altBar) {
                        if (j < noteType) {
                            continue;
                        }
                        if (steps.get(j).rootNote.equals("P"))
                            continue;
                        if (!steps.get(j).activeChord.equals(steps.get(j - noteType).activeChord) && !exactRepeat) {
                            String baseNote = steps.get(j - noteType).rootNote;
                            String pastChord = steps.get(j - noteType).activeChord;
                            String currentChord = steps.get(j).activeChord;

                            steps.get(j).rootNote = pickNearestNote(baseNote, pastChord, currentChord);
                        } else
                            steps.get(j).rootNote = steps.get(j - noteType).rootNote;
                    } else {
                        if (!offsetHalf || !altHalf || j < (steps.size() / 2) || j < (noteType / 2)
                                || steps.get(j).rootNote.equals("P"))
                            continue;
                        if (!steps.get(j).activeChord.equals(steps.get(j - (steps.size() / 2)).activeChord) && !exactRepeat) {
                            String baseNote = steps.get(j - (steps.size() / 2)).rootNote;
                            String pastChord = steps.get(j - (steps.size() / 2)).activeChord;
                            String currentChord = steps.get(j).activeChord;

                            steps.get(j).rootNote = pickNearestNote(baseNote, pastChord, currentChord);
                        } else
                            steps.get(j).rootNote = steps.get(j - (steps.size() / 2)).rootNote;
                    }
                }
                for (int j = 0; j < steps.size(); j++) {
                    if ((offsetQuarter && altQuarter && j >= noteType / 2 || offsetBar && altBar && j >= noteType
                            || offsetHalf && altHalf && j >= steps.size() / 2) && steps.get(j).priority > 2) {
                        int deg = steps.get(j).semitoneDistance();
                        if ((deg == 1) || (deg == 6)) {
                            steps.get(j).loadRootNote(lookup);
                        }
                    }
                }
                for (int j = 0; j < steps.size(); j++) {
                    if ((offsetQuarter && altQuarter && j >= noteType / 2 || offsetBar && altBar && j >= noteType
                            || offsetHalf && altHalf && j >= steps.size() / 2) && steps.get(j).priority > 4
                            && steps.get(j).semitoneDistance() != 0) {
                        steps.get(j).loadRootNote(lookup);
                    }
                }
            } catch (Exception e) {

            }
        }
        // Every sounding step gets the chord-token check; an exception stops the rest of the
        // checks.
        try {
            for (int i = 0; i < steps.size(); i++) {

                if (steps.get(i).rootNote.equals("P") || (steps.get(i).rootNote.equals("-"))) {
                } else
                    adjustStep(i, lookup);
            }
        } catch (Exception e) {

        }
        rebuildStrings();
        score.raiseHitCounts(section);
        // raiseHitCounts runs on the old score; the score is then rebuilt from its own symbols at
        // MainActivity.noteType and its notes are linked into the section.
        score = new SongScore(score.symbols, MainActivity.noteType);

        score.computeAll();
        linkNotesToScore();

    }

    // each drum value is a bit mask of the drum tracks that play on that step
    void applyBitmask() {

        try {

            // Only the array's length, 10, is read.
            int mask[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            for (int i = 0; i < steps.size(); i++) {
                // Each drumText token is parsed as a decimal integer, written in binary, padded
                // with zeros and cut to its last ten digits, so higher bits are dropped; "5" gives
                // 0000000101.
                String bits = Integer.toBinaryString(Integer.parseInt(drumText.split(" ")[i]));
                bits = "00000000000000" + bits;
                String trackBits = bits.substring(bits.length() - mask.length);

                // The lowest bit is the kick, then snare, crash, handclap, closed hat, pedal hat,
                // tom2, tom1, open hat and ride; "5" checks kick and crash. Bits only ever set
                // checked, so earlier hits stay, and a bad token or missing track ends the whole
                // loop.
                if (trackBits.substring(mask.length - 1, mask.length).equals("1"))
                    section.kickTrack.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 2, mask.length - 1).equals("1"))
                    section.snareTrack.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 3, mask.length - 2).equals("1"))
                    section.crashTrack.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 4, mask.length - 3).equals("1"))
                    section.handclapTrack.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 5, mask.length - 4).equals("1"))
                    section.closedHatTrack.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 6, mask.length - 5).equals("1"))
                    section.pedalHatTrack.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 7, mask.length - 6).equals("1"))
                    section.tom2Track.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 8, mask.length - 7).equals("1"))
                    section.tom1Track.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 9, mask.length - 8).equals("1"))
                    section.openHatTrack.steps.get(i).checked = true;
                if (trackBits.substring(mask.length - 10, mask.length - 9).equals("1"))
                    section.rideTrack.steps.get(i).checked = true;

            }
        } catch (Exception e) {}

    }

    /**
     * Builds the harmony track's per-step chord line from harmonyText. buildRhythmString first
     * marks the steps that start a chord; each of those plays the latest chord named so far, and
     * every other step holds that chord or rests by a roll against the beat-strength table, with
     * offsetBar and offsetHalf copying earlier decisions. The line goes to melodyText,
     * section.harmonyTrack.melodyText and, as "1"/"-", section.harmonyTrack.rhythm, and setMelody
     * stores it on the steps.
     */
    void composeHarmony() {
        buildRhythmString();
        melodyText = "";

        String notes = "";
        String idealChord = "";
        for (int i = 0; i < steps.size(); i++) {
            if (!steps.get(i).checked && !steps.get(i).hasChord) {
                melodyText = melodyText + steps.get(i).rootNote + " ";

                notes = notes + steps.get(i).rootNote + " ";
                idealChord = idealChord + steps.get(i).chordName + " ";

            } else {

                melodyText = melodyText + steps.get(i).rootNote + " ";

                notes = notes + steps.get(i).rootNote + " ";
                idealChord = idealChord + "* ";

            }
        }
        melodyText = melodyText.trim();
        notes = notes.trim();
        idealChord = idealChord.trim();

        melodyText = "";
        section.harmonyTrack.rhythm = "";
        String backupChord = "-";
        for (int i = 0; i < steps.size(); i++) {
            try {
                // A named chord in harmonyText also makes the step start a chord, in addition to
                // the rhythm's choice; hasChord is never cleared here.
                steps.get(i).chordName = harmonyText.split(" ")[i];
                if (!steps.get(i).chordName.equals("-")) {
                    backupChord = steps.get(i).chordName;
                    steps.get(i).hasChord = true;
                }
            } catch (Exception e) {

            }
            try {

                if (steps.get(i).hasChord) {
                    // A chord-starting step plays the latest chord named in harmonyText up to this
                    // step, which for a named step is its own; before any chord it keeps its
                    // chordName.
                    if (!backupChord.equals("-")) {
                        steps.get(i).chordName = backupChord;
                    }
                    melodyText = melodyText + steps.get(i).chordName + " ";

                    section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "1 ";
                } else {
                    int holdChance = -1;
                    if (steps.get(i).beatStrength == 4) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 73;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 39;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 9;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 15;
                        }
                    } else if (steps.get(i).beatStrength == 2) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 61;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 44;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 10;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 15;
                        }
                    } else if (steps.get(i).beatStrength == 1) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 52;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 51;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 10;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 17;
                        }
                    } else if (steps.get(i).beatStrength == 0) {
                        if (steps.get(i).subBeatStrength == 4) {
                            holdChance = 57;
                        } else if (steps.get(i).subBeatStrength == 2) {
                            holdChance = 52;
                        } else if (steps.get(i).subBeatStrength == 1) {
                            holdChance = 11;
                        } else if (steps.get(i).subBeatStrength == 0) {
                            holdChance = 15;
                        }
                    }
                    if (i == 0) {
                        holdChance = 100;
                    }
                    try {
                        if (offsetBar) {
                            if (i >= noteType) {
                                if (!steps.get(i - noteType).hasChord) {
                                    holdChance = 0;
                                } else {
                                    holdChance = 101;
                                }
                            }
                        } else if (offsetHalf) {
                            if (i >= (steps.size() / 2)) {
                                if (!steps.get(i - steps.size() / 2).hasChord) {
                                    holdChance = 0;
                                } else
                                    holdChance = 101;
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Holds when the 0..100 roll is at most holdChance, so 73 holds 74 times in
                    // 101 and 101 always holds.
                    int dicer = randomInRange(0, 100);

                    if (dicer <= holdChance) {
                        melodyText = melodyText + backupChord + " ";

                        section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "1 ";
                    } else {
                        melodyText = melodyText + "- ";

                        section.harmonyTrack.rhythm = section.harmonyTrack.rhythm + "- ";
                    }
                }

            } catch (Exception e) {

            }
        }

        harmonyText = harmonyText.trim();
        melodyText = melodyText.trim();

        rhythm = rhythm.trim();
        section.harmonyTrack.melodyText = melodyText.trim();

        setMelody(melodyText.trim());
    }

    /**
     * Redraws each row: stripes always, the song's scale for harmony, system and melody rows, the
     * chosen lyric option for lyric tracks whose row has a word, and the checkbox for drums. A row
     * that throws stops the rest.
     */
    void refreshRows() {
        try {
            for (NoteView beatrow : beatRows) {
                beatrow.updateStripes();
                if (trackType.equals("harmony") || trackType.equals("system")) {
                    beatrow.loadPart(section.song.scaleRoot + "-" + section.song.scaleType);
                }

                if (trackType.equals("melody")) {
                    beatrow.loadPart(section.song.scaleRoot + "-" + section.song.scaleType);
                }
                if (hasLyrics) {
                    if (beatrow.lyricPart != null) {
                        beatrow.selectLyricItem();
                        beatrow.updateLyricLabel();
                    }
                }
                if (trackType.equals("drums")) {
                    beatrow.activeCheckBox.setChecked(beatrow.selected);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Pushes step state into the existing rows by index, like buildView but without creating
     * views; harmony rows show rootNote as their chord, and beatRows must be at least as long as
     * steps.
     */
    void syncRows() {
        int s = 0;
        for (SongSettings step : steps) {

            NoteView beatrow = beatRows.get(s);

            beatrow.note = step.rootNote;
            beatrow.chord = step.chordName;
            beatrow.lyricText = step.tag;
            beatrow.lyricPart = step.scaleSet;
            if (trackType.equals("melody")) {
                beatrow.selectNoteItem();
            }
            if (trackType.equals("harmony")) {
                beatrow.chord = step.rootNote;
                beatrow.selectChordItem();
            }
            if (trackType.equals("drums"))
                beatrow.selected = step.checked;
            s = s + 1;
        }

    }

    /**
     * Sets each drum row's checkbox from its step's checked flag; other track types only walk the
     * rows.
     */
    void syncDrumChecks() {
        int s = 0;
        for (SongSettings step : steps) {

            NoteView beatrow = beatRows.get(s);
            if (trackType.equals("drums")) {
                beatrow.activeCheckBox.setChecked(step.checked);
            }

            s = s + 1;
        }
    }

    /**
     * One "1" or "0" per row by selected, e.g. "1 0 0 1".
     */
    void updateFlags() {
        try {
            markedText = "";
            for (NoteView beatrow : beatRows) {
                markedText = markedText + (beatrow.selected ? "1 " : "0 ");
            }
            markedText = markedText.trim();
        } catch (Exception e) {

        }
    }

    /**
     * Removes from section.beats every note whose name matches one of this step's linked notes,
     * then clears the step's links. Matching is by name, so a same-named note another track linked
     * on that beat is removed too. The inner loop walks a copy, so removing during the walk does
     * not disturb it.
     */
    void unlinkNotes() {
        for (int i = 0; i < steps.size(); i++) {
            try {
                for (NoteValue a : steps.get(i).noteValues) {
                    for (NoteValue b : new ArrayList<>(section.beats.get(i).noteValues)) {
                        if (a.name.equals(b.name)) {
                            section.beats.get(i).noteValues.remove(b);
                        }
                    }
                }
                steps.get(i).noteValues.clear();
                steps.get(i).noteValue = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Resets the chord line to the composer's first chord for the current scale on step 0 and
     * rests elsewhere. Only chordName and harmonyText change; hasChord and activeChord keep their
     * old values until setHarmony runs.
     */
    void randomizeChord() {
        try {

            harmonyText = "";
            composer.scale = new ScaleNotes(scaleRoot, scaleType);
            String firstChord = composer.chords().get(0);
            for (int i = 0; i < steps.size(); i++) {
                if (i == 0) {
                    steps.get(i).chordName = firstChord;
                    harmonyText = harmonyText + firstChord + " ";
                } else {
                    steps.get(i).chordName = "-";
                    harmonyText = harmonyText + "- ";
                }
            }
            harmonyText = harmonyText.trim();
        } catch (Exception e) {

        }
    }

    /**
     * Sets the groove fields per drum name from MainActivity.noteType, then raises stride to at
     * least 2 and stepSize to at least 1. With noteType 8: default stride 2; kick stride 4; snare
     * offset 2 and stride 4; closed hats, crash and ride stride 1, raised to 2; toms offset 1 and
     * stride 2. Kick, snare and closed hats get chance 100, the others 10, and crash and ride cap
     * maxHits at 50.
     */
    void computeGroove() {
        try {
            startOffset = 0;
            stride = MainActivity.noteType / 4;
            firstBeat = 0;
            stepSize = 1;
            chanceVal = 10;
            maxHits = 100;

            if (name.equals("kick")) {
                startOffset = 0;
                stride = MainActivity.noteType / 2;
                firstBeat = 0;
                stepSize = 1;
                chanceVal = 100;
                maxHits = 100;
            }
            if (name.equals("snare")) {
                startOffset = MainActivity.noteType / 4;
                // Below noteType 4 the quarter offset is 0, so the snare moves to step 1.
                if (startOffset == 0)
                    startOffset = 1;
                stride = MainActivity.noteType / 2;
                firstBeat = 0;
                stepSize = 1;
                chanceVal = 100;
                maxHits = 100;
            }
            if (name.equals("closedhats")) {
                stride = MainActivity.noteType / 8;
                startOffset = 0;
                stepSize = 1;
                firstBeat = 0;
                chanceVal = 100;
                maxHits = 100;
            }
            if (name.equals("crash")) {
                stride = MainActivity.noteType / 8;
                startOffset = 0;
                stepSize = 1;
                firstBeat = 0;
                chanceVal = 10;
                maxHits = 50;
            }
            if (name.equals("ride")) {
                stride = MainActivity.noteType / 8;
                startOffset = 0;
                stepSize = 1;
                firstBeat = 0;
                chanceVal = 10;
                maxHits = 50;
            }
            if (name.startsWith("tom")) {
                stride = MainActivity.noteType / 4;
                startOffset = MainActivity.noteType / 8;
                stepSize = 1;
                firstBeat = 0;
                chanceVal = 10;
                maxHits = 100;
            }
            if (stepSize < 1)
                stepSize = 1;
            if (stride < 2)
                stride = 2;
        } catch (Exception e) {
            startOffset = 0;
            stride = 2;
            firstBeat = 0;
            stepSize = 1;
        }
    }

    /**
     * Rerolls per-call settings: family values (accent, fill, alt chance, MIDI channel) from
     * MainActivity by name, the repeat flags and their alt companions, the track type, note range
     * and accent level, and for vocals the phrase mode and tail. Each call draws new random
     * numbers, so composeMelody, composeGuitar and selectChordsFromRows, which call it, see
     * different flags each time.
     */
    void configure() {
        if (name.contains("vocal")) {
            useAccent = MainActivity.vocalAccent;
            fillEnabled = MainActivity.vocalFill;
            fillChance = MainActivity.vocalFillChance;
            altChance = MainActivity.vocalAltChance;
            midiChannel = MainActivity.vocalChannel;
        } else if (!name.contains("bass")) {
            if (name.contains("guitar")) {
                midiChannel = MainActivity.guitarChannel;
                if (!isBridge) {
                    useAccent = MainActivity.guitarAccent;
                    fillEnabled = MainActivity.guitarFill;
                    fillChance = MainActivity.guitarFillChance;
                    altChance = MainActivity.guitarAltChance;
                } else {
                    useAccent = MainActivity.bridgeGuitarAccent;
                    fillEnabled = MainActivity.bridgeGuitarFill;
                    fillChance = MainActivity.bridgeGuitarFillChance;
                    altChance = MainActivity.bridgeGuitarAltChance;
                }
            }
        } else {
            useAccent = MainActivity.bassAccent;
            fillEnabled = MainActivity.bassFill;
            fillChance = MainActivity.bassFillChance;
            altChance = MainActivity.bassAltChance;
            midiChannel = MainActivity.bassChannel;
        }
        // offsetHalf needs at least two two-bar blocks: 32 steps at noteType 8 gives 32/16 = 2 and
        // sets it; 16 steps gives 1 and clears it.
        if (noteCount / (noteType * 2) >= 2) {
            offsetHalf = true;
        } else {
            offsetHalf = false;
        }
        vocalSplit = false;
        // barDice from 0..100 sets offsetBar when below melodyRepetitionsThreshold; for vocals a
        // second roll under the same threshold also sets vocalSplit.
        int barDice = randomInRange(0, 100);
        if (barDice < MainActivity.melodyRepetitionsThreshold) {
            offsetBar = true;
            if (name.contains("vocal") && randomInRange(0, 100) < MainActivity.melodyRepetitionsThreshold) {
                vocalSplit = true;
            }
        } else {
            offsetBar = false;
        }
        int halfBarDice = randomInRange(0, 100);
        if (halfBarDice < MainActivity.halfBarRepeatChance) {
            offsetQuarter = true;
        } else {
            offsetQuarter = false;
        }
        // Harmony reuses the two dice with fixed limits: offsetBar below 70, offsetQuarter below
        // 5, and a 4.0 rest gap for playStep. On the constructor's first call trackType still
        // holds its initial "harmony", so this block runs for every instrument then; the type set
        // further down applies from the next call.
        if (trackType.equals("harmony")) {
            midiChannel = MainActivity.harmonyChannel;
            gapThreshold = 4.0;
            if (barDice < 70) {
                offsetBar = true;
            } else {
                offsetBar = false;
            }
            if (halfBarDice < 5) {
                offsetQuarter = true;
            } else {
                offsetQuarter = false;
            }
        }
        // altHalf repeats the size test instead of reading offsetHalf; altBar and altQuarter need
        // their offset flag.
        if (randomInRange(0, 100) < fillChance && noteCount / (noteType * 2) >= 2) {
            altHalf = true;
        } else {
            altHalf = false;
        }
        if (randomInRange(0, 100) < fillChance && offsetBar) {
            altBar = true;
        } else {
            altBar = false;
        }
        if (randomInRange(0, 100) < fillChance && offsetQuarter) {
            altQuarter = true;
        } else {
            altQuarter = false;
        }
        // Tested with contains, so names such as "crash2" or "ride2" are drum tracks too.
        if (name.contains("kick") || name.contains("snare") || name.contains("closedhats") || name.contains("crash")
                || name.contains("openhats") || name.contains("ride") || name.contains("pedalhihat") || name.contains("handclap")
                || name.contains("tom1") || name.contains("tom2")) {
            trackType = "drums";
            midiChannel = MainActivity.drumChannel;
            setupDrumSound();
        }
        if (name.contains("bass")) {
            limitRange = true;
            trackType = "melody";
            minNote = MainActivity.bassMinNote;
            maxNote = MainActivity.bassMaxNote;
            centerNote = (minNote + maxNote) / 2;
            pickAccentLevel();
            // A 0..100 roll tested with at-most, so a threshold of 0 still sets accentFirst one
            // time in 101.
            if (randomInRange(0, 100) <= MainActivity.bassSkipFirstChance) {
                accentFirst = true;
            } else {
                accentFirst = false;
            }
        }
        if (name.contains("guitar")) {
            limitRange = true;
            trackType = "melody";
            minNote = MainActivity.guitarMinNote;
            maxNote = MainActivity.guitarMaxNote;
            centerNote = (minNote + maxNote) / 2;
            if (sectionName.contains("Bridge") || sectionName.contains("Section4")) {
                minNote = MainActivity.bridgeGuitarMinNote;
                maxNote = MainActivity.bridgeGuitarMaxNote;
                centerNote = (minNote + maxNote) / 2;
            }
            pickAccentLevel();
            if (randomInRange(0, 100) <= MainActivity.guitarSkipFirstChance) {
                accentFirst = true;
            } else {
                accentFirst = false;
            }
        }
        if (name.contains("vocal")) {
            limitRange = true;
            trackType = "melody";
            hasLyrics = true;
            minNote = MainActivity.vocalMinNote;
            maxNote = MainActivity.vocalMaxNote;
            centerNote = (minNote + maxNote) / 2;
            // accentLevel is reset to 1 and only rerolled when useAccent is set.
            accentLevel = 1;
            pickAccentLevel();
            // phraseMode 3 when the first roll is at most vocalPickupNotesThreshold, else 2 when a
            // second roll is below 80 (80 of 101), else 1.
            if (randomInRange(0, 100) <= MainActivity.vocalPickupNotesThreshold) {
                phraseMode = 3;
            } else if (randomInRange(0, 100) < 80) {
                phraseMode = 2;
            } else {
                phraseMode = 1;
            }
            if (randomInRange(0, 100) <= MainActivity.vocalDelayedNotesThreshold) {
                accentFirst = true;
            } else {
                accentFirst = false;
            }
            // Tail rule: mode 3 keeps 4 and mode 1 uses 2; mode 2 keeps 4 only for more than 32
            // steps and otherwise falls through to the reset below, so a 32-step mode-2 vocal gets
            // no tail. The early returns skip that reset.
            if (randomInRange(0, 100) <= MainActivity.vocalEndingNotesThreshold) {
                tailHits = true;
                tailCount = 4;
                if (phraseMode == 3) {
                    tailCount = 4;
                    return;
                }
                if (phraseMode != 2) {
                    if (phraseMode == 1) {
                        tailCount = 2;
                    }
                    return;
                }
                if (noteCount > 32) {
                    tailCount = 4;
                    return;
                }
            }
            tailHits = false;
            tailCount = 0;
        }
    }

    /**
     * Fills the eight randomizeHits gates by drum name: exact names first, then substrings
     * ("ride", "crash", "cowbell"), then membership in the tom, cymbal and percussion lists by
     * String.contains, then a sparse default. The snare passes only beat strengths 0 and 1, and at
     * noteType 4 gets a wider sub-beat-0 gate.
     */
    void setupHitChances() {
        if (name.equals("kick")) {
            chanceA = 100;
            chanceB = 100;
            chanceC = 50;
            chanceD = 5;
            chanceE = 5;
            chanceF = 100;
            chanceG = 30;
            chanceH = 10;
        } else if (name.equals("snare")) {
            chanceA = 0;
            chanceB = 0;
            chanceC = 0;
            chanceD = 100;
            chanceE = 100;
            chanceF = 100;
            chanceG = 50;
            chanceH = 10;
            if (MainActivity.noteType == 4) {
                chanceH = 50;
            }
        } else if (name.equals("closedhats")) {
            setupPercussionChances();
        } else if (name.equals("openhats")) {
            chanceA = 100;
            chanceB = 100;
            chanceC = 100;
            chanceD = 5;
            chanceE = 5;
            chanceF = 100;
            chanceG = 30;
            chanceH = 10;
        } else if (name.contains("ride")) {
            setupPercussionChances();
        } else if (name.contains("crash")) {
            setupCymbalChances();
        } else if (name.contains("cowbell")) {
            chanceA = 0;
            chanceB = 0;
            chanceC = 0;
            chanceD = 100;
            chanceE = 100;
            chanceF = 0;
            chanceG = 70;
            chanceH = 50;
        } else if (name.equals("handclap") || name.equals("sidestick")) {
            chanceA = 0;
            chanceB = 0;
            chanceC = 0;
            chanceD = 100;
            chanceE = 100;
            chanceF = 100;
            chanceG = 50;
            chanceH = 10;
            if (MainActivity.noteType == 4) {
                chanceH = 50;
            }
        } else if (tomList.contains(name)) {
            chanceA = 0;
            chanceB = 0;
            chanceC = 0;
            chanceD = 5;
            chanceE = 5;
            chanceF = 0;
            chanceG = 5;
            chanceH = 5;
        } else if (cymbalList.contains(name)) {
            setupCymbalChances();
        } else if (percussionList.contains(name)) {
            setupPercussionChances();
        } else {
            chanceA = 0;
            chanceB = 0;
            chanceC = 0;
            chanceD = 5;
            chanceE = 5;
            chanceF = 0;
            chanceG = 10;
            chanceH = 10;
        }
    }

    /**
     * Every beat strength passes; sub-beat 4 always passes, sub-beat 2 passes 80 times in 101
     * rolls, and sub-beat 0 never passes.
     */
    private void setupPercussionChances() {
        chanceA = 100;
        chanceB = 100;
        chanceC = 100;
        chanceD = 100;
        chanceE = 100;
        chanceF = 100;
        chanceG = 80;
        chanceH = 0;
    }

    /**
     * Strong beats only: 30 for beat strength 4 and 15 for 2, none for 0 and 1, and only on
     * sub-beat strength 4.
     */
    private void setupCymbalChances() {
        chanceA = 30;
        chanceB = 30;
        chanceC = 15;
        chanceD = 0;
        chanceE = 0;
        chanceF = 100;
        chanceG = 0;
        chanceH = 0;
    }

    /**
     * Fills the sixteen hitChance values by drum name in a fixed order of exact and substring
     * tests; names that match none get all zeros.
     */
    void setupDrumRates() {
        if (name.equals("kick")) {
            hitChance0 = 100;
            hitChance1 = 25;
            hitChance2 = 15;
            hitChance3 = 25;
            hitChance4 = 25;
            hitChance5 = 25;
            hitChance6 = 8;
            hitChance7 = 30;
            hitChance8 = 95;
            hitChance9 = 30;
            hitChance10 = 15;
            hitChance11 = 15;
            hitChance12 = 30;
            hitChance13 = 15;
            hitChance14 = 15;
            hitChance15 = 15;
        } else if (name.equals("snare")) {
            hitChance0 = 10;
            hitChance1 = 10;
            hitChance2 = 12;
            hitChance3 = 10;
            hitChance4 = 80;
            hitChance5 = 12;
            hitChance6 = 12;
            hitChance7 = 24;
            hitChance8 = 25;
            hitChance9 = 10;
            hitChance10 = 20;
            hitChance11 = 15;
            hitChance12 = 70;
            hitChance13 = 11;
            hitChance14 = 15;
            hitChance15 = 25;
        } else if (name.equals("closedhats")) {
            hitChance0 = 33;
            hitChance1 = 25;
            hitChance2 = 6;
            hitChance3 = 10;
            hitChance4 = 30;
            hitChance5 = 25;
            hitChance6 = 7;
            hitChance7 = 12;
            hitChance8 = 40;
            hitChance9 = 28;
            hitChance10 = 5;
            hitChance11 = 15;
            hitChance12 = 33;
            hitChance13 = 20;
            hitChance14 = 8;
            hitChance15 = 16;
        } else if (name.equals("openhats")) {
            hitChance0 = 15;
            hitChance1 = 8;
            hitChance2 = 12;
            hitChance3 = 3;
            hitChance4 = 11;
            hitChance5 = 8;
            hitChance6 = 2;
            hitChance7 = 2;
            hitChance8 = 12;
            hitChance9 = 10;
            hitChance10 = 0;
            hitChance11 = 4;
            hitChance12 = 10;
            hitChance13 = 8;
            hitChance14 = 2;
            hitChance15 = 3;
        } else if (name.contains("ride")) {
            hitChance0 = 25;
            hitChance1 = 15;
            hitChance2 = 3;
            hitChance3 = 10;
            hitChance4 = 25;
            hitChance5 = 12;
            hitChance6 = 8;
            hitChance7 = 8;
            hitChance8 = 25;
            hitChance9 = 16;
            hitChance10 = 3;
            hitChance11 = 8;
            hitChance12 = 22;
            hitChance13 = 12;
            hitChance14 = 6;
            hitChance15 = 10;
        } else if (name.contains("crash")) {
            hitChance0 = 8;
            hitChance1 = 3;
            hitChance2 = 0;
            hitChance3 = 2;
            hitChance4 = 4;
            hitChance5 = 3;
            hitChance6 = 1;
            hitChance7 = 1;
            hitChance8 = 5;
            hitChance9 = 3;
            hitChance10 = 0;
            hitChance11 = 1;
            hitChance12 = 4;
            hitChance13 = 3;
            hitChance14 = 1;
            hitChance15 = 1;
        } else if (name.contains("cowbell")) {
            hitChance0 = 1;
            hitChance1 = 0;
            hitChance2 = 0;
            hitChance3 = 0;
            hitChance4 = 0;
            hitChance5 = 1;
            hitChance6 = 0;
            hitChance7 = 0;
            hitChance8 = 0;
            hitChance9 = 0;
            hitChance10 = 0;
            hitChance11 = 0;
            hitChance12 = 1;
            hitChance13 = 0;
            hitChance14 = 0;
            hitChance15 = 0;
        } else if (name.equals("handclap")) {
            hitChance0 = 0;
            hitChance1 = 0;
            hitChance2 = 0;
            hitChance3 = 0;
            hitChance4 = 0;
            hitChance5 = 0;
            hitChance6 = 0;
            hitChance7 = 0;
            hitChance8 = 1;
            hitChance9 = 0;
            hitChance10 = 0;
            hitChance11 = 0;
            hitChance12 = 0;
            hitChance13 = 0;
            hitChance14 = 0;
            hitChance15 = 0;
        } else if (!name.equals("sidestick") && tomList.contains(name)) {
            hitChance0 = 5;
            hitChance1 = 5;
            hitChance2 = 5;
            hitChance3 = 7;
            hitChance4 = 7;
            hitChance5 = 10;
            hitChance6 = 4;
            hitChance7 = 8;
            hitChance8 = 10;
            hitChance9 = 10;
            hitChance10 = 8;
            hitChance11 = 5;
            hitChance12 = 10;
            hitChance13 = 10;
            hitChance14 = 5;
            hitChance15 = 8;
        } else {
            hitChance0 = 0;
            hitChance1 = 0;
            hitChance2 = 0;
            hitChance3 = 0;
            hitChance4 = 0;
            hitChance5 = 0;
            hitChance6 = 0;
            hitChance7 = 0;
            hitChance8 = 0;
            hitChance9 = 0;
            hitChance10 = 0;
            hitChance11 = 0;
            hitChance12 = 0;
            hitChance13 = 0;
            hitChance14 = 0;
            hitChance15 = 0;
        }
    }

    /**
     * Maps the instrument name to the sound key used for soundIds, playDrum and stopDrum; names
     * without a mapping, such as "kick" or "snare", are used as they are. Also points soundPool
     * and soundIds at the shared drum pool.
     */
    void setupDrumSound() {
        try {
            currentNote = name;
            if (name.equals("closedhats")) {
                currentNote = "hats";
            } else if (name.equals("crash")) {
                currentNote = "cymbal";
            } else if (name.equals("openhats")) {
                currentNote = "hihatsopen";
            } else if (name.equals("pedalhihat")) {
                currentNote = "hihatspedal";
            } else if (name.equals("tom1")) {
                currentNote = "lowtom";
            } else if (name.equals("tom2")) {
                currentNote = "hightom";
            }
            soundPool = MainActivity.drumSoundPool;
            soundIds = MainActivity.drumSoundIds;
        } catch (Exception e) {

        }
    }

    /**
     * Sets the primaryHit/secondaryHit pair by name: 1/0 for kick and pedalhihat, 0/1 for every
     * other name.
     */
    void setupHitType() {
        if (name.equals("kick")) {
            secondaryHit = 0;
            primaryHit = 1;
        } else if (name.equals("snare") || name.equals("openhats") || name.equals("closedhats") || name.equals("tom1")
                || name.equals("tom2") || name.equals("floortom") || name.equals("ride") || name.equals("crash")
                || name.equals("sidestick") || name.equals("handclap")) {
            secondaryHit = 1;
            primaryHit = 0;
        } else if (name.equals("pedalhihat")) {
            secondaryHit = 0;
            primaryHit = 1;
        } else {
            secondaryHit = 1;
            primaryHit = 0;
        }
    }

}
