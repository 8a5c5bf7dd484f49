/*
 * Handles the dialog button that recomposes the drums of the song element at the holder's
 * position. When a song exists, it stops the adapter's preview task, marks the song modified, and
 * calls recomposeInstrument on that element's section with index 4 and the autoMode flag. If
 * autoPlay is on and the old preview task still reports running, a fresh single-section
 * PlaybackTask for that position is started on the thread pool. With no song, only a toast is
 * shown.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

class RecomposeElementDrumsListener implements DialogInterface.OnClickListener{
RecomposeElementDrumsListener(PopupMenuItemClickListener holder){
	this.holder=holder;
}
PopupMenuItemClickListener holder;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (MainActivity.song!=null)
		{
						/* stop current playback */
						try{
							// If previewTask is null, the exception skips the rest of this block,
							// leaving selectedIndex and the list view unchanged.
							holder.holder.adapter.previewTask.cancel(true);
						// Marks the old task stopped and clears its section and the list
						// selection, so the row no longer shows as playing.
						holder.holder.adapter.previewTask.cancelled=true;
						holder.holder.adapter.previewTask.currentSection=null;
						holder.holder.adapter.selectedIndex=-1;
							MainActivity.elementListView.invalidateViews();
						}catch(Exception e){}
						
						try{holder.holder.adapter.activity.song.modified=true;}catch(Exception e){}
								
								// The last argument follows autoMode; 4 is the index that
								// RecomposeInstrumentTask names DRUMS.
								if (MainActivity.autoMode)
								{
								MainActivity.song.recomposeInstrument(holder.holder.adapter.elements.get(holder.holder.position).section,4,true);
								}
								else
								{
								MainActivity.song.recomposeInstrument(holder.holder.adapter.elements.get(holder.holder.position).section,4,false);
								}

						// Reads the running flag of the task stopped above; the new task then
						// replaces it in the adapter.
						if (MainActivity.autoPlay&&holder.holder.adapter.previewTask!=null&&holder.holder.adapter.previewTask.running)
										{
											/* define execution pattern */
			
											holder.holder.adapter.previewTask = new PlaybackTask(holder.holder.adapter.activity);
			
											/* enable single mode */
			
											holder.holder.adapter.previewTask.singleMode=true;
											holder.holder.adapter.previewTask.currentSection=MainActivity.song.sections.get(holder.holder.position);
									
											/* define melody hunting mode  */
		
											if (MainActivity.autoMode){holder.holder.adapter.previewTask.melodyHuntMode=true;
											// In autoMode the new task hunts melodies for the same
											// index 4 that was recomposed.
											holder.holder.adapter.previewTask.melodyNumber=4;
										Toast.makeText(holder.holder.adapter.context, holder.holder.adapter.activity.resources.getString(R.string.automodeisactivated),Toast.LENGTH_SHORT).show();}
			
											/* execute */
			
											holder.holder.adapter.selectedIndex = holder.holder.position;
											MainActivity.elementListView.invalidateViews();
											holder.holder.adapter.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			
										}

		}
		else
		{
			// Without a song nothing is recomposed and only this toast appears.
			Toast.makeText(holder.holder.adapter.context, holder.holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres),Toast.LENGTH_SHORT).show();
		}
	}
	

}
