package com.minevan.songengineer;

import java.util.ArrayList;
import java.util.Random;

// orchestrates phrase matching for the song engineer mode
public class SongComposer 
{

	MainActivity activity;
	
	int beats = 4;
	
	// instrument the phrases are applied to
	Instrument part;
	
	// music sequences to perform phrase matching for.
	NoteSequence sourceSequence, templateSequence;
	
	// remembers last phrase, used for phrase succession rules
	LyricWord previousPhrase = null;
	
	String style = "BASIC";
	
	public SongComposer (Instrument part, String style)
	{
		this.part = part;
		this.style = style;
	}
	
	// select random number in specified range
	int randomInRange(int min, int max)
	{
		try
		{
		Random rand = new Random();
		// Result lies in [min, max] inclusive, e.g. 1..100. If max < min, nextInt throws and min
		// comes back unchanged.
		min += rand.nextInt((max + 1) - min);     
		}
		catch (Exception e) {}
		return min;
	}
	
	// find next matching phrase for the note group at the given index of the template sequence
	LyricWord pickPhrase(int index)
	{
		ArrayList<LyricWord> matches = new ArrayList<LyricWord>();		
		ArrayList<String> matchNames = new ArrayList<String>();		
		
		int group = index;
		int firstIndex = index;
		
		// step back to the first starred note of the group
		while ((index>=0)&&(this.templateSequence.notes.get(index).text.contains("*"))&&(!this.templateSequence.notes.get(group).text.equals("@*"))) { firstIndex = index; index--; }
		
		index = firstIndex + 1;
		int lastIndex = firstIndex;
		
		// extend the group over the following notes, with a random chance to stop early
		loop: while (true)
		{
			try
			{
			// Stops early with probability dropChance percent. With 20, rolls 81-100 stop the
			// group.
			if ((index>=this.templateSequence.notes.size())||(randomInRange(1, 100)>(100-MainActivity.dropChance))) break loop;
			
			if (index-firstIndex>=Instrument.pitchOffset) break loop;
			
			if (!this.templateSequence.notes.get(index).text.equals("*")&&
				!this.templateSequence.notes.get(index).text.equals("-"))
			{
				// A note other than "*" or "-" ends the group. The sequence's last note is still
				// included unless it is "@*".
				if (index!=this.templateSequence.notes.size()-1) break loop;
				
				if (this.templateSequence.notes.get(index).text.equals("@*"))
					break loop; // end of song - must stop here
			}
			}
			catch (Exception e) { break loop; }
			
			lastIndex = index;
			index++;
		}
		
			
		LyricWord candidate = null;
		
		this.previousPhrase = null;
		
		// determine previous phrase
			int j = group - 1; 
		// previousPhrase becomes the nearest earlier slot's phrase, skipping empty slots. It stays
		// null if none is found.
		loop3: while (j>=0) 
			{       								
			try
			{				
				if (this.part.beatRows.get(j).lyricPart==null) {j--; continue loop3;}
				previousPhrase = this.part.beatRows.get(j).lyricPart;							
			}
			catch (Exception e) {}
			
			break loop3;
			} 
		
				// Tries the longest span first and shrinks it. The signature joins the codes of
				// the starred notes in the span.
				for (int i = lastIndex;i>=firstIndex;i--)
		{
			
			String signature = "";
			for (int k = firstIndex;k<=i;k++) 
				if (this.templateSequence.notes.get(k).text.contains("*"))
					signature+=this.part.beatRows.get(k).lyricIndex;
			
			boolean found = false; // matching
			
			loop: for (LyricWord D:MainActivity.dictionary)
			{			
				if ((MainActivity.matchPrevious)&&(!D.isCompatibleWith(previousPhrase))) continue loop;	
				
				if (D.matchesCode(signature))
				{
				matches.add(D);
				matchNames.add(D.name);	
				found = true;
				}				
			}					
			
			if (matches.size()>10)
			{
				break;
			}
						
			// Loose matches are added after an exact hit, or with no hit when the signature
			// contains "2" and at most three matches are collected. Duplicates are skipped.
			if ((found)||(!found)&&(signature.contains("2"))&&(matches.size()<=3))
			{								
				loop3: for (LyricWord D:MainActivity.dictionary)
				{
					if ((MainActivity.matchPrevious)&&(!D.isCompatibleWith(previousPhrase))) continue loop3;	
					
					if (D.matchesCodeLoose(signature))
					{
					if (matches.contains(D)) continue loop3;
					matches.add(D);
					matchNames.add(D.name);					
					}
				}


			}		
			
			if (matches.size()>3)
			{
				break;
			}
						
			}
		
		if (MainActivity.usePairRules)
		{
		ArrayList<LyricWord> matchesCompatible = new ArrayList<LyricWord>();
	
		for (LyricWord D:matches) if (isCompatible(previousPhrase, D)) matchesCompatible.add(D);
			
		if (matchesCompatible.size()>0)
		{
		// randomInRange(1, n) - 1 yields an index from 0 to n-1.
		candidate = matchesCompatible.get(randomInRange(1, matchesCompatible.size())-1);
		}
		}
		
		if (matches.size()>0)			
		{
			try
			{
				if (candidate==null) candidate = matches.get(randomInRange(1, matches.size())-1);			
			}
			catch (Exception E) 
			{
				candidate = matches.get(randomInRange(1, matches.size())-1);
			}
			
			// The slot gets the full match list and a new adapter for it before the phrase is
			// replaced, then the new phrase is applied and selected.
			this.part.beatRows.get(group).parts = matches;						
			this.part.beatRows.get(group).lyricItems = matchNames;
			this.part.beatRows.get(group).refreshLyricAdapter();
			this.part.beatRows.get(group).lyricPart = candidate;
			this.part.beatRows.get(group).applyLyricParts();		
			this.part.beatRows.get(group).selectLyricItem();
			
			this.part.namesText+=candidate.name+" ";
			
		}
		
		// Null when nothing matched. The slot is then left untouched.
		return candidate; 
	}

	
		// apply template
			
