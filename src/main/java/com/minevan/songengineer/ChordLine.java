package com.minevan.songengineer;

import java.util.ArrayList;

/**
 * A line of space-separated chord symbols, with span, accent and link fields derived from their
 * order.
 */
public class ChordLine {
    String text = "";
    ArrayList<Chord> syllables = new ArrayList<Chord>();
    /**
     * Splits on single spaces, so double spaces give empty-symbol chords; every chord gets the
     * same octave.
     */
    public ChordLine(String s, int octave) {
        String[] ss = s.split(" ");
        for (int x=0; x < ss.length ; x++) {
            Chord c = new Chord(ss[x],octave);
            syllables.add(c);
        }
    }
    /**
     * Order matters: assignPositions reads the voicing set by computeSpans, and fillNotes needs
     * lastIndex and voicing from both.
     */
    void prepare() {
        computeSpans();
        assignPositions();
        linkSyllables();
        propagateText();
    }
    void prepareFor(SongScore ns) {
        prepare();
        fillNotes(ns);
    }
    /**
     * voicing is the slot count of a chord: itself plus following "-" entries. Example: "C - - G"
     * gives C 3, both dashes -1, G 1. A "-" or "P" at index 0 still gets a span.
     */
    void computeSpans() {
        int len = syllables.size();
        int[] cnt = new int[len];
        text = "";
        try {
            for (int i = 0; i < len; i++) {
                text += syllables.get(i).symbol + " ";
                if ((syllables.get(i).symbol.equals("-") || syllables.get(i).symbol.equals("P"))
                        && i != 0) {
                    syllables.get(i).voicing = -1;
                } else {
                    int cntt = 1;
                    for (int p = i + 1; p < len; p++) {
                        if (!syllables.get(p).symbol.equals("-")) {
                            syllables.get(i).voicing = cntt;
                            break;
                        } else {
                            cntt++;
                        }
                    }
                    syllables.get(i).voicing = cntt;
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Collects notes from ns for slots lastIndex up to lastIndex+voicing-1, skipping "-" and "P";
     * ns needs a note for every slot. A voicing of -1 adds nothing.
     */
    void fillNotes(SongScore ns) {
        for (Chord c : syllables) {
            c.noteObjects.clear();
            for (int i = c.lastIndex; i < c.lastIndex + c.voicing; i++) {
                if (ns.notes.get(i).symbol.equals("-") || ns.notes.get(i).symbol.equals("P")) {
                    continue;
                }
                c.noteObjects.add(ns.notes.get(i));
            }
        }
    }
    void assignPositions() {
        for (int i = 0; i < syllables.size(); i++) {
            syllables.get(i).lastIndex = i;
            try {
                // For offset above 2, position i within its cycle picks spread. Example offset 8:
                // i%8 of 0-1 gives 4, 2-3 gives 0, 4-5 gives 2, 6-7 gives 0.
                if (syllables.get(i).offset > 2) {
                    if (i % syllables.get(i).offset < syllables.get(i).offset / 4) {
                        syllables.get(i).spread = 4;
                    } else if (i % syllables.get(i).offset < syllables.get(i).offset * 2 / 4) {
                        syllables.get(i).spread = 0;
                    } else if (i % syllables.get(i).offset < syllables.get(i).offset * 3 / 4) {
                        syllables.get(i).spread = 2;
                    } else if (i % syllables.get(i).offset < syllables.get(i).offset * 4 / 4) {
                        syllables.get(i).spread = 0;
                    }
                } else if (syllables.get(i).offset == 2) {
                    if (i % syllables.get(i).offset == 0) {
                        syllables.get(i).spread = 4;
                    } else {
                        syllables.get(i).spread = 0;
                    }
                } else if (syllables.get(i).offset == 1) {
                    syllables.get(i).spread = 4;
                }
                // Every fourth position gets 4, other even positions 2, odd positions 0.
                if (i % 4 == 0) {
                    syllables.get(i).duration = 4;
                } else if (i % 2 == 0) {
                    syllables.get(i).duration = 2;
                } else {
                    syllables.get(i).duration = 0;
                }
                // Combinations not listed keep their previous velocity.
                if (syllables.get(i).spread == 4 && syllables.get(i).duration == 4) {
                    syllables.get(i).velocity = 8;
                } else if (syllables.get(i).spread == 4 && syllables.get(i).duration == 2) {
                    syllables.get(i).velocity = 4;
                } else if (syllables.get(i).spread == 4 && syllables.get(i).duration == 0) {
                    syllables.get(i).velocity = 2;
                } else if (syllables.get(i).spread == 2 && syllables.get(i).duration == 4) {
                    syllables.get(i).velocity = 4;
                } else if (syllables.get(i).spread == 2 && syllables.get(i).duration == 2) {
                    syllables.get(i).velocity = 2;
                } else if (syllables.get(i).spread == 2 && syllables.get(i).duration == 0) {
                    syllables.get(i).velocity = 0;
                } else if (syllables.get(i).spread == 0 && syllables.get(i).duration == 4) {
                    syllables.get(i).velocity = 2;
                } else if (syllables.get(i).spread == 0 && syllables.get(i).duration == 2) {
                    syllables.get(i).velocity = 0;
                } else if (syllables.get(i).spread == 0 && syllables.get(i).duration == 0) {
                    syllables.get(i).velocity = 0;
                }
                syllables.get(i).transpose = 0;
            } catch (Exception e) {
            }
        }
        // Each chord that starts a span takes the highest velocity inside its span as transpose.
        // Example: velocities 8, 0, 2 over a span of 3 give 8. Rests keep 0.
        for (int i = 0; i < syllables.size(); i++) {
            if (syllables.get(i).voicing != -1) {
                int nanos = syllables.get(i).velocity;
                for (int j = i; j <= i + syllables.get(i).voicing - 1; j++) {
                    if (syllables.get(j).velocity > nanos) {
                        nanos = syllables.get(j).velocity;
                    }
                }
                syllables.get(i).transpose = nanos;
            }
        }
    }
    /**
     * Each entry's separator is the latest real symbol at or before it; leading "-" or "P" entries
     * get "-".
     */
    void propagateText() {
        String currentText = "-";
        for(int i = 0 ; i < syllables.size() ; i++) {
            if(!syllables.get(i).symbol.equals("-")&&!syllables.get(i).symbol.equals("P")) {
                currentText = syllables.get(i).symbol;
            }
            syllables.get(i).label = currentText;
        }
    }
    /**
     * Links real chords forward through alternateChord and back through relatedChord, locking
     * them; rests are unlocked.
     */
    void linkSyllables() {
        Chord pr = null;
        for(Chord c : syllables) {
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
        // The last entry, even a rest, wraps its alternateChord to the first.
        syllables.get(syllables.size()-1).alternateChord = syllables.get(0);
    }
}
