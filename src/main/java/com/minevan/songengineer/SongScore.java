/*
 * Turns a space-separated score into a list of NoteValue steps and derives rhythm data for each
 * step. computeAll runs computeSpans, computeWeights, linkNotes and linkNeighbours in that order:
 * peaks need spans, and linkNotes reads the positions that computeWeights assigns. linkChords
 * builds on this to attach a ChordLine's chords to the steps. raiseHitCounts and raisePeaks push
 * peaks into a SectionData's hit counts, can merge them into MainActivity.songRhythm.peaks, and
 * pull counts back into peaks. Beat and sub-beat weights come from static settings in
 * MainActivity.
 */
package com.minevan.songengineer;

import java.util.ArrayList;

public class SongScore {
/**
 * symbols, beatWeights, subWeights, weights and peaks each hold one space-terminated value per
 * step and are rebuilt by computeSpans and computeWeights.
 */
String symbols;
String beatWeights;
String subWeights;
String weights;
String peaks;
ArrayList<NoteValue> notes;

public SongScore(String score,int noteType) {
    symbols = "";
    beatWeights = "";
    subWeights = "";
    weights = "";
    peaks = "";
    notes = new ArrayList<NoteValue>();
    // split keeps empty tokens from doubled spaces but drops trailing ones, and every token, empty
    // or not, becomes a step.
    String[] tokens = score.split(" ");
    for (String v : tokens) {
        NoteValue nv = new NoteValue(v,noteType);
        notes.add(nv);
    }
}

NoteValue noteAt(int at) {
    // Any index out of range, negative ones included, returns a new rest step instead of throwing.
    NoteValue nv = new NoteValue("-");
    try {
        nv = notes.get(at);
    }catch (Exception e) {}
    return nv;
}

void computeAll() {
    computeSpans();
    computeWeights();
    linkNotes();
    linkNeighbours();
}
void raiseHitCounts(SectionData sd) {
    int i;
    String sweights = "";
    String speaks = "";
    String symbols = "";
    try {
        for (int k = 0;k < notes.size();k++) {
            speaks += String.valueOf(notes.get(k).peak) + " ";
            symbols += notes.get(k).symbol;
        }
        for (i = 0;i < notes.size();i++) {
            if (notes.get(i).span != -1) {
                try {
                    // Raises the section's hit count to this step's peak and never lowers it; only
                    // span starts, whose span is not -1, take part.
                    if (sd.hitCounts.get(i) < notes.get(i).peak)
                        sd.hitCounts.set(i, notes.get(i).peak);
                } catch (Exception e) {}
                try {
                    if (MainActivity.mergePeaks) {
                        // With mergePeaks set, the song-wide peaks list is raised the same way; if
                        // that list is too short, only this step's merge is skipped.
                        if (MainActivity.songRhythm.peaks.get(i) < notes.get(i).peak)
                            MainActivity.songRhythm.peaks.set(i, notes.get(i).peak);
                    }
                }catch (Exception e) {}
            }
            // This get sits outside the inner try, so a hitCounts list shorter than notes ends the
            // whole loop through the outer catch.
            sweights += String.valueOf(sd.hitCounts.get(i));
        }
    }catch (Exception e) {}
}
/**
 * Chord k of cl pairs with note k, so cl needs no more chords than notes. A "-" or "P" chord
 * carries the last real chord forward with hasChord false. Before any real chord it is null.
 */
void linkChords(ChordLine cl) {
    // computeAll refreshes the positions and spans that collectChords reads, and it resets every
    // peak, so peaks raised by raisePeaks before this call are lost.
    computeAll();
    int index = 0;
    Chord last = null;
    for (Chord c : cl.chords) {
        if (c.symbol.equals("-") || c.symbol.equals("P")) {
            notes.get(index).hasChord = false;
            if (last != null) {
                notes.get(index).chord = last;
            }else {
                notes.get(index).chord = null;
            }
        }else {
            notes.get(index).hasChord = true;
            notes.get(index).chord = c;
            last = c;
        }
        index++;
    }
    collectChords(cl);
}
void linkNeighbours() {
    String last = "-";
    String last2 = "-";
    int i;
    for (i = 0;i < notes.size();i++) {
        if (!notes.get(i).symbol.equals("-") && !notes.get(i).symbol.equals("P")) {
            last = notes.get(i).symbol;
            last2 = notes.get(i).text;
        }
        // prevSymbol includes the step itself: for C - D -, the previous symbols are C C D D.
        notes.get(i).prevSymbol = last;
        notes.get(i).prevText = last2;
    }
    // last is not reset between the passes, so trailing rests take the final sounding symbol: for
    // C - D -, the next symbols are C D D D.
    for (i = notes.size() - 1;i >= 0;i--) {
        if (!notes.get(i).symbol.equals("-") && !notes.get(i).symbol.equals("P")) {
            last = notes.get(i).symbol;
            last2 = notes.get(i).text;
        }
        notes.get(i).nextSymbol = last;
        notes.get(i).nextText = last2;
    }
}
void raisePeaks(SectionData sd) {
    int i;
    String sweights = "";
    String speaks = "";
    String symbols = "";
    try {
        for (int k = 0;k < notes.size();k++) {
            speaks += String.valueOf(notes.get(k).peak) + " ";
            symbols += notes.get(k).symbol;
        }
        for (i = 0;i < notes.size();i++) {
            if (notes.get(i).span != -1) {
                try {
                    // This is the reverse of raiseHitCounts. Running raiseHitCounts and then
                    // raisePeaks leaves both at the larger value, so peak 2 and count 4 become 4
                    // and 4.
                    if (sd.hitCounts.get(i) > notes.get(i).peak)
                        notes.get(i).peak = sd.hitCounts.get(i);
                }catch (Exception e) {}
            }
            sweights += String.valueOf(notes.get(i).peak);
        }
    }catch (Exception e) {}
}
/**
 * Needs cl.chords to cover position + span - 1 for every note. A span of -1 adds nothing. This
 * filters on label, while linkChords filters on symbol.
 */
void collectChords(ChordLine cl) {
    for (NoteValue n : notes) {
        // Clearing first keeps repeated calls from piling up chords; a note at position 4 with
        // span 2 collects from chords 4 and 5.
        n.chords.clear();
        for (int z = n.position;z < n.position + n.span;z++) {
            if (!cl.chords.get(z).label.equals("-") && !cl.chords.get(z).label.equals("P")) {
                n.chords.add(cl.chords.get(z));
            }
        }
    }
}
// A note (or the first step) spans the steps up to the next non-"-" step; other steps get -1.
void computeSpans() {
    int i;
    int i2;
    int[] spans = new int[notes.size()];
    symbols = "";
    for (i = 0;i < spans.length;i++) {
        try {
            symbols += notes.get(i).symbol + " ";
            // P cannot start a span, but because it is not - it ends the span before it. C - - P D
            // gives spans 3, -1, -1, -1, 1, and the last note runs to the end.
            if (!notes.get(i).symbol.equals("-") && !notes.get(i).symbol.equals("P") || i == 0) {
                int span = 1;
                for (i2 = i + 1;i2 < spans.length;i2++) {
                    if (!notes.get(i2).symbol.equals("-")) {
                        notes.get(i).span = span;
                        break;
                    }
                    span++;
                }
                notes.get(i).span = span;
            }else
                notes.get(i).span = -1;
        } catch (Exception e) {
            // An exception stops the scan and leaves each later step with its earlier span.
            break;
        }
    }
}
void computeWeights() {
    int i;
    int i2;
    beatWeights = "";
    subWeights = "";
    weights = "";
    peaks = "";
    // The weights are read from MainActivity on every call, so a change to them takes effect at
    // the next computeAll.
    int beat1 = MainActivity.firstBeatWeight;
    int beat2 = MainActivity.secondBeatWeight;
    int beat3 = MainActivity.thirdBeatWeight;
    int beat4 = MainActivity.fourthBeatWeight;
    int sub1 = MainActivity.firstSubBeatWeight;
    int sub2 = MainActivity.secondSubBeatWeight;
    int sub3 = MainActivity.thirdSubBeatWeight;
    int sub4 = MainActivity.fourthSubBeatWeight;
    for (i = 0;i < notes.size();i++) {
        notes.get(i).position = i;
        try {
            if (notes.get(i).subdivisions > 2) {
                // Steps are grouped by i modulo subdivisions into four quarters; with 16
                // subdivisions, remainders 0-3 take beat1, 4-7 beat2, 8-11 beat3 and 12-15 beat4.
                if (i % notes.get(i).subdivisions < notes.get(i).subdivisions / 4)
                    notes.get(i).beatWeight = beat1;
                else
                if (i % notes.get(i).subdivisions < notes.get(i).subdivisions * 2 / 4)
                    notes.get(i).beatWeight = beat2;
                else
                if (i % notes.get(i).subdivisions >= notes.get(i).subdivisions * 3 / 4) {
                    if (i % notes.get(i).subdivisions < notes.get(i).subdivisions * 4 / 4)
                        notes.get(i).beatWeight = beat4;
                }else
                    notes.get(i).beatWeight = beat3;
            }else
            if (notes.get(i).subdivisions == 2) {
                // With two subdivisions, even steps take beat1 and odd steps take beat3.
                if (i % notes.get(i).subdivisions == 0)
                    notes.get(i).beatWeight = beat1;
                else
                    notes.get(i).beatWeight = beat3;
            }else
            if (notes.get(i).subdivisions == 1) {
                notes.get(i).beatWeight = beat1;
            }
            if (notes.get(i).subdivisions >= 16) {
                // From 16 subdivisions up, the sub weight cycles every four steps as sub1, sub2,
                // sub3, sub4, and with 8 it alternates sub1 and sub3. Counts from 3 to 15 other
                // than 8 keep the step's previous subWeight.
                if (i % 4 == 0)
                    notes.get(i).subWeight = sub1;
                else
                    if (i % 4 == 2)
                        notes.get(i).subWeight = sub3;
                else
                    if (i % 4 == 1)
                        notes.get(i).subWeight = sub2;
                else
                    notes.get(i).subWeight = sub4;
            }else
            if (notes.get(i).subdivisions == 8) {
                if (i % 2 == 0)
                    notes.get(i).subWeight = sub1;
                else
                    notes.get(i).subWeight = sub3;
            }else
            if (notes.get(i).subdivisions <= 2) {
                notes.get(i).subWeight = sub1;
            }
            // weight is set only when both weights are 0, 1, 2 or 4. Beat 4 with sub 4 gives 8,
            // beat 2 with sub 4 gives 4, and beat 1 with sub 2 gives 0. Any other pair keeps the
            // previous weight.
            if (notes.get(i).beatWeight == 4 && notes.get(i).subWeight == 4) // Strongest
                notes.get(i).weight = 8;
            else
            if (notes.get(i).beatWeight == 4 && notes.get(i).subWeight == 2)
                notes.get(i).weight = 4;
            else
            if (notes.get(i).beatWeight == 4 && notes.get(i).subWeight == 1)
                notes.get(i).weight = 2;
            else
            if (notes.get(i).beatWeight == 4 && notes.get(i).subWeight == 0)
                notes.get(i).weight = 2;
            else
            if (notes.get(i).beatWeight == 2 && notes.get(i).subWeight == 4)
                notes.get(i).weight = 4;
            else
            if (notes.get(i).beatWeight == 2 && notes.get(i).subWeight == 2)
                notes.get(i).weight = 2;
            else
            if (notes.get(i).beatWeight == 2 && notes.get(i).subWeight == 1)
                notes.get(i).weight = 0;
            else
            if (notes.get(i).beatWeight == 2 && notes.get(i).subWeight == 0)
                notes.get(i).weight = 0;
            else
            if (notes.get(i).beatWeight == 1 && notes.get(i).subWeight == 4)
                notes.get(i).weight = 2;
            else
            if (notes.get(i).beatWeight == 1 && notes.get(i).subWeight == 2)
                notes.get(i).weight = 0;
            else
            if (notes.get(i).beatWeight == 1 && notes.get(i).subWeight == 1)
                notes.get(i).weight = 0;
            else
            if (notes.get(i).beatWeight == 1 && notes.get(i).subWeight == 0)
                notes.get(i).weight = 0;
            else
            if (notes.get(i).beatWeight == 0 && notes.get(i).subWeight == 4)
                notes.get(i).weight = 2;
            else
            if (notes.get(i).beatWeight == 0 && notes.get(i).subWeight == 2)
                notes.get(i).weight = 0;
            else
            if (notes.get(i).beatWeight == 0 && notes.get(i).subWeight == 1)
                notes.get(i).weight = 0;
            else
            if (notes.get(i).beatWeight == 0 && notes.get(i).subWeight == 0)
                notes.get(i).weight = 0;
            // peak is reset here so that rests, which the next loop skips, end with 0.
            notes.get(i).peak = 0;
        }catch (Exception e) {}
    }
    // peak = highest weight within the note's span
    for (i = 0;i < notes.size();i++) {
        if (notes.get(i).span != -1) {
            int mx = notes.get(i).weight;
            i2 = i;
            // No span runs past the end, so i2 stays in range; a span of 3 over weights 8, 0, 2
            // gives peak 8.
            for (; i2 <= i + notes.get(i).span - 1;i2++) {
                if (notes.get(i2).weight > mx)
                    mx = notes.get(i2).weight;
            }
            notes.get(i).peak = mx;
        }
        beatWeights += String.valueOf(notes.get(i).beatWeight) + " ";
        subWeights += String.valueOf(notes.get(i).subWeight) + " ";
        weights += String.valueOf(notes.get(i).weight) + " ";
        peaks += String.valueOf(notes.get(i).peak) + " ";
    }
}
void linkNotes() {
    int start = 0;
    NoteValue prev = null;
    for (NoteValue n : notes) {
        if (!n.symbol.equals("-") && !n.symbol.equals("P")) {
            // start ends as the position of the last sounding step, which computeWeights must
            // already have set.
            start = n.position;
            n.sounding = true;
            // Sounding steps are chained forward and backward in score order, and rests are
            // skipped.
            if (prev != null) {
                prev.next = n;
                n.previous = prev;
            }
            prev = n;
        }else
            n.sounding = false;
    }
    // the last sounding note wraps around to the first one
    for (NoteValue n : notes) {
        // With no sounding step this loop finds nothing, so no wrap link is made.
        if (!n.symbol.equals("-") && !n.symbol.equals("P")) {
            notes.get(start).next = n;
            break;
        }
    }
}
}
