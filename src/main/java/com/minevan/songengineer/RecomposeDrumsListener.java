/*
 * Dialog click handler that regenerates the current part's groove, then tells every instrument in
 * EditPartActivity.drumParts to sync its drum checks.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class RecomposeDrumsListener implements DialogInterface.OnClickListener {
    final EditPartActivity activity;
    RecomposeDrumsListener(EditPartActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog,int which){
        activity.part.regenerateGroove();
        for (Instrument t : EditPartActivity.drumParts) {
            t.syncDrumChecks();
        }
    }

}
