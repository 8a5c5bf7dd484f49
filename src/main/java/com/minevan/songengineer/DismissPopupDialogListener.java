/*
 * Cancels the attached dialog whenever any of its buttons is clicked, and keeps the popup holder
 * it is given.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class DismissPopupDialogListener implements DialogInterface.OnClickListener{
DismissPopupDialogListener(PopupMenuItemClickListener holder){
	this.holder=holder;
}
PopupMenuItemClickListener holder;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		
	}
	

}
