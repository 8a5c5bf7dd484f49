/*
 * Flips an instrument control's sound state on click, deciding by the button text rather than
 * soundOn. OFF turns sound on with bright green; any other text turns it off with darker green,
 * the same colours as setSoundOn and setSoundOff.
 */
package com.minevan.songengineer;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

class SoundToggleListener implements View.OnClickListener {

final InstrumentControlView control;

SoundToggleListener(InstrumentControlView c) { this.control = c; }

@Override
public void onClick(View v) 
{		
		Button button;
		String color;
		if (this.control.soundButton.getText().equals("OFF")) { this.control.soundOn = true; this.control.soundButton.setText("ON"); 
		button = this.control.soundButton; color = "#FF00EE00"; }
		else { this.control.soundOn = false; this.control.soundButton.setText("OFF"); 
		button = this.control.soundButton; color = "#FF00AA00"; }		
		button.setBackgroundColor(Color.parseColor(color));
} 

}
