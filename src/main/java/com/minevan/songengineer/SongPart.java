package com.minevan.songengineer;

import android.view.View;

/**
 * One row of the element list: which section plays there, in what key, scale, length and phrase
 * pattern, with the lyrics written for it.
 */
class SongPart {
    String section;
    String key;
    String scale;
    int beats;
    Boolean enabled;
    String variant;
    int repeatCount = 0;
    /** The readable lyrics, shown under the row. */
    String comment = "";
    /** The lyrics per step and the words per step, as the editors write them. */
    String titleText = "";
    String subtitle = "";
    int position = 0;
    /** The row's view while it is on screen, and the song's element that the row plays. */
    View view;
    SongElement track;
    MainActivity activity;

    SongPart(String section, String key, String scale, int beats, Boolean enabled, String variant, MainActivity activity) {
        this.section = section;
        this.key = key;
        this.scale = scale;
        this.beats = beats;
        this.enabled = enabled;
        this.variant = variant;
        this.activity = activity;
    }
}
