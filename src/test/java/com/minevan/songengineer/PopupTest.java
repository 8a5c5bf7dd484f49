/*
 * Tests the popup menu and spinners of each row of the main element list. Helpers find a row's
 * view, open its menu, click an item in the latest popup window, and answer the confirmation
 * dialog that follows. HeldSoundPool blocks background playback at its first sound until the test
 * releases it, so the playing state (row colours, button labels, playIndex) can be checked
 * mid-song. Call hold before playback starts and letGo to end it; the @After method releases any
 * hold and puts the verse statics back. The tall h3000dp qualifier keeps every row laid out, so
 * getChildAt can reach each one.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The menu of a row of the main list, and the row's spinners: play, recompose, clear and edit the structure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp", shadows = PopupTest.HeldSoundPool.class)
public class PopupTest {
    /**
     * Robolectric's clock makes playback's sleeps instant; while held, playback stops on its first
     * sound until released, so a test can act while a song is still playing.
     */
    @Implements(SoundPool.class)
    public static class HeldSoundPool extends ShadowSoundPool {
        /**
         * Counted down when a background thread reaches its first sound, telling the test that
         * playback is under way.
         */
        static volatile CountDownLatch played;
        /**
         * Null when not holding; while set, background plays wait on it.
         */
        static volatile CountDownLatch release;

        @Implementation
        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            int stream = super._play(soundId, left, right, priority, loop, rate, playerId);
            // Only threads other than the main looper block, because blocking the main thread
            // would stall the test itself.
            if (release != null && Looper.myLooper() != Looper.getMainLooper()) {
                played.countDown();
                try {
                    release.await();
                } catch (InterruptedException stopped) {
                    // Restores the interrupt flag that await cleared, so the playback thread can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
            }
            return stream;
        }

        /**
         * Fresh latches for each hold; this must be called before playback starts, or the first
         * sound passes unheld.
         */
        static void hold() {
            played = new CountDownLatch(1);
            release = new CountDownLatch(1);
        }

        static void awaitPlayed() {
            TestApp.waitFor(() -> played.getCount() == 0);
        }

        /**
         * Releases any waiting thread and clears the latch so later sounds play without waiting;
         * it does nothing when nothing is held.
         */
        static void letGo() {
            if (release != null) {
                release.countDown();
                release = null;
            }
        }
    }

    @After
    public void restore() {
        HeldSoundPool.letGo();
        MainActivity.verseRoot = "C";
        MainActivity.verseScale = "Major";
        MainActivity.verseLength = 4;
        MainActivity.verseVariant = "A";
        MainActivity.verseRepeat = 1;
    }

    static ElementListAdapter adapter() {
        return (ElementListAdapter) MainActivity.elementAdapter;
    }

    /** The row as the list shows it now. */
    static View row(int position) {
        // Idling first lets pending list layout finish, so the child views are current.
        TestApp.idle();
        ListView list = MainActivity.elementListView;
        // Child views are indexed from the first visible row, not from the start of the list.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the row's menu and picks the item; returns the item's title as the menu showed it. */
    static String choose(int position, int itemId) {
        row(position).findViewById(R.id.showmenu).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                // Clicks the item through the popup's own list, as a tap would.
                items.performItemClick(null, i, 0);
                TestApp.idle();
                // The title is read as it was before the click, so a test can tell "Play element"
                // apart from the stop label shown while previewing.
                return item.getTitle().toString();
            }
        }
        // Reached when the menu does not offer the item at all.
        throw new AssertionError("no such item");
    }

    /** Picks the item and answers its question with the button; returns the question. */
    static String answer(int position, int itemId, int button) {
        choose(position, itemId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        TestApp.idle();
        return question;
    }

    static void select(int position, int spinnerId, String value) {
        Spinner spinner = row(position).findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                // Idling after the selection lets the spinner's listener apply the change to the
                // song.
                spinner.setSelection(i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no such value " + value);
    }

    static String shown(int position, int spinnerId) {
        return ((Spinner) row(position).findViewById(spinnerId)).getSelectedItem().toString();
    }


    static int rowColor(int position) {
        // A row with no highlight yields colour 0.
        return ((ColorDrawable) row(position).findViewById(R.id.colorzone).getBackground()).getColor();
    }

    /** The first block of the element that the row plays. */
    static SectionData block(int position) {
        return MainActivity.song.sections.get(position).variants.get(0);
    }

    static boolean sounds(Instrument track) {
        // A track sounds when something is left of its melody text after removing rests and "P"
        // tokens.
        return !track.melodyText.replace("-", "").replace("P", "").trim().isEmpty();
    }

    static boolean hits(SectionData block) {
        for (Instrument drum : block.drumTracks) {
            for (SongSettings step : drum.steps) {
                if (step.checked) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Each row plays the element of its own section. */
    static void assertSongFollowsRows() {
        assertEquals(MainActivity.songParts.size(), MainActivity.song.sections.size());
        for (int i = 0; i < MainActivity.songParts.size(); i++) {
            assertEquals(MainActivity.songParts.get(i).section, MainActivity.song.sections.get(i).name);
        }
    }

    static MainActivity startComposed() {
        MainActivity activity = TestApp.start();
        TestApp.finishLoadingSounds();
        activity.composeSong();
        // Rebuilds the list rows so they show the freshly composed song.
        activity.refreshSongViews();
        return activity;
    }

    @Test
    public void playElementPreviewsTheRowUntilChosenAgain() {
        startComposed();
        // Holding before the preview starts makes its first sound wait, keeping the preview
        // playing while it is checked.
        HeldSoundPool.hold();
        assertEquals("Play element", choose(1, R.id.playelement));
        PlaybackTask preview = adapter().previewTask;
        assertTrue(preview.singleMode);
        assertTrue(preview.currentSection == MainActivity.song.sections.get(1));
        HeldSoundPool.awaitPlayed();
        assertTrue(TestApp.anySoundPlayed());
        // A preview marks its row green.
        assertEquals(Color.GREEN, rowColor(1));

        // While previewing, the same item shows the stop label, and choosing it again cancels the
        // preview.
        assertEquals(MainActivity.stopLabel, choose(1, R.id.playelement));
        // The held thread must be released, or the cancelled task could never finish.
        HeldSoundPool.letGo();
        TestApp.waitFor(() -> preview.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(preview.isCancelled());
        assertFalse(preview.running);
        assertEquals(0, rowColor(1));
    }

    @Test
    public void playFromHereStartsTheSongAtTheRow() {
        MainActivity activity = startComposed();
        HeldSoundPool.hold();
        choose(2, R.id.playfromhere);
        PlaybackTask playback = activity.soundTask;
        assertFalse(playback.singleMode);
        Button play = activity.findViewById(R.id.playsound);
        assertEquals(MainActivity.stopLabel, play.getText().toString());
        HeldSoundPool.awaitPlayed();
        // The first sound comes from row 2, which is marked red while it plays.
        assertEquals(2, MainActivity.playIndex);
        // During full-song playback the playing row is red, and rows before it stay unmarked.
        assertEquals(Color.RED, rowColor(2));
        assertEquals(0, rowColor(0));

        HeldSoundPool.letGo();
        TestApp.waitFor(() -> playback.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(MainActivity.playLabel, play.getText().toString());
        // Once playback ends, playIndex goes back to -1 and the button to the play label.
        assertEquals(-1, MainActivity.playIndex);
    }

    /** A recomposition may happen to land on the same notes, so it is asked for up to five times. */
    static boolean recomposes(int item, String before, java.util.function.Supplier<String> part) {
        for (int i = 0; i < 5; i++) {
            answer(1, item, AlertDialog.BUTTON_POSITIVE);
            if (!before.equals(part.get())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recomposeItemsComposeTheirPartOfTheElement() {
        MainActivity activity = TestApp.start();
        // INTRO and VERSE only, so the trial leaves a composition for "Recompose element".
        MainActivity.songParts.subList(2, MainActivity.songParts.size()).clear();
        activity.composeSong();
        activity.refreshSongViews();
        String chords = block(1).harmonyTrack.harmonyText;
        String bass = block(1).bassTrack.melodyText;
        String lead = block(1).vocalTrack.melodyText;
        String guitar = block(1).guitarTrack.melodyText;
        String piano = block(1).harmonyTrack.melodyText;
        String drums = block(1).harmonyTrack.drumText;

        // Answering no must leave the bass unchanged.
        answer(1, R.id.composebass, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(bass, block(1).bassTrack.melodyText);
        assertTrue(answer(1, R.id.composebass, AlertDialog.BUTTON_POSITIVE).contains("VERSE"));
        assertNotEquals(bass, block(1).bassTrack.melodyText);
        assertEquals(lead, block(1).vocalTrack.melodyText);
        // Each new baseline is taken after the previous change, so every later step checks that
        // the item before it left the next track alone.
        bass = block(1).bassTrack.melodyText;
        assertTrue(recomposes(R.id.composelead, lead, () -> block(1).vocalTrack.melodyText));
        assertEquals(guitar, block(1).guitarTrack.melodyText);
        lead = block(1).vocalTrack.melodyText;
        assertTrue(recomposes(R.id.composeguitar, guitar, () -> block(1).guitarTrack.melodyText));
        assertEquals(drums, block(1).harmonyTrack.drumText);
        assertTrue(recomposes(R.id.composedrums, drums, () -> block(1).harmonyTrack.drumText));
        assertEquals(piano, block(1).harmonyTrack.melodyText);
        assertTrue(recomposes(R.id.composepiano, piano, () -> block(1).harmonyTrack.melodyText));
        // Each kept the other instruments and the chords.
        assertEquals(bass, block(1).bassTrack.melodyText);
        assertEquals(lead, block(1).vocalTrack.melodyText);
        assertEquals(chords, block(1).harmonyTrack.harmonyText);

        String introChords = block(0).harmonyTrack.harmonyText;
        String introLead = block(0).vocalTrack.melodyText;
        answer(0, R.id.composeinstruments, AlertDialog.BUTTON_POSITIVE);
        assertNotEquals(introLead, block(0).vocalTrack.melodyText);
        // Recomposing the instruments changes the intro's lead but keeps its chords.
        assertEquals(introChords, block(0).harmonyTrack.harmonyText);

        answer(1, R.id.compose, AlertDialog.BUTTON_POSITIVE);
        // Recomposing the whole element must change the chords and the bass taken together, and
        // leave the chords, bass and lead sounding.
        assertNotEquals(chords + bass, block(1).harmonyTrack.harmonyText + block(1).bassTrack.melodyText);
        assertTrue(sounds(block(1).harmonyTrack) && sounds(block(1).bassTrack) && sounds(block(1).vocalTrack));
    }

    @Test
    public void clearItemsSilenceTheirPartOfTheElement() {
        startComposed();
        String chords = block(1).harmonyTrack.harmonyText;
        String bass = block(1).bassTrack.melodyText;
        String guitar = block(1).guitarTrack.melodyText;

        // Answering no must keep the lead sounding.
        answer(1, R.id.clearlead, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(sounds(block(1).vocalTrack));
        assertTrue(answer(1, R.id.clearlead, AlertDialog.BUTTON_POSITIVE).contains("VERSE"));
        assertFalse(sounds(block(1).vocalTrack));
        assertEquals(bass, block(1).bassTrack.melodyText);
        answer(1, R.id.clearbass, AlertDialog.BUTTON_POSITIVE);
        assertFalse(sounds(block(1).bassTrack));
        assertEquals(guitar, block(1).guitarTrack.melodyText);
        answer(1, R.id.clearguitar, AlertDialog.BUTTON_POSITIVE);
        assertFalse(sounds(block(1).guitarTrack));
        // Checked first, so that the clear below is shown to have removed real hits.
        assertTrue(hits(block(1)));
        answer(1, R.id.cleardrums, AlertDialog.BUTTON_POSITIVE);
        assertFalse(hits(block(1)));
        assertTrue(sounds(block(1).harmonyTrack));
        answer(1, R.id.clearpiano, AlertDialog.BUTTON_POSITIVE);
        assertFalse(sounds(block(1).harmonyTrack));
        // Clearing the piano silences its melody but keeps the chord symbols.
        assertEquals(chords, block(1).harmonyTrack.harmonyText);

        answer(0, R.id.clearall, AlertDialog.BUTTON_POSITIVE);
        SectionData intro = block(0);
        assertFalse(sounds(intro.harmonyTrack) || sounds(intro.bassTrack) || sounds(intro.vocalTrack) || sounds(intro.guitarTrack) || hits(intro));
    }

    @Test
    public void rowSpinnersAndMenuEditTheSongsStructure() {
        MainActivity activity = startComposed();
        // Row 1 plays VERSE, as row 3 does; row 3 follows row 1 and cannot be changed itself.
        assertFalse(row(3).findViewById(R.id.elementroot_spinner).isEnabled());
        select(1, R.id.elementroot_spinner, "D");
        select(1, R.id.elementscale_spinner, "Minor");
        select(1, R.id.elementlength_spinner, "8");
        select(1, R.id.elementphrase_spinner, "AB");
        SongElement verse = MainActivity.song.sections.get(1);
        assertEquals("D", verse.scaleRoot);
        assertEquals("Minor", verse.scaleType);
        assertEquals(8, verse.length);
        assertEquals("AB", verse.phraseType);
        assertEquals("D", MainActivity.verseRoot);
        assertEquals("AB", MainActivity.verseVariant);
        assertEquals("D", shown(3, R.id.elementroot_spinner));
        assertEquals("Minor", shown(3, R.id.elementscale_spinner));
        assertEquals("8", shown(3, R.id.elementlength_spinner));
        assertEquals("AB", shown(3, R.id.elementphrase_spinner));

        // Row 5 is changed from BRIDGE to SECTION1 (beyond the trial, its element stays empty).
        select(5, R.id.element_spinner, activity.getResources().getStringArray(R.array.element_array)[6]);
        assertEquals("SECTION1", MainActivity.songParts.get(5).section);
        assertSongFollowsRows();

        // Add new on row 0 inserts a second INTRO row just below it.
        choose(0, R.id.addnew);
        assertEquals("INTRO", MainActivity.songParts.get(1).section);
        assertSongFollowsRows();
        assertTrue(answer(1, R.id.delete, AlertDialog.BUTTON_POSITIVE).contains("INTRO"));
        // Deleting the added row takes the list back to eight rows.
        assertEquals(8, MainActivity.songParts.size());
        choose(1, R.id.moveup);
        assertEquals("VERSE", MainActivity.songParts.get(0).section);
        assertEquals("INTRO", MainActivity.songParts.get(1).section);
        assertSongFollowsRows();
        // Row 1 is INTRO after the move up; moving it down puts it after CHORUS.
        choose(1, R.id.movedown);
        assertEquals("CHORUS", MainActivity.songParts.get(1).section);
        assertEquals("INTRO", MainActivity.songParts.get(2).section);
        assertSongFollowsRows();

        // Row 1 is now CHORUS, and creating a blank element must silence every track and drum step
        // in it.
        answer(1, R.id.createblankelement, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.blankelementready), ShadowToast.getTextOfLatestToast());
        SectionData chorus = block(1);
        assertFalse(sounds(chorus.harmonyTrack) || sounds(chorus.bassTrack) || sounds(chorus.vocalTrack) || sounds(chorus.guitarTrack) || hits(chorus));
    }

    @Test
    public void melodyHuntRecomposesThePreviewedPartEveryRound() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("melodyhunt", true).putBoolean("playelementloop", true).putString("numloops", "3").commit();
        startComposed();
        ArrayList<Runnable> held = new ArrayList<>();
        // The preview task is only queued here, so it is started but has not played anything.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        choose(1, R.id.playelement);
        String bass = block(1).bassTrack.melodyText;
        // From here tasks run inline, so the preview restarted by the recomposition plays all its
        // rounds during the answer below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        answer(1, R.id.composebass, AlertDialog.BUTTON_POSITIVE);
        // The preview restarted in hunt mode, and the rounds after the first recomposed the bass again.
        String recomposed = "VERSE BASS " + RuntimeEnvironment.getApplication().getString(R.string.isrecomposedautomode);
        assertTrue(ShadowToast.showedToast(recomposed));
        assertNotEquals(bass, block(1).bassTrack.melodyText);
        // All rounds have finished by this point, so the preview is no longer running.
        assertFalse(adapter().previewTask.running);
        // These static flags are put back so hunt mode does not carry into later tests.
        MainActivity.autoMode = false;
        MainActivity.autoPlay = false;
    }
}
