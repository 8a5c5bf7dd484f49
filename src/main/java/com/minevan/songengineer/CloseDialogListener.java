/*
 * Dialog button listener that only cancels the dialog it is attached to, which also runs any
 * cancel listener set on that dialog.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	CloseDialogListener(MainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
