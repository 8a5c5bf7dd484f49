/*
 * Watches SoundPool load completions for the bass group and records when the bass sample finishes.
 * Whichever group listener sets the last of the five flags on the shared SoundLoadTask also sets
 * the app-wide soundsLoaded flag and tells the user.
 */
package com.minevan.songengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class BassSoundLoadListener implements SoundPool.OnLoadCompleteListener {

    final SoundLoadTask loader;

    BassSoundLoadListener(SoundLoadTask loader) {
        this.loader = loader;
    }

    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        // Sample 37 is the last bass sound loaded (pause, then octaves 3 to 1).
        if (sampleId == 37) {
            loader.bassSoundsLoaded = true;
            // This listener has just set its own flag, so the other four flags decide the outcome.
            // If any is still false, this listener only records bass as done.
            if (loader.vocalSoundsLoaded && loader.guitarSoundsLoaded && loader.bassSoundsLoaded && loader.harmonySoundsLoaded && loader.drumSoundsLoaded) {
                MainActivity.soundsLoaded = true;
                Toast.makeText(loader.activity, loader.activity.resources.getString(R.string.allsoundsloaded), Toast.LENGTH_SHORT).show();
                ((TextView) loader.activity.findViewById(R.id.soundload)).setText("\u00a9 Example Studio");
            }
        }
    }
}
