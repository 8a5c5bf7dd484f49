/*
 * Dialog button handler that only cancels the dialog; the stored activity is never read.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class NoteTypeCancelListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    NoteTypeCancelListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
