package com.minevan.songengineer;

import android.content.DialogInterface;

import java.util.ArrayList;

class ApplyTracksClickListener implements DialogInterface.OnClickListener {
    final EditPartActivity activity;
    final ArrayList tracks;
    ApplyTracksClickListener(EditPartActivity  activity_ref, ArrayList tracks_ref) {
        this.activity= activity_ref;
        this.tracks= tracks_ref;
    }
    public void onClick(DialogInterface dialog, int id) {
        // Every element of tracks must be an Instrument, or the unchecked cast throws here. Types
        // other than the four listed are only refreshed.
        for (Instrument item: (ArrayList<Instrument>)this.tracks) {
            if (item.type.equals("bass")) {
                activity.part.clearBass();
            }
            else if (item.type.equals("vocal")) {
                activity.part.clearVocal();
            }
            else if (item.type.equals("guitar")) {
                activity.part.clearGuitar();
            }
            else if (item.type.equals("harmony")) {
                activity.part.harmony.clear();
            }
            item.refresh();
        }
    }
}
