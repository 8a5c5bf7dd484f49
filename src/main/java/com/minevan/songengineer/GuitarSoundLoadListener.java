package com.minevan.songengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class GuitarSoundLoadListener implements  SoundPool.OnLoadCompleteListener {

    final SoundLoadTask loader;

    GuitarSoundLoadListener(SoundLoadTask loader) {
        this.loader = loader;
    }

    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        // Only the load completion for sample 35 counts. It marks the guitar sounds as loaded, and
        // the "all loaded" flag, toast and label update happen only when the other four groups are
        // already flagged too.
        if (sampleId == 35) {
            loader.guitarSoundsLoaded = true;
            if (loader.vocalSoundsLoaded && loader.guitarSoundsLoaded && loader.bassSoundsLoaded && loader.harmonySoundsLoaded && loader.drumSoundsLoaded) {
                MainActivity.soundsLoaded = true;
                Toast.makeText(loader.activity, loader.activity.resources.getString(R.string.allsoundsloaded), Toast.LENGTH_SHORT).show();
                ((TextView) loader.activity.findViewById(R.id.soundload)).setText("\u00a9 Example Studio");
            }
        }
    }
}
