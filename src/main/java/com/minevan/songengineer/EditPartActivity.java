/*
 * Screen for editing one variant of a song section. onCreate finds the section named in the
 * intent, edits a copy of the chosen variant, and fills static instrument lists that every button
 * handler then reads. The lists are split by track type into drums, melody and harmony, and drum
 * hits are restored from a space-separated number string whose bits mark which drum tracks play at
 * each step. The compose, play, lyrics and select handlers act on those lists, and SavePart writes
 * the edited copy back into the section at the same index. Playback runs as a background task that
 * PlaySoundPart and onPause cancel.
 */
package com.minevan.songengineer;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class EditPartActivity extends AppCompatActivity {

    /**
     * Section whose name matches the "element" extra; it stays null when no section matches.
     */
    SongElement element;
    /**
     * Working copy of the variant; all edits go here until SavePart stores it in element.variants.
     */
    SectionData part;
    /**
     * Variant as read from element.variants at partId; the copy in part is made from it.
     */
    SectionData partHolder;
    /**
     * Taken from MainActivity.songParts at uielementid minus one, because the intent carries a
     * 1-based id, and set as the section's lyrics.
     */
    SongPart uiElement;
    String elementName = "";
    String partName = "";
    /**
     * Index into element.variants, used both to read the variant and to replace it on save;
     * defaults to 0.
     */
    int partId = 0;
    LinearLayout notesLayout;
    LinearLayout menuLayout;
    /**
     * Null until the first play; checked for null in onPause but not in PlaySoundPart, whose
     * exception the outer catch absorbs.
     */
    PlaybackEditPartTask playbackTask;


    /**
     * Static, so it outlives any one activity instance; onCreate clears it and refills it in a
     * fixed order: a system copy of harmony, then harmony, vocal, guitar, bass and each drum
     * track.
     */
    static ArrayList<Instrument> parts = new ArrayList<Instrument>();
    /**
     * Subsets of parts filtered by trackType in onCreate; the "system" copy lands in none of them.
     */
    static ArrayList<Instrument> drumParts = new ArrayList<Instrument>();
    static ArrayList<Instrument> melodyParts = new ArrayList<Instrument>();
    static ArrayList<Instrument> harmonyParts = new ArrayList<Instrument>();

    static int maxNoteWidth = 100;
    static int maxNoteHeight = 100;

    static int minNoteWidth = 100;
    static int minNoteHeight = 100;

    /**
     * Static step count taken from part.numNotes; it bounds the per-track loop in PlaySoundPart.
     */
    static int stepCount = 0;
    int beatsCount = 4;

    boolean loopEnabled = false;
    boolean autoScroll = false;
    boolean lyricsEnabled = false;
    boolean composing = false;
    boolean playing = false;


    /**
     * Mutes every instrument in parts, including the system copy.
     */
    public void AllInstrumentsOffPart(View v){
        for (Instrument p: parts ) {
            p.controlView.setSoundOff();
        }
    }

    public void AllInstrumentsOnPart(View v){
        for (Instrument p: parts ) {
            p.controlView.setSoundOn();
        }
    }

    /**
     * Unchecks beats on melody and harmony tracks only; drum beats are cleared separately by
     * ClearDrums.
     */
    public void AllInstrumentsUncheckBeats(View v){

        for (Instrument md: melodyParts) {
            for (NoteView beat: md.beatRows) {
                beat.activeCheckBox.setChecked(false);
            }
        }
        for (Instrument md: harmonyParts) {
            for (NoteView beat: md.beatRows) {
                beat.activeCheckBox.setChecked(false);
            }
        }
    }

    /**
     * The edited copy is not written back here, so leaving without SavePart keeps the stored
     * variant as it was.
     */
    public void BackPart(View v){
        System.gc();
        onBackPressed();
    }

    public void ClearDrums(View v){
        for (Instrument md: drumParts) {
            for (NoteView beat: md.beatRows) {
                beat.activeCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Flagged drum tracks are gathered and named in upper case in a confirm dialog; with none
     * flagged the dialog offers to recompose all drums instead. Any exception while building or
     * showing the dialog is swallowed.
     */
    public void ComposeEditDrumsPart(View v){

        ArrayList<Instrument> composingParts = new ArrayList<Instrument>();
        String partsNameList = "Do you want to compose:";
        for (Instrument pt: drumParts) {
            if (pt.controlView.flagged) {
                composingParts.add(pt);
                partsNameList += "\n" + pt.name.toUpperCase();
            }
        }

        int compCount = composingParts.size();
        try {

            AlertDialog alertDialog;
            if (compCount > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(partsNameList)
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.yesLabel, new ComposeDrumTracksListener(this, composingParts))
                        .setNegativeButton(MainActivity.noLabel, new DialogCancelListener(this));
                alertDialog = builder.create();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage("No instrument is selected. Do you want to recompose all drums instruments?")
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.yesLabel, new RecomposeDrumsListener(this))
                        .setNegativeButton(MainActivity.noLabel, new DismissEditPartDialogListener(this));

                alertDialog = builder.create();
            }

            alertDialog.show();
        }
        catch (Exception ex) {
        }
    }


    /**
     * A track is listed when it is flagged or readCheckedRows returns more than zero. Harmony
     * tracks appear as PIANO with a chord count, melody tracks by name with a note count; for
     * example, a flagged track named guitar with 3 checked rows adds "\nGUITAR - 3 notes". With
     * nothing listed, the dialog offers to recompose all melody instruments.
     */
    public void ComposeEditPart(View v) {
        ArrayList<Instrument> composingParts = new ArrayList<Instrument>();
        String partsNameList = "Do you want to compose:";
        for (Instrument pt : harmonyParts) {
            if (pt.trackType.equals("harmony")) {
                int harmonyCount = pt.readCheckedRows();
                if (pt.controlView.flagged || harmonyCount > 0) {
                    composingParts.add(pt);
                    partsNameList += "\n" + "PIANO";
                    if (harmonyCount > 0) {
                        partsNameList += " - " + String.valueOf(harmonyCount) + " chords";
                    }
                }
            }
        }
        for (Instrument pt : melodyParts) {
            int melodyCount = pt.readCheckedRows();
            if (pt.controlView.flagged || melodyCount > 0) {
                composingParts.add(pt);
                partsNameList += "\n" + pt.name.toUpperCase();
                if(melodyCount >0) {
                    partsNameList += " - " + String.valueOf(melodyCount) + " notes";
                }
            }
        }

        int compCount = composingParts.size();
        try {

            AlertDialog alertDialog;
            if (compCount > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(partsNameList)
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.yesLabel, new ApplyTracksClickListener(this, composingParts))
                        .setNegativeButton(MainActivity.noLabel, new CancelClickListener(this));
                alertDialog = builder.create();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage("No instrument is selected. Do you want to recompose all melody instruments?")
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.yesLabel, new ConfirmResetListener(this))
                        .setNegativeButton(MainActivity.noLabel, new ConfirmCancelClickListener(this));

                alertDialog = builder.create();
            }

            alertDialog.show();
        }
        catch (Exception ex) {
        }
    }

    public void MoveLeftPartPart(View v){

        // The scroll is queued on the view's message queue rather than run at once.
        HorizontalScrollView hsLeft = findViewById(R.id.scrollnotespart);
        hsLeft.post(new ScrollLeftRunnable(this, hsLeft));

    }

    public void MoveRightPartPart(View v){

        HorizontalScrollView hsRight = findViewById(R.id.scrollnotespart);
        hsRight.post(new ScrollRightRunnable(this, hsRight));

    }

    /**
     * The button label doubles as the play state: if it reads the stop label, the running task is
     * cancelled and the label reset. Otherwise the label switches to stop, and playback starts
     * even when sounds are not all loaded, after only a toast.
     */
    public void PlaySoundPart(View v) {
        try {

            Button b = findViewById(R.id.playsoundeditpart);
            if (b.getText().equals(MainActivity.stopLabel)) {
                b.setText(MainActivity.playLabel);
                playbackTask.cancel(true);
                playbackTask.cancelled = true;
                return;
            }

            b.setText(MainActivity.stopLabel);

            if (!MainActivity.soundsLoaded) {
                Toast.makeText(this, "Not all the sounds are loaded yet!", Toast.LENGTH_SHORT).show();

            }

            // Rebuilds each track's markedText with two characters per step, "1 " when selected
            // and two spaces otherwise. With stepCount 4 and steps 0 and 2 selected, the result is
            // "1   1   ". A track with fewer rows than stepCount throws on the missing ones, which
            // the inner catch skips, so its string is shorter.
            for (Instrument i : parts) {

                i.markedText = "";

                for (int k = 0; k < stepCount; k++) {

                    try {
                        i.markedText += (i.beatRows.get(k).selected ? "1" : " ") + " ";
                        i.beatRows.get(k).applyBackgroundColor();
                    } catch (Exception ex) {
                    }

                }

            }

            // On Honeycomb and later execute() runs tasks one at a time, so the thread pool
            // executor lets playback run beside other AsyncTasks.
            playbackTask = new PlaybackEditPartTask(this);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                playbackTask.execute();
        } catch (Exception ex) {
        }

    }
    public void SavePart(View v){

        // Vocal strings are rebuilt before the copy is stored. Removing and then adding at partId
        // keeps the variant at the same index. After this the stored variant and part are the same
        // object, so later edits on this screen reach it without another save.
        part.vocalTrack.rebuildStrings();
        element.variants.remove(partId);
        element.variants.add(partId,part);
        element.transformPhrases(-1);
        MainActivity.elementListView.invalidateViews();

        Toast.makeText(this, elementName+" is saved.", Toast.LENGTH_LONG).show();

    }


    /**
     * Reads the checkbox after the click has toggled it, so checked selects every track and
     * unchecked clears them all.
     */
    public void SelectUnselectAllPart(View v){
        if (((CheckBox)findViewById(R.id.checkbox_allselectedpart)).isChecked())
            selectAllParts();
        else
            deselectAllParts();
    }


    /**
     * The button is disabled during the work and re-enabled on both the normal and the exception
     * path. For each track with lyrics, every row's lyric is reset to "-" with no parts or items,
     * its views are refreshed, and the track's wordsText is shown.
     */
    public void WriteLyricsPart(View v){
        try {
            v.setEnabled(false);

            for (Instrument i : parts)
                if (i.hasLyrics) {

                    for (int j = 0; j < i.beatRows.size(); j++) {
                        i.beatRows.get(j).hasLyric = false;
                        i.beatRows.get(j).lyricText = "-";
                        i.beatRows.get(j).lyricPart = null;
                        i.beatRows.get(j).parts.clear();
                        i.beatRows.get(j).lyricItems.clear();
                        i.beatRows.get(j).refreshLyricAdapter();
                        i.beatRows.get(j).selectLyricItem();
                        i.beatRows.get(j).updateLyricLabel();
                    }

                    i.updateRows();
                    TextView lyricText = findViewById(R.id.lyrictextpart);
                    lyricText.setText(i.wordsText);
                }

            v.setEnabled(true);

        }
        catch (Exception ex) {
            v.setEnabled(true);
        }
    }

    /**
     * flagged is what the compose handlers read; the checkbox is kept in step with it.
     */
    void deselectAllParts(){
        for (Instrument p: parts ) {
            p.controlView.flagged = false;
            p.controlView.selectCheckBox.setChecked(false);
        }
    }
    void selectAllParts() {
        for (Instrument p: parts ) {
            p.controlView.flagged = true;
            p.controlView.selectCheckBox.setChecked(true);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the activity is created with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editpartactivity);

        try {

            notesLayout = findViewById(R.id.layout_notesallpart);
            menuLayout = findViewById(R.id.layout_menupart);

            // Without extras, elementName stays empty, no section matches, part stays null and the
            // track setup below is skipped.
            if (getIntent().getExtras() != null) {

                elementName = getIntent().getStringExtra("element");
                partName = getIntent().getStringExtra("part");
                String uielementid = getIntent().getStringExtra("uielementid");
                setTitle("Song Engineer - Edit " + elementName);

                // A uielementid that is not a number throws here; the outer catch then leaves the
                // screen without tracks.
                uiElement = MainActivity.songParts.get(Integer.parseInt(uielementid) - 1);
                partId = getIntent().getIntExtra("partid", 0);
            }

            // The first section with a matching name is used. part is a copy, so the stored
            // variant is untouched until SavePart.
            for (SongElement e : MainActivity.song.sections) {
                if(e.name.equals(elementName)) {
                    element = e;
                    element.lyrics = uiElement;
                    partHolder = element.variants.get(partId);
                    part = partHolder.copy();

                    break;
                }
            }

            if (this.part != null) {

                // The lists are static and would still hold the previous screen's tracks, so they
                // are cleared before refilling.
                this.parts.clear();
                this.stepCount = part.numNotes;

                // The copy gets type "system" so it sits in parts but in none of the three
                // filtered lists.
                Instrument systemTrack = part.harmonyTrack.copy();
                systemTrack.trackType = "system";

                this.parts.add(systemTrack);
                this.parts.add(part.harmonyTrack);
                this.parts.add(part.vocalTrack);
                this.parts.add(part.guitarTrack);
                this.parts.add(part.bassTrack);

                for (Instrument d : part.drumTracks) {
                    this.parts.add(d);
                }

                this.drumParts.clear();
                this.melodyParts.clear();
                this.harmonyParts.clear();

                for (Instrument instr: this.parts)
                    if (instr.trackType.equals("drums"))
                        drumParts.add(instr);
                    else if (instr.trackType.equals("melody"))
                        melodyParts.add(instr);
                    else if (instr.trackType.equals("harmony"))
                        harmonyParts.add(instr);

            // each number is a bit pattern of the drum tracks that hit at that step
            try {
                String[] drumMasks = part.harmonyTrack.drumText.split(" ");
                for (int i = 0; i < drumMasks.length; i++) {
                    // Example with three drum tracks: "5" gives binary "101", padded with 14 zeros
                    // and cut to the last 3 characters as "101". For m = 1, 2, 3 the code reads
                    // the characters at index 2, 1 and 0, so the first and third tracks are
                    // checked and the second is not; the least significant bit maps to the first
                    // drum track.
                    String binary = Integer.toBinaryString(Integer.parseInt(drumMasks[i]));

                    String bitmask = "00000000000000" + binary;
                    // When there are more drum tracks than characters in the padded string,
                    // substring throws and the catch below ends the restore.
                    bitmask = bitmask.substring(bitmask.length() - drumParts.size());

                    int m = 0;
                    for (Instrument mpt : drumParts) {
                        m++;
                        if (bitmask.substring(drumParts.size() - m, drumParts.size() - (m - 1)).equals("1")) {
                            // A token that is not a number, or a step index past a track's steps,
                            // also throws into the catch, leaving this and all later steps as they
                            // were.
                            mpt.steps.get(i).checked = true;
                        } else {
                            mpt.steps.get(i).checked = false;
                        }
                    }
                }

            }
            catch (Exception ex) {
            }

                      try {

                        // Non-drum views are built first; drum views are built only when
                        // MainActivity.drumsEnabled is set. An exception here skips the rest,
                        // including the lyric text.
                        for (Instrument p : parts) {
                            if(!p.trackType.equals("drums"))
                              p.buildPartView(this);
                        }


                        if (MainActivity.drumsEnabled)
                        for (Instrument p : parts) {
                            if(p.trackType.equals("drums"))
                              p.buildPartView(this);
                        }

                TextView lyricText = findViewById(R.id.lyrictextpart);
                lyricText.setText(part.vocalTrack.wordsText);

            } catch (Exception ex) {
            }

            }
        } catch (Exception ex) {

        }

        try {
            // Button labels come from MainActivity's static label strings.
            Button sp = findViewById(R.id.savepart);
            sp.setText(MainActivity.saveLabel);

            Button lp = findViewById(R.id.lyricspart);
            lp.setText(MainActivity.lyricsLabel);

            Button bp = findViewById(R.id.backpart);
            bp.setText(MainActivity.backLabel);

            Button pp = findViewById(R.id.playsoundeditpart);
            pp.setText(MainActivity.playLabel);
        } catch (Exception ex) {

        }


        try {
            // Closes MainActivity.progressDialog; any exception, such as when none exists, is
            // ignored.
            MainActivity.progressDialog.dismiss();
        }
        catch (Exception ex) {
        }
    }


    /**
     * Cancels playback on leaving the screen and resets the label, so the button reads play on
     * return.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if (playbackTask != null) {
                Button b = findViewById(R.id.playsoundeditpart);
                b.setText(MainActivity.playLabel);
                playbackTask.cancel(true);
                playbackTask.cancelled = true;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
