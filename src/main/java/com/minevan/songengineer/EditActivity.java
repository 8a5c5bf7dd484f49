/*
 * Edits one song part. onCreate finds the section whose name matches the "element" extra and
 * gathers its tracks into the shared static lists: a "system" copy of the harmony track first,
 * then the harmony, vocal, guitar, bass and drum tracks. It then decodes the stored drum masks
 * into per-step checks and builds each track's views. drumTracks, melodyTracks and harmonyTracks
 * hold the same Instrument objects as allTracks, so a change made through any list is seen through
 * all of them. PlaySound turns the note cells into pattern strings before starting a background
 * PlaybackEditTask, and Save copies the cells back into each track's steps, re-encodes the drum
 * checks as one number per step and syncs the section.
 */
package com.minevan.songengineer;

import android.os.AsyncTask;
import android.os.Build;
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

public class EditActivity extends AppCompatActivity {

    /**
     * Read from the "element" extra in onCreate and matched against the section names; it is also
     * used in the window title and in the save toast.
     */
    String elementName = "";  // Selected song part/element
    LinearLayout notesLayout, menuLayout;
    /**
     * Stays null when no section name matches, so no tracks are loaded, and Save's null access
     * ends in its catch, which shows the exception as a toast.
     */
    SongElement selectedElement;

    // Various "global" variables
    static ArrayList<Instrument> allTracks = new ArrayList<Instrument>();
    /**
     * Filled in allTracks order, so a drum track's position in this list is its bit position in
     * each drum mask.
     */
    static ArrayList<Instrument> drumTracks = new ArrayList<Instrument>();
    static ArrayList<Instrument> melodyTracks = new ArrayList<Instrument>();
    static ArrayList<Instrument> harmonyTracks = new ArrayList<Instrument>();
    static int systemVolume = 100;
    static int drumsVolume = 100;
    static int melodyVolume = 100;
    static int harmonyVolume = 100;
    /**
     * Set from the phrase's numNotes in onCreate; it bounds PlaySound's pattern loop.
     */
    static int noteCount = 0;                        // Number of notes in the song part

    // Objects
    PlaybackEditTask playTask;    // The playback task (if any)

    // Other variables
    int noteSpacing = 4;
    boolean soundsPlaying = false;
    boolean editingLocked = false;
    boolean lyricsVisible = false;
    boolean dirtyFlag = false;
    /**
     * Taken from MainActivity.songParts at the "uielementid" extra minus one, so that id is
     * 1-based.
     */
    SongPart selectedItem;                                // Assigned to the element's lyrics
    boolean listenerAttached = false;

    //
    // EVENT HANDLERS
    //

    // Starts or stops playback
    public void PlaySound(View view) {
        try {
            Button b = findViewById(R.id.playsoundedit);
            // The button caption holds the play/stop state. A caption equal to stopLabel means a
            // task is running, so this press cancels it instead of starting another.
            if (b.getText().equals(MainActivity.stopLabel)) {
                b.setText(MainActivity.playLabel);
                playTask.cancel(true);
                playTask.cancelled = true;
                return;
            } else b.setText(MainActivity.stopLabel);
            // The toast only warns; playback still starts below.
            if (!MainActivity.soundsLoaded)
                Toast.makeText(EditActivity.this, "Not all the sounds are loaded yet!", Toast.LENGTH_SHORT).show();

            // Build each track's play pattern and refresh the note colours
            for (Instrument ins : EditActivity.allTracks) {
                // Each step adds two characters, "1 " when selected and two spaces otherwise, so
                // steps selected, unselected, selected give "1   1 ".
                ins.markedText = "";
                for (int i = 0; i < noteCount; i++) {
                    // A track with fewer cells than noteCount throws on get(i); the empty catch
                    // skips that step so the remaining steps and tracks are still processed.
                    try {
                        ins.markedText += (ins.beatRows.get(i).selected ? "1" : " ") + " ";
                        ins.beatRows.get(i).applyBackgroundColor();
                    } catch (Exception ex) {
                    }
                }
            }

            playTask = new PlaybackEditTask(EditActivity.this);
            // From Honeycomb on, the thread-pool executor lets this task run alongside other
            // AsyncTasks instead of queueing behind them on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                playTask.execute();
        } catch (Exception ex) {
        }
    }

