/*
 * Loads the app's sound samples off the UI thread into five static SoundPool instances on
 * MainActivity, each paired with a static map from a note or drum key to the sound id that
 * SoundPool.load returns. onPreExecute clears MainActivity.soundsLoaded and shows a loading
 * message, then doInBackground runs each enabled section in turn: it creates the pool, attaches a
 * per-section load listener that is handed this task, and issues the loads. The load and loaded
 * flags on this task are the state shared with those listeners, and the variant numbers on
 * MainActivity pick which resource set each melodic section reads. SoundPool.load returns at once
 * and decoding finishes later, so a returned id does not mean the sample is ready. Because each
 * run replaces the static pools and maps, a reference kept from before a run still points at the
 * old pool and map.
 */
package com.minevan.songengineer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Rebuilds the static sound pools and key-to-id maps held by MainActivity, one section per pool in
 * a fixed order: vocal, harmony, bass, guitar, drum.
 */
class SoundLoadTask extends AsyncTask<Void, Integer, String> {
    /**
     * Context for every load and resource lookup, and the source of the status view in
     * onPreExecute. It is set only by the constructor, so a null activity makes doInBackground
     * fail in its first section and return early.
     */
    MainActivity activity = null;

    /**
     * The load flags choose which sections doInBackground runs, and the loaded flags record per
     * section that loading has begun. All start true, so a new task rebuilds all five pools unless
     * a caller clears a load flag before execute. The listeners get this task, which lets them
     * reach these fields.
     */
    boolean loadVocalSounds = true, loadHarmonySounds = true, loadBassSounds = true, loadGuitarSounds = true, loadDrumSounds = true,
            vocalSoundsLoaded = true, harmonySoundsLoaded = true, bassSoundsLoaded = true, guitarSoundsLoaded = true, drumSoundsLoaded = true;

    /**
     * Only stores the activity; no pool or map is touched until the task executes.
     */
    public SoundLoadTask(MainActivity mainActivity) {

        activity = mainActivity;

    }

