/*
 * Robolectric tests that drive the two element editors through their real views: the note-by-note
 * editor opened by tapping a row, and the part editor opened from a row's popup menu. Shared
 * helpers start the app, finish sound loading and compose a song with a shortened INTRO, then read
 * cell state back, tap buttons by caption and accept confirmation dialogs. Each test edits cells
 * or recomposes tracks and plays with sounds off or on while watching the shadow sound pools. It
 * then saves and checks that the song model holds the edits. The helpers read static state of
 * MainActivity and the editors, so they need the app started first.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The editors: a whole element note by note, and one part of an element. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Composes the song, as COMPOSE does, with its first element, the INTRO, made two bars long on
     * its row's length spinner first, so that the editors have fewer cells to build.
     */
    static void compose(MainActivity main) {
        // Calls the row's selection listener directly with item 1, so the new length is in place
        // before composeSong runs; a fresh row view from the adapter is enough, and no layout pass
        // is needed.
        Spinner length = MainActivity.elementAdapter.getView(0, null, MainActivity.elementListView).findViewById(R.id.elementlength_spinner);
        length.getOnItemSelectedListener().onItemSelected(length, null, 1, 1);
        main.composeSong();
        main.refreshSongViews();
        TestApp.idle();
    }

    /**
     * Order matters here: the app is started and its sounds marked loaded before compose runs, so
     * callers get an activity whose song already has its elements.
     */
    static MainActivity composed() {
        MainActivity main = TestApp.start();
        TestApp.finishLoadingSounds();
        compose(main);
        return main;
    }


    /**
     * Clears the played-sound record of all five pools, so later checks of played sounds see only
     * the play that follows.
     */
    static void forgetPlayedSounds() {
        for (SoundPool pool : new SoundPool[]{MainActivity.vocalSoundPool, MainActivity.harmonySoundPool,
                MainActivity.bassSoundPool, MainActivity.guitarSoundPool, MainActivity.drumSoundPool}) {
            shadowOf(pool).clearPlayed();
        }
    }

    /**
     * Joins each cell's shown note with single spaces and trims the result, giving the same form
     * as a track's melodyText; cells showing C4, - and P give "C4 - P".
     */
    static String notes(Instrument track) {
        StringBuilder shown = new StringBuilder();
        for (NoteView cell : track.beatRows) {
            shown.append(cell.note).append(' ');
        }
        return shown.toString().trim();
    }

    /**
     * Counts the checked cells and asserts along the way that each cell's check box matches its
     * lyricState.checked, so a hit count also proves that view and model agree.
     */
    static int hits(Instrument track) {
        int count = 0;
        for (NoteView cell : track.beatRows) {
            assertEquals(cell.lyricState.checked, cell.activeCheckBox.isChecked());
            count += cell.activeCheckBox.isChecked() ? 1 : 0;
        }
        return count;
    }

    /** Taps the button that shows the given caption. */
    static void tap(Activity screen, int caption) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(caption), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings regardless of case, so views whose text is only
        // close to the caption are dropped, and exactly one button must remain.
        found.removeIf(view -> !((Button) view).getText().toString().equals(screen.getString(caption)));
        assertEquals(1, found.size());
        found.get(0).performClick();
        TestApp.idle();
    }

    /**
     * Idles so the confirmation just raised is the latest dialog, presses its positive button,
     * idles again so the confirmed work runs, and returns the dialog so callers can read its
     * message.
     */
    static AlertDialog answerYes() {
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return dialog;
    }

    @Test
    public void tappingARowEditsItsWholeElementNoteByNote() {
        MainActivity main = composed();
        ((ListView) main.findViewById(R.id.elementlist)).performItemClick(null, 0, 0);
        // The progress dialog shows as soon as the row is tapped and stays up until the editor has
        // set itself up.
        assertTrue(MainActivity.progressDialog.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("INTRO", intent.getStringExtra("element"));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        TestApp.idle();
        assertFalse(MainActivity.progressDialog.isShowing());

        // One control and one row of cells per track: system, piano, vocal, guitar, bass, ten drums.
        assertEquals(15, ((LinearLayout) edit.findViewById(R.id.layout_menu)).getChildCount());
        LinearLayout rows = edit.findViewById(R.id.layout_notesall);
        assertEquals(15, rows.getChildCount());
        // The two-bar INTRO gives 16 steps, eight per bar, and every row has one cell per step;
        // row 2 is checked as a sample.
        assertEquals(16, EditActivity.noteCount);
        assertEquals(16, ((ViewGroup) rows.getChildAt(2)).getChildCount());
        SectionData block = MainActivity.song.find("INTRO").variants.get(0);
        Instrument vocal = EditActivity.melodyTracks.get(0), kick = EditActivity.drumTracks.get(0);
        // The vocal row must show the element's stored melody, and the kick row as many hits as
        // the stored kick steps have checked.
        assertEquals(block.vocalTrack.melodyText, notes(vocal));
        int kicks = 0;
        for (SongSettings step : block.kickTrack.steps) {
            kicks += step.checked ? 1 : 0;
        }
        assertEquals(kicks, hits(kick));

        // Edit two cells and save them into the element.
        NoteView first = vocal.beatRows.get(0);
        // Picks note item 2 unless the cell already shows it, otherwise item 3, so the selection
        // always changes the cell.
        String note = first.noteItems.get(first.noteItems.get(2).equals(first.note) ? 3 : 2);
        first.noteSpinner.setSelection(first.noteItems.indexOf(note));
        kick.beatRows.get(0).activeCheckBox.toggle();
        // The toggled state is read back rather than assumed, because the kick cell may start out
        // checked or unchecked.
        boolean kicked = kick.beatRows.get(0).activeCheckBox.isChecked();
        TestApp.idle();
        edit.findViewById(R.id.save).performClick();
        assertEquals("INTRO is saved.", ShadowToast.getTextOfLatestToast());
        // The edited cell is step 0, so its note must be the first space-separated token of the
        // saved melody.
        assertEquals(note, block.vocalTrack.melodyText.split(" ")[0]);
        assertEquals(kicked, block.kickTrack.steps.get(0).checked);

        // All instruments off: PLAY walks the cells silently; all on: it sounds. (Robolectric's clock
        // does not wait, so a play runs through at once.) STOP ends a play.
        Button play = edit.findViewById(R.id.playsoundedit);
        tap(edit, R.string.button_alloff);
        for (Instrument track : EditActivity.allTracks) {
            assertEquals("OFF", track.controlView.soundButton.getText().toString());
        }
        forgetPlayedSounds();
        play.performClick();
        // During a play the button carries the stop label, and it returns to the play label when
        // the walk ends.
        assertEquals(MainActivity.stopLabel, play.getText().toString());
        TestApp.waitFor(() -> play.getText().toString().equals(MainActivity.playLabel));
        assertFalse(TestApp.anySoundPlayed());
        // The last vocal cell is left opaque red, showing that the silent walk still reached the
        // final step.
        assertEquals(0xFFFF0000, ((ColorDrawable) vocal.beatRows.get(EditActivity.noteCount - 1).getBackground()).getColor());
        tap(edit, R.string.button_allon);
        play.performClick();
        TestApp.waitFor(() -> play.getText().toString().equals(MainActivity.playLabel));
        assertTrue(TestApp.anySoundPlayed());
        // The first tap starts a play and the second stops it at once, so the label is back to
        // play and the play task is cancelled.
        play.performClick();
        play.performClick();
        assertEquals(MainActivity.playLabel, play.getText().toString());
        assertTrue(edit.playTask.isCancelled());

        HorizontalScrollView scroll = edit.findViewById(R.id.scrollnotes);
        // Move right scrolls the note cells away from the start, and move left brings them back to
        // zero.
        tap(edit, R.string.button_moveright);
        assertTrue(scroll.getScrollX() > 0);
        tap(edit, R.string.button_moveleft);
        assertEquals(0, scroll.getScrollX());

        // Back closes the editor.
        edit.findViewById(R.id.back).performClick();
        assertTrue(edit.isFinishing());
    }

    /** Opens the row's popup menu and picks Edit. */
    static void chooseEdit(MainActivity main, int position) {
        // Uses a freshly built row view from the adapter, so the row need not be laid out; the
        // popup's content is a list of menu items, and the item with the editelement id is
        // clicked.
        MainActivity.elementAdapter.getView(position, null, MainActivity.elementListView).findViewById(R.id.showmenu).performClick();
        TestApp.idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.editelement) {
                items.performItemClick(null, i, 0);
            }
        }
        TestApp.idle();
    }

    @Test
    public void aRowsPopupEditsOnePartOfItsElement() {
        MainActivity main = composed();
        chooseEdit(main, 0);
        AlertDialog phrases = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select phrase to edit", shadowOf(phrases).getTitle().toString());
        // Choosing the first phrase starts the part editor on the INTRO's first variant, whose
        // part list holds one entry for each of the 15 tracks.
        shadowOf(phrases).clickOnItem(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        EditPartActivity edit = Robolectric.buildActivity(EditPartActivity.class, intent).setup().get();
        TestApp.idle();
        SongElement intro = MainActivity.song.find("INTRO");
        assertEquals(intro.variants.get(0).name, edit.part.name);
        assertEquals(15, EditPartActivity.parts.size());
        Instrument vocal = edit.part.vocalTrack, guitar = edit.part.guitarTrack, bass = edit.part.bassTrack;
        Instrument kick = edit.part.kickTrack;

        // The sound button of one track.
        Button sound = vocal.controlView.soundButton;
        // Each click flips soundOn and the caption; two clicks leave the vocal sounding again, so
        // the play that follows is audible.
        sound.performClick();
        assertFalse(vocal.controlView.soundOn);
        assertEquals("OFF", sound.getText().toString());
        sound.performClick();
        assertTrue(vocal.controlView.soundOn);

        Button play = edit.findViewById(R.id.playsoundeditpart);
        forgetPlayedSounds();
        play.performClick();
        assertEquals(MainActivity.stopLabel, play.getText().toString());
        TestApp.waitFor(() -> play.getText().toString().equals(MainActivity.playLabel));
        assertTrue(TestApp.anySoundPlayed());

        // Recompose the melody: with no track chosen, every melody instrument anew.
        tap(edit, R.string.button_composepart);
        // After recomposing, each melody row must show its new melody, and that melody must keep
        // at least one real note once rests "-" and pauses "P" are stripped.
        answerYes();
        for (Instrument track : new Instrument[]{vocal, guitar, bass}) {
            assertEquals(track.melodyText, notes(track));
            assertNotEquals(track.name, track.melodyText.replace("-", "").replace("P", "").trim(), "");
        }
        // With the bass chosen, the bass alone.
        String vocalNotes = vocal.melodyText;
        // Checking the bass's select box limits recomposing to that track: the dialog names BASS,
        // the vocal melody is unchanged, and the bass row matches its new melody.
        bass.controlView.selectCheckBox.setChecked(true);
        tap(edit, R.string.button_composepart);
        assertTrue(shadowOf(answerYes()).getMessage().toString().endsWith("BASS"));
        assertEquals(vocalNotes, vocal.melodyText);
        assertEquals(bass.melodyText, notes(bass));

        // Drums: clear them, recompose them all, then the kick alone.
        tap(edit, R.string.button_cleardrums);
        for (Instrument drum : EditPartActivity.drumParts) {
            assertEquals(0, hits(drum));
        }
        tap(edit, R.string.button_composedrums);
        answerYes();
        // Recomposing all the drums must put at least one hit somewhere among them.
        int all = 0;
        for (Instrument drum : EditPartActivity.drumParts) {
            all += hits(drum);
        }
        assertTrue(all > 0);
        tap(edit, R.string.button_cleardrums);
        // With drums cleared and only the kick selected, only the kick gains hits; the snare
        // staying empty shows the others were left alone.
        kick.controlView.selectCheckBox.setChecked(true);
        tap(edit, R.string.button_composedrums);
        assertTrue(shadowOf(answerYes()).getMessage().toString().endsWith("KICK"));
        assertTrue(hits(kick) > 0);
        assertEquals(0, hits(edit.part.snareTrack));

        edit.findViewById(R.id.savepart).performClick();
        assertEquals("INTRO is saved.", ShadowToast.getTextOfLatestToast());
        // Saving stores the edited part object itself in the element's variants, and the element's
        // first phrase then carries the new bass melody.
        assertTrue(intro.variants.get(0) == edit.part);
        assertEquals(bass.melodyText, intro.phrases.get(0).bassTrack.melodyText);
        edit.findViewById(R.id.backpart).performClick();
        assertTrue(edit.isFinishing());
    }
}
