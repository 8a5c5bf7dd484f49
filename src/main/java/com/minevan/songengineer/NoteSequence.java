/*
 * Splits a space-separated note string into Token objects and derives timing and stress values for
 * each token from its position. refresh() must run its passes in order: computeSpans() sets each
 * token's scale, computeLevels() needs those scales and also writes each token's index, and
 * linkNotes() relies on those indexes to chain the sounding tokens. A "-" token lengthens the note
 * before it, and both "-" and empty tokens are left out of the chain.
 */
package com.minevan.songengineer;

import java.util.ArrayList;

public class NoteSequence {
    /**
     * Rebuilt by computeSpans() as each token's text followed by one space, and stays empty after
     * construction until refresh() runs.
     */
    String text = "";
    ArrayList<Token> notes = new ArrayList<>();

    public NoteSequence(String text,int weight) {
        // Splitting on a single space keeps empty pieces between double spaces, so "C  D" gives C,
        // "" and D, and an empty input yields one token with empty text.
        String[] splitText = text.split(" ");
        for (String notetext : splitText) {
            Token token = new Token(notetext,weight);
            notes.add(token);
        }
    }

    void refresh() {
        computeSpans();
        computeLevels();
        linkNotes();
    }

    /**
     * Links each token that is neither "-" nor empty to the previous such token through next and
     * prev, then points the last one's next back at the first, so next forms a loop while the
     * first token's prev is not set here. For "C - D" this gives C.next=D, D.prev=C and D.next=C;
     * a single sounding token points to itself, and with none nothing is linked.
     */
    void linkNotes() {
        Token temp_previous = null;
        int last_valid_note_index=0;
        for (Token note : notes) {
            if (!note.text.equals("-") && !note.text.equals("")) {
                // index is written by computeLevels(), which is why refresh() calls this pass
                // last.
                last_valid_note_index = note.index;
                if (temp_previous!=null) {
                    temp_previous.next = note;
                    note.prev = temp_previous;
                }
                temp_previous = note;
            }
        }
        for (Token note : notes) {
            if (!note.text.equals("-") && !note.text.equals("")) {
                notes.get(last_valid_note_index).next = note;
                break;
            }
        }
    }

    /**
     * Gives each token that starts a note a scale of 1 plus the number of "-" tokens right after
     * it, and marks later "-" or empty tokens with -1. For "C - - D" this gives C 3, both dashes
     * -1 and D 1. An empty token does not lengthen the note before it, and the token at position 0
     * gets a count even when it is "-".
     */
    void computeSpans() {
        int temp_span;
        int size=notes.size();
        int[] span_array = new int[size];
        text = "";
        for (int note_index=0; note_index < size; note_index++) {
            try {
                text += notes.get(note_index).text + " ";
                if ((notes.get(note_index).text.equals("-") || notes.get(note_index).text.equals("")) && note_index != 0) {
                    notes.get(note_index).scale = -1;
                } else {
                    temp_span = 1;
                    for (int k = note_index + 1; k < size; k++) {
                        if (notes.get(k).text.equals("-")) {
                            temp_span++;
                        } else {
                            notes.get(note_index).scale = temp_span;
                            break;
                        }
                    }
                    // Also covers dashes that run to the end of the list, where the inner break is
                    // never reached.
                    notes.get(note_index).scale = temp_span;
                }
            } catch (Exception ex) {
                break;
            }
        }
    }

