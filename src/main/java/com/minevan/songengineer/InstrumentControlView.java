/*
 * Builds one row of the instrument panel for a part, with a select checkbox and a sound button. It
 * inflates the control layout, then sizes, labels and colours it from the part's track type, name
 * and lyrics flag. The sound state lives in soundOn, which setSoundOn, setSoundOff and the click
 * listener keep in step with the button.
 */
package com.minevan.songengineer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

// control view (select checkbox and sound toggle) for an instrument
public class InstrumentControlView extends LinearLayout {

	// instance of the instrument controlled
	Instrument part; int slot = 0;
	
	Context context;
	
	// instrument name label
	TextView nameView; 
	
	// UI control elements
	CheckBox selectCheckBox;
	Button soundButton;		
	
	/**
	 * Starts true, matching the ON state; it changes together with the button text.
	 */
	boolean soundOn = true;	
	
	boolean flagged = false;
	
	public InstrumentControlView(Context context, int partSlot, Instrument part) 
	{
		super(context);
		
		this.slot = partSlot;
		
		this.part = part;
		
		// part must be set before this call, since buildView reads its track type, name and lyrics
		// flag; buildView uses the context parameter, not the field assigned below.
		this.buildView(context);	
		
		this.context = context;
	}	
	

	void setSoundOn()
	{
		this.soundOn = true; this.soundButton.setText("ON"); this.soundButton.setBackgroundColor(Color.parseColor("#FF00EE00"));
	}
		
	void buildView(Context context) 
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_view,this);
	    		
		Resources resources = this.getResources();
		
		// Later checks override earlier ones. A part with lyrics always gets 90 dp, and a system
		// track gets 51. Otherwise drums get 50, harmony 66 and others 60, so a drums track with
		// lyrics ends at 90.
		int dp = 60;
		
		if (this.part.trackType.equals("drums")) dp = 50; else if 
		   (this.part.trackType.equals("harmony")) dp = 66; 
									   else dp = 60;
				
		if (this.part.hasLyrics) dp = 60;
		
		if (this.part.trackType.equals("system"))dp = 51;
		
		if (this.part.hasLyrics) dp = 90;
		
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
		
		LinearLayout controlLayout = this.findViewById(R.id.controllayout);
		controlLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height)); 
		controlLayout.setBackgroundColor(Color.parseColor(this.instrumentColor())); 
		
		nameView = this.findViewById(R.id.instrname);		
		nameView.setText(String.valueOf(this.part.name.toUpperCase())); 		
		
		if (this.part.trackType.equals("harmony")) nameView.setText("PIANO");
						
		selectCheckBox = this.findViewById(R.id.checkbox_selected);			
		selectCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(this));																						
		
		soundButton = this.findViewById(R.id.soundon);
		soundButton.setOnClickListener(new SoundToggleListener(this));	
		
		// INVISIBLE keeps the hidden button's space in the layout.
		if (part.trackType.equals("system")) soundButton.setVisibility(INVISIBLE);
	}		
							
	void setSoundOff()
	{
		this.soundOn = false; this.soundButton.setText("OFF"); this.soundButton.setBackgroundColor(Color.parseColor("#FF00AA00"));
	}
	
	
	/**
	 * Checks run in order, so a drums track is light grey whatever its name; unmatched parts are
	 * white.
	 */
	String instrumentColor()
	{
		if ((this.part.trackType.equals("drums"))||(this.part.name.equals("RHYTHM GUITAR"))) return "#FFEEEEEE";

		if (this.part.name.equals("PIANO")) return "#FFDDDDDD";

		if (this.part.name.equals("VOCAL")) return "#FFBBBBBB";
		
		if (this.part.name.equals("BASS")) return "#FFCCCCCC";
		
		return "#FFFFFFFF";
	}
	
}
