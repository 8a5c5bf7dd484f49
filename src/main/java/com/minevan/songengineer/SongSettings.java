/*
 * Mutable record of chord and note data for one song position, whose string fields stay "-" until
 * the load helpers fill them from a NoteLookup.
 */
package com.minevan.songengineer;

import java.util.ArrayList;

public class SongSettings
{
	String rootNote = "-";
	String bassNote = "-";
	String chordName = "-";
	String activeChord = "-";
	boolean checked = false;
	int position = 0;
	int variant = 0;
	boolean hasChanges = false;
	boolean isMinor = false;
	boolean hasChord = false;
	boolean isSuspended = false;
	int lowestOffset = 0;
	int priority = 0;
	int beatStrength = 0;
	int subBeatStrength = 0;
	int stepC = 0;
    int[] fingering = { 0, 0, 0, 0 };
	NoteValue noteValue;
	LyricWord scaleSet;
	String label = "";
	int shiftA = 0;
	int shiftB = 0;
	String title = "-";
	java.util.ArrayList<String> history = new ArrayList<String>();
	int count = 1;
	java.util.ArrayList<NoteValue> noteValues = new java.util.ArrayList<NoteValue>();
	String tag = "-";
	boolean selected = false;

	// Shortest distance in semitones between the root note and the key, -1 on error
	int semitoneDistance()
	{
		int dis = -1;

		try
		{
			NoteValue nv1 = new NoteValue(this.rootNote);
			// The active chord gets octave 4 appended so it can be parsed as a full note.
			NoteValue nv2 = new NoteValue(this.activeChord + "4");
			int diff = nv1.noteNumber() - nv2.noteNumber();
			int distance = Math.abs(diff);
			distance %= 12;
			diff %= 12;
			// Folds the gap to the shorter way round the octave; e.g. a difference of 19 gives 7,
			// then min(7, 5) = 5, so results run from 0 to 6.
			dis = Math.min(distance, 12 - distance);
		}
		catch (Exception e)
		{
		}

		return dis;
	}

	/**
	 * Copies only the naming and position fields, shares the same scaleSet object, and leaves
	 * lists, fingering and flags at their defaults.
	 */
	SongSettings copyWithPosition(int position)
	{
		SongSettings result = new SongSettings();
		result.position = this.position;
		result.label = this.label;
		result.rootNote = this.rootNote;
		result.bassNote = this.bassNote;
		result.chordName = this.chordName;
		result.activeChord = this.activeChord;
		result.checked = this.checked;
		result.position = position;
		result.variant = this.variant;
		result.tag = this.tag;
		result.scaleSet = this.scaleSet;
		return result;
	}

	void loadRootNote(NoteLookup lookup)
	{
		try
		{
			// On any exception the previous rootNote, "-" by default, is kept.
			this.rootNote = lookup.noteAt(this.position);
		}
		catch (Exception e)
		{
		}
	}

	void loadChord(NoteLookup lookup, boolean isMinor, boolean isMajorSeventh)
	{
		try
		{
			// On any exception the previous chordName is kept.
			this.chordName = lookup.chordAt(this.position, isMinor, isMajorSeventh).name;
		}
		catch (Exception e)
		{
		}
	}
}
