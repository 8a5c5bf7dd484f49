package com.minevan.songengineer;

import java.util.ArrayList;

/**
 * A dictionary word: its name, its syllables (segments, one Token per syllable) and its stress
 * code, one digit per syllable (1 stressed, 0 unstressed, 2 secondary), which is matched against
 * the stress signature of a group of melody notes.
 */
public class LyricWord {
    String name = "";
    /**
     * What a step's word token holds, so new LyricWord(text) rebuilds the word.
     */
    String text = "";
    /**
     * Shared by all dictionary entries of one word; matches() finds them.
     */
    String key = "";
    String code = "";
    ArrayList<Token> segments = new ArrayList<>();

    /**
     * From a dictionary line word;code;vol. syllables is the word with ":" between its syllables.
     */
    public LyricWord(String word, String syllables, String code, String vol) {
        name = word;
        text = word;
        key = word.toLowerCase();
        this.code = code.trim();
        for (String syllable : syllables.split(":")) {
            Token segment = new Token(syllable);
            segment.lyric = syllable;
            segments.add(segment);
        }
    }

    /**
     * From a step's saved word token.
     */
    public LyricWord(String token) {
        this(token.replace(":", ""), token, "", "");
    }

    boolean matches(String key) {
        return this.key.equals(key);
    }

    boolean matchesCode(String stressCode) {
        return code.equals(stressCode);
    }

    /**
     * Same length, and each position equal or a "2" on either side: secondary stress fits both a
     * stressed and an unstressed note.
     */
    boolean matchesCodeLoose(String stressCode) {
        if (code.length() != stressCode.length()) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            char a = code.charAt(i);
            char b = stressCode.charAt(i);
            if (a != b && a != '2' && b != '2') {
                return false;
            }
        }
        return true;
    }

    /**
     * A word does not follow itself.
     */
    boolean isCompatibleWith(LyricWord previous) {
        return previous == null || !name.equals(previous.name);
    }
}
