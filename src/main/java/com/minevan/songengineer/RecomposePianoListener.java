/*
 * Handles the dialog button that recomposes the piano of the song element at the holder's
 * position. With a song present, it stops the adapter's preview task, marks the song modified, and
 * calls recomposeInstrument on that element's section with index 0 and the autoMode flag. When
 * autoPlay is on and the old task still reports running, a new single-section PlaybackTask is
 * created for the same position, selected in the list and run on the thread pool. With no song,
 * only a toast appears.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

class RecomposePianoListener implements DialogInterface.OnClickListener{
RecomposePianoListener(PopupMenuItemClickListener holder){
	this.holder=holder;
}
PopupMenuItemClickListener holder;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		
		if (MainActivity.song!=null)
		{
					
						/* stop current playback */
						try{
							// Playback is stopped before the part changes. If previewTask is null, the
							// exception skips the rest of this block, so selectedIndex and the
							// list view stay as they were.
							holder.holder.adapter.previewTask.cancel(true);
						holder.holder.adapter.previewTask.cancelled=true;
						holder.holder.adapter.previewTask.currentSection=null;
						holder.holder.adapter.selectedIndex=-1;
							MainActivity.elementListView.invalidateViews();
						}catch(Exception e){}
						
						// A missing adapter, activity or song here is ignored, so the recompose
						// below still runs.
						try{holder.holder.adapter.activity.song.modified=true;}catch(Exception e){}
								
								// Index 0 is the value RecomposeInstrumentTask names PIANO; the
								// last argument follows autoMode.
								if (MainActivity.autoMode)
								{
								MainActivity.song.recomposeInstrument(holder.holder.adapter.elements.get(holder.holder.position).section,0,true);
								}
								else
								{
								MainActivity.song.recomposeInstrument(holder.holder.adapter.elements.get(holder.holder.position).section,0,false);
								}

						
						
						
																				// A new preview starts only if autoPlay is on and
																				// the old task existed and still reported running;
																				// otherwise playback stays stopped.
																				if (MainActivity.autoPlay&&holder.holder.adapter.previewTask!=null&&holder.holder.adapter.previewTask.running)
										{
											/* define execution pattern */
			
											holder.holder.adapter.previewTask = new PlaybackTask(holder.holder.adapter.activity);
			
											/* enable single mode */
			
											holder.holder.adapter.previewTask.singleMode=true;
											holder.holder.adapter.previewTask.currentSection=MainActivity.song.sections.get(holder.holder.position);
									
											/* define melody hunting mode  */
		
											if (MainActivity.autoMode){holder.holder.adapter.previewTask.melodyHuntMode=true;
											// melodyNumber matches the instrument index passed to
											// recomposeInstrument above.
											holder.holder.adapter.previewTask.melodyNumber=0;
										Toast.makeText(holder.holder.adapter.context, holder.holder.adapter.activity.resources.getString(R.string.automodeisactivated),Toast.LENGTH_SHORT).show();}
			
											/* execute */
			
											holder.holder.adapter.selectedIndex = holder.holder.position;
											// Redraws the list so that the row at this position
											// shows as selected before the task starts.
											MainActivity.elementListView.invalidateViews();
											holder.holder.adapter.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			
										}

		}
		else
		{
			// Without a song nothing is recomposed; only a toast is shown.
			Toast.makeText(holder.holder.adapter.context, holder.holder.adapter.activity.resources.getString(R.string.nosongiscomposedpres),Toast.LENGTH_SHORT).show();
		}
	}
	

}
