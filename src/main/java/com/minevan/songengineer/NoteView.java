/*
 * Implements one row of an instrument's step grid as an Android LinearLayout, holding that step's
 * note, chord and lyric choices. Each constructor records the row index, the owning track and a
 * view type, then inflates a layout for drums, melody (with or without lyrics), harmony or system,
 * and wires its spinners and checkbox to listener objects. loadPart turns a "root-type" string
 * into the note spinner's choices through scaleNotes, chordsForScale and the track's pitch range,
 * then reselects the stored note or chord. Lyric parts feed the lyric spinner in plain or
 * reversed-spelling order, and applyLyricParts writes segments into later rows reached through
 * track.beatRows, so rows read and change each other's fields. updateStripes stores the row's
 * shade in backgroundColor so it can be reapplied later.
 */
package com.minevan.songengineer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class NoteView extends LinearLayout {

    /**
     * Found by R.id.lyric_spinner at the end of initUserInterface and backed by lyricAdapter.
     */
    Spinner lyricSpinner;
    /**
     * Built over the lyricItems list itself, so changes to that list show once
     * notifyDataSetChanged is called.
     */
    ArrayAdapter<String> lyricAdapter;
    /**
     * Part whose segments applyLyricParts spreads and whose name selectLyricItem looks for; it is
     * set to null on later rows that receive another row's part.
     */
    LyricWord lyricPart;
    /**
     * Stays null when the inflated layout has no checkbox_active, and every use of it is wrapped
     * in a try.
     */
    CheckBox activeCheckBox;
    /**
     * Every note name from R.array.note_array, plus any "*" chord entries that loadPart appends;
     * selectNoteItem takes noteIndex from positions in this list.
     */
    ArrayList<String> allNotes;
    /**
     * Note spinner choices: "-" and "P" first, then the scale notes within the track's range, then
     * any guitar chord entries.
     */
    ArrayList<String> noteItems;
    /**
     * Points at the MainActivity.chords list itself, which is the same list the chord spinner's
     * adapter shows, so indices line up.
     */
    ArrayList<String> chordItems;
    /**
     * Filled by loadPart, and only for a track named "guitar".
     */
    ArrayList<String> guitarChords;
    TextView noteNumberText;
    Spinner noteSpinner;
    Spinner auxSpinner;
    Spinner chordSpinner;
    /**
     * "-" means no note; selectNoteItem falls back to it when the stored name is no longer
     * offered.
     */
    String note = "-";
    String note2 = "-";
    String note3 = "-";
    String note4 = "-";
    String note5 = "-";
    String note6 = "-";
    /**
     * "-" means no chord; selectChordItem falls back to it when the stored chord is not in
     * chordItems.
     */
    String chord = "-";
    boolean muted = false;
    /**
     * Zero-based position of the row in its track; it drives the row number shown, the stripes and
     * the bar delimiter.
     */
    int rowIndex = 0;
    /**
     * Keeps its old value when selectNoteItem cannot find the note in allNotes.
     */
    int noteIndex = 0;
    boolean hasChord = false;
    boolean edited = false;
    boolean selected = false;
    int lyricSyllables = 1;
    int stride = 1;
    int noteOffset = 0;
    int chordOffset = 0;
    int lyricOffset = 0;
    int beatCount = 0;
    int pitchIndex = 0;
    String chordLabel = "-";
    int lyricPartIndex = 0;
    String lyricLine = "-";
    ArrayList<String> lyricLines = new ArrayList<>();
    int repeatCount = 1;
    boolean enabled = true;
    String tuning = "E3,A3,B3,D4,E4,G4,A4,B4,D5,E5,F#5,G5,B5,E6";
    String viewType = "";
    String lyricTag = "";
    /**
     * Copied from track.hasLyrics before inflation so that melody rows get the lyrics layout.
     */
    boolean lyricsMode = false;
    /**
     * Kept in the same sort order as lyricItems by sortLyrics.
     */
    ArrayList<LyricWord> parts = new ArrayList<>();
    /**
     * Names shown in the lyric spinner; selectLyricItem matches lyricPart.name against them.
     */
    ArrayList<String> lyricItems = new ArrayList<>();
    /**
     * Recomputed by applyLyricText; applyLyricParts treats a row with this flag set as able to
     * take a segment.
     */
    boolean hasLyric = false;
    /**
     * Set by applyLyricParts on each row that receives a segment.
     */
    boolean lyricAssigned = false;
    /**
     * "-" means no text; updateLyricLabel shows it as an empty label.
     */
    String lyricText = "-";
    int lyricIndex = 0;
    boolean locked = false;
    /**
     * Starts null; while it is null, applyLyricText sets the label and then stops at the first
     * field write, leaving hasLyric unchanged.
     */
    SongSettings lyricState = null;
    /**
     * Colour string written by updateStripes and parsed again by applyBackgroundColor.
     */
    String backgroundColor = "#FFFFFFFF";
    /**
     * Owning track: supplies hasLyrics, minNote and maxNote, name, trackType, and beatRows, the
     * list of sibling rows.
     */
    Instrument track;
    Context context;
    /**
     * Set only by the first constructor, through a cast that requires the context to be an
     * EditActivity.
     */
    EditActivity editActivity;
    /**
     * Set only by the second constructor; applyLyricParts needs it to show the rebuilt lyric text.
     */
    EditPartActivity editPartActivity;

    /**
     * Constructor for the grid editor; the context is cast to EditActivity after the UI is built,
     * so any other context type throws ClassCastException there.
     */
    public NoteView(Context context, int i, Instrument track, String type) {
        super(context);
        this.rowIndex = i;
        this.track = track;
        this.viewType = type;
        if (this.track.hasLyrics) {
            this.lyricsMode = true;
        }
        // initUserInterface reads viewType, lyricsMode and rowIndex, so those fields must be set
        // before this call.
        initUserInterface(context);
        this.context = context;
        editActivity = (EditActivity) this.context;
    }

    /**
     * Constructor for the part editor; it builds the UI the same way as the other constructor,
     * then shows the row's checkbox.
     */
    public NoteView(EditPartActivity activity, int i, Instrument track, String type) {
        super(activity);
        this.rowIndex = i;
        this.track = track;
        this.viewType = type;
        if (this.track.hasLyrics) {
            this.lyricsMode = true;
        }
        initUserInterface(activity);
        this.context = activity;
        // The checkbox is null in layouts without checkbox_active; the resulting exception is
        // caught so construction can finish.
        try {
            this.activeCheckBox.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        this.editPartActivity = activity;
    }

    /**
     * Used by the rhyme comparators so that strings compare by their endings; for example "night"
     * becomes "thgin".
     */
    public static String reverse(String str) {
        return new StringBuilder(str).reverse().toString();
    }

    /**
     * Returns the note name steps semitones above the note, using the first match in a table that
     * spans two octaves, so no modulo is needed. Example: "A" is index 9, and with 3 steps index
     * 12 gives "C". A name not in the table leaves i at 0, so the result is counted from C. A step
     * count that runs past index 23 throws, and the catch returns the input unchanged.
     */
    String transposeNote(String note, int steps) {
        String[] letters = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        int i = 0;
        try {
            for (int i2 = 0; i2 < letters.length; i2++) {
                if (letters[i2].equals(note)) {
                    i = i2;
                    break;
                }
            }
            return letters[i + steps];
        } catch (Exception e) {
            return note;
        }
    }

    // Scale degrees are 1-based semitone positions counted from the key note.
    String scaleNotes(String key, String type) {
        // Two octaves of names, so keyIndex (at most 11) plus a degree (at most 12) minus 1 never
        // passes index 22.
        String[] noteNames = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B".split(" ");
        // A type that matches no branch leaves this list empty, so the method returns no note
        // names.
        ArrayList<Integer> numbers = new ArrayList<>();
        if (type.equals("Major")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Minor")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Major Pentatonic")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
        } else if (type.equals("Minor Pentatonic")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Acoustic")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Blues")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Chromatic")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Melodic Minor")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Melodic Minor Asc")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Harmonics")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
        } else if (type.equals("Bebop Major")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Bebop Dominant")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Gypsy")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Phrygian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Lydian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Mixolydian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Locrian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Dorian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Neapolitan Minor")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Neapolitan Major")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Istrian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
        } else if (type.equals("Iwato")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Insen")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("In")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
        } else if (type.equals("Hirajoshi")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
        } else if (type.equals("Yo")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Hungarian minor")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Persian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Flamenco")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Algerian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Enigmatic")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("Half diminished")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Tritone")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Prometheus")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Ukrainian Dorian")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("MajorJ")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(5));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
            numbers.add(Integer.valueOf(11));
            numbers.add(Integer.valueOf(12));
        } else if (type.equals("MinorJ")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Pelog")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(4));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
            numbers.add(Integer.valueOf(11));
        } else if (type.equals("Pelog bem")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(2));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(9));
        } else if (type.equals("Pelog barang")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(7));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
        } else if (type.equals("Slendro")) {
            numbers.add(Integer.valueOf(1));
            numbers.add(Integer.valueOf(3));
            numbers.add(Integer.valueOf(6));
            numbers.add(Integer.valueOf(8));
            numbers.add(Integer.valueOf(10));
        }
        // A key that is not in the table, such as a flat spelling, leaves keyIndex at 0 and builds
        // the scale from C.
        int keyIndex = 0;
        for (int i = 0; i < noteNames.length; i++) {
            if (noteNames[i].equals(key)) {
                keyIndex = i;
                break;
            }
        }
        String result = "";
        for (int i2 = 0; i2 < numbers.size(); i2++) {
            // Example: key "D" is index 2, and Major degrees 1,3,5,6,8,10,12 give indices
            // 2,4,6,7,9,11,13, so the result is "D E F# G A B C#". The trailing space is trimmed
            // on return.
            result = result + noteNames[(keyIndex + numbers.get(i2).intValue()) - 1] + " ";
        }
        return result.trim();
    }

    /**
     * Leaves the backgroundColor field untouched, which is what lets the stripe colour be
     * reapplied later.
     */
    void setRedBackground() {
        // applyBackgroundColor restores the stripe colour afterwards.
        setBackgroundColor(Color.RED);
    }

    /**
     * The whole setup sits in an outer try, so a failing step skips everything after it. The inner
     * tries keep a missing checkbox or spinner from stopping the steps that follow. A viewType
     * other than the four names inflates nothing, so the textnote lookup returns null and setup
     * ends there.
     */
    void initUserInterface(Context context) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (this.viewType.equals("drums")) {
                layoutInflater.inflate(R.layout.beat_view, this);
            } else if (this.viewType.equals("melody")) {
                if (this.lyricsMode) {
                    layoutInflater.inflate(R.layout.beatlyrics_view, this);
                } else {
                    layoutInflater.inflate(R.layout.beatmelody_view, this);
                }
            } else if (this.viewType.equals("harmony")) {
                layoutInflater.inflate(R.layout.beatharmony_view, this);
            } else if (this.viewType.equals("system")) {
                layoutInflater.inflate(R.layout.beatsystem_view, this);
            }
            setBackgroundColor(Color.WHITE);
            this.noteNumberText = findViewById(R.id.textnote);
            // Rows are numbered from 1 on screen.
            this.noteNumberText.setText(String.valueOf(this.rowIndex + 1));
            try {
                this.activeCheckBox = findViewById(R.id.checkbox_active);
                this.activeCheckBox.setOnCheckedChangeListener(new SongCheckBoxListener(this));
            } catch (Exception e) {
            }
            try {
                if (this.viewType.equals("melody")) {
                    this.noteSpinner = findViewById(R.id.note_spinner);
                    // Starts with the full note_array; loadPart later swaps in the scale-filtered
                    // noteItems through refreshNoteAdapter.
                    ArrayAdapter<CharSequence> noteAdapter = ArrayAdapter.createFromResource(context, R.array.note_array, R.layout.spinner_layout_menu);
                    noteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    this.noteSpinner.setAdapter(noteAdapter);
                    this.noteSpinner.setSelection(0);
                    this.noteSpinner.setOnItemSelectedListener(new NoteSpinnerListener(this));
                }
            } catch (Exception e2) {
            }
            try {
                if (this.viewType.equals("harmony") || this.viewType.equals("system")) {
                    this.chordSpinner = findViewById(R.id.chord_spinner);
                    // Uses the MainActivity.chords list, the same list loadPart assigns to
                    // chordItems, so selectChordItem's indices match spinner positions.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, MainActivity.chords);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    this.chordSpinner.setAdapter(arrayAdapter);
                    this.chordSpinner.setSelection(0);
                    this.chordSpinner.setOnItemSelectedListener(new ChordSpinnerListener(this));
                }
            } catch (Exception e3) {
            }
            // Outside any inner try; in a layout without lyric_spinner this throws into the outer
            // catch, and since it is the last step nothing else is skipped.
            this.lyricSpinner = findViewById(R.id.lyric_spinner);
            // The adapter holds lyricItems itself, so later edits to that list reach the spinner
            // after a notify.
            this.lyricAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, this.lyricItems);
            this.lyricAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.lyricSpinner.setAdapter(this.lyricAdapter);
            this.lyricSpinner.setSelection(0);
            this.lyricSpinner.setOnItemSelectedListener(new LyricPartSpinnerListener(this));
        } catch (Exception e4) {
        }
    }

    /**
     * Passes this row's index to the composer's pickPhrase; any exception, including one from a
     * null argument, is swallowed.
     */
    void notifyListener(SongComposer whichgrid) {
        try {
            whichgrid.pickPhrase(this.rowIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Builds chord names at fixed semitone offsets from the key through transposeNote; an "m"
     * suffix marks the minor ones. Example: key "A" with Major gives A, Bm, C#m, D, E, F#m. Types
     * that match no branch use the final else, the same list as Major. A null type throws at the
     * first equals, and the empty list is returned.
     */
    ArrayList<String> chordsForScale(String key, String type) {
        ArrayList<String> chords = new ArrayList<>();
        try {
            if (type.equals("Major") || type.equals("Major Pentatonic")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 9) + "m");
            } else if (type.equals("Minor") || type.equals("Minor Pentatonic") || type.equals("Melodic Minor") ||
                    type.equals("Melodic Minor Asc")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10));
            } else if (type.equals("Blues")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10));
            } else if (type.equals("Chromatic")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 4));
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 6) + "m");
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 8) + "m");
                chords.add(transposeNote(key, 9));
                chords.add(transposeNote(key, 9) + "m");
                chords.add(transposeNote(key, 10));
                chords.add(transposeNote(key, 10) + "m");
                chords.add(transposeNote(key, 11));
                chords.add(transposeNote(key, 11) + "m");
            } else if (type.equals("Dorian")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 10));
            } else if (type.equals("Phrygian")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10) + "m");
            } else if (type.equals("Lydian")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 9) + "m");
                chords.add(transposeNote(key, 11) + "m");
            } else if (type.equals("Mixolydian")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 9) + "m");
                chords.add(transposeNote(key, 10));
            } else if (type.equals("Locrian")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10) + "m");
            } else if (type.equals("Harmonics")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 9) + "m");
            } else if (type.equals("Persian")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 4));
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 8) + "m");
            } else if (type.equals("Neapolitan Minor")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 11));
            } else if (type.equals("Neapolitan Major")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 9) + "m");
                chords.add(transposeNote(key, 11));
            } else if (type.equals("Istrian")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 4) + "m");
            } else if (type.equals("Iwato")) {
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 9) + "m");
            } else if (type.equals("Insen")) {
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7) + "m");
            } else if (type.equals("In")) {
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 9) + "m");
            } else if (type.equals("Hirajoshi")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 8));
            } else if (type.equals("Hungarian minor")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 8) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 11));
                chords.add(transposeNote(key, 11) + "m");
            } else if (type.equals("Flamenco")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 8) + "m");
                chords.add(transposeNote(key, 8));
            } else if (type.equals("Algerian")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 8) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 11));
                chords.add(transposeNote(key, 11) + "m");
            } else if (type.equals("Enigmatic")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 4));
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 8) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10) + "m");
            } else if (type.equals("Half diminished")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10) + "m");
            } else if (type.equals("Tritone")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 10) + "m");
            } else if (type.equals("Prometheus")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 9) + "m");
                chords.add(transposeNote(key, 10));
            } else if (type.equals("Ukrainian Dorian")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 6) + "m");
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 9) + "m");
                chords.add(transposeNote(key, 10));
            } else if (type.equals("MajorJ")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 9) + "m");
                chords.add(transposeNote(key, 10));
            } else if (type.equals("MinorJ")) {
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 5) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10));
                chords.add(transposeNote(key, 10) + "m");
            } else if (type.equals("Pelog")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 3));
                chords.add(transposeNote(key, 3) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 8));
                chords.add(transposeNote(key, 10) + "m");
            } else if (type.equals("Pelog bem")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 1));
                chords.add(transposeNote(key, 1) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 8));
            } else if (type.equals("Pelog barang")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 6) + "m");
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 9) + "m");
            } else if (type.equals("Slendro")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 0) + "m");
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 9) + "m");
            } else if (type.equals("Acoustic")) {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 2));
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 6) + "m");
                chords.add(transposeNote(key, 6));
                chords.add(transposeNote(key, 7) + "m");
                chords.add(transposeNote(key, 9) + "m");
            } else {
                chords.add(transposeNote(key, 0));
                chords.add(transposeNote(key, 2) + "m");
                chords.add(transposeNote(key, 4) + "m");
                chords.add(transposeNote(key, 5));
                chords.add(transposeNote(key, 7));
                chords.add(transposeNote(key, 9) + "m");
            }
        } catch (Exception e) {
        }
        // On an exception the list holds whatever was added before the throw.
        return chords;
    }

    /**
     * With beatUnits of 4 or more, rows are shaded in groups by the integer division of (rowIndex
     * * stepUnits) by beatUnits. Example: stepUnits 1 and beatUnits 4 make rows 0 to 3 white and
     * rows 4 to 7 grey. Smaller beatUnits, including 0, alternate the shade on every row, so that
     * branch never divides. The chosen colour is also saved in backgroundColor.
     */
    void updateStripes() {
        try {
            int i;
            if (MainActivity.beatUnits >= 4) {
                if ((this.rowIndex * MainActivity.stepUnits) / MainActivity.beatUnits % 2 != 0) {
                    i = Color.parseColor("#FFEEEEEE");
                    setBackgroundColor(i);
                    this.backgroundColor = "#FFEEEEEE";
                } else {
                    i = Color.parseColor("#FFFFFFFF");
                    setBackgroundColor(i);
                    this.backgroundColor = "#FFFFFFFF";
                }
            } else if (this.rowIndex % 2 != 0) {
                i = Color.parseColor("#FFEEEEEE");
                setBackgroundColor(i);
                this.backgroundColor = "#FFEEEEEE";
            } else {
                i = Color.parseColor("#FFFFFFFF");
                setBackgroundColor(i);
                this.backgroundColor = "#FFFFFFFF";
            }
        } catch (Exception e) {
        }
        try {
            LinearLayout linearLayout = findViewById(R.id.bardelimiter);
            int visibility = View.GONE;
            // The delimiter shows only on the last row of a bar. Example: stepUnits 1, beatUnits
            // 4, beatsPerBar 4 shows it on rows 15, 31 and so on. A zero product throws, and the
            // catch leaves the visibility as it was.
            if ((this.rowIndex + 1) * MainActivity.stepUnits % (MainActivity.beatUnits * MainActivity.beatsPerBar) == 0) {
                visibility = View.VISIBLE;
            }
            linearLayout.setVisibility(visibility);
        } catch (Exception e2) {
        }
    }

    /**
     * Expects a string such as "D-Major"; without a "-" the second split index throws, and this
     * part is outside any try. It rebuilds both note lists and then reselects the row's stored
     * value for its track type.
     */
    public void loadPart(String rootAndType) {
        int i2 = 0;
        String root = rootAndType.split("-")[0];
        String type = rootAndType.split("-")[1];
        String scaleAsString = scaleNotes(root, type);
        // Rebuilt on every call, so chord entries appended by an earlier load do not pile up.
        this.allNotes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.note_array)));
        this.chordItems = MainActivity.chords;
        this.noteItems = new ArrayList<>();
        // "-" always sits at position 0, which the select methods use as their fallback.
        this.noteItems.add("-");
        this.noteItems.add("P");
        String[] notes = scaleAsString.split(" ");
        ListIterator<String> iterator = this.allNotes.listIterator();
        while (iterator.hasNext()) {
            String noteName = iterator.next();
            // Drops the last character, the octave digit, to get the pitch class; for example
            // "F#3" becomes "F#".
            String pitchClass = noteName.substring(0, noteName.length() - 1);
            for (int i = 0; i < notes.length; i++) {
                if (pitchClass.equals(notes[i])) {
                    NoteValue scaleNote = new NoteValue(noteName);
                    // A scale note is offered only when its pitch lies within the track's
                    // minNote..maxNote range, inclusive at both ends.
                    if (scaleNote.noteNumber() >= this.track.minNote && scaleNote.noteNumber() <= this.track.maxNote) {
                        this.noteItems.add(noteName);
                    }
                    // Stops the scan of scale notes after the first matching pitch class, whether
                    // or not the note was in range.
                    break;
                }
            }
        }
        try {
            if (this.track.name.equals("guitar")) {
                this.guitarChords = chordsForScale(root, type);
                for (String chord : this.guitarChords) {
                    // Counts chords from 1; in Chromatic only even counts pass, which are the
                    // minor entry of each root pair, giving 12 power chords instead of 24.
                    i2 = i2 + 1;
                    if (!MainActivity.scaleType.equals("Chromatic") || (MainActivity.scaleType.equals("Chromatic") && i2 % 2 == 0)) {
                        // Removing "m" turns "C#m" into "*C#5". The entry also goes into allNotes
                        // so that selectNoteItem can find a stored chord note there.
                        this.noteItems.add("*" + chord.replace("m", "") + "5");
                        this.allNotes.add("*" + chord.replace("m", "") + "5");
                    }
                    // Also offers the chord itself, for example "*C#m".
                    if (MainActivity.showFullChords) {
                        this.noteItems.add("*" + chord);
                        this.allNotes.add("*" + chord);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Runs only after noteItems is complete, so the spinner shows the final list.
        refreshNoteAdapter();
        // Reselecting keeps the stored note or chord if it is still offered and resets it to "-"
        // if not.
        if (this.track.trackType.equals("melody")) {
            selectNoteItem();
        }
        if (this.track.trackType.equals("system") || this.track.trackType.equals("harmony")) {
            selectChordItem();
        }
    }

    /**
     * Sorts parts and lyricItems with matching comparators so that their orders agree. rhymeSort
     * compares reversed strings, which groups words by their endings: "light", "night", "day"
     * reverse to "thgil", "thgin", "yad" and stay in that order.
     */
    void sortLyrics() {
        if (MainActivity.rhymeSort) {
            Collections.sort(this.parts, new ReversedPartComparator());
            Collections.sort(this.lyricItems, new ReverseStringComparator());
            // Returns so that only one pair of sorts is applied.
            return;
        }
        Collections.sort(this.parts, new PartComparator());
        Collections.sort(this.lyricItems, new StringComparator());
    }

    /**
     * Parses the stored "#AARRGGBB" string again instead of keeping an int.
     */
    void applyBackgroundColor() {
        setBackgroundColor(Color.parseColor(this.backgroundColor));
    }

    /**
     * Selects the first chordItems entry equal to chord; if none matches, the chord is reset to
     * "-" at position 0. Layouts without a chord spinner are skipped, and a null chordItems
     * (before loadPart) throws into the catch with nothing changed.
     */
    void selectChordItem() {
        try {
            Spinner spinner = findViewById(R.id.chord_spinner);
            if (spinner != null) {
                int i;
                boolean found = false;
                for (i = 0; i < this.chordItems.size(); i++) {
                    if (this.chordItems.get(i).equals(this.chord)) {
                        spinner.setSelection(i);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.chord = "-";
                    spinner.setSelection(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes two separate lookups: noteIndex comes from allNotes, while the spinner position comes
     * from noteItems, because the filtered list has different positions. Example: the first two
     * items are "-" and "P", so the first in-range scale note sits at spinner position 2.
     */
    void selectNoteItem() {
        boolean found = false;
        try {
            ArrayList<String> melodyAdapterRef = this.noteItems;
            int i, i2 = 0;
            for (i = 0; i < this.allNotes.size(); i++) {
                if (this.allNotes.get(i).equals(this.note)) {
                    this.noteIndex = i;
                    break;
                }
            }

            for (i = 0; i < melodyAdapterRef.size(); i++) {
                if (melodyAdapterRef.get(i).equals(this.note)) {
                    this.noteSpinner.setSelection(i);
                    found = true;
                    break;
                }
            }
            // i2 is always 0, the "-" entry. auxSpinner is reset after noteSpinner, so if it
            // throws, note and the note spinner have already been reset.
            if (!found) {
                this.note = "-";
                this.noteSpinner.setSelection(i2);
                this.auxSpinner.setSelection(i2);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows lyricTag in the srichka label, copies the tag and lyricPart into lyricState, and sets
     * hasLyric when the tag is neither "" nor "-". The label is set first so that it updates even
     * when lyricState is null.
     */
    void applyLyricText() {
        try {
            ((TextView) findViewById(R.id.srichka)).setText(this.lyricTag);
            this.lyricState.tag = this.lyricTag;
            this.lyricState.scaleSet = this.lyricPart;
            this.hasLyric = (this.lyricState.tag.equals("") || this.lyricState.tag.equals("-")) ? false : true;
        } catch (Exception e) {
        }
    }

    /**
     * The guard checks the noteSpinner field, which initUserInterface sets only for melody views,
     * so other views keep their adapter.
     */
    void refreshNoteAdapter() {
        Spinner spinner;
        try {
            spinner = findViewById(R.id.note_spinner);
            if (this.noteSpinner != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, this.noteItems);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorts first, then sets a new adapter over the sorted lyricItems. This method has no try, so
     * a layout without lyric_spinner throws to the caller. The last call notifies the older
     * lyricAdapter, which wraps the same list.
     */
    void refreshLyricAdapter() {
        sortLyrics();
        Spinner spinner = findViewById(R.id.lyric_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, this.lyricItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        this.lyricAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the position whose name equals lyricPart.name; no match leaves the selection as it
     * was, and a null lyricPart is caught.
     */
    void selectLyricItem() {
        try {
            Spinner spinner = findViewById(R.id.lyric_spinner);
            for (int i = 0; i < this.lyricItems.size(); i++) {
                if (this.lyricItems.get(i).equals(this.lyricPart.name)) {
                    spinner.setSelection(i);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows "-" as an empty label.
     */
    void updateLyricLabel() {
        try {
            ((TextView) findViewById(R.id.srichka)).setText(this.lyricText.equals("-") ? "" : this.lyricText);
        } catch (Exception e) {
        }
    }

    // Spreads the segments of the selected part over this and the following rows that carry lyrics.
    void applyLyricParts() {
        // Next row to search from; it starts at this row, so the first segment lands here if this
        // row can take lyrics.
        int i = this.rowIndex;
        try {
            // Each segment goes to the first row at or after i that can take a lyric, and i then
            // moves past that row. Example: if rows 0, 2 and 3 qualify, three segments starting
            // from row 0 land on rows 0, 2 and 3. Segments left over after the last qualifying row
            // are not placed.
            for (Token token : this.lyricPart.segments) {
                int i2 = i;
                while (i2 < this.track.beatRows.size()) {
                    // A row qualifies if hasLyric is set or if its lyricText is neither "" nor
                    // "-".
                    if (this.track.beatRows.get(i2).hasLyric || (!this.track.beatRows.get(i2).lyricText.equals("") && !this.track.beatRows.get(i2).lyricText.equals("-"))) {
                        this.track.beatRows.get(i2).lyricText = token.text;
                        this.track.beatRows.get(i2).lyricTag = token.lyric;
                        this.track.beatRows.get(i2).lyricAssigned = true;
                        // Later rows lose their own part and choices so their spinners no longer
                        // offer a part, while the starting row keeps its selection.
                        if (i2 > this.rowIndex) {
                            this.track.beatRows.get(i2).lyricPart = null;
                            this.track.beatRows.get(i2).parts.clear();
                            this.track.beatRows.get(i2).lyricItems.clear();
                            this.track.beatRows.get(i2).refreshLyricAdapter();
                            this.track.beatRows.get(i2).lyricAdapter.notifyDataSetChanged();
                        }
                        // Updates the label and lyricState, and recomputes hasLyric from the new
                        // tag.
                        this.track.beatRows.get(i2).applyLyricText();
                        i = i2 + 1;
                        break;
                    }
                    i2++;
                }
            }
            // The track rebuilds its words text once all segments are placed. If editPartActivity
            // is null, the rebuild has still happened before the exception is caught.
            this.track.rebuildLyricsText();
            ((TextView) this.editPartActivity.findViewById(R.id.lyrictextpart)).setText(this.track.wordsText);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing beyond the default inflation callback.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Orders strings by their reversed spelling, so words with the same ending sort next to each
     * other.
     */
    public class ReverseStringComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return reverse(lhs).compareTo(reverse(rhs));
        }
    }

    /**
     * Plain lexicographic order, used when rhymeSort is off.
     */
    public class StringComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Orders parts by the reversed spelling of name, matching ReverseStringComparator on
     * lyricItems.
     */
    public class ReversedPartComparator implements Comparator<LyricWord> {
        @Override
        public int compare(LyricWord lhs, LyricWord rhs) {
            return reverse(lhs.name).compareTo(reverse(rhs.name));
        }
    }

    /**
     * Orders parts by name, matching StringComparator on lyricItems.
     */
    public class PartComparator implements Comparator<LyricWord> {
        @Override
        public int compare(LyricWord lhs, LyricWord rhs) {
            return lhs.name.compareTo(rhs.name);
        }
    }
}