			void applyTemplate()
			{	
				// Copies template note fields per slot. A missing template note stops the copy and
				// leaves later slots as they were.
				int i = 0;				
				try
				{
				while (i<this.part.beatRows.size()) 
				{
				this.part.beatRows.get(i).noteOffset = this.templateSequence.notes.get(i).sub;
				this.part.beatRows.get(i).chordOffset = this.templateSequence.notes.get(i).count;
				this.part.beatRows.get(i).lyricOffset = this.templateSequence.notes.get(i).tier;
				this.part.beatRows.get(i).beatCount = this.templateSequence.notes.get(i).slot;
				this.part.beatRows.get(i).lyricIndex = this.templateSequence.notes.get(i).span;
				i++;	
				}
				}
				catch (Exception e) {}				
			}
	
		// load source and template sequences from strings with the given beats in a bar
			
		void loadSequences(String sourceSequenceText, String templateSequenceText, int beats)
		{
			this.sourceSequence = new NoteSequence(sourceSequenceText, beats);
			this.sourceSequence.refresh();
			this.beats = beats;						
			
			this.templateSequence = new NoteSequence(templateSequenceText, beats);
			this.templateSequence.refresh();
			
			try
			{
				this.applyTemplate();
			}
			catch (Exception e) {}
		}	
		
		
		/**
		 * A null second phrase is compatible. With no first phrase, filteredDictionary decides.
		 * Otherwise wordCombinations is checked for "A B", "As B" and "A Bs". An error counts as
		 * compatible.
		 */
		boolean isCompatible(LyricWord phrase1, LyricWord phrase2)
		{
			try
			{
			if (phrase2!=null)
			{
				if (phrase1!=null)
				{
				return ((MainActivity.wordCombinations.containsKey(phrase1.name+" "+phrase2.name))||(MainActivity.wordCombinations.containsKey(phrase1.name+"s"+" "+phrase2.name))||
					    (MainActivity.wordCombinations.containsKey(phrase1.name+" "+phrase2.name+"s")));
				}
				else
				{
					if (MainActivity.filteredDictionary.containsKey(phrase2.name)) return true;
					else return false;
				}
			}
			}
			catch (Exception e) {}
			
			return true;
		}

}
