/*
 * Plays the song off the UI thread in one of two modes: every section from startIndex onward, or
 * only currentSection (singleMode). In single mode, melody-hunt repeats the section and recomposes
 * it between passes. playNotes steps through the tracks of each variant in time, sleeping between
 * steps. onProgressUpdate redraws the section list, shows the current notes and performs
 * melody-hunt recomposition on the UI thread. Timing and display are driven by static state in
 * MainActivity, and the section's enabled flag is the handshake between the background wait and
 * the recomposition.
 */
package com.minevan.songengineer;

import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

// playback engine thread
class PlaybackTask extends AsyncTask<Void, String, String> {
	
    private MainActivity activity = null;
	
	/**
	 * Checked before each section and each step; once true, playback stops at the next step.
	 */
	boolean cancelled = false;

	/**
	 * In single mode, currentSection must be set before execute.
	 */
	boolean singleMode = false;
	
	SongElement currentSection = null;

	int startIndex = 0;
	
	boolean running = false;
	
	boolean melodyHuntMode = false;
	
	/**
	 * Sent to onProgressUpdate: 0 to 4 recompose one instrument, 10 recomposes instruments 0 to 3,
	 * and a negative value recomposes the whole section.
	 */
	int melodyNumber = -1;

	public  PlaybackTask(MainActivity a)
	{
		this.activity = a;
	}

	@Override
	protected String doInBackground(Void... params) 
	{	
		// raise thread priority for steadier timing
	   	try
	   	{
    	// Lower values mean higher priority on Android's scale; if the call fails, playback goes
    	// on at the default priority.
    	android.os.Process.setThreadPriority(-18);		
	   	}
	   	catch (Exception e) {}
	   	
		try
		{
			if (!this.singleMode)
			{
			// Starts at -1 so the first increment gives 0. Sections before startIndex are still
			// counted and unlocked, so the index keeps matching song.sections for the list
			// redraws.
			MainActivity.playIndex = -1;		
			
			for (SongElement element:MainActivity.song.sections)
			{
				if (this.cancelled) break;
				
				MainActivity.playIndex++;
				
				if (MainActivity.playIndex >= this.startIndex)
					{
					element.locked = true;
					this.publishProgress();
					for (SectionData variant:element.variants) playNotes(variant,false);
	  			    element.locked = false;				
					}	
				else 
					{
					element.locked = false;							
					this.publishProgress();
					}
			}
			
			MainActivity.playIndex = -1;
			this.publishProgress();
			
			return null;
			}
			else
			{
				// The section stays locked for the whole run, including the waits between
				// melody-hunt passes.
				this.currentSection.locked = true;	
				
				if (this.melodyHuntMode)
				{					
					for (int i = 1 ; i <= MainActivity.melodyRepeats; i++ )
					{						
						if (this.cancelled) continue;
						
						// From the second pass on, the section is disabled and a recomposition is
						// requested. The loop then polls once a second until onProgressUpdate
						// re-enables the section, giving up after 20 polls (about 20 seconds).
						if (this.melodyHuntMode && (i>1))
						{
							this.currentSection.enabled = false;
							this.publishProgress("melodyhunt",String.valueOf(this.melodyNumber),"");
						    int countdown = 0;
							while ((!this.currentSection.enabled) && (countdown < 20)) 
							{
								countdown++;
								try { SystemClock.sleep(1000); } catch (Exception e) {}							
							}
						}					    
					    
					for (SectionData variant:currentSection.variants) playNotes(variant,true);				
					}
				}
				else
				{	
				for (SectionData variant:currentSection.variants) playNotes(variant,false);	
				}
				
				this.currentSection.locked = false;							
			}
					
		}
		catch (Exception e)
		{
			
		}
	
		return null;
	
	}
	
	// playback engine main routine

