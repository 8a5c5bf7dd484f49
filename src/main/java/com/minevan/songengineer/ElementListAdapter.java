/*
 * Backs a song-arrangement list in which each SongPart row shows a lyric line, a menu button and
 * five spinners: name, root, scale, length and phrase. Root, scale, length, repeat and variant are
 * kept per section name in static MainActivity fields. getView reads root, scale and length back
 * through the get* helpers when it builds a row. Each set* helper writes one of these values, then
 * walks the later rows with the same section and updates them, reaching their spinners through the
 * SongPart.view that getView stores. Rows that repeat an earlier section get their value spinners
 * disabled. The context must be a MainActivity, and the name spinner's arrays are chosen once,
 * from MainActivity.useElementPhrases, when the adapter is constructed.
 */
package com.minevan.songengineer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * An ArrayAdapter over the caller's own list: elements and the superclass both hold that same list
 * object. getItem and getView index straight into it, so a change made to the list elsewhere shows
 * up the next time rows are drawn.
 */
public class ElementListAdapter extends ArrayAdapter<SongPart>{
    /**
     * Used both to get the layout inflater in getView and to read string arrays in the set*
     * helpers.
     */
    final Context context;
	/**
	 * Index of the selected row, or -1 when none is selected. getView paints this row green and
	 * paints no red marker while it is not -1.
	 */
	int selectedIndex = -1;
	/**
	 * Section keys for the name spinner, chosen in the constructor, in the same order as the
	 * entries nameAdapter displays.
	 */
	String[] values = null;
	/**
	 * A single adapter that every row's name spinner shares.
	 */
	ArrayAdapter<CharSequence> nameAdapter = null; 
	/**
	 * Assigned the same array object as values, not a copy of it.
	 */
	String currentValues[] = null;
    /**
     * The row model, indexed by list position. The set* helpers walk it from position+1 to the
     * end.
     */
    public final List<SongPart>  elements;
	/**
	 * The constructor context cast to MainActivity; getView uses it to build the per-row spinner
	 * adapters and to read resources.
	 */
	MainActivity activity;
    private View.OnLongClickListener longClickListener = new TrackLongClickListener(this);
    public PlaybackTask previewTask;
	