    void computeLevels() {
        for (int note_index = 0; note_index < notes.size(); note_index++) {
            notes.get(note_index).index = note_index;
            try {
                if (notes.get(note_index).weight > 2) {
                    // Splits the cycle of weight positions into integer quarters. With weight 8,
                    // positions 0-1 get sub 4, 2-3 get 0, 4-5 get 2 and 6-7 get 0. A weight of
                    // zero or below matches no branch and leaves sub unchanged.
                    if (note_index % notes.get(note_index).weight < (notes.get(note_index).weight / 4)) {
                        notes.get(note_index).sub = 4;
                    } else if (note_index % notes.get(note_index).weight < (notes.get(note_index).weight *2 / 4)) {
                        notes.get(note_index).sub = 0;
                    } else if (note_index % notes.get(note_index).weight < (notes.get(note_index).weight *3 / 4)) {
                        notes.get(note_index).sub = 2;
                    } else if (note_index % notes.get(note_index).weight < (notes.get(note_index).weight *4 / 4)) {
                        notes.get(note_index).sub = 0;
                    }
                } else if (notes.get(note_index).weight == 2) {
                    if (note_index % notes.get(note_index).weight == 0) {
                        notes.get(note_index).sub = 4;
                    } else {
                        notes.get(note_index).sub = 0;
                    }
                } else if (notes.get(note_index).weight == 1) {
                    notes.get(note_index).sub = 4;
                }
                // count depends only on the absolute index: every fourth token gets 4, other even
                // tokens get 2 and odd tokens get 0.
                if (note_index % 4 == 0) {
                    notes.get(note_index).count = 4;
                } else if (note_index % 2 == 0) {
                    notes.get(note_index).count = 2;
                } else {
                    notes.get(note_index).count = 0;
                }
                // Combines sub and count through a fixed table. With weight 8, index 0 has sub 4
                // and count 4, which gives tier 8. Index 4 has sub 2 and count 4, which gives tier
                // 4.
                if (notes.get(note_index).sub == 4 && notes.get(note_index).count == 4) {
                    notes.get(note_index).tier = 8;
                } else if (notes.get(note_index).sub == 4 && notes.get(note_index).count == 2) {
                    notes.get(note_index).tier = 4;
                } else if (notes.get(note_index).sub == 4 && notes.get(note_index).count == 0) {
                    notes.get(note_index).tier = 2;
                } else if (notes.get(note_index).sub == 2 && notes.get(note_index).count == 4) {
                    notes.get(note_index).tier = 4;
                } else if (notes.get(note_index).sub == 2 && notes.get(note_index).count == 2) {
                    notes.get(note_index).tier = 2;
                } else if (notes.get(note_index).sub == 2 && notes.get(note_index).count == 0) {
                    notes.get(note_index).tier = 0;
                } else if (notes.get(note_index).sub == 0 && notes.get(note_index).count == 4) {
                    notes.get(note_index).tier = 2;
                } else if (notes.get(note_index).sub == 0 && notes.get(note_index).count == 2) {
                    notes.get(note_index).tier = 0;
                } else if (notes.get(note_index).sub == 0 && notes.get(note_index).count == 0) {
                    notes.get(note_index).tier = 0;
                }
                // Reset here so that continuation tokens, which the next loop skips, end with slot
                // 0.
                notes.get(note_index).slot = 0;
            } catch (Exception ex) {
            }
        }
        for (int note_index=0; note_index < notes.size(); note_index++) {
            if (notes.get(note_index).scale != -1) {
                int temp_slot = notes.get(note_index).tier;
                // Scans the note and the dashes it holds. Because computeSpans() counts only
                // tokens that follow in the list, the scan stays inside it. For "C - - D" with
                // weight 8, C takes the highest of tiers 8, 2 and 0, so its slot is 8.
                for (int i = note_index; i <= (note_index + notes.get(note_index).scale - 1); i++) {
                    if (notes.get(i).tier > temp_slot) {
                        temp_slot = notes.get(i).tier;
                    }
                }
                notes.get(note_index).slot = temp_slot;
            }
        }
        // Slots 4 and 8 give span 1, slot 2 gives span 2 only while MainActivity.mediumAccents is
        // set, and anything else, including every continuation token, gives 0.
        for (int note_index = 0; note_index < notes.size(); note_index++) {
            if (notes.get(note_index).slot > 2) {
                notes.get(note_index).span=1;
            } else if (notes.get(note_index).slot == 2 && MainActivity.mediumAccents) {
                notes.get(note_index).span=2;
            } else {
                notes.get(note_index).span=0;
            }
        }
    }
}