    // Save
    public void Save(View view) {

        try {
            // Copy the edited note views back into the track data
            SectionData phrase = selectedElement.phrases.get(0);
            String drumMasks = "";
            int i = 0;
            // One pass per cell of the section's harmony track, so i is the step index and that
            // track's cell count decides how many steps are copied.
            for (NoteView nv : phrase.harmonyTrack.beatRows) {
                for (Instrument ins : EditActivity.allTracks) {
                    try {
                        // Melody tracks, and drum tracks only while drums are enabled, copy all
                        // six cell fields into the step at the same index.
                        if (ins.trackType.equals("melody")) {
                            ins.steps.get(i).rootNote = ins.beatRows.get(i).note;
                            ins.steps.get(i).bassNote = ins.beatRows.get(i).note2;
                            ins.steps.get(i).chordName = ins.beatRows.get(i).chord;
                            ins.steps.get(i).checked = ins.beatRows.get(i).selected;
                            ins.steps.get(i).tag = ins.beatRows.get(i).lyricText;
                            ins.steps.get(i).scaleSet = ins.beatRows.get(i).lyricPart;
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (MainActivity.drumsEnabled && ins.trackType.equals("drums")) {
                            ins.steps.get(i).rootNote = ins.beatRows.get(i).note;
                            ins.steps.get(i).bassNote = ins.beatRows.get(i).note2;
                            ins.steps.get(i).chordName = ins.beatRows.get(i).chord;
                            ins.steps.get(i).checked = ins.beatRows.get(i).selected;
                            ins.steps.get(i).tag = ins.beatRows.get(i).lyricText;
                            ins.steps.get(i).scaleSet = ins.beatRows.get(i).lyricPart;
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (ins.trackType.equals("harmony")) {
                            // A harmony step takes the cell's chord as its root note, while its
                            // chordName comes from allTracks.get(0), the system track.
                            ins.steps.get(i).rootNote = ins.beatRows.get(i).chord;
                            ins.steps.get(i).chordName = EditActivity.allTracks.get(0).beatRows.get(i).chord;
                            if (MainActivity.drumsEnabled) {
                                // Bit j is set when the j-th drum track's cell at this step is
                                // selected; with the first and third drum tracks selected, sum is
                                // 1 + 4 = 5.
                                int sum = 0, j = 0;
                                for (Instrument ins2 : EditActivity.drumTracks) {
                                    if (ins2.beatRows.get(i).selected) sum += Math.pow(2, j);
                                    j++;
                                }
                                // Appended once per step for each harmony-typed track, giving a
                                // space-separated list that onCreate decodes.
                                drumMasks += String.valueOf(sum) + " ";
                            }    // Accumulate drum sums (concatenated via spaces)
                        }
                    } catch (Exception ex) {
                    }
                }
                // The step index advances only after every track has handled this step.
                i++;
            }

            for (Instrument ins : EditActivity.allTracks) {
                // String rebuilding runs only after all steps are copied; tracks with lyrics then
                // copy their three texts into the song's lyrics.
                ins.rebuildStrings();
                if (ins.hasLyrics) {
                    ins.section.song.lyrics.subtitle = ins.wordText;
                    ins.section.song.lyrics.titleText = ins.lyricText;
                    ins.section.song.lyrics.comment = ins.wordsText;
                }
            }
            // With no harmony track, get(0) throws and the outer catch skips the drum masks, the
            // sync and the success toast.
            EditActivity.harmonyTracks.get(0).setHarmony(EditActivity.harmonyTracks.get(0).harmonyText);
            if (MainActivity.drumsEnabled) {
                // Removes the trailing space left by the last mask before storing it as
                // drumText, which onCreate splits on single spaces.
                drumMasks = drumMasks.trim();
                EditActivity.harmonyTracks.get(0).drumText = drumMasks;
            }
            selectedElement.syncPhraseData();
            // The list view in MainActivity is redrawn so it reflects the synced section.
            MainActivity.elementListView.invalidateViews();

            Toast.makeText(EditActivity.this, elementName + " is saved.", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            // Any failure shows the exception text; steps already written before the failure keep
            // their new values.
            Toast.makeText(EditActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // Move left
    public void MoveLeft(View view) {
        HorizontalScrollView scrollView = findViewById(R.id.scrollnotes);
        // Posting runs the scroll task on the UI thread once the scroll view is ready, rather than
        // scrolling immediately.
        scrollView.post(new ScrollLeftTask(this, scrollView));
    }

    // Move right
    public void MoveRight(View view) {
        HorizontalScrollView scrollView = findViewById(R.id.scrollnotes);
        scrollView.post(new ScrollRightTask(this, scrollView));
    }

    // Back/Cancel
    public void Back(View view) {
        onBackPressed();
    }

    public void SelectUnselectAll(View view) {
        CheckBox all = findViewById(R.id.checkbox_allselected);
        // The checkbox state after the click decides whether every track is selected or cleared.
        if (all.isChecked()) selectAll();
        else deselectAll();
    }

    // Turns all sounds off
    public void AllInstrumentsOff(View view) {
        for (Instrument ins : allTracks) ins.controlView.setSoundOff();
    }

    // Turns all sounds on
    public void AllInstrumentsOn(View view) {
        for (Instrument ins : allTracks) ins.controlView.setSoundOn();
    }

    // Writes lyrics to the note cells
    public void WriteLyrics(View view) {
        try {
            // The button stays disabled while the reset runs and is re-enabled on both the normal
            // and the exception path.
            view.setEnabled(false);
            // Go through all the current tracks and reset all lyrics!
            for (Instrument ins : allTracks) {
                if (ins.hasLyrics) {
                    for (int i = 0; i < ins.beatRows.size(); i++) {
                        ins.beatRows.get(i).hasLyric = false;
                        // Each lyric cell goes back to "-" with no part and empty lists before its
                        // adapter, selection and label are refreshed.
                        ins.beatRows.get(i).lyricText = "-";
                        ins.beatRows.get(i).lyricPart = null;
                        ins.beatRows.get(i).parts.clear();
                        ins.beatRows.get(i).lyricItems.clear();
                        ins.beatRows.get(i).refreshLyricAdapter();
                        ins.beatRows.get(i).selectLyricItem();
                        ins.beatRows.get(i).updateLyricLabel();
                    }
                    // The lyric text view is set once per lyric track, so with several such tracks
                    // the last one's wordsText is shown.
                    ins.updateRows();
                    ((TextView) findViewById(R.id.lyrictext)).setText(ins.wordsText);
                }
            }
            view.setEnabled(true);
        } catch (Exception ex) {
            view.setEnabled(true);
        }
    }

    // Deselects/selects all instrument tracks
    void deselectAll() {
        for (Instrument ins : allTracks) {
            // The flag and the checkbox are set together so they agree.
            ins.controlView.flagged = false;
            ins.controlView.selectCheckBox.setChecked(false);
        }
    }

    void selectAll() {
        for (Instrument ins : allTracks) {
            ins.controlView.flagged = true;
            ins.controlView.selectCheckBox.setChecked(true);
        }
    }

    //
    // LIFECYCLE
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it applies to the views created from the
        // layout.
        setTheme(R.style.AppTheme);    // Apply standard theme
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editactivity);

        try {
            notesLayout = findViewById(R.id.layout_notesall);
            menuLayout = findViewById(R.id.layout_menu);

            // Extract the parameters
            if (getIntent().getExtras() != null) {
                elementName = getIntent().getStringExtra("element");
                String uielementId = getIntent().getStringExtra("uielementid");

                setTitle("Song Engineer - Edit " + elementName);
                // A missing or non-numeric id makes parseInt throw, which skips the rest of the
                // setup; the menu captions and dialog dismissal below still run.
                selectedItem = MainActivity.songParts.get(Integer.parseInt(uielementId) - 1);
            }

            findViewById(R.id.checkbox_allselected).setVisibility(View.GONE);

            // Find the element being edited
            for (SongElement e : MainActivity.song.sections) {
                if (e.name.equals(elementName)) {
                    selectedElement = e;
                    // Attaches the chosen song part as the section's lyrics; this is null when the
                    // intent had no extras.
                    selectedElement.lyrics = selectedItem;
                    break;
                }
            }

            // Copy all tracks of a selected song part, if it exists!
            if (selectedElement != null) {
                // The lists are static and outlive this activity, so they are cleared to drop
                // tracks from an earlier edit.
                allTracks.clear();
                SectionData phrase = selectedElement.phrases.get(0);
                noteCount = phrase.numNotes;
                // Added first so it is allTracks.get(0), the track that Save reads chord names
                // from.
                Instrument systemTrack = phrase.harmonyTrack.copy();
                systemTrack.trackType = "system";
                allTracks.add(systemTrack);
                allTracks.add(phrase.harmonyTrack);
                allTracks.add(phrase.vocalTrack);
                allTracks.add(phrase.guitarTrack);
                allTracks.add(phrase.bassTrack);
                for (Instrument drums : phrase.drumTracks) allTracks.add(drums);

                // Organize tracks in arrays that point to the same objects in allTracks
                EditActivity.drumTracks.clear();
                EditActivity.melodyTracks.clear();
                EditActivity.harmonyTracks.clear();
                for (Instrument e : EditActivity.allTracks) {
                    if (e.trackType.equals("drums")) EditActivity.drumTracks.add(e);
                    else if (e.trackType.equals("melody")) EditActivity.melodyTracks.add(e);
                    else if (e.trackType.equals("harmony")) EditActivity.harmonyTracks.add(e);
                }

                // Parse and apply the drum information
                try {
                    // Each value is a bit mask. With three drum tracks and "5", the binary "101"
                    // is padded and cut to its last three characters, "101". j = 0 reads the last
                    // character, so the first track is on, the second off and the third on,
                    // matching Save's encoding.
                    String[] drumvalues = phrase.harmonyTrack.drumText.split(" ");
                    for (int index = 0; index < drumvalues.length; index++) {
                        String drumstring = Integer.toBinaryString(Integer.parseInt(drumvalues[index]));
                        String drumstringExt = "00000000000000" + drumstring;
                        // A value that fails to parse, or a cut longer than the padded string,
                        // throws; the catch leaves the steps from that index on unchanged.
                        drumstringExt = drumstringExt.substring(drumstringExt.length() - EditActivity.drumTracks.size());
                        int j = 0;
                        for (Instrument ins : EditActivity.drumTracks) {
                            boolean switchon = drumstringExt.substring(EditActivity.drumTracks.size() - (j + 1), EditActivity.drumTracks.size() - j).equals("1");
                            if (switchon) ins.steps.get(index).checked = true;
                            else ins.steps.get(index).checked = false;
                            j++;
                        }
                    }
                } catch (Exception ex) {
                }

                try {
                    // Initialize & apply the data to the UI layout
                    for (Instrument ins : EditActivity.allTracks) {
                        // Non-drum views are built first and drum views only when drums are
                        // enabled, so drum views always come last; a failing buildView stops the
                        // builds after it.
                        if (!ins.trackType.equals("drums")) ins.buildView(EditActivity.this);
                    }
                    if (MainActivity.drumsEnabled) {
                        for (Instrument ins : EditActivity.allTracks) {
                            if (ins.trackType.equals("drums")) ins.buildView(EditActivity.this);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }

        // Set the menu button captions
        try {
            ((Button) findViewById(R.id.save)).setText(MainActivity.saveLabel);
            ((Button) findViewById(R.id.lyrics)).setText(MainActivity.lyricsLabel);
            ((Button) findViewById(R.id.back)).setText(MainActivity.backLabel);
            ((Button) findViewById(R.id.playsoundedit)).setText(MainActivity.playLabel);
        } catch (Exception ex) {
        }

        // Dismiss the progress dialog
        try {
            // Reached even when the setup above failed, since those errors are caught, so the
            // dialog does not stay open.
            MainActivity.progressDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Leaving the screen cancels any running playback and resets the caption; playTask is
            // null only until Play is first pressed.
            if (playTask != null) {
                ((Button) findViewById(R.id.playsoundedit)).setText(MainActivity.playLabel);
                playTask.cancel(true);
                playTask.cancelled = true;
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