    /**
     * Picks the name spinner's display array and its matching values array from
     * MainActivity.useElementPhrases. The suppression covers the raw ArrayAdapter construction in
     * both branches.
     */
    @SuppressWarnings("unchecked")
	public ElementListAdapter(Context context, List<SongPart> elements) {
        // Passing the list to super lets the stock count logic of ArrayAdapter see the same
        // elements this class indexes.
        super(context, R.layout.customlistviewalert, elements);
        this.context = context;
        this.elements=elements;
        // Throws ClassCastException when the context is not a MainActivity, before any adapter is
        // built.
        this.activity = (MainActivity)context; 
        if (!MainActivity.useElementPhrases) {
	        // getView picks its lookup array from MainActivity.useElementPhrases as well. This
	        // branch and that lookup must name the same values array for the name spinner to land
	        // on the right entry.
	        nameAdapter = new ArrayAdapter(context, R.layout.spinner_layout_multiline_menu,
	        		 		activity.resources.getStringArray(R.array.element_array));
	    	values = activity.getResources().getStringArray(R.array.element_arrayvalues);
        } else {
	        nameAdapter = new ArrayAdapter(context, R.layout.spinner_layout_multiline_menu,
	     		 	activity.resources.getStringArray(R.array.element_array2));
	    	values = activity.getResources().getStringArray(R.array.element_array2values);
        }
        // After this line, currentValues and values refer to one array.
        currentValues = values;
        // Set once on the shared adapter, so this dropdown layout applies to every row's name
        // spinner.
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
    
	/**
	 * Returns the stored length of a section as a decimal string, so getView can match it by text
	 * against length_array. For example, if verseLength held 8, "VERSE" would give "8". Names are
	 * compared exactly and case-sensitively.
	 */
	String getLength(String name) {
		if (name.equals("INTRO")) return String.valueOf(MainActivity.introLength);
		if (name.equals("VERSE")) return String.valueOf(MainActivity.verseLength);
		if (name.equals("CHORUS")) return String.valueOf(MainActivity.chorusLength);
		if (name.equals("PRE-CHORUS")) return String.valueOf(MainActivity.preChorusLength);
		if (name.equals("BRIDGE")) return String.valueOf(MainActivity.bridgeLength);
		if (name.equals("OUTRO")) return String.valueOf(MainActivity.outroLength);
		if (name.equals("SECTION1")) return String.valueOf(MainActivity.section1Length);
		if (name.equals("SECTION2")) return String.valueOf(MainActivity.section2Length);
		if (name.equals("SECTION3")) return String.valueOf(MainActivity.section3Length);
		if (name.equals("SECTION4")) return String.valueOf(MainActivity.section4Length);
		if (name.equals("VERSE PHRASE1")) return String.valueOf(MainActivity.versePhrase1Length);
		if (name.equals("VERSE PHRASE2")) return String.valueOf(MainActivity.versePhrase2Length);
		if (name.equals("VERSE PHRASE3")) return String.valueOf(MainActivity.versePhrase3Length);
		if (name.equals("VERSE PHRASE4")) return String.valueOf(MainActivity.versePhrase4Length);
		if (name.equals("CHORUS PHRASE1")) return String.valueOf(MainActivity.chorusPhrase1Length);
		if (name.equals("CHORUS PHRASE2")) return String.valueOf(MainActivity.chorusPhrase2Length);
		if (name.equals("CHORUS PHRASE3")) return String.valueOf(MainActivity.chorusPhrase3Length);
		if (name.equals("CHORUS PHRASE4")) return String.valueOf(MainActivity.chorusPhrase4Length);
		if (name.equals("PRE-CHORUS PHRASE1")) return String.valueOf(MainActivity.preChorusPhrase1Length);
		if (name.equals("PRE-CHORUS PHRASE2")) return String.valueOf(MainActivity.preChorusPhrase2Length);
		if (name.equals("PRE-CHORUS PHRASE3")) return String.valueOf(MainActivity.preChorusPhrase3Length);
		if (name.equals("PRE-CHORUS PHRASE4")) return String.valueOf(MainActivity.preChorusPhrase4Length);
		if (name.equals("BRIDGE PHRASE1")) return String.valueOf(MainActivity.bridgePhrase1Length);
		if (name.equals("BRIDGE PHRASE2")) return String.valueOf(MainActivity.bridgePhrase2Length);
		if (name.equals("BRIDGE PHRASE3")) return String.valueOf(MainActivity.bridgePhrase3Length);
		if (name.equals("BRIDGE PHRASE4")) return String.valueOf(MainActivity.bridgePhrase4Length);
		if (name.equals("INTRO PHRASE1")) return String.valueOf(MainActivity.introPhrase1Length);
		if (name.equals("INTRO PHRASE2")) return String.valueOf(MainActivity.introPhrase2Length);
		if (name.equals("INTRO PHRASE3")) return String.valueOf(MainActivity.introPhrase3Length);
		if (name.equals("INTRO PHRASE4")) return String.valueOf(MainActivity.introPhrase4Length);
		if (name.equals("OUTRO PHRASE1")) return String.valueOf(MainActivity.outroPhrase1Length);
		if (name.equals("OUTRO PHRASE2")) return String.valueOf(MainActivity.outroPhrase2Length);
		if (name.equals("OUTRO PHRASE3")) return String.valueOf(MainActivity.outroPhrase3Length);
		if (name.equals("OUTRO PHRASE4")) return String.valueOf(MainActivity.outroPhrase4Length);
		// Any section name not listed above, including one with different case or spacing, falls
		// back to "4".
		return "4";
	}
	

	
	/**
	 * Stores val as the length of section name and copies it into every later row of that section.
	 * Rows at or before position are not touched; only the first occurrence of a section keeps its
	 * length spinner enabled. An unknown name changes no MainActivity field, but later rows with
	 * that section still get beats set to val.
	 */
	void setLength(String name, int position, int val) {
		int beats;
		// Tests run in order, and only the first exact match assigns val to that section's static
		// field. A name matching none of them leaves every field unchanged.
		if (name.equals("INTRO")) {
			beats = MainActivity.introLength; MainActivity.introLength=val;
		} else
		if (name.equals("VERSE")) {
			beats = MainActivity.verseLength; MainActivity.verseLength=val;
		} else
		if (name.equals("CHORUS")) {
			beats = MainActivity.chorusLength; MainActivity.chorusLength=val;
		} else 
		if (name.equals("PRE-CHORUS")) {
			beats = MainActivity.preChorusLength; MainActivity.preChorusLength=val;
		} else 
		if (name.equals("BRIDGE")) {
			beats = MainActivity.bridgeLength; MainActivity.bridgeLength=val;
		} else 
		if (name.equals("OUTRO")) {
			beats = MainActivity.outroLength; MainActivity.outroLength=val;
		} else
		if (name.equals("SECTION1")) {
			beats = MainActivity.section1Length; MainActivity.section1Length=val;
		} else
		if (name.equals("SECTION2")) {
			beats = MainActivity.section2Length; MainActivity.section2Length=val;
		} else
		if (name.equals("SECTION3")) {
			beats = MainActivity.section3Length; MainActivity.section3Length=val;
		} else
		if (name.equals("SECTION4")) {
			beats = MainActivity.section4Length; MainActivity.section4Length=val;
		} else 
		if (name.equals("VERSE PHRASE1")) {
			beats = MainActivity.versePhrase1Length; MainActivity.versePhrase1Length=val;
		} else 
		if (name.equals("VERSE PHRASE2")) {
			beats = MainActivity.versePhrase2Length; MainActivity.versePhrase2Length=val;
		} else 
		if (name.equals("VERSE PHRASE3")) {
			beats = MainActivity.versePhrase3Length; MainActivity.versePhrase3Length=val;
		} else
		if (name.equals("VERSE PHRASE4")) {
			beats = MainActivity.versePhrase4Length; MainActivity.versePhrase4Length=val;
		} else 
		if (name.equals("CHORUS PHRASE1")) {
			beats = MainActivity.chorusPhrase1Length; MainActivity.chorusPhrase1Length=val;
		} else 
		if (name.equals("CHORUS PHRASE2")) {
			beats = MainActivity.chorusPhrase2Length; MainActivity.chorusPhrase2Length=val;
		} else 
		if (name.equals("CHORUS PHRASE3")) {
			beats = MainActivity.chorusPhrase3Length; MainActivity.chorusPhrase3Length=val;
		} else 
		if (name.equals("CHORUS PHRASE4")) {
			beats = MainActivity.chorusPhrase4Length; MainActivity.chorusPhrase4Length=val;
		} else
		if (name.equals("PRE-CHORUS PHRASE1")) {
			beats = MainActivity.preChorusPhrase1Length; MainActivity.preChorusPhrase1Length=val;
		} else 
		if (name.equals("PRE-CHORUS PHRASE2")) {
			beats = MainActivity.preChorusPhrase2Length; MainActivity.preChorusPhrase2Length=val;
		} else 
		if (name.equals("PRE-CHORUS PHRASE3")) {
			beats = MainActivity.preChorusPhrase3Length; MainActivity.preChorusPhrase3Length=val;
		} else 
		if (name.equals("PRE-CHORUS PHRASE4")) {
			beats = MainActivity.preChorusPhrase4Length; MainActivity.preChorusPhrase4Length=val;
		} else 
		if (name.equals("BRIDGE PHRASE1")) {
			beats = MainActivity.bridgePhrase1Length; MainActivity.bridgePhrase1Length=val;
		} else 
		if (name.equals("BRIDGE PHRASE2")) {
			beats = MainActivity.bridgePhrase2Length; MainActivity.bridgePhrase2Length=val;
		} else
		if (name.equals("BRIDGE PHRASE3")) {
			beats = MainActivity.bridgePhrase3Length; MainActivity.bridgePhrase3Length=val;
		} else
		if (name.equals("BRIDGE PHRASE4")) {
			beats = MainActivity.bridgePhrase4Length; MainActivity.bridgePhrase4Length=val;
		} else
			if (name.equals("INTRO PHRASE1")) {
			beats = MainActivity.introPhrase1Length; MainActivity.introPhrase1Length=val;
		} else 
		if (name.equals("INTRO PHRASE2")) {
			beats = MainActivity.introPhrase2Length; MainActivity.introPhrase2Length=val;
		} else 
		if (name.equals("INTRO PHRASE3")) {
			beats = MainActivity.introPhrase3Length; MainActivity.introPhrase3Length=val;
		} else 
		if (name.equals("INTRO PHRASE4")) {
			beats = MainActivity.introPhrase4Length; MainActivity.introPhrase4Length=val;
		} else 
		if (name.equals("OUTRO PHRASE1")) {
			beats = MainActivity.outroPhrase1Length; MainActivity.outroPhrase1Length=val;
		} else 
		if (name.equals("OUTRO PHRASE2")) {
			beats = MainActivity.outroPhrase2Length; MainActivity.outroPhrase2Length=val;
		} else 
		if (name.equals("OUTRO PHRASE3")) {
			beats = MainActivity.outroPhrase3Length; MainActivity.outroPhrase3Length=val;
		} else
		if (name.equals("OUTRO PHRASE4")) {
			beats = MainActivity.outroPhrase4Length; MainActivity.outroPhrase4Length=val;
		}
        // Propagate the new length to later occurrences of the same section
        for (int i = position+1; i < elements.size(); i++) {
    		SongPart t=elements.get(i);
        	if (t.section.equals(name)) {
        		// The row model takes the new beats whether or not the row has been drawn. Only
        		// drawn rows also have a spinner to move.
        		t.beats = val;
        		if (t.view!=null) {
        			 // Any exception during the lookup, such as a view without this spinner, is
        			 // swallowed, and the loop goes on with the next row.
        			 try {
         				Resources res = context.getResources();
         				Spinner s;
         	        	s =t.view.findViewById(R.id.elementlength_spinner);
         	        	// Entries are matched by text, so val is turned into its decimal string:
         	        	// val 16 looks for "16". When no entry matches, the spinner stays where it
         	        	// is, but beats already holds val.
         	        	String[] tmpArray = res.getStringArray(R.array.length_array);
         	        	for (int j = 0; j < tmpArray.length; j++) {
         	        		if (tmpArray[j].equals(String.valueOf(val))) {
         	        			// Selection changes only when the spinner is not already on the
         	        			// matching index.
         	        			if (s.getSelectedItemPosition()!=j) s.setSelection(j);
         	        			break;
         	        		}
         	        	} 
        			 } catch (Exception x) {}
        		}
        	}
        }
	}	
	
	/**
	 * Stores repeat and variant for section name in MainActivity, then writes both into each later
	 * row with that section and moves the phrase spinners of the rows that are drawn. An unknown
	 * name stores nothing in MainActivity but still updates matching later rows.
	 */
	void setPhrase(String name, int position, int repeat, String variant) {
		String start_variant;
		// Each branch records the previous variant before assigning repeat and variant to that
		// section's fields. An unlisted name leaves start_variant as the empty string.
		if (name.equals("INTRO")) { 
			start_variant = MainActivity.introVariant; MainActivity.introRepeat=repeat; MainActivity.introVariant=variant;
		} else if (name.equals("VERSE")) { 
			start_variant = MainActivity.verseVariant; MainActivity.verseRepeat=repeat; MainActivity.verseVariant=variant;
		} else if (name.equals("CHORUS")) {
			start_variant = MainActivity.chorusVariant; MainActivity.chorusRepeat=repeat; MainActivity.chorusVariant=variant;
		} else if (name.equals("PRE-CHORUS")) { 
			start_variant = MainActivity.preChorusVariant; MainActivity.preChorusRepeat=repeat; MainActivity.preChorusVariant=variant;
		} else if (name.equals("BRIDGE")) { 
			start_variant = MainActivity.bridgeVariant; MainActivity.bridgeRepeat=repeat; MainActivity.bridgeVariant=variant;
		} else if (name.equals("OUTRO")) {
			start_variant = MainActivity.outroVariant; MainActivity.outroRepeat=repeat; MainActivity.outroVariant=variant;
		} else if (name.equals("SECTION1")) { 
			start_variant = MainActivity.section1Variant; MainActivity.section1Repeat=repeat; MainActivity.section1Variant=variant;
		} else if (name.equals("SECTION2")) {
			start_variant = MainActivity.section2Variant; MainActivity.section2Repeat=repeat; MainActivity.section2Variant=variant;
		} else if (name.equals("SECTION3")) {
			start_variant = MainActivity.section3Variant; MainActivity.section3Repeat=repeat; MainActivity.section3Variant=variant;
		} else if (name.equals("SECTION4")) { 
			start_variant = MainActivity.section4Variant; MainActivity.section4Repeat=repeat; MainActivity.section4Variant=variant;
		} else if (name.equals("VERSE PHRASE1")) {
			start_variant = MainActivity.versePhrase1Variant; MainActivity.versePhrase1Repeat=repeat; MainActivity.versePhrase1Variant=variant;
		} else if (name.equals("VERSE PHRASE2")) { 
			start_variant = MainActivity.versePhrase2Variant; MainActivity.versePhrase2Repeat=repeat; MainActivity.versePhrase2Variant=variant;
		} else if (name.equals("VERSE PHRASE3")) {
			start_variant = MainActivity.versePhrase3Variant; MainActivity.versePhrase3Repeat=repeat; MainActivity.versePhrase3Variant=variant;
		} else if (name.equals("VERSE PHRASE4")) {
			start_variant = MainActivity.versePhrase4Variant; MainActivity.versePhrase4Repeat=repeat; MainActivity.versePhrase4Variant=variant;
		} else if (name.equals("CHORUS PHRASE1")) {
			start_variant = MainActivity.chorusPhrase1Variant; MainActivity.chorusPhrase1Repeat=repeat; MainActivity.chorusPhrase1Variant=variant;
		} else if (name.equals("CHORUS PHRASE2")) {
			start_variant = MainActivity.chorusPhrase2Variant; MainActivity.chorusPhrase2Repeat=repeat; MainActivity.chorusPhrase2Variant=variant;
		} else if (name.equals("CHORUS PHRASE3")) {
			start_variant = MainActivity.chorusPhrase3Variant; MainActivity.chorusPhrase3Repeat=repeat; MainActivity.chorusPhrase3Variant=variant;
		} else if (name.equals("CHORUS PHRASE4")) {
			start_variant = MainActivity.chorusPhrase4Variant; MainActivity.chorusPhrase4Repeat=repeat; MainActivity.chorusPhrase4Variant=variant;
		} else if (name.equals("PRE-CHORUS PHRASE1")) {
			start_variant = MainActivity.preChorusPhrase1Variant; MainActivity.preChorusPhrase1Repeat=repeat; MainActivity.preChorusPhrase1Variant=variant;
		} else if (name.equals("PRE-CHORUS PHRASE2")) {
			start_variant = MainActivity.preChorusPhrase2Variant; MainActivity.preChorusPhrase2Repeat=repeat; MainActivity.preChorusPhrase2Variant=variant;
		} else if (name.equals("PRE-CHORUS PHRASE3")) {
			start_variant = MainActivity.preChorusPhrase3Variant; MainActivity.preChorusPhrase3Repeat=repeat; MainActivity.preChorusPhrase3Variant=variant;
		} else if (name.equals("PRE-CHORUS PHRASE4")) {
			start_variant = MainActivity.preChorusPhrase4Variant; MainActivity.preChorusPhrase4Repeat=repeat; MainActivity.preChorusPhrase4Variant=variant;
		} else if (name.equals("BRIDGE PHRASE1")) {
			start_variant = MainActivity.bridgePhrase1Variant; MainActivity.bridgePhrase1Repeat=repeat; MainActivity.bridgePhrase1Variant=variant;
		} else if (name.equals("BRIDGE PHRASE2")) {
			start_variant = MainActivity.bridgePhrase2Variant; MainActivity.bridgePhrase2Repeat=repeat; MainActivity.bridgePhrase2Variant=variant;
		} else if (name.equals("BRIDGE PHRASE3")) {
			start_variant = MainActivity.bridgePhrase3Variant; MainActivity.bridgePhrase3Repeat=repeat; MainActivity.bridgePhrase3Variant=variant;
		} else if (name.equals("BRIDGE PHRASE4")) {
			start_variant = MainActivity.bridgePhrase4Variant; MainActivity.bridgePhrase4Repeat=repeat; MainActivity.bridgePhrase4Variant=variant;
		} else if (name.equals("INTRO PHRASE1")) {
			start_variant = MainActivity.introPhrase1Variant; MainActivity.introPhrase1Repeat=repeat; MainActivity.introPhrase1Variant=variant;
		} else if (name.equals("INTRO PHRASE2")) {
			start_variant = MainActivity.introPhrase2Variant; MainActivity.introPhrase2Repeat=repeat; MainActivity.introPhrase2Variant=variant;
		} else if (name.equals("INTRO PHRASE3")) {
			start_variant = MainActivity.introPhrase3Variant; MainActivity.introPhrase3Repeat=repeat; MainActivity.introPhrase3Variant=variant;
		} else if (name.equals("INTRO PHRASE4")) {
			start_variant = MainActivity.introPhrase4Variant; MainActivity.introPhrase4Repeat=repeat; MainActivity.introPhrase4Variant=variant;
		} else if (name.equals("OUTRO PHRASE1")) {
			start_variant = MainActivity.outroPhrase1Variant; MainActivity.outroPhrase1Repeat=repeat; MainActivity.outroPhrase1Variant=variant;
		} else if (name.equals("OUTRO PHRASE2")) {
			start_variant = MainActivity.outroPhrase2Variant; MainActivity.outroPhrase2Repeat=repeat; MainActivity.outroPhrase2Variant=variant;
		} else if (name.equals("OUTRO PHRASE3")) {
			start_variant = MainActivity.outroPhrase3Variant; MainActivity.outroPhrase3Repeat=repeat; MainActivity.outroPhrase3Variant=variant;
		} else if (name.equals("OUTRO PHRASE4")) {
			start_variant = MainActivity.outroPhrase4Variant; MainActivity.outroPhrase4Repeat=repeat; MainActivity.outroPhrase4Variant=variant;
		} else start_variant = "";
		
		start_variant.equals(variant);
		// This mapping runs after the MainActivity variant field has been assigned. That field
		// therefore keeps "0", while the later rows and the phrase_array lookup below use "A".
		if (variant.equals("0")) variant="A";
		
        // Only rows after position are updated. Earlier occurrences of the section keep their own
        // repeatCount and variant.
        for (int i = position+1; i < elements.size(); i++) {
    		// repeatCount and variant are overwritten together, so a later row loses any repeat
    		// count of its own.
    		SongPart t=elements.get(i);
        	if (t.section.equals(name)) {
        		t.repeatCount = repeat;
        		t.variant = variant;
       			// An undrawn row takes its variant from the model when getView later builds it,
       			// because getView reads element.variant for the phrase spinner.
       			if (t.view!=null) {
       				try {
		        		Resources res = context.getResources();
		        		Spinner s;
			        	s =t.view.findViewById(R.id.elementphrase_spinner);
			        	String[] tmpArray = res.getStringArray(R.array.phrase_array);
			        	for (int j = 0; j < tmpArray.length; j++) {
			        		// Matching uses the variant after the "0" to "A" mapping, so a call
			        		// with "0" selects the entry "A" if phrase_array holds one.
			        		if (tmpArray[j].equals(variant)) {
			        			if (s.getSelectedItemPosition()!=j) s.setSelection(j);
			        			break;
			        		}
			        	}
       				} catch (Exception x) {}
       			}
     		}
        }
	}
	
	/**
	 * Stores val as the root of section name in MainActivity and moves the root spinner of each
	 * later row with that section. Unlike setLength and setScale, it writes no SongPart field: the
	 * root lives only in the static field, which getView reads through getRoot when it builds a
	 * row.
	 */
	void setRoot(String name, int position, String val) {
		String start_root;
		if (name.equals("INTRO")) {
			// Each branch keeps the old root in start_root and then assigns val. An unlisted name
			// sets start_root to the empty string and changes no field.
			start_root = MainActivity.introRoot; MainActivity.introRoot = val;
		} else
		if (name.equals("VERSE")) {
			start_root = MainActivity.verseRoot;	MainActivity.verseRoot = val;
		} else
		if (name.equals("CHORUS")) {
			start_root = MainActivity.chorusRoot;MainActivity.chorusRoot = val;
		} else 
		if (name.equals("PRE-CHORUS")) {
			start_root = MainActivity.preChorusRoot;MainActivity.preChorusRoot = val;
		} else 
		if (name.equals("BRIDGE")) {
			start_root = MainActivity.bridgeRoot; MainActivity.bridgeRoot = val;
		} else 
		if (name.equals("OUTRO")) {
			start_root = MainActivity.outroRoot; MainActivity.outroRoot = val;
		} else
		if (name.equals("SECTION1")) {
			start_root = MainActivity.section1Root;MainActivity.section1Root = val;
		} else
		if (name.equals("SECTION2")) {
			start_root = MainActivity.section2Root;MainActivity.section2Root = val;
		} else
		if (name.equals("SECTION3")) {
			start_root = MainActivity.section3Root;MainActivity.section3Root = val;
		} else
		if (name.equals("SECTION4")) {
			start_root = MainActivity.section4Root;MainActivity.section4Root = val;
		} else 
		if (name.equals("VERSE PHRASE1")) {
			start_root = MainActivity.versePhrase1Root; MainActivity.versePhrase1Root = val;
		} else 
		if (name.equals("VERSE PHRASE2")) {
			start_root = MainActivity.versePhrase2Root; MainActivity.versePhrase2Root = val;
		} else 
		if (name.equals("VERSE PHRASE3")) {
			start_root = MainActivity.versePhrase3Root; MainActivity.versePhrase3Root = val;
		} else
		if (name.equals("VERSE PHRASE4")) {
			start_root = MainActivity.versePhrase4Root; MainActivity.versePhrase4Root = val;
		} else 
		if (name.equals("CHORUS PHRASE1")) {
			start_root = MainActivity.chorusPhrase1Root; MainActivity.chorusPhrase1Root = val;
		} else 
		if (name.equals("CHORUS PHRASE2")) {
			start_root = MainActivity.chorusPhrase2Root; MainActivity.chorusPhrase2Root = val;
		} else 
		if (name.equals("CHORUS PHRASE3")) {
			start_root = MainActivity.chorusPhrase3Root; MainActivity.chorusPhrase3Root = val;
		} else 
		if (name.equals("CHORUS PHRASE4")) {
			start_root = MainActivity.chorusPhrase4Root; MainActivity.chorusPhrase4Root = val;
		} else 
		if (name.equals("INTRO PHRASE1")) {
			start_root = MainActivity.introPhrase1Root; MainActivity.introPhrase1Root = val;
		} else 
		if (name.equals("INTRO PHRASE2")) {
			start_root = MainActivity.introPhrase2Root; MainActivity.introPhrase2Root = val;
		} else 
		if (name.equals("INTRO PHRASE3")) {
			start_root = MainActivity.introPhrase3Root; MainActivity.introPhrase3Root = val;
		} else 
		if (name.equals("INTRO PHRASE4")) {
			start_root = MainActivity.introPhrase4Root; MainActivity.introPhrase4Root = val;
		} else 
		if (name.equals("PRE-CHORUS PHRASE1")) {
			start_root = MainActivity.preChorusPhrase1Root; MainActivity.preChorusPhrase1Root = val;
		} else 
		if (name.equals("PRE-CHORUS PHRASE2")) {
			start_root = MainActivity.preChorusPhrase2Root; MainActivity.preChorusPhrase2Root = val;
		} else 
		if (name.equals("PRE-CHORUS PHRASE3")) {
			start_root = MainActivity.preChorusPhrase3Root; MainActivity.preChorusPhrase3Root = val;
		} else 
		if (name.equals("PRE-CHORUS PHRASE4")) {
			start_root = MainActivity.preChorusPhrase4Root; MainActivity.preChorusPhrase4Root = val;
		} else 
		if (name.equals("BRIDGE PHRASE1")) {
			start_root = MainActivity.bridgePhrase1Root; MainActivity.bridgePhrase1Root = val;
		} else 
		if (name.equals("BRIDGE PHRASE2")) {
			start_root = MainActivity.bridgePhrase2Root; MainActivity.bridgePhrase2Root = val;
		} else 
		if (name.equals("BRIDGE PHRASE3")) {
			start_root = MainActivity.bridgePhrase3Root; MainActivity.bridgePhrase3Root = val;
		} else
		if (name.equals("BRIDGE PHRASE4")) {
			start_root = MainActivity.bridgePhrase4Root; MainActivity.bridgePhrase4Root = val;
		} else
		if (name.equals("OUTRO PHRASE1")) {
			start_root = MainActivity.outroPhrase1Root; MainActivity.outroPhrase1Root = val;
		} else 
		if (name.equals("OUTRO PHRASE2")) {
			start_root = MainActivity.outroPhrase2Root; MainActivity.outroPhrase2Root = val;
		} else 
		if (name.equals("OUTRO PHRASE3")) {
			start_root = MainActivity.outroPhrase3Root; MainActivity.outroPhrase3Root = val;
		} else
		if (name.equals("OUTRO PHRASE4")) {
			start_root = MainActivity.outroPhrase4Root; MainActivity.outroPhrase4Root = val;
		} else start_root = "";
			
		start_root.equals(val);
        // The walk starts after position, so the row that triggered the change and any earlier
        // rows keep their spinner as is.
        for (int i = position+1; i < elements.size(); i++) {
    		SongPart t=elements.get(i);
        	if (t.section.equals(name)) {
	    		// A later row whose view is still null throws inside this try, and the catch
	    		// passes over it. Only rows that have a view get their root spinner moved.
	    		try {
	        		Resources res = context.getResources();
	        		Spinner r =t.view.findViewById(R.id.elementroot_spinner);
		        	String[] tmpArray = res.getStringArray(R.array.scaleroot_array);
		        	for (int j = 0; j < tmpArray.length; j++) {
		        		if (tmpArray[j].equals(val)) {
		        			// Unlike the length and phrase updates, this selects j even when the
		        			// spinner already shows it.
		        			r.setSelection(j);
		        			break;
		        		}
		        	}
	    		} catch (Exception x) {}
        	}	
        }
	}
	
	/**
	 * Gives getView the section's root for its root spinner. Any name not listed yields "C", and
	 * getView then matches the returned string against scaleroot_array.
	 */
	String getRoot(String name) {
		if (name.equals("INTRO")) return MainActivity.introRoot;
		if (name.equals("VERSE")) return MainActivity.verseRoot;
		if (name.equals("CHORUS")) return MainActivity.chorusRoot;
		if (name.equals("PRE-CHORUS")) return MainActivity.preChorusRoot;
		if (name.equals("BRIDGE")) return MainActivity.bridgeRoot;
		if (name.equals("OUTRO")) return MainActivity.outroRoot;
		if (name.equals("SECTION1")) return MainActivity.section1Root;
		if (name.equals("SECTION2")) return MainActivity.section2Root;
		if (name.equals("SECTION3")) return MainActivity.section3Root;
		if (name.equals("SECTION4")) return MainActivity.section4Root;
		if (name.equals("VERSE PHRASE1")) return MainActivity.versePhrase1Root;
		if (name.equals("VERSE PHRASE2")) return MainActivity.versePhrase2Root;
		if (name.equals("VERSE PHRASE3")) return MainActivity.versePhrase3Root;
		if (name.equals("VERSE PHRASE4")) return MainActivity.versePhrase4Root;
		if (name.equals("CHORUS PHRASE1")) return MainActivity.chorusPhrase1Root;
		if (name.equals("CHORUS PHRASE2")) return MainActivity.chorusPhrase2Root;
		if (name.equals("CHORUS PHRASE3")) return MainActivity.chorusPhrase3Root;
		if (name.equals("CHORUS PHRASE4")) return MainActivity.chorusPhrase4Root;
		if (name.equals("PRE-CHORUS PHRASE1")) return MainActivity.preChorusPhrase1Root;
		if (name.equals("PRE-CHORUS PHRASE2")) return MainActivity.preChorusPhrase2Root;
		if (name.equals("PRE-CHORUS PHRASE3")) return MainActivity.preChorusPhrase3Root;
		if (name.equals("PRE-CHORUS PHRASE4")) return MainActivity.preChorusPhrase4Root;
		if (name.equals("BRIDGE PHRASE1")) return MainActivity.bridgePhrase1Root;
		if (name.equals("BRIDGE PHRASE2")) return MainActivity.bridgePhrase2Root;
		if (name.equals("BRIDGE PHRASE3")) return MainActivity.bridgePhrase3Root;
		if (name.equals("BRIDGE PHRASE4")) return MainActivity.bridgePhrase4Root;
		if (name.equals("INTRO PHRASE1")) return MainActivity.introPhrase1Root;
		if (name.equals("INTRO PHRASE2")) return MainActivity.introPhrase2Root;
		if (name.equals("INTRO PHRASE3")) return MainActivity.introPhrase3Root;
		if (name.equals("INTRO PHRASE4")) return MainActivity.introPhrase4Root;
		if (name.equals("OUTRO PHRASE1")) return MainActivity.outroPhrase1Root;
		if (name.equals("OUTRO PHRASE2")) return MainActivity.outroPhrase2Root;
		if (name.equals("OUTRO PHRASE3")) return MainActivity.outroPhrase3Root;
		if (name.equals("OUTRO PHRASE4")) return MainActivity.outroPhrase4Root;
		return "C";
	}
	
	/**
	 * Stores val as the scale of section name in MainActivity, writes it to the scale field of
	 * each later row with that section, and moves the scale spinners of those rows that are drawn.
	 * An unknown name changes no MainActivity field, but matching rows are still updated.
	 */
	void setScale(String name, int position, String val) {
		String start_scale;
		if (name.equals("INTRO")) {
			start_scale = MainActivity.introScale; MainActivity.introScale = val;
		} else if (name.equals("VERSE")) {
			start_scale = MainActivity.verseScale; MainActivity.verseScale = val;
		} else if (name.equals("CHORUS")) {
			start_scale = MainActivity.chorusScale; MainActivity.chorusScale = val;
		} else if (name.equals("PRE-CHORUS")) {
			start_scale = MainActivity.preChorusScale; MainActivity.preChorusScale = val;
		} else if (name.equals("BRIDGE")) {
			start_scale = MainActivity.bridgeScale; MainActivity.bridgeScale = val;
		} else if (name.equals("OUTRO")) {
			start_scale = MainActivity.outroScale; MainActivity.outroScale = val;
		} else if (name.equals("SECTION1")) {
			start_scale = MainActivity.section1Scale; MainActivity.section1Scale = val;
		} else if (name.equals("SECTION2")) {
			start_scale = MainActivity.section2Scale; MainActivity.section2Scale = val;
		} else if (name.equals("SECTION3")) {
			start_scale = MainActivity.section3Scale; MainActivity.section3Scale = val;
		} else if (name.equals("SECTION4")) {
			start_scale = MainActivity.section4Scale; MainActivity.section4Scale = val;
		} else if (name.equals("VERSE PHRASE1")) {
			start_scale = MainActivity.versePhrase1Scale; MainActivity.versePhrase1Scale = val;
		} else if (name.equals("VERSE PHRASE2")) {
			start_scale = MainActivity.versePhrase2Scale; MainActivity.versePhrase2Scale = val;
		} else if (name.equals("VERSE PHRASE3")) {
			start_scale = MainActivity.versePhrase3Scale; MainActivity.versePhrase3Scale = val;
		} else if (name.equals("VERSE PHRASE4")) {
			start_scale = MainActivity.versePhrase4Scale; MainActivity.versePhrase4Scale = val;
		} else if (name.equals("CHORUS PHRASE1")) {
			start_scale = MainActivity.chorusPhrase1Scale; MainActivity.chorusPhrase1Scale = val;
		} else if (name.equals("CHORUS PHRASE2")) {
			start_scale = MainActivity.chorusPhrase2Scale; MainActivity.chorusPhrase2Scale = val;
		} else if (name.equals("CHORUS PHRASE3")) {
			start_scale = MainActivity.chorusPhrase3Scale; MainActivity.chorusPhrase3Scale = val;
		} else if (name.equals("CHORUS PHRASE4")) {
			start_scale = MainActivity.chorusPhrase4Scale; MainActivity.chorusPhrase4Scale = val;
		} else if (name.equals("PRE-CHORUS PHRASE1")) {
			start_scale = MainActivity.preChorusPhrase1Scale; MainActivity.preChorusPhrase1Scale = val;
		} else if (name.equals("PRE-CHORUS PHRASE2")) {
			start_scale = MainActivity.preChorusPhrase2Scale; MainActivity.preChorusPhrase2Scale = val;
		} else if (name.equals("PRE-CHORUS PHRASE3")) {
			start_scale = MainActivity.preChorusPhrase3Scale; MainActivity.preChorusPhrase3Scale = val;
		} else if (name.equals("PRE-CHORUS PHRASE4")) {
			start_scale = MainActivity.preChorusPhrase4Scale; MainActivity.preChorusPhrase4Scale = val;
		} else if (name.equals("BRIDGE PHRASE1")) {
			start_scale = MainActivity.bridgePhrase1Scale; MainActivity.bridgePhrase1Scale = val;
		} else if (name.equals("BRIDGE PHRASE2")) {
			start_scale = MainActivity.bridgePhrase2Scale; MainActivity.bridgePhrase2Scale = val;
		} else if (name.equals("BRIDGE PHRASE3")) {
			start_scale = MainActivity.bridgePhrase3Scale; MainActivity.bridgePhrase3Scale = val;
		} else if (name.equals("BRIDGE PHRASE4")) {
			start_scale = MainActivity.bridgePhrase4Scale; MainActivity.bridgePhrase4Scale = val;
		} else if (name.equals("INTRO PHRASE1")) {
			start_scale = MainActivity.introPhrase1Scale; MainActivity.introPhrase1Scale = val;
		} else if (name.equals("INTRO PHRASE2")) {
			start_scale = MainActivity.introPhrase2Scale; MainActivity.introPhrase2Scale = val;
		} else if (name.equals("INTRO PHRASE3")) {
			start_scale = MainActivity.introPhrase3Scale; MainActivity.introPhrase3Scale = val;
		} else if (name.equals("INTRO PHRASE4")) {
			start_scale = MainActivity.introPhrase4Scale; MainActivity.introPhrase4Scale = val;
		} else if (name.equals("OUTRO PHRASE1")) {
			start_scale = MainActivity.outroPhrase1Scale; MainActivity.outroPhrase1Scale = val;
		} else if (name.equals("OUTRO PHRASE2")) {
			start_scale = MainActivity.outroPhrase2Scale; MainActivity.outroPhrase2Scale = val;
		} else if (name.equals("OUTRO PHRASE3")) {
			start_scale = MainActivity.outroPhrase3Scale; MainActivity.outroPhrase3Scale = val;
		} else if (name.equals("OUTRO PHRASE4")) {
			start_scale = MainActivity.outroPhrase4Scale; MainActivity.outroPhrase4Scale = val;
		} else start_scale = "";
			
		start_scale.equals(val);
        for (int i = position+1; i < elements.size(); i++) {
    		SongPart t=elements.get(i);
        	if (t.section.equals(name)) {
	        	// getView sets its scale spinner from getScale(section), not from t.scale. This
	        	// write keeps the row model in step with the section value.
	        	t.scale = val;
	        	if (t.view!=null) {
	        		// Lookup failures are swallowed row by row, as in setLength.
	        		try {
		        		Resources res = context.getResources();
		        		Spinner s=t.view.findViewById(R.id.elementscale_spinner);
			        	String[] tmpArray = res.getStringArray(R.array.scale_array);
			        	for (int j = 0; j < tmpArray.length; j++) {
			        		if (tmpArray[j].equals(val)) {
			        			// Selection happens without first checking the spinner's current
			        			// position.
			        			s.setSelection(j);
			        			break;
			        		}
			        	}
	        		} catch (Exception x) {}
	        	}
        	}
        }
	}
	
	/**
	 * Reads the section's scale for getView's scale spinner. Any unlisted name yields "Major".
	 */
	String getScale(String name) {
		if (name.equals("INTRO")) return MainActivity.introScale; 
		if (name.equals("VERSE")) return MainActivity.verseScale; 
		if (name.equals("CHORUS")) return MainActivity.chorusScale; 
		if (name.equals("PRE-CHORUS")) return MainActivity.preChorusScale; 
		if (name.equals("BRIDGE")) return MainActivity.bridgeScale; 
		if (name.equals("OUTRO")) return MainActivity.outroScale; 
		if (name.equals("SECTION1")) return MainActivity.section1Scale; 
		if (name.equals("SECTION2")) return MainActivity.section2Scale; 
		if (name.equals("SECTION3")) return MainActivity.section3Scale; 
		if (name.equals("SECTION4")) return MainActivity.section4Scale;
		if (name.equals("VERSE PHRASE1")) return MainActivity.versePhrase1Scale; 
		if (name.equals("VERSE PHRASE2")) return MainActivity.versePhrase2Scale; 
		if (name.equals("VERSE PHRASE3")) return MainActivity.versePhrase3Scale; 
		if (name.equals("VERSE PHRASE4")) return MainActivity.versePhrase4Scale;
		if (name.equals("CHORUS PHRASE1")) return MainActivity.chorusPhrase1Scale; 
		if (name.equals("CHORUS PHRASE2")) return MainActivity.chorusPhrase2Scale; 
		if (name.equals("CHORUS PHRASE3")) return MainActivity.chorusPhrase3Scale; 
		if (name.equals("CHORUS PHRASE4")) return MainActivity.chorusPhrase4Scale; 
		if (name.equals("PRE-CHORUS PHRASE1")) return MainActivity.preChorusPhrase1Scale; 
		if (name.equals("PRE-CHORUS PHRASE2")) return MainActivity.preChorusPhrase2Scale; 
		if (name.equals("PRE-CHORUS PHRASE3")) return MainActivity.preChorusPhrase3Scale; 
		if (name.equals("PRE-CHORUS PHRASE4")) return MainActivity.preChorusPhrase4Scale;
		if (name.equals("BRIDGE PHRASE1")) return MainActivity.bridgePhrase1Scale; 
		if (name.equals("BRIDGE PHRASE2")) return MainActivity.bridgePhrase2Scale; 
		if (name.equals("BRIDGE PHRASE3")) return MainActivity.bridgePhrase3Scale; 
		if (name.equals("BRIDGE PHRASE4")) return MainActivity.bridgePhrase4Scale;
		if (name.equals("INTRO PHRASE1")) return MainActivity.introPhrase1Scale; 
		if (name.equals("INTRO PHRASE2")) return MainActivity.introPhrase2Scale; 
		if (name.equals("INTRO PHRASE3")) return MainActivity.introPhrase3Scale; 
		if (name.equals("INTRO PHRASE4")) return MainActivity.introPhrase4Scale;
		if (name.equals("OUTRO PHRASE1")) return MainActivity.outroPhrase1Scale; 
		if (name.equals("OUTRO PHRASE2")) return MainActivity.outroPhrase2Scale; 
		if (name.equals("OUTRO PHRASE3")) return MainActivity.outroPhrase3Scale; 
		if (name.equals("OUTRO PHRASE4")) return MainActivity.outroPhrase4Scale;
		return "Major";
	}


    /**
     * Reads elements directly. An index outside 0 to size-1 throws IndexOutOfBoundsException from
     * the list.
     */
    @Override
    public SongPart getItem(int position) {
        return elements.get(position);
    }
    
    /**
     * Builds the row for position. It inflates a new view, links it to its SongPart and sets the
     * marker colour. It then fills the lyric line, wires the menu button and the five spinners
     * with their listeners, and disables the value spinners when the section is repeated. Last, it
     * moves each spinner to its stored value.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        @SuppressWarnings("unchecked")
        ArrayAdapter<CharSequence> adapter; 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View row;
        // Inflating against parent with attachToRoot false gives the row the list's layout
        // parameters without adding it; the list adds the returned view itself.
        row = inflater.inflate(R.layout.customlistviewalert, parent, false);
        
    	boolean reused=false;
    	SongPart element = elements.get (position);
    	SongElement track = element.track;
    	// Storing the new row on its element lets the set* helpers find this row's spinners later.
    	// Drawing the row again replaces the older reference.
    	element.view=row;
    	LinearLayout colorZone = row.findViewById(R.id.colorzone);
    	// Red marks MainActivity.playIndex only while nothing is selected (selectedIndex is -1).
    	// Once a row is selected, that row turns green and no row is red.
    	if (position==MainActivity.playIndex && selectedIndex==-1) 
    		colorZone.setBackgroundColor(Color.RED);
    	else if (position==selectedIndex && selectedIndex!=-1) 
    		colorZone.setBackgroundColor(Color.GREEN);
    	else
    		colorZone.setBackgroundColor(Color.TRANSPARENT);
    	// A section that already appeared earlier in the list cannot be edited here
    	for (int i = 0; i < position; i++) 
    		if (elements.get(position).section.equals(elements.get(i).section)==true) {
    			// Example: with sections VERSE, CHORUS, VERSE, only position 2 is reused, because
    			// it matches position 0. The scan costs one comparison per earlier row, and the
    			// name spinner stays enabled either way.
    			reused = true; break;
    		}

    	TextView lyric=row.findViewById(R.id.elementlyrictext);
    	lyric.setText(elements.get(position).comment);
    	// An empty comment hides the lyric line with GONE, so it takes no space. Any other text
    	// makes it visible again, since rows are inflated fresh.
    	if (elements.get(position).comment.equals("")==true) lyric.setVisibility(View.GONE);
    	else {
    		lyric.setVisibility(View.VISIBLE);
    	}
        
    	final ImageButton menuButton = row.findViewById(R.id.showmenu);
    	// The listener receives the position captured when this row was drawn.
    	menuButton.setOnClickListener(new PopupMenuOpenListener(this, menuButton, position));
    	
    	Spinner Name = row.findViewById(R.id.element_spinner);
    		// Every row shares the one nameAdapter built in the constructor.
    		Name.setAdapter(nameAdapter);
    	// The name listener is given the SongPart itself, not its position.
    	Name.setOnItemSelectedListener(new ElementNameSpinnerListener(this, element));

    	Spinner Root = row.findViewById(R.id.elementroot_spinner);
        	// Each row gets a root adapter of its own, built from scaleroot_array.
        	adapter=ArrayAdapter.createFromResource(activity, R.array.scaleroot_array, R.layout.spinner_layout_middle_menu);
        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Root.setAdapter(adapter);
        // A repeated section cannot change its root here; only its first occurrence can.
        if (reused==true) Root.setEnabled(false); else Root.setEnabled(true);
        	// This listener gets both the element and the position, unlike the name listener.
        	Root.setOnItemSelectedListener(new ElementKeySpinnerListener(this, element, position));
		
		final Spinner Scale = row.findViewById(R.id.elementscale_spinner);
			// The scale spinner uses the single-line layout; the other value spinners use
			// spinner_layout_middle_menu.
			adapter=ArrayAdapter.createFromResource(activity, R.array.scale_array, R.layout.spinner_layout_middle_singleline_menu);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Scale.setAdapter(adapter);
		if (reused==true) {
			Scale.setEnabled(false);
		}
		else Scale.setEnabled(true);
			Scale.setOnItemSelectedListener(new ElementScaleSpinnerListener(this, element, position));
		
		// The length spinner's text entries must match the strings that getLength returns, or
		// initialization below finds no entry.
		final Spinner Length = row.findViewById(R.id.elementlength_spinner);
			adapter=ArrayAdapter.createFromResource(activity, R.array.length_array, R.layout.spinner_layout_middle_menu);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Length.setAdapter(adapter);
		if (reused==true) Length.setEnabled(false); else Length.setEnabled(true);
			// Listeners are attached before the initial selections are made further down.
			Length.setOnItemSelectedListener(new ElementLengthSpinnerListener(this, element, position));
			
		final Spinner Phrase = row.findViewById(R.id.elementphrase_spinner);
			adapter=ArrayAdapter.createFromResource(activity, R.array.phrase_array, R.layout.spinner_layout_middle_menu);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Phrase.setAdapter(adapter);
		// The phrase spinner is disabled for repeats like the others, even though its value comes
		// from the row rather than the section.
		if (reused==true) Phrase.setEnabled(false); else Phrase.setEnabled(true);
			Phrase.setOnItemSelectedListener(new ElementPhraseSpinnerListener(this, element, position));
		
		// Initialize spinner selections
		Resources res = activity.getResources();
		// Initial values come from three sources: root, scale and length from the section-wide
		// getters, the name from the row's section, and the phrase from the row's own variant.
		// When a lookup throws or finds no entry, the spinner keeps the first entry of its new
		// adapter.
		try {
			Spinner s;
        	s =row.findViewById(R.id.elementroot_spinner);
        	String[] tmpArray = res.getStringArray(R.array.scaleroot_array);
        	for (int i = 0; i < tmpArray.length; i++) {
        		// getRoot is called again on every pass of the loop. A root missing from
        		// scaleroot_array leaves the spinner on its first entry.
        		if (tmpArray[i].equals(getRoot(elements.get(position).section))) {
        			s.setSelection(i);
        			break;
        		}
        	}
		} catch (Exception x) {}
		try {
			Spinner s;
        	s =row.findViewById(R.id.elementscale_spinner);
        	String[] tmpArray = res.getStringArray(R.array.scale_array);
        	for (int i = 0; i < tmpArray.length; i++) {
        		// Because the value comes from getScale(section), a repeated section shows the
        		// scale stored for its section name.
        		if (tmpArray[i].equals(getScale(elements.get(position).section))) {
        			s.setSelection(i);
        			break;
        		}
        	}
		} catch (Exception x) {}
		// The branch below names the same values array that the constructor chose for nameAdapter.
		try {
			Spinner s;
        	s =row.findViewById(R.id.element_spinner);
			String[] tmpArray;
			if (!MainActivity.useElementPhrases) tmpArray = res.getStringArray(R.array.element_arrayvalues);
			else tmpArray = res.getStringArray(R.array.element_array2values);
        	for (int i = 0; i < tmpArray.length; i++) {
        		// Index i in the values array is used as the position in nameAdapter. The display
        		// array and its values array must therefore list their entries in the same order.
        		if (tmpArray[i].equals(elements.get(position).section)) {
        			if (s.getSelectedItemPosition()!=i) s.setSelection(i);
        			break;
        		}
        	}
		} catch (Exception x) {}
		try {
			Spinner s;
        	s =row.findViewById(R.id.elementlength_spinner);
        	String[] tmpArray = res.getStringArray(R.array.length_array);
        	for (int i = 0; i < tmpArray.length; i++) {
        		// Example: with section CHORUS and chorusLength holding 8, getLength returns "8"
        		// and the entry "8" is selected. A stored length that has no entry in length_array
        		// leaves the spinner where it is.
        		if (tmpArray[i].equals(getLength(elements.get(position).section))) {
        			if (s.getSelectedItemPosition()!=i) s.setSelection(i);
        			break;
        		}
        	}
		} catch (Exception x) {}
		try {
			Spinner s;
        	s =row.findViewById(R.id.elementphrase_spinner);
        	String[] tmpArray = res.getStringArray(R.array.phrase_array);
        	for (int i = 0; i < tmpArray.length; i++) {
        		// The phrase is matched against element.variant, so each row shows its own
        		// variant, not a section-wide one.
        		if (tmpArray[i].equals(elements.get(position).variant)) {
        			if (s.getSelectedItemPosition()!=i) s.setSelection(i);
        			break;
        		}
        	}
		} catch (Exception x) {}
		
        // The returned view is the same object now stored in element.view.
        return row;
    }
}
