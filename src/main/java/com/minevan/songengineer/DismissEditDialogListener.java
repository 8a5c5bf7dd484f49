/*
 * Cancels the attached dialog on any button click, whichever button it is, and keeps the popup
 * holder it is given.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class DismissEditDialogListener implements DialogInterface.OnClickListener{
DismissEditDialogListener(PopupMenuItemClickListener holder){
	this.holder=holder;
}
PopupMenuItemClickListener holder;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		
	}
	

}