	public void playNotes(SectionData section, boolean melodyMode)
	{		
		// Time when the last step ended; each wait subtracts the time since then, so triggering
		// notes does not stretch the tempo.
		Long lag = System.currentTimeMillis();
		
		// Outside melody mode a variant plays once; in melody mode it repeats melodyRepeats times,
		// or autoRepeats times while hunting.
		int iterations = 1;
		
		if (melodyMode)
		{
		iterations = MainActivity.melodyRepeats;
		if (this.melodyHuntMode) iterations = MainActivity.autoRepeats;
		}

		// Running id passed to playStep; it starts at 100 and wraps back to 100 once it passes
		// 1,000,000.
		int index = 100;		
		
		main: for (int iter=0;iter<iterations;iter++)
		{				
		// The step count is the number of space-separated tokens in the harmony text, and the
		// other tracks are indexed by the same step.
		for( int i=0; i< section.harmonyTrack.harmonyText.split(" ").length; i++)
		{
		if (this.cancelled) 
		{
		   	try
		   	{
		// With resetOnStop, enabled tracks release their sounding notes, and drum note-offs go
		// through the harmony track. break main leaves both loops.
		if (MainActivity.resetOnStop) 
		{
		if (this.activity.vocalEnabled) section.vocalTrack.releasePlayedNotes();
		if (this.activity.guitarEnabled) section.guitarTrack.releasePlayedNotes();
		if (this.activity.bassEnabled) section.bassTrack.releasePlayedNotes();
		if (this.activity.harmonyEnabled) section.harmonyTrack.releasePlayedNotes();
		if (this.activity.drumsEnabled) section.harmonyTrack.sendDrumNoteOffs();
		}
		}
			catch (Exception e) {}
		break main;
		}

		
		index++;
		if (index>1000000) index = 100;

		int BPM_step;
		
		try
		{
		// Step length in ms. For example, tempo 120 and noteType 16 give 0.5 * 250 = 125. If
		// this throws, the step is skipped without sounding.
		BPM_step = (int) ((60.0/MainActivity.tempo) * (4000 / MainActivity.noteType)) ;

		// Swing alternates long and short steps. With a 125 ms step, swingEven makes even steps
		// 2*125*2/3 = 166 and odd steps 125*2/3 = 83. swingOdd swaps them, and swingEven wins if
		// both are set.
		if (MainActivity.swingEven||MainActivity.swingOdd)
		{
			if (MainActivity.swingEven)
			{
			if (i%2==0) BPM_step = 2*BPM_step*2/3; else BPM_step = BPM_step*2/3;
			}
			else if (MainActivity.swingOdd)
			{
			if (i%2!=0) BPM_step = 2*BPM_step*2/3; else BPM_step = BPM_step*2/3;
			}
		}
		
		}
		catch (Exception e){ continue; }
		
	try
	{	
		try
		{
		// Sends the tag plus four texts (harmony, lead, bass, guitar); onProgressUpdate keys on
		// this five-value length. The second guitar line has P and - removed.
		this.publishProgress("notes",section.harmonyTrack.melodyText.split(" ")[i].trim(),section.vocalTrack.melodyText.split(" ")[i].trim(),section.bassTrack.melodyText.split(" ")[i].trim(),
				section.guitarTrack.melodyText.split(" ")[i].trim()+"  "+section.guitarTrack.melodyText2.split(" ")[i].trim().replace("P", "").replace("-", ""));	
		}
		catch (Exception e) {}
		
		try { if (this.activity.vocalEnabled) section.vocalTrack.playStep(false, i, index); } catch (Exception e) {}
		try { if (this.activity.guitarEnabled) section.guitarTrack.playStep(false, i, index); } catch (Exception e) {}
		try { if (this.activity.bassEnabled) section.bassTrack.playStep(false, i, index); } catch (Exception e) {}
		try { for (Instrument drumTrack:section.drumTracks) 
			{
			try
			{
			if (this.activity.drumsEnabled)	
				try { drumTrack.playStepSound(i, 1); } catch (Exception e) {}
			}
			catch (Exception e) {}
			}
		} catch (Exception e) {}
		try { if (this.activity.harmonyEnabled) section.harmonyTrack.playStep(false, i, index); } catch (Exception e) {}
		
		try
		{
		Long time1 = System.currentTimeMillis();	
		int wait = 0;
		try
		{
		// For example, a 125 ms step with 10 ms spent and 20 ms latency sleeps 95 ms; a negative
		// result becomes 1 ms.
		wait = BPM_step - (int) (time1 - lag) - MainActivity.latencyMs;
		if (wait<0) 
			wait = 1;
		SystemClock.sleep(wait); 
		}
		catch (Exception e) {}
		lag = System.currentTimeMillis();
		}
		catch (Exception e) {}	
		
	}
	catch (Exception e) {}
			}
		}	   			
	   	
		// stop the playing streams below Android 10 or when playback was cancelled
		try{
		// Below Android 10, or after cancellation, every stream id in each track's playingIds is
		// stopped once the variant ends.
		if (	
				(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q)
				||
				(this.cancelled)
			)
		{
		for (Integer sid:section.vocalTrack.playingIds) try { section.vocalTrack.soundPool.stop(sid); } catch (Exception e) {}
		for (Integer sid:section.guitarTrack.playingIds) try { section.guitarTrack.soundPool.stop(sid); } catch (Exception e) {}
		for (Integer sid:section.bassTrack.playingIds) try { section.bassTrack.soundPool.stop(sid); } catch (Exception e) {}
		for (Integer sid:section.harmonyTrack.playingIds) try { section.harmonyTrack.soundPool.stop(sid); } catch (Exception e) {}
		for (Instrument drumTrack:section.drumTracks) for (Integer sid:drumTrack.playingIds) try { drumTrack.soundPool.stop(sid); } catch (Exception e) {}
		}
		}
		catch (Exception e) {}
		
     }

