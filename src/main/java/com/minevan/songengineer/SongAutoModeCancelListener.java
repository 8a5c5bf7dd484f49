/*
 * Cancels the dialog it is attached to whenever one of its buttons is clicked, whichever button
 * that is.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class SongAutoModeCancelListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    SongAutoModeCancelListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
