package com.minevan.songengineer;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    CancelDialogListener3(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface arg0, int arg1)
    {
        arg0.cancel();
    }
}