	@Override
    protected void onPostExecute(String result) 
    {
		Button playButton = this.activity.findViewById(R.id.playsound); playButton.setEnabled(true); playButton.setText(this.activity.resources.getString(R.string.playsoundplay));
		
		this.running = false;
		this.melodyHuntMode = false;
		
		// Playback position, adapter selection and currentSection are cleared before any auto-mode
		// chaining starts a new song.
		MainActivity.playIndex = -1;	
		MainActivity.elementAdapter.selectedIndex = -1;		
		MainActivity.elementListView.invalidateViews();			
	    this.currentSection = null;	    
	    
 	    try
	    {   	    
	    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    // Song auto mode chains songs: each finished full-song run decrements songsLeft and composes
	    // the next while any remain. Single-section playback never chains.
	    if (MainActivity.songAutoMode&&!this.singleMode)
	    {
	    if (this.activity.playMode.equals("surprise")) {MainActivity.songsLeft--; if (MainActivity.songsLeft>0) this.activity.composeSurpriseSong(false); }
	    else if (this.activity.playMode.equals("compose")) {MainActivity.songsLeft--; if (MainActivity.songsLeft>0) this.activity.composeSong(); }	    
	    }
	    
	    }
	    catch (Exception e) {}
	    
    }

    @Override
    protected void onProgressUpdate(String... params) 
    {    	 	
    	try
    	{
    	// Melody-hunt requests return here and never reach the list redraw or the note display
    	// below.
    	if ((params.length>0) && (params[0].equals("melodyhunt")))
        {        	       
        	int number = Integer.parseInt(params[1]);
        	           
        	if (MainActivity.song!=null)
        	{ 
        	if (this.melodyHuntMode)
        	{
	        	String partName = "";
	        	String message = "";
	        	
	        	if (number>=0)
	        	{
	        		// 10 recomposes instruments 0 through 3 at once; other non-negative numbers
	        		// recompose one instrument, named in the toast.
	        		if (number==10)
	        		{
	        		MainActivity.song.recomposeInstrument(this.currentSection.name, 0, false);
	        		MainActivity.song.recomposeInstrument(this.currentSection.name, 1, false);
	        		MainActivity.song.recomposeInstrument(this.currentSection.name, 2, false);
	        		MainActivity.song.recomposeInstrument(this.currentSection.name, 3, false);        		
	        		partName = "All "+this.currentSection.name+" "+this.activity.resources.getString(R.string.instrumentsarerecomp);
	        		message = partName;      		
	        		}
	        		else
	        		{
	        		MainActivity.song.recomposeInstrument(this.currentSection.name, number, false);
	        			        		
	        			if (number==1) partName = "BASS";
	        		else if (number==2) partName = "LEAD";
	        		else if (number==3) partName = "GUITAR";
	        		else if (number==0) partName = "PIANO";
	        	    else if (number==4) partName = "DRUMS";
	        			        			        			
	        			message = this.currentSection.name+" "+partName+" "+activity.resources.getString(R.string.isrecomposedautomode);
	        		}        		
	        	}
	        	else
	        	{	        	
        		MainActivity.song.recomposeSection(this.currentSection.name, false);
        		message = this.currentSection.name+" "+activity.resources.getString(R.string.isrecomposedautomode);
	        	}	        	
	        	
	        	Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
	        	
		        // The section is looked up again by name so that currentSection is the element now
		        // held in song.sections. Enabling it ends the background wait.
		        for (SongElement element:MainActivity.song.sections) 
		        if (this.currentSection.name.equals(element.name))  { this.currentSection = element; break; }        	
	        	
	        	this.currentSection.enabled = true;
	        	
	        	return;
	        }        	
        	}

     	return;
        }
        }
    	catch (Exception e) {}
    	
    	try
    	{
    	// An empty update comes from the section loop and redraws the list; a five-value update
    	// carries the notes of the current step.
    	if (params.length==0)
    	{
    		MainActivity.elementListView.invalidateViews();
    	}
        else if (params.length==5) try
        {
        	TextView currentElement = this.activity.findViewById(R.id.currentelement); 
        	
    		currentElement.setText(this.activity.resources.getString(R.string.checkbox_harmony)+": "+params[1]+"\n"+this.activity.resources.getString(R.string.checkbox_lead)+": "+params[2]+"\n"+this.activity.resources.getString(R.string.checkbox_bass)+": "+params[3]+"\n"+
        		this.activity.resources.getString(R.string.checkbox_guitar)+": "+params[4]);        	
        }
        catch (Exception e) {}
    	}
       	catch (Exception e) {}
    }

    @Override
    protected void onCancelled()	
    {    	
    	// Ends melody hunting, so onProgressUpdate no longer recomposes.
    	this.cancelled = true;
    	
    	this.running = false;
    	
    	this.melodyHuntMode = false;
    	
    }
	
    @Override
    protected void onPreExecute()	
	{
	    try
	    {   	    
	    this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
	    
	    this.running = true;
	    
	    // In song auto mode the toast shows how many songs remain; onPostExecute counts them down.
	    if (MainActivity.songAutoMode&&!this.singleMode) Toast.makeText(this.activity, this.activity.resources.getString(R.string.songautomode)+": "+String.valueOf(MainActivity.songsLeft)+" "+this.activity.resources.getString(R.string.songsleft), Toast.LENGTH_SHORT).show();
	    
	    }
	    catch (Exception e) {}		
	}

}
