/*
 * On confirmation, partially refreshes the activity's edited part and then resyncs the rows of
 * every part in the shared melodyParts list.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;

class ConfirmResetListener implements DialogInterface.OnClickListener
{

final EditPartActivity activity;

ConfirmResetListener(EditPartActivity a) { this.activity = a; }

 @Override
 public void onClick(DialogInterface dialog, int id) 
	{        	    		
		this.activity.part.refreshPartial();
	    for(Instrument part:EditPartActivity.melodyParts) part.syncRows();	
	}
}
