/*
 * Marks the vocal sound pool as loaded once its final sample finishes loading. When every
 * instrument pool is then marked loaded, it sets the app-wide loaded flag, shows a toast and
 * replaces the load status text.
 */
package com.minevan.songengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class VocalSoundLoadListener implements SoundPool.OnLoadCompleteListener {

    final SoundLoadTask loader;

    VocalSoundLoadListener(SoundLoadTask loader) {
        this.loader = loader;
    }

    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        // Sample 39 is the last vocal pool sound loaded (click, click2, pause, then octaves 6 to 4).
        if (sampleId == 39) {
            loader.vocalSoundsLoaded = true;
            // All five pool flags must be set, and this check runs only when vocal loading ends,
            // so completion is announced here only if the vocal pool finishes last.
            if (loader.vocalSoundsLoaded && loader.guitarSoundsLoaded && loader.bassSoundsLoaded && loader.harmonySoundsLoaded && loader.drumSoundsLoaded) {
                MainActivity.soundsLoaded = true;
                Toast.makeText(loader.activity, loader.activity.resources.getString(R.string.allsoundsloaded), Toast.LENGTH_SHORT).show();
                ((TextView) loader.activity.findViewById(R.id.soundload)).setText("\u00a9 Example Studio");
            }
        }
    }
}