    // Builds the sound pools and loads their sounds in the task thread.
    // A failure while creating a pool stops all loading; a failure in one octave only skips that octave.
    @Override
    protected String doInBackground(Void... params) {

        // Wraps the whole vocal section. Any exception outside the per-octave try lands in the
        // catch below, which returns before the harmony, bass, guitar and drum sections are
        // attempted.
        try {
            // The audio service lookup sits inside the vocal try, so a failure here also ends the
            // task before any pool is built.
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            // When the flag is false the vocal pool and map are left as they were,
            // vocalSoundsLoaded stays at its current value, and control moves on to the harmony
            // section.
            if (loadVocalSounds) {
                // Each loaded flag is set to false as its section begins, before the pool exists.
                // Nothing in this class sets it back to true.
                vocalSoundsLoaded = false;
                // The legacy flag is checked first and wins over the SDK level check. In the
                // legacy case the vocal pool is still built with the Builder, only without audio
                // attributes.
                if (MainActivity.useLegacySoundPool)
                    MainActivity.vocalSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
                else if (Build.VERSION.SDK_INT >= MainActivity.audioAttributesMinSdk) {
                    // Marks playback as media-usage music, the same attributes that every later
                    // section builds.
                    AudioAttributes audioAttrib = new AudioAttributes.Builder()
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    // One stream means a new vocal note stops the one still sounding instead of
                    // overlapping it.
                    MainActivity.vocalSoundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(1).build();
                } else
                    MainActivity.vocalSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
                // The listener is attached before the first load call, so that completion events
                // for the loads issued below go to it.
                MainActivity.vocalSoundPool.setOnLoadCompleteListener(new VocalSoundLoadListener(this));
                // A fresh map replaces the previous one, so ids that pointed into the old pool do
                // not carry over into the new one.
                MainActivity.vocalSoundIds = new HashMap<String, Integer>();
                MainActivity.vocalSoundIds.clear();
                // Fixed raw resources are referenced directly by R ids and are loaded outside the
                // octave loop, so a bad note resource cannot stop them. The final argument is the
                // load priority, 1 for every load in this task.
                MainActivity.vocalSoundIds.put("click", MainActivity.vocalSoundPool.load(activity, R.raw.click, 1));
                MainActivity.vocalSoundIds.put("click2", MainActivity.vocalSoundPool.load(activity, R.raw.click2, 1));
                // Each of the five pools gets its own "P" entry from the same pause resource,
                // since a sound id is only valid in the pool that loaded it.
                MainActivity.vocalSoundIds.put("P", MainActivity.vocalSoundPool.load(activity, R.raw.pause, 1));

                // Counts down through octaves 6, 5 and 4, giving 12 note keys per octave, or 36
                // note keys plus the three fixed keys when every load succeeds.
                for (int k = 6; k > 3; k--) {
                    // A throw inside one octave keeps the puts that came before it. If the "F5"
                    // load throws, C5 through E5 stay mapped, F5 through B5 are absent, and octave
                    // 4 is still attempted. getIdentifier returns 0 for a name with no raw
                    // resource, and loading id 0 makes the pool's resource lookup throw.
                    try {
                        // Key names are upper case with "#", but raw resource names may hold only
                        // lower-case letters, digits and underscores, so a sharp becomes "s" and
                        // the variant is appended. With k = 6 and vocalSoundVariant 2, key "C#6"
                        // loads resource "cs6_2".
                        MainActivity.vocalSoundIds.put("C" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("c" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        // The sharp spelling differs between key and resource name only here and
                        // on the other "#" lines; natural notes use the same letter in lower case.
                        MainActivity.vocalSoundIds.put("C#" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("cs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("D" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("d" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("D#" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("ds" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("E" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("e" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("F" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("f" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("F#" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("fs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("G" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("g" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("G#" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("gs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("A" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("a" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("A#" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("as" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                        // B is the twelfth and last put of the octave, so reaching it means the
                        // whole octave was issued to the pool.
                        MainActivity.vocalSoundIds.put("B" + String.valueOf(k), MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("b" + String.valueOf(k) + "_" + String.valueOf(MainActivity.vocalSoundVariant), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Returning here skips every later section, and the returned value is not used by
            // onPostExecute.
            return null;
        }

        // Runs only after the vocal section has finished issuing its loads, because the sections
        // run one after another on the same background thread.
        try {
            // Skipping harmony leaves its pool, map and loaded flag as they were, and the bass
            // section still runs.
            if (loadHarmonySounds) {
                harmonySoundsLoaded = false;
                // In the legacy case harmony, bass, guitar and drum use the older constructor: max
                // streams, the music stream type and a source quality of 0. The vocal section
                // instead uses the Builder even in that case.
                if (MainActivity.useLegacySoundPool)
                    MainActivity.harmonySoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
                else if (Build.VERSION.SDK_INT >= MainActivity.audioAttributesMinSdk) {
                    // Same attributes as the vocal pool; only the stream count differs between
                    // sections.
                    AudioAttributes audioAttrib = new AudioAttributes.Builder()
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    // Four streams let up to four harmony sounds play at once. A fifth play stops
                    // one of them.
                    MainActivity.harmonySoundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(4).build();
                } else
                    MainActivity.harmonySoundPool = new SoundPool.Builder().setMaxStreams(4).build();
                // Each section has its own listener class, and each is handed this task.
                MainActivity.harmonySoundPool.setOnLoadCompleteListener(new HarmonySoundLoadListener(this));
                MainActivity.harmonySoundIds = new HashMap<String, Integer>();
                MainActivity.harmonySoundIds.clear();
                // Harmony has no click keys; "P" is its only fixed entry.
                MainActivity.harmonySoundIds.put("P", MainActivity.harmonySoundPool.load(activity, R.raw.pause, 1));
                // Counts up through octaves 3, 4 and 5, the only melodic loop here that ascends.
                // With harmonySoundVariant 1 and k = 3, key "G#3" loads resource "gs3_1".
                for (int k = 3; k <= 5; k++) {
                    try {
                        // Resource names follow the same pattern as the vocal notes, so octaves
                        // shared by two sections read the same file whenever their variant numbers
                        // are equal.
                        MainActivity.harmonySoundIds.put("C" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("c" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("C#" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("cs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("D" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("d" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("D#" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("ds" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("E" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("e" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("F" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("f" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("F#" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("fs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("G" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("g" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("G#" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("gs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("A" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("a" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("A#" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("as" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                        // A full pass yields 36 note keys plus "P".
                        MainActivity.harmonySoundIds.put("B" + String.valueOf(k), MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("b" + String.valueOf(k) + "_" + String.valueOf(MainActivity.harmonySoundVariant), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Reached only for a failure outside the octave loop, such as pool creation or the
            // pause load. It stops bass, guitar and drum loading.
            return null;
        }

        try {
            // Skipping bass leaves its pool, map and loaded flag untouched and moves on to guitar.
            if (loadBassSounds) {
                bassSoundsLoaded = false;
                // The legacy pool here is given 1 stream, matching the Builder branches below.
                if (MainActivity.useLegacySoundPool)
                    MainActivity.bassSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                else if (Build.VERSION.SDK_INT >= MainActivity.audioAttributesMinSdk) {
                    AudioAttributes audioAttrib = new AudioAttributes.Builder()
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    // One stream, as in the vocal pool, so a new bass note takes the only stream
                    // from any bass sound still playing.
                    MainActivity.bassSoundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(1).build();
                } else
                    MainActivity.bassSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
                // Attached before the first bass load so those completions reach the bass
                // listener.
                MainActivity.bassSoundPool.setOnLoadCompleteListener(new BassSoundLoadListener(this));
                MainActivity.bassSoundIds = new HashMap<String, Integer>();
                MainActivity.bassSoundIds.clear();
                // Only "P" is loaded outside the loop, so this and pool creation are the only
                // failures that end the task from this section.
                MainActivity.bassSoundIds.put("P", MainActivity.bassSoundPool.load(activity, R.raw.pause, 1));
                // Counts down through octaves 3, 2 and 1. With bassSoundVariant 2 and k = 1, key
                // "A#1" loads "as1_2".
                for (int k = 3; k > 0; k--) {
                    try {
                        MainActivity.bassSoundIds.put("C" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("c" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("C#" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("cs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("D" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("d" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("D#" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("ds" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("E" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("e" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("F" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("f" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("F#" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("fs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("G" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("g" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("G#" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("gs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("A" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("a" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("A#" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("as" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                        // A full pass gives 36 note keys plus "P".
                        MainActivity.bassSoundIds.put("B" + String.valueOf(k), MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("b" + String.valueOf(k) + "_" + String.valueOf(MainActivity.bassSoundVariant), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Skips the guitar and drum sections.
            return null;
        }

        try {
            // Skipping guitar leaves its pool, map and loaded flag as they were, and the drum
            // section still runs.
            if (loadGuitarSounds) {
                guitarSoundsLoaded = false;
                // The legacy guitar pool has 2 streams, the same count as the Builder branches.
                if (MainActivity.useLegacySoundPool)
                    MainActivity.guitarSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
                else if (Build.VERSION.SDK_INT >= MainActivity.audioAttributesMinSdk) {
                    AudioAttributes audioAttrib = new AudioAttributes.Builder()
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    // Two streams let two guitar sounds overlap.
                    MainActivity.guitarSoundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(2).build();
                } else
                    MainActivity.guitarSoundPool = new SoundPool.Builder().setMaxStreams(2).build();
                // Attached before the first guitar load, like every other section's listener.
                MainActivity.guitarSoundPool.setOnLoadCompleteListener(new GuitarSoundLoadListener(this));
                MainActivity.guitarSoundIds = new HashMap<String, Integer>();
                MainActivity.guitarSoundIds.clear();
                // "P" is the only fixed key in the guitar map.
                MainActivity.guitarSoundIds.put("P", MainActivity.guitarSoundPool.load(activity, R.raw.pause, 1));
                // Counts down through octaves 5, 4, 3 and 2, four octaves, so a full pass gives 48
                // note keys plus "P".
                for (int k = 5; k > 1; k--) {
                    try {
                        // With guitarSoundVariant 3 and k = 5, key "C5" loads "c5_3".
                        MainActivity.guitarSoundIds.put("C" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("c" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("C#" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("cs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("D" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("d" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("D#" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("ds" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("E" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("e" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("F" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("f" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("F#" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("fs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("G" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("g" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("G#" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("gs" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("A" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("a" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        MainActivity.guitarSoundIds.put("A#" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("as" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));

                        // The last note of the octave. An earlier throw in this block skips it and
                        // the notes between, but not the next octave.
                        MainActivity.guitarSoundIds.put("B" + String.valueOf(k), MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("b" + String.valueOf(k) + "_" + String.valueOf(MainActivity.guitarSoundVariant), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Skips the drum section.
            return null;
        }

        // The drum section's catch below returns nothing itself, so any failure here falls through
        // to the final return. That ends the task the same way the earlier sections' returns do.
        try {
            // Skipping drums leaves the drum pool, map and loaded flag untouched.
            if (loadDrumSounds) {
                drumSoundsLoaded = false;
                // The legacy drum pool has 5 streams, matching the Builder branches.
                if (MainActivity.useLegacySoundPool)
                    MainActivity.drumSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                else if (Build.VERSION.SDK_INT >= MainActivity.audioAttributesMinSdk) {
                    AudioAttributes audioAttrib = new AudioAttributes.Builder()
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    // Five streams let up to five drum hits overlap.
                    MainActivity.drumSoundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(5).build();
                } else
                    MainActivity.drumSoundPool = new SoundPool.Builder().setMaxStreams(5).build();
                // Attached before any drum load so their completions reach the drum listener.
                MainActivity.drumSoundPool.setOnLoadCompleteListener(new DrumSoundLoadListener(this));
                MainActivity.drumSoundIds = new HashMap<String, Integer>();
                MainActivity.drumSoundIds.clear();
                // "P" is loaded by R id, so it does not depend on a name lookup like the kit
                // pieces below.
                MainActivity.drumSoundIds.put("P", MainActivity.drumSoundPool.load(activity, R.raw.pause, 1));

                // Drum kit
                MainActivity.drumSoundIds.put("kick", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("kick", "raw", activity.getPackageName()), 1));
                // Drum keys use no octave or variant: the key string is also the raw resource
                // name. No per-item try surrounds these puts, so a throw on any one of them drops
                // it and every later drum key. For example, a failure on "lowtom" leaves "midtom"
                // through "ride" unmapped.
                MainActivity.drumSoundIds.put("snare", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("snare", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hats", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hats", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("cymbal", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("cymbal", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("lowtom", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("lowtom", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("midtom", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("midtom", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hightom", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hightom", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hihatsopen", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hihatsopen", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hihatspedal", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hihatspedal", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("handclap", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("handclap", "raw", activity.getPackageName()), 1));
                // Eleven kit keys plus "P" make twelve drum entries when all loads succeed.
                MainActivity.drumSoundIds.put("ride", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("ride", "raw", activity.getPackageName()), 1));
            }
        } catch (Exception e) {
        }

        // Every path through this method returns null, so the result carries no success or failure
        // information.
        return null;


    }

    /**
     * The background work never calls publishProgress, so this is never invoked with data.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    /**
     * Receives the null result from doInBackground and does nothing with it. Because load
     * completion arrives later through the listeners, the end of this task does not mean the
     * samples are decoded.
     */
    @Override
        // Callback - always run in the UI thread
    protected void onPostExecute(String result) {

    }

    /**
     * Runs on the UI thread before doInBackground starts, which is why it can change the status
     * view.
     */
    @Override
    protected void onPreExecute() {
        // Cleared before any pool is replaced, so whatever checks this static sees sounds as
        // unavailable from the start of the rebuild.
        MainActivity.soundsLoaded = false;
        // findViewById returns null if the current layout has no view with this id, and the
        // setText below would then throw on the UI thread before loading begins.
        TextView status = activity.findViewById(R.id.soundload);
        // The message is read through the activity's own resources field rather than
        // getResources(), so that field must already be set when the task is executed.
        status.setText(activity.resources.getString(R.string.loadingsounds));
    }


}
