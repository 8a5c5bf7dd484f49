/*
 * Holds one line of space-separated chord symbols and derives per-entry timing data from it.
 * prepare must run before fillNotes: computeSpans sets each entry's span (voicing), which
 * assignPositions and fillNotes read, and assignPositions sets the lastIndex that fillNotes reads.
 * linkChords chains the real symbols and propagateText copies the current symbol onto each entry.
 * The symbols "-" and "P" act as placeholders throughout, but only "-" extends the span of the
 * entry before it.
 */
package com.minevan.songengineer;

import java.util.ArrayList;

public class ChordLine {
    /**
     * Each symbol followed by one space; rebuilt from scratch on every computeSpans call, so it
     * stays empty until prepare runs.
     */
    String text = "";
    ArrayList<Chord> chords = new ArrayList<Chord>();
    /**
     * Splits on single spaces, so double spaces give empty-symbol chords; every chord gets the
     * same note type.
     */
    public ChordLine(String s, int noteType) {
        String[] ss = s.split(" ");
        for (int x=0; x < ss.length ; x++) {
            Chord c = new Chord(ss[x],noteType);
            chords.add(c);
        }
    }
    /**
     * Order matters: the second pass of assignPositions reads the voicing spans from computeSpans,
     * and fillNotes (through prepareFor) reads the lastIndex set by assignPositions.
     */
    void prepare() {
        computeSpans();
        assignPositions();
        linkChords();
        propagateText();
    }
    void prepareFor(SongScore ns) {
        prepare();
        fillNotes(ns);
    }
    void computeSpans() {
        int len = chords.size();
        int[] cnt = new int[len];
        text = "";
        try {
            for (int i = 0; i < len; i++) {
                text += chords.get(i).symbol + " ";
                // A "-" or "P" after the first entry gets voicing -1, marking it as part of an
                // earlier span; at index 0 even a placeholder starts a span.
                if ((chords.get(i).symbol.equals("-") || chords.get(i).symbol.equals("P"))
                        && i != 0) {
                    chords.get(i).voicing = -1;
                } else {
                    // Counts this entry plus the run of "-" right after it, and "P" ends the run;
                    // for example "C - - G" gives voicing 3, -1, -1, 1.
                    int cntt = 1;
                    for (int p = i + 1; p < len; p++) {
                        if (!chords.get(p).symbol.equals("-")) {
                            chords.get(i).voicing = cntt;
                            break;
                        } else {
                            cntt++;
                        }
                    }
                    // Reached both after the break and when the run hits the end of the line, so a
                    // trailing "G - -" also gives 3.
                    chords.get(i).voicing = cntt;
                }
            }
        } catch (Exception e) {
        }
    }
    void fillNotes(SongScore ns) {
        for (Chord c : chords) {
            c.noteObjects.clear();
            // Takes the score notes at this entry's span positions and skips placeholder notes;
            // entries with voicing -1 add nothing because the range is empty. The score's notes
            // list must reach lastIndex + voicing - 1.
            for (int i = c.lastIndex; i < c.lastIndex + c.voicing; i++) {
                if (ns.notes.get(i).symbol.equals("-") || ns.notes.get(i).symbol.equals("P")) {
                    continue;
                }
                c.noteObjects.add(ns.notes.get(i));
            }
        }
    }
    /**
     * Works in two passes: first spread, duration and velocity from each index, then transpose as
     * the largest velocity within each span.
     */
    void assignPositions() {
        for (int i = 0; i < chords.size(); i++) {
            chords.get(i).lastIndex = i;
            try {
                // spread follows the entry's place in a cycle of length offset, cut into quarters
                // by integer division: first quarter 4, second 0, third 2, last 0. With offset 8,
                // i%8 of 0–1 gives 4, 2–3 gives 0, 4–5 gives 2 and 6–7 gives 0; offset 3 never
                // yields 4, and offsets below 1 leave spread unchanged.
                if (chords.get(i).offset > 2) {
                    if (i % chords.get(i).offset < chords.get(i).offset / 4) {
                        chords.get(i).spread = 4;
                    } else if (i % chords.get(i).offset < chords.get(i).offset * 2 / 4) {
                        chords.get(i).spread = 0;
                    } else if (i % chords.get(i).offset < chords.get(i).offset * 3 / 4) {
                        chords.get(i).spread = 2;
                    } else if (i % chords.get(i).offset < chords.get(i).offset * 4 / 4) {
                        chords.get(i).spread = 0;
                    }
                } else if (chords.get(i).offset == 2) {
                    if (i % chords.get(i).offset == 0) {
                        chords.get(i).spread = 4;
                    } else {
                        chords.get(i).spread = 0;
                    }
                } else if (chords.get(i).offset == 1) {
                    chords.get(i).spread = 4;
                }
                // duration depends only on i: multiples of 4 get 4, other even indices 2, odd
                // indices 0.
                if (i % 4 == 0) {
                    chords.get(i).duration = 4;
                } else if (i % 2 == 0) {
                    chords.get(i).duration = 2;
                } else {
                    chords.get(i).duration = 0;
                }
                // Velocity is looked up from the (spread, duration) pair, e.g. (4, 4) gives 8 and
                // (2, 2) gives 2; a spread other than 0, 2 or 4 keeps the previous velocity.
                if (chords.get(i).spread == 4 && chords.get(i).duration == 4) {
                    chords.get(i).velocity = 8;
                } else if (chords.get(i).spread == 4 && chords.get(i).duration == 2) {
                    chords.get(i).velocity = 4;
                } else if (chords.get(i).spread == 4 && chords.get(i).duration == 0) {
                    chords.get(i).velocity = 2;
                } else if (chords.get(i).spread == 2 && chords.get(i).duration == 4) {
                    chords.get(i).velocity = 4;
                } else if (chords.get(i).spread == 2 && chords.get(i).duration == 2) {
                    chords.get(i).velocity = 2;
                } else if (chords.get(i).spread == 2 && chords.get(i).duration == 0) {
                    chords.get(i).velocity = 0;
                } else if (chords.get(i).spread == 0 && chords.get(i).duration == 4) {
                    chords.get(i).velocity = 2;
                } else if (chords.get(i).spread == 0 && chords.get(i).duration == 2) {
                    chords.get(i).velocity = 0;
                } else if (chords.get(i).spread == 0 && chords.get(i).duration == 0) {
                    chords.get(i).velocity = 0;
                }
                // Reset so that only span heads get a transpose in the second pass; placeholders
                // with voicing -1 keep 0.
                chords.get(i).transpose = 0;
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < chords.size(); i++) {
            // Each span head takes the largest velocity in its span: with every offset 4, "C - -
            // G" has velocities 8, 0, 2, 0, so C gets 8 and G gets 0.
            if (chords.get(i).voicing != -1) {
                int maxVelocity = chords.get(i).velocity;
                for (int j = i; j <= i + chords.get(i).voicing - 1; j++) {
                    if (chords.get(j).velocity > maxVelocity) {
                        maxVelocity = chords.get(j).velocity;
                    }
                }
                chords.get(i).transpose = maxVelocity;
            }
        }
    }
    /**
     * Each entry's label is the latest real symbol at or before it; leading "-" or "P" entries
     * get "-".
     */
    void propagateText() {
        String currentText = "-";
        for(int i = 0 ; i < chords.size() ; i++) {
            if(!chords.get(i).symbol.equals("-")&&!chords.get(i).symbol.equals("P")) {
                currentText = chords.get(i).symbol;
            }
            chords.get(i).label = currentText;
        }
    }
    /**
     * Chains the real symbols forward through alternateChord and backward through relatedChord,
     * passing over placeholders, which are marked unlocked.
     */
    void linkChords() {
        Chord pr = null;
        for(Chord c : chords) {
            if(!c.symbol.equals("-")&&!c.symbol.equals("P")) {
                c.locked = true;
                if(pr!=null) {
                    pr.alternateChord = c;
                    c.relatedChord = pr;
                }
                pr = c;
            } else {
                c.locked = false;
            }
        }
        // The last entry, real or placeholder, wraps around to the first; this needs at least one
        // entry, since index size()-1 is read.
        chords.get(chords.size()-1).alternateChord = chords.get(0);
    }
}
