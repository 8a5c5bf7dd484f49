package com.minevan.songengineer;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app for a test as Android would after a fresh launch. The app's statics outlive one
 * test under Robolectric, so the launch values of those the tests change are put back first.
 */
final class TestApp {
    private TestApp() {
    }

    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        MainActivity.song = null;
        MainActivity.songParts.clear();
        MainActivity.generationCount = 0;
        MainActivity.settingsChanged = false;
        MainActivity.soundsLoaded = false;
        MainActivity.songKey = "C";
        MainActivity.root = "C";
        MainActivity.tempo = 100;
        MainActivity.songsLeft = 0;
        MainActivity.dictionary.clear();
        MainActivity.wordCombinations.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs what the main thread has queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread while background tasks work, until the condition holds (or fails after 20 s). */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether any of the five pools has played a sound. */
    static boolean anySoundPlayed() {
        SoundPool[] pools = {MainActivity.vocalSoundPool, MainActivity.harmonySoundPool, MainActivity.bassSoundPool,
                MainActivity.guitarSoundPool, MainActivity.drumSoundPool};
        for (SoundPool pool : pools) {
            for (java.lang.reflect.Field sound : R.raw.class.getFields()) {
                try {
                    if (shadowOf(pool).wasResourcePlayed(sound.getInt(null))) {
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return false;
    }

    /** Tells the five pools that every sound they were given has loaded, as the device would. */
    static void finishLoadingSounds() {
        waitFor(() -> MainActivity.drumSoundPool != null && MainActivity.drumSoundIds.size() == 12);
        SoundPool[] pools = {MainActivity.vocalSoundPool, MainActivity.harmonySoundPool, MainActivity.bassSoundPool,
                MainActivity.guitarSoundPool, MainActivity.drumSoundPool};
        for (SoundPool pool : pools) {
            for (java.lang.reflect.Field sound : R.raw.class.getFields()) {
                try {
                    shadowOf(pool).notifyResourceLoaded(sound.getInt(null), true);
                } catch (IllegalArgumentException notInThisPool) {
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle();
    }
}
