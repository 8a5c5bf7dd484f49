/*
 * Checks the app's start. The first test reads the main screen's first state, then marks every
 * sound as loaded and checks that the loading text changes. The second test runs AsyncTasks
 * inline, so the licence check answers during the start. It then checks that no dialog appeared,
 * that the app stays locked, and that composing fills only the first four sections.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's start: the main screen, the sounds, the licence check and the trial. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startShowsTheMainScreenAndLoadsTheSounds() {
        MainActivity activity = TestApp.start();
        assertEquals("COMPOSE\nSONG", ((Button) activity.findViewById(R.id.composesong)).getText().toString());
        assertEquals("PLAY", ((Button) activity.findViewById(R.id.playsound)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.savesong).getVisibility());
        // 100 matches the tempo TestApp.start puts into MainActivity.tempo before launch.
        assertEquals(100, ((NumberPicker) activity.findViewById(R.id.tempopicker)).getValue());
        assertEquals("C", ((Spinner) activity.findViewById(R.id.tonality_spinner)).getSelectedItem().toString());
        // This counts the adapter's rows, not the list's child views, so it holds before any
        // layout pass.
        assertEquals(8, ((ListView) activity.findViewById(R.id.elementlist)).getAdapter().getCount());
        TextView soundLoad = activity.findViewById(R.id.soundload);
        assertEquals(activity.getString(R.string.loadingsounds), soundLoad.getText().toString());

        // This waits until the drum pool holds 12 sound ids, then reports every raw resource as
        // loaded in each pool, skipping those a pool was not given.
        TestApp.finishLoadingSounds();
        assertTrue(MainActivity.soundsLoaded);
        // Only the change away from the loading text is checked, not the new text itself.
        assertFalse(soundLoad.getText().toString().equals(activity.getString(R.string.loadingsounds)));
    }

    @Test
    public void theLicenceCheckAnswersAndLeavesTheAppLockedSoOnlyFourSectionsAreComposed() {
        // The start's tasks run at once, so the licence check has answered when the start ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = TestApp.start();
        // Idling runs what the task posted to the main looper, so any dialog it opened would
        // already exist before the next check.
        TestApp.idle();
        // A null latest dialog means no dialog of any kind was shown during this start.
        assertNull("no Retry/Reload dialog", ShadowDialog.getLatestDialog());
        assertFalse(MainActivity.unlocked);

        activity.composeSong();
        // With the app locked, composing sets limitGenerations, which limits the sections that get
        // variants.
        assertTrue(MainActivity.limitGenerations);
        // INTRO, VERSE, CHORUS and BRIDGE are composed; OUTRO, the fifth section, stays empty.
        assertFalse(MainActivity.song.find("BRIDGE").variants.isEmpty());
        assertTrue(MainActivity.song.find("OUTRO").variants.isEmpty());
    }
}
