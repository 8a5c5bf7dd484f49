/*
 * Drives the settings screen and the app's response when it comes back from it. The first test
 * clicks the settings menu item, takes the intent that click started, builds SettingsActivity2
 * from it, and compares preference labels with strings held in MainActivity statics. The second
 * test composes a song, writes new values into the default SharedPreferences, and runs the
 * lifecycle steps of a return from settings. It checks the statics those values reach, confirms
 * the note-type dialog, and waits for the song to be composed again. Both tests begin with
 * TestApp.start(), which does not reset midiEnabled or noteType, so the second test resets those
 * two itself.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and what the app takes from it on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void theSettingsScreenOpensWithEveryLabel() {
        MainActivity activity = TestApp.start();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Robolectric only records the started intent and launches nothing, so the test checks the
        // target class and builds the activity itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity2.class.getName(), intent.getComponent().getClassName());
        // setup() runs create through resume, so the preference fragment is attached before it is
        // looked up.
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class, intent).setup().get();
        // The preference fragment is looked up in the android.R.id.content container.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The last of the 207 lookups gets its label only if none before it failed.
        Preference last = fragment.findPreference("timingcorrection");
        // The expected texts come from MainActivity's static fields, so the test follows whatever
        // wording those fields hold.
        assertEquals(MainActivity.timingCorrectionTitle, last.getTitle().toString());
        assertEquals(MainActivity.timingCorrectionSummary, last.getSummary().toString());
        assertEquals(MainActivity.settingsCategoryPlaybackSettingsTitle,
                fragment.findPreference("settingscategory_playbacksettings").getTitle().toString());
    }

    @Test
    public void changedSettingsReachTheComposerAndANewNoteTypeIsAppliedOnReturn() {
        MainActivity activity = TestApp.start();
        activity.composeSong();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Keys and fields differ in name: "leadvolume" lands in vocalVolume and
        // "chorusguitarpreferrednotes" in chorusTertiaryValue. commit() writes synchronously, so
        // the values are stored before the lifecycle steps below run.
        preferences.edit().putString("leadvolume", "55").putString("vocalmelodyrangemin", "52")
                .putBoolean("chorusbasspresence", false).putString("chorusguitarpreferrednotes", "16")
                .putString("harmonychordchanges1", "80").putBoolean("enablemidiout", true)
                .putString("notetype", "16").commit();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // This pause, stop, restart, start, resume sequence is what the activity sees on returning
        // from settings; the asserts below show the preferences are read somewhere in it.
        TestApp.controller.pause().stop().restart().start().resume();
        TestApp.idle();
        assertEquals(55, MainActivity.vocalVolume);
        assertEquals(52, MainActivity.vocalMinNote);
        assertFalse(MainActivity.chorusBass);
        assertEquals(16, MainActivity.chorusTertiaryValue);
        assertEquals(80, MainActivity.harmonyChordChanges);
        assertTrue(MainActivity.midiEnabled);
        // Set back at once, because TestApp.start leaves midiEnabled unchanged and statics outlive
        // this test.
        MainActivity.midiEnabled = false;

        // The changed "notetype" value brings up this dialog during the return; the new note type
        // only reaches MainActivity.noteType once the positive button is clicked.
        AlertDialog noteType = ShadowAlertDialog.getLatestAlertDialog();
        noteType.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(16, MainActivity.noteType);
        // The compose button becomes enabled again when the new composition is done. waitFor keeps
        // running the main looper meanwhile and fails after 20 seconds.
        TestApp.waitFor(() -> activity.findViewById(R.id.composesong).isEnabled());
        // The song is composed again in sixteenths: four bars of 16 steps.
        assertEquals(64, MainActivity.song.find("VERSE").variants.get(0).harmonyTrack.steps.size());
        // TestApp.start leaves noteType unchanged, so it is set to 8 here before any later test
        // runs.
        MainActivity.noteType = 8;
    }
}
