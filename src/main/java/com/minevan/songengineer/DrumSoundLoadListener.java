package com.minevan.songengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class DrumSoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundLoadTask task;
    DrumSoundLoadListener(SoundLoadTask task) {this.task=task;}
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        // sample 8 completes the drum sounds
        if (sampleId == 8) {
            task.drumSoundsLoaded = true;

            // The flag and the notice come only when the other four groups are already marked
            // loaded; otherwise nothing is shown here.
            if (task.vocalSoundsLoaded && task.guitarSoundsLoaded && task.bassSoundsLoaded && task.harmonySoundsLoaded && task.drumSoundsLoaded) {
                MainActivity.soundsLoaded = true;

                Toast.makeText(task.activity, task.activity.resources.getString(R.string.allsoundsloaded), Toast.LENGTH_SHORT).show();

                TextView title = task.activity.findViewById(R.id.soundload);
                title.setText("\u00a9 Example Studio");
            }
        }
    }
}
