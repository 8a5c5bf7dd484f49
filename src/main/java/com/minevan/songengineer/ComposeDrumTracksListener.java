package com.minevan.songengineer;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Recomposes the hits of every track from step 0 to its last index and refreshes its checkboxes;
 * an empty list does nothing.
 */
class ComposeDrumTracksListener implements DialogInterface.OnClickListener {
ArrayList tracks = null;
EditPartActivity activity = null;
	ComposeDrumTracksListener(EditPartActivity activity, ArrayList tracks){
		this.activity=activity;
		this.tracks=tracks;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Iterator trks = tracks.iterator();
		Instrument track = null;
		while (trks.hasNext())
		{
		track = (Instrument) trks.next();
			track.randomizeHits(0, track.steps.size()-1);
			track.syncDrumChecks();
		}
		
		
	}

}
