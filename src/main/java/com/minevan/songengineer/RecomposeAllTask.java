/*
 * Recomposes every instrument of the owner song off the UI thread. onPreExecute disables the
 * compose, save and play buttons and shows a spinner. doInBackground recomposes the song named
 * songName, and onPostExecute dismisses the spinner, re-enables the buttons and shows a toast.
 * songName is used in all three steps, so it needs to be set before execute.
 */
package com.minevan.songengineer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

// recomposes all instruments of a song in the background

class RecomposeAllTask extends  AsyncTask<Void, Integer, String> 
{
	/**
	 * Supplies both the recomposition and the activity whose buttons and resources are used.
	 */
	private Song owner = null;
    ProgressDialog progressDialog;
    String label = "";
    String detail = "";
    
    String songName = "";
    
 	public  RecomposeAllTask(Song owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected String doInBackground(Void... params) 
	{	
		try
		{
		// An error is handed to onPostExecute, which shows it in place of the success toast.
		this.owner.recomposeAllInstruments(this.songName, false);
		}
		catch (Exception e) { return e.toString(); }
	
		return null;
	}
	
    @Override
    protected void onPostExecute(String result) 
    {  	
    try
    {
        // The dialog is null if creating it failed in onPreExecute; that case is caught.
        this.progressDialog.dismiss();
    }
    catch (Exception e) { }
    	
    try
    {
	   	Button composeButton = this.owner.activity.findViewById(R.id.composesong);
	   	Button saveButton = this.owner.activity.findViewById(R.id.savesong);
	   	Button playButton = this.owner.activity.findViewById(R.id.playsound);
	   	// Restores the label that onPreExecute replaced with WORKING....
	   	composeButton.setEnabled(true); composeButton.setText("COMPOSE\nSONG");
	   	saveButton.setEnabled(true);
	   	playButton.setEnabled(true);
	  	
	   	Toast.makeText(this.owner.activity, result != null ? result : "All instruments for "+this.songName+" are recomposed.", Toast.LENGTH_SHORT).show();	   	
    }
    catch (Exception E) {}
   	
	}
	
    @Override
    protected void onProgressUpdate(Integer... params) 
    {    
		
    }
    
	@Override
	protected void onPreExecute()	
	{    	
	 	try
	   	{
	   	Button composeButton = this.owner.activity.findViewById(R.id.composesong);
	   	Button saveButton = this.owner.activity.findViewById(R.id.savesong);
	   	Button playButton = this.owner.activity.findViewById(R.id.playsound);
	   	composeButton.setEnabled(false); composeButton.setText("WORKING...");
	   	saveButton.setEnabled(false);
	   	playButton.setEnabled(false);
	   	}
	   	catch (Exception e) {}
	 	
        try
        {
		this.progressDialog = new ProgressDialog(this.owner.activity);
        this.progressDialog.setMessage(this.owner.activity.resources.getString(R.string.recomposingallinstru)+" "+this.songName+"... "+this.owner.activity.resources.getString(R.string.pleasewait));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			        
        this.progressDialog.setTitle("Song Engineer");
        // Not cancelable, so the user cannot dismiss it before the work ends; onPostExecute
        // dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();		            
        }
        catch (Exception e) {}
        
	}
	

}
