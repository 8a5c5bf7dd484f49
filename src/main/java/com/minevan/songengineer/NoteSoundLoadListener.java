package com.minevan.songengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class NoteSoundLoadListener implements SoundPool.OnLoadCompleteListener {

    final SoundLoadTask loader;

    NoteSoundLoadListener(SoundLoadTask loader) {
        this.loader = loader;
    }

    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        // Sample 37 is the last note sound loaded (pause, then octaves 3 to 1).
        if (sampleId == 37) {
            loader.noteSoundsLoaded = true;
            if (loader.clickSoundsLoaded && loader.scaleSoundsLoaded && loader.noteSoundsLoaded && loader.chordSoundsLoaded && loader.drumSoundsLoaded) {
                MainActivity.soundsLoaded = true;
                Toast.makeText(loader.activity, loader.activity.resources.getString(R.string.allsoundsloaded), Toast.LENGTH_SHORT).show();
                ((TextView) loader.activity.findViewById(R.id.soundload)).setText("\u00a9 Example Studio");
            }
        }
    }
}
