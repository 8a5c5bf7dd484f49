package com.minevan.songengineer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

//ComposeConfirmListener
//onClickListener for the compose confirmation of the ElementListAdapter popup menu
//stops the running playback (interrupts it if so)
//composes the selected element
//if playback is on and a task was running, starts a new playback task for the selected section
class ComposeConfirmListener implements
        DialogInterface.OnClickListener {


    //class to hold pointer to the external class instance
    final PopupMenuItemClickListener owner;


    //constructor
    ComposeConfirmListener(PopupMenuItemClickListener popupItemClickListener) {
        owner = popupItemClickListener;
    }


    /**
     * Playback restarts only if the old task still reports running. The new task runs on
     * THREAD_POOL_EXECUTOR, so it is not queued behind the cancelled one on AsyncTask's default
     * serial executor.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        //get references to the main objects
        final PopupMenuOpenListener holder = owner.holder;
        // The same holder.position indexes both adapter.elements and MainActivity.song.sections
        // below.
        final ElementListAdapter adapter = holder.adapter;
        //only if a song has been composed
        if (MainActivity.song != null) {

            //try to stop any playback if running
            try {
                //attempt to cancel/interrupt
                adapter.previewTask.cancel(true);
                //set the cancel flag
                adapter.previewTask.cancelled = true;
                //clear current section
                adapter.previewTask.currentSection = null;
                //reset selected index
                adapter.selectedIndex = -1;
                //refresh listview
                MainActivity.elementListView.invalidateViews();
            } catch (Exception e) {
                //no playback running, continue
            }
            //flag the activity's playback task as cancelled
            try {
                // Any exception here, such as there being no playback task yet, is swallowed so
                // composing still goes ahead.
                adapter.activity.soundTask.cancelled = true;
            }
            catch (Exception e)
            {
                //no task, continue
            }

            // A replacement PlaybackTask is built from this activity because an AsyncTask instance
            // can only be executed once.
            MainActivity activity = adapter.activity;
            //compose the selected element depending on the mode
            if (MainActivity.autoMode) {
                // Both modes recompose every instrument of the tapped element on its present
                // harmony; only auto mode passes true.
                MainActivity.song.recomposeAllInstruments(adapter.elements.get(holder.position).section, true);
            } else {
                MainActivity.song.recomposeAllInstruments(adapter.elements.get(holder.position).section, false);
            }
            //check if playback is enabled
            if (MainActivity.autoPlay) {
                //only if a playback task exists and is running
                if ((adapter.previewTask != null) && (adapter.previewTask.running)) {
                    //new playback task
                    adapter.previewTask = new PlaybackTask(activity);
                    //play a single section only
                    adapter.previewTask.singleMode = true;
                    //section to play
                    adapter.previewTask.currentSection = MainActivity.song.sections
                            .get(holder.position);
                    // In auto mode the new task runs in melodyHunt mode with a melodyNumber of 10,
                    // and the user is told via a toast.
                    if(MainActivity.autoMode) {
                        //enable melodyHunt mode
                        adapter.previewTask.melodyHuntMode = true;
                        //set melodyNumber to 10
                        adapter.previewTask.melodyNumber = 10;
                        //notify
                        Toast.makeText(adapter.context,activity.resources.getString(R.string.automodeisactivated), Toast.LENGTH_SHORT).show();
                    }
                    //update selected index
                    adapter.selectedIndex = holder.position;
                    //refresh listview to highlight selected section
                    MainActivity.elementListView.invalidateViews();

                    //start it...
                    adapter.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            //no song
            Toast.makeText(adapter.context,
                    adapter.activity.resources.getString(R.string.nosongiscomposedpres), Toast.LENGTH_SHORT).show();
        }
    }


}
