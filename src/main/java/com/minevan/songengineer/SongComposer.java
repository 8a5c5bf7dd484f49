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
	Phrase previousPhrase = null;
	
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
	Phrase pickPhrase(int index)
	{
		ArrayList<Phrase> matches = new ArrayList<Phrase>();		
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
			
			if (index-firstIndex>=Instrument.maxSpan) break loop;
			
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
		
			
		Phrase candidate = null;
		
		this.previousPhrase = null;
		
		// determine previous phrase
			int j = group - 1; 
		// previousPhrase becomes the nearest earlier slot's phrase, skipping empty slots. It stays
		// null if none is found.
		loop3: while (j>=0) 
			{       								
			try
			{				
				if (this.part.slots.get(j).phrase==null) {j--; continue loop3;}
				previousPhrase = this.part.slots.get(j).phrase;							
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
					signature+=this.part.slots.get(k).code;
			
			boolean found = false; // matching
			
			loop: for (Phrase D:MainActivity.candidates)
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
				loop3: for (Phrase D:MainActivity.candidates)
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
		ArrayList<Phrase> matchesCompatible = new ArrayList<Phrase>();
	
		for (Phrase D:matches) if (isCompatible(previousPhrase, D)) matchesCompatible.add(D);
			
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
				candidate = matches.get(randomInRange(1, matches.size())-1);			
			}
			catch (Exception E) 
			{
				candidate = matches.get(randomInRange(1, matches.size())-1);
			}
			
			// The slot gets the full match list. beforePhraseChange runs before the phrase is
			// replaced, then the new phrase is applied and the slot refreshed.
			this.part.slots.get(group).matches = matches;						
			this.part.slots.get(group).matchNames = matchNames;
			this.part.slots.get(group).beforePhraseChange();
			this.part.slots.get(group).phrase = candidate;
			this.part.slots.get(group).applyPhrase();		
			this.part.slots.get(group).refresh();
			
			this.part.phraseNames+=candidate.name+" ";
			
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
				while (i<this.part.slots.size()) 
				{
				this.part.slots.get(i).x = this.templateSequence.notes.get(i).x;
				this.part.slots.get(i).y = this.templateSequence.notes.get(i).y;
				this.part.slots.get(i).v = this.templateSequence.notes.get(i).v;
				this.part.slots.get(i).w = this.templateSequence.notes.get(i).w;
				this.part.slots.get(i).code = this.templateSequence.notes.get(i).code;
				i++;	
				}
				}
				catch (Exception e) {}				
			}
	
		// load source and template sequences from strings with the given beats in a bar
			
		void loadSequences(String sourceSequenceText, String templateSequenceText, int beats)
		{
			this.sourceSequence = new NoteSequence(sourceSequenceText, beats);
			this.sourceSequence.parse();
			this.beats = beats;						
			
			this.templateSequence = new NoteSequence(templateSequenceText, beats);
			this.templateSequence.parse();
			
			try
			{
				this.applyTemplate();
			}
			catch (Exception e) {}
		}	
		
		
		/**
		 * A null second phrase is compatible. With no first phrase, singles decides. Otherwise
		 * pairs is checked for "A B", "As B" and "A Bs". An error counts as compatible.
		 */
		boolean isCompatible(Phrase phrase1, Phrase phrase2)
		{
			try
			{
			if (phrase2!=null)
			{
				if (phrase1!=null)
				{
				return ((MainActivity.pairs.containsKey(phrase1.name+" "+phrase2.name))||(MainActivity.pairs.containsKey(phrase1.name+"s"+" "+phrase2.name))||
					    (MainActivity.pairs.containsKey(phrase1.name+" "+phrase2.name+"s")));
				}
				else
				{
					if (MainActivity.singles.containsKey(phrase2.name)) return true;
					else return false;
				}
			}
			}
			catch (Exception e) {}
			
			return true;
		}

}
