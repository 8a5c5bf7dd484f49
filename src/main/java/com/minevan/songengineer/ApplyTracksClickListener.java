/*
 * Dialog button handler that walks the Instrument list given at construction and, for each one,
 * picks a resync by its name: bass, vocal or guitar tracks of the EditPartActivity's part, or
 * recomposing the harmony track. It then calls syncRows on that instrument. Names matching none of
 * the four only get syncRows.
 */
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
        for (Instrument item: (ArrayList<Instrument>)this.tracks) {
            if (item.name.equals("bass")) {
                activity.part.syncBassTracks();
            }
            else if (item.name.equals("vocal")) {
                activity.part.syncVocalTracks();
            }
            else if (item.name.equals("guitar")) {
                activity.part.syncGuitarTracks();
            }
            else if (item.name.equals("harmony")) {
                activity.part.harmonyTrack.composeHarmony();
            }
            item.syncRows();
        }
    }
}
