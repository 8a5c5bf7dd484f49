/*
 * Builds chord lists for named scales and finds scales that share a reference chord, using chord
 * names made of a sharp-spelled note plus an optional "m" or "dim" suffix. transposeNote moves a
 * note along a two-octave sharp table, and getScaleChords uses it to build a scale's chords from
 * semitone offsets. getChordForDegree and getModeRootChord turn a scale's first chord into a chord
 * at a fixed offset, and pickRandomEquivalentScale compares that chord across every root and a
 * weighted list of scale names before choosing one match at random. isSectionEnabled is separate:
 * it asks MainActivity to refresh its static section flags and then reads one of them. Apart from
 * those flags and the Chord parser, the methods share no state; the class has no fields.
 */
package com.minevan.songengineer;

import java.util.ArrayList;
import java.util.Random;

public class ChordPicker {
    //GLOBAL TOOL METHODS
    int randomBetween(int min, int max){
        // Starting at min means a throwing nextInt leaves min as the result; each call draws from
        // a fresh Random instance.
        int output = min;
        // The bound is the count of values in [min, max]; for example min 0 and max 4 give bound 5
        // and results 0 to 4. When max is below min the bound is zero or negative, so nextInt
        // throws and min is returned.
        try{output += new Random().nextInt(max - min + 1);}
        catch(Exception e){}
        return output;
    }

    /**
     * Maps a section name, or a section name followed by PHRASE1 to PHRASE4, to the matching
     * static flag on MainActivity; names are matched exactly and case-sensitively, any other name
     * returns false, and a null section throws NullPointerException from equals.
     */
    Boolean isSectionEnabled(String section){
        Boolean answer = false;
        // refresh the section flags before reading them
        MainActivity.updateSectionFlags();
        // Every name reaches at most one branch, so the order of this chain does not change the
        // answer.
        if(section.equals("INTRO")){answer = MainActivity.introEnabled;}
        else if(section.equals("VERSE")){answer = MainActivity.verseEnabled;}
        else if(section.equals("CHORUS")){answer = MainActivity.chorusEnabled;}
        else if(section.equals("PRE-CHORUS")){answer = MainActivity.preChorusEnabled;}
        else if(section.equals("BRIDGE")){answer = MainActivity.bridgeEnabled;}
        else if(section.equals("OUTRO")){answer = MainActivity.outroEnabled;}
        else if(section.equals("SECTION1")){answer = MainActivity.section1Enabled;}
        else if(section.equals("SECTION2")){answer = MainActivity.section2Enabled;}
        else if(section.equals("SECTION3")){answer = MainActivity.section3Enabled;}
        else if(section.equals("SECTION4")){answer = MainActivity.section4Enabled;}

        else if(section.equals("VERSE PHRASE1")){answer = MainActivity.versePhrase1Enabled;}
        else if(section.equals("VERSE PHRASE2")){answer = MainActivity.versePhrase2Enabled;}
        else if(section.equals("VERSE PHRASE3")){answer = MainActivity.versePhrase3Enabled;}
        else if(section.equals("VERSE PHRASE4")){answer = MainActivity.versePhrase4Enabled;}
        else if(section.equals("CHORUS PHRASE1")){answer = MainActivity.chorusPhrase1Enabled;}
        else if(section.equals("CHORUS PHRASE2")){answer = MainActivity.chorusPhrase2Enabled;}
        else if(section.equals("CHORUS PHRASE3")){answer = MainActivity.chorusPhrase3Enabled;}
        else if(section.equals("CHORUS PHRASE4")){answer = MainActivity.chorusPhrase4Enabled;}
        else if(section.equals("PRE-CHORUS PHRASE1")){answer = MainActivity.preChorusPhrase1Enabled;}
        else if(section.equals("PRE-CHORUS PHRASE2")){answer = MainActivity.preChorusPhrase2Enabled;}
        else if(section.equals("PRE-CHORUS PHRASE3")){answer = MainActivity.preChorusPhrase3Enabled;}
        else if(section.equals("PRE-CHORUS PHRASE4")){answer = MainActivity.preChorusPhrase4Enabled;}
        else if(section.equals("BRIDGE PHRASE1")){answer = MainActivity.bridgePhrase1Enabled;}
        else if(section.equals("BRIDGE PHRASE2")){answer = MainActivity.bridgePhrase2Enabled;}
        else if(section.equals("BRIDGE PHRASE3")){answer = MainActivity.bridgePhrase3Enabled;}
        else if(section.equals("BRIDGE PHRASE4")){answer = MainActivity.bridgePhrase4Enabled;}
        else if(section.equals("INTRO PHRASE1")){answer = MainActivity.introPhrase1Enabled;}
        else if(section.equals("INTRO PHRASE2")){answer = MainActivity.introPhrase2Enabled;}
        else if(section.equals("INTRO PHRASE3")){answer = MainActivity.introPhrase3Enabled;}
        else if(section.equals("INTRO PHRASE4")){answer = MainActivity.introPhrase4Enabled;}
        else if(section.equals("OUTRO PHRASE1")){answer = MainActivity.outroPhrase1Enabled;}
        else if(section.equals("OUTRO PHRASE2")){answer = MainActivity.outroPhrase2Enabled;}
        else if(section.equals("OUTRO PHRASE3")){answer = MainActivity.outroPhrase3Enabled;}
        else if(section.equals("OUTRO PHRASE4")){answer = MainActivity.outroPhrase4Enabled;}



        return answer;
    }

    /**
     * Moves a sharp-spelled note up by steps semitones and returns the bare note name, with no
     * octave; the input must be a plain note name from the table, not a chord name.
     */
    String transposeNote(String note, int steps){
        String what = note;
        // two octaves, so that transposing up by up to an octave stays in range
        String[] notesFlatSharp = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B","C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};

        try {
            // The search stops at the first match, so a found note always gets an index from 0 to
            // 11; a note not in the table, such as a flat spelling or a name like Am, leaves index
            // at 0 and is transposed as if it were C.
            int index = 0;
            for (int i = 0; i < notesFlatSharp.length; i++) {
                try {
                    if (notesFlatSharp[i].equals(note)) {
                        index = i;
                        break;
                    }
                } catch (Exception e) {
                }
            }
            try {
                // Example: A sits at index 9, so steps 4 reads index 13 and gives C#. Because
                // found indices are at most 11, steps 0 to 12 always stay inside the 24 entries;
                // negative steps, or large steps from a late note, go out of bounds, the exception
                // is swallowed and the note comes back unchanged.
                what = notesFlatSharp[index + steps];
            } catch (Exception e) {
            }
        }catch(Exception e){
        }

        return what;
    }

    /**
     * Returns a "Root-Scale" string such as "A-Minor", picked at random among the candidate root
     * and scale pairs whose reference chord equals the one computed for the given chordRoot and
     * chordQualityScale.
     */
    String pickRandomEquivalentScale(String chordRoot, String chordQualityScale, String quality){
        String equivalent = chordRoot;


        // Element 0 of the scale list is taken as the scale's first chord; for Iwato, Insen and In
        // that chord lies one semitone above chordRoot rather than on it.
        ArrayList<String> chords = getScaleChords(chordRoot, chordQualityScale);
        String root = "";
        root = chords.get(0);
        // getModeRootChord maps the first chord to a shared reference so scales on different roots
        // compare by one string. Example: C with Major gives C unchanged; A with Minor gives Am,
        // and if Chord reads that as root A with a MINOR quality, offset 3 yields C, so A-Minor
        // counts as an equivalent of C-Major.
        root = getModeRootChord(root, chordQualityScale);


        String[] chordsRoot = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
        // Major and Minor each appear six times among these 21 names, so a matching Major or Minor
        // pair is added six times and is six times as likely to be drawn as a pair whose scale
        // name appears once.
        String[] chordsQuality = {"Major","Major Pentatonic","Acoustic","Bebop Major","Bebop Dominant","Lydian","Mixolydian","Major","Major","Major","Major","Major",
                "Minor","Minor Pentatonic","Dorian","Phrygian","Minor","Minor","Minor","Minor","Minor"};

        ArrayList<String> equivalents = new ArrayList<>();
        // All 12 roots are tried against all 21 names, 252 scale lists in all, each rebuilt by
        // getScaleChords and reduced the same way as the input.
        for(int i=0; i<chordsRoot.length; i++){
            for(int j=0; j<chordsQuality.length; j++) {
                chords = getScaleChords(chordsRoot[i], chordsQuality[j]);
                String rootCompare = chords.get(0);
                rootCompare = getModeRootChord(rootCompare, chordsQuality[j]);
                // Matching is plain string equality, so two pairs match only when their reference
                // chords are spelled the same, suffix included.
                if (root.equals(rootCompare)) {
                    equivalents.add(chordsRoot[i] + "-" + chordsQuality[j]);
                }
            }
        }
        // The index is uniform over the list, duplicates included. If nothing matched,
        // randomBetween(0, -1) falls back to 0 and get(0) on the empty list throws
        // IndexOutOfBoundsException.
        equivalent = equivalents.get(randomBetween(0, equivalents.size()-1));
        return equivalent;
    }

    /**
     * Builds a scale's chords from semitone offsets above chordRoot: a bare note name is labelled
     * major, an m suffix minor and dim diminished. Offsets run from 0 to 11, which transposeNote
     * always serves for a root in its table. List order matters because callers read element 0 as
     * the scale's first chord.
     */
    ArrayList<String> getScaleChords(String chordRoot, String chordQualityScale){
        ArrayList<String> output = new ArrayList<>();

        // Any exception is swallowed and the list built so far is returned; a null
        // chordQualityScale throws on the first equals, before anything is added, so the result is
        // empty.
        try {
            if (chordQualityScale.equals("Major") || chordQualityScale.equals("Major Pentatonic")) {
                // Example for root A: A, then Bm from index 11, C#m from 13, D from 14, E from 16
                // and F#m from 18.
                output.add(transposeNote(chordRoot, 0));//MAJOR

                output.add(transposeNote(chordRoot, 2) + "m");//minor

                output.add(transposeNote(chordRoot, 4) + "m");//minor

                output.add(transposeNote(chordRoot, 5));//MAJOR

                output.add(transposeNote(chordRoot, 7));//MAJOR

                output.add(transposeNote(chordRoot, 9) + "m");//minor

            }
            else if (chordQualityScale.equals("Minor") || chordQualityScale.equals("Minor Pentatonic") || chordQualityScale.equals("Melodic Minor") || chordQualityScale.equals("Melodic Minor Asc"))
            {
                // Example for root A: Am, C, Dm, Em, F, G. Four scale names share this list.
                output.add(transposeNote(chordRoot, 0) + "m");//minor
                output.add(transposeNote(chordRoot, 3));//MAJOR
                output.add(transposeNote(chordRoot, 5) + "m");//minor
                output.add(transposeNote(chordRoot, 7) + "m");//minor
                output.add(transposeNote(chordRoot, 8));//MAJOR
                output.add(transposeNote(chordRoot, 10));//MAJOR
            }
            else if (chordQualityScale.equals("Blues")) {
                // Blues uses the same offsets and suffixes as the Minor branch above.
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 10));

            } else if (chordQualityScale.equals("Gypsy")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 10));

            } else if (chordQualityScale.equals("Chromatic")) {
                // Chromatic lists all twelve pitches twice, first as minor chords and then as
                // major ones, giving 24 entries with element 0 the minor chord on chordRoot.
                output.add(transposeNote(chordRoot,  0) + "m");
                output.add(transposeNote(chordRoot,  1) + "m");
                output.add(transposeNote(chordRoot,  2) + "m");
                output.add(transposeNote(chordRoot,  3) + "m");
                output.add(transposeNote(chordRoot,  4) + "m");
                output.add(transposeNote(chordRoot,  5) + "m");
                output.add(transposeNote(chordRoot,  6) + "m");
                output.add(transposeNote(chordRoot,  7) + "m");
                output.add(transposeNote(chordRoot,  8) + "m");
                output.add(transposeNote(chordRoot,  9) + "m");
                output.add(transposeNote(chordRoot,  10) + "m");
                output.add(transposeNote(chordRoot,  11) + "m");
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 4));
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 9));
                output.add(transposeNote(chordRoot, 10));
                output.add(transposeNote(chordRoot,  11));



            } else if (chordQualityScale.equals("Dorian")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2) + "m");
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 10));
            } else if (chordQualityScale.equals("Phrygian")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 10) + "m");
            } else if (chordQualityScale.equals("Lydian")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 4) + "m");
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 9) + "m");
                output.add(transposeNote(chordRoot, 11) + "m");
            } else if (chordQualityScale.equals("Mixolydian")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 2) + "m");
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 9) + "m");
                output.add(transposeNote(chordRoot, 10));
            } else if (chordQualityScale.equals("Locrian")) {
                // Locrian, Persian and Half diminished are the only lists that open with a dim
                // chord on chordRoot.
                output.add(transposeNote(chordRoot, 0) + "dim");
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 3) + "m");
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 10) + "m");
            } else if (chordQualityScale.equals("Harmonics")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 4) + "m");
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 9) + "m");
            } else if (chordQualityScale.equals("Persian")) {
                output.add(transposeNote(chordRoot, 0) + "dim");
                output.add(transposeNote(chordRoot, 1) + "m");
                output.add(transposeNote(chordRoot, 4));
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 8) + "m");

            } else if (chordQualityScale.equals("Neapolitan Minor")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 11));
            } else if (chordQualityScale.equals("Neapolitan Major")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 9) + "m");
                output.add(transposeNote(chordRoot, 11));
            } else if (chordQualityScale.equals("Istrian")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 1) + "m");
                output.add(transposeNote(chordRoot, 3) + "m");
                output.add(transposeNote(chordRoot, 4) + "m");
            } else if (chordQualityScale.equals("Iwato")) {
                // Iwato, Insen and In have no chord at offset 0, so element 0 is the major chord
                // one semitone up; for root E that is F.
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 9) + "m");
            } else if (chordQualityScale.equals("Insen")) {
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 7) + "m");

            } else if (chordQualityScale.equals("In")) {
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 9) + "m");
            } else if (chordQualityScale.equals("Hirajoshi")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 8));

            } else if (chordQualityScale.equals("Hungarian minor")) {
                // Some lists, here and in Algerian, Flamenco, Enigmatic, MinorJ, MajorJ, the Pelog
                // lists, Slendro and Acoustic, hold both a major and a minor chord on one offset,
                // so one note name can appear twice with different suffixes.
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 3) + "m");
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 8) + "m");
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 11));
                output.add(transposeNote(chordRoot, 11) + "m");

            } else if (chordQualityScale.equals("Flamenco")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 1) + "m");
                output.add(transposeNote(chordRoot, 4) + "m");
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 8) + "m");
                output.add(transposeNote(chordRoot, 8));
            } else if (chordQualityScale.equals("Algerian")) {
                // Algerian builds exactly the same list as Hungarian minor.
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 3) + "m");
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 8) + "m");
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 11));
                output.add(transposeNote(chordRoot, 11) + "m");

            } else if (chordQualityScale.equals("Enigmatic")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 1) + "m");
                output.add(transposeNote(chordRoot, 4));
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 8) + "m");
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 10) + "m");

            } else if (chordQualityScale.equals("Half diminished")) {
                output.add(transposeNote(chordRoot, 0) + "dim");
                output.add(transposeNote(chordRoot, 2) + "m");
                output.add(transposeNote(chordRoot, 3) + "m");
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 10) + "m");

            } else if (chordQualityScale.equals("Tritone")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 1) + "m");
                output.add(transposeNote(chordRoot, 4) + "m");
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 10) + "m");

            }  else if (chordQualityScale.equals("Prometheus")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 9) + "m");
                output.add(transposeNote(chordRoot, 10));

            }else if (chordQualityScale.equals("Ukrainian Dorian")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2) );
                output.add(transposeNote(chordRoot, 3)+ "m");
                output.add(transposeNote(chordRoot, 6) + "m");
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 9) + "m");
                output.add(transposeNote(chordRoot, 10));

            } else if (chordQualityScale.equals("MinorJ")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2) + "m");
                output.add(transposeNote(chordRoot, 3) );
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 5) + "m");
                output.add(transposeNote(chordRoot, 6) );
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 8) );
                output.add(transposeNote(chordRoot, 10) );
                output.add(transposeNote(chordRoot, 10) + "m");

            } else if (chordQualityScale.equals("MajorJ")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2) + "m");
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 4) + "m");
                output.add(transposeNote(chordRoot, 5) );
                output.add(transposeNote(chordRoot, 7) );
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 9) + "m");
                output.add(transposeNote(chordRoot, 10));


            }else if (chordQualityScale.equals("Pelog bem")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 1) + "m");
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 8));


            }else if (chordQualityScale.equals("Pelog")) {
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 1));
                output.add(transposeNote(chordRoot, 1) + "m");
                output.add(transposeNote(chordRoot, 3));
                output.add(transposeNote(chordRoot, 3) + "m");
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 8));
                output.add(transposeNote(chordRoot, 10) + "m");

            }else if (chordQualityScale.equals("Pelog barang")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 6) + "m");
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 9) + "m");



            }else if (chordQualityScale.equals("Slendro")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 0) + "m");
                output.add(transposeNote(chordRoot, 2) + "m");
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 9) + "m");


            }else if (chordQualityScale.equals("Acoustic")) {
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 2));
                output.add(transposeNote(chordRoot, 4) + "m");
                output.add(transposeNote(chordRoot, 6) + "m");
                output.add(transposeNote(chordRoot, 6));
                output.add(transposeNote(chordRoot, 7) + "m");
                output.add(transposeNote(chordRoot, 9) + "m");


            } else
            {
                // any other scale is treated like a major scale
                output.add(transposeNote(chordRoot, 0));
                output.add(transposeNote(chordRoot, 2) + "m");
                output.add(transposeNote(chordRoot, 4) + "m");
                output.add(transposeNote(chordRoot, 5));
                output.add(transposeNote(chordRoot, 7));
                output.add(transposeNote(chordRoot, 9) + "m");

            }
        }catch (Exception e){

        }
        return output;
    }

    /**
     * Returns the chord found degree semitones above the root of the given chord, using the major,
     * minor or diminished table chosen by the quality Chord parses from it; a degree with no entry
     * in that table, or a quality containing none of MAJOR, MINOR or DIMINISHED, gives "-".
     */
    String getChordForDegree(String root, int degree){
        String chord = "";
        // Only the parsed root is transposed, so a suffix such as m never reaches transposeNote.
        Chord chordInfo = new Chord(root);
        String quality = chordInfo.quality;
        root = chordInfo.root;

        // The table has no octave marks, so degree 12 lands on the same note name; for root C,
        // degree 7 gives G and degree 12 gives C again.
        root = transposeNote(root, degree);

        // MAJOR is tested first, so a quality string holding both MAJOR and MINOR uses the major
        // table.
        if(quality.contains("MAJOR")) {

            //MAJOR SCALE
            if (degree == 0) {
                chord = root;
            }else if (degree == 2) {
                chord = root + "m";
            }else if (degree == 4) {
                chord = root + "m";
            }else if (degree == 5) {
                chord = root;
            }else if (degree == 7) {
                chord = root;
            }else if (degree == 9) {
                chord = root + "m";
            }else if (degree == 11) {
                // Degree 11 is the only diminished chord in the major table; degree 12 repeats the
                // first chord, as it does in the minor and diminished tables.
                chord = root+ "dim";
            }else if (degree == 12) {
                chord = root;
            }else {
                chord = "-";
            }

        }else if(quality.contains("MINOR")) {
            //MINOR SCALE
            if (degree == 0) {
                chord = root+"m";
            }else if (degree == 2) {
                // In the minor table the diminished chord sits at degree 2.
                chord = root+"dim";
            }else if (degree == 3) {
                chord = root;
            }else if (degree == 5) {
                chord = root+"m";
            }else if (degree == 7) {
                chord = root+"m";
            }else if (degree == 8) {
                chord = root;
            }else if (degree == 10) {
                chord = root;
            }else if (degree == 12) {
                chord = root+"m";
            }else {
                chord = "-";
            }
        }else if(quality.contains("DIMINISHED")) {
            //DIMINISHED SCALE
            if (degree == 0) {
                // The diminished table starts with a dim chord and ends with one at degree 12, so
                // degree 12 again reproduces the starting chord.
                chord = root+"dim";
            }else if (degree == 1) {
                chord = root;
            }else if (degree == 3) {
                chord = root+"m";
            }else if (degree == 5) {
                chord = root+"m";
            }else if (degree == 6) {
                chord = root;
            }else if (degree == 8) {
                chord = root;
            }else if (degree == 10) {
                chord = root+"m";
            }else if (degree == 12) {
                chord = root+"dim";
            }else {
                chord = "-";
            }
        }else {
            chord = "-";
        }

        return chord;
    }

    /**
     * Maps a scale's first chord to a reference chord at a fixed offset chosen by scale name,
     * through getChordForDegree; only the exact name Major returns chordRoot untouched. Branches
     * are tried top to bottom with case-sensitive contains, so the first fragment that matches
     * wins.
     */
    String getModeRootChord(String chordRoot, String chordQuality){
        String rootGet = "";
        if(chordQuality.equals("Major")){
            //MAJOR SCALE: the chord itself is the root
            rootGet = chordRoot;
        }else if(chordQuality.contains("Mixolydian")){
            //MIXOLYDIAN
            rootGet = getChordForDegree(chordRoot, 5);
        }else if(chordQuality.contains("Lydian")){
            rootGet = getChordForDegree(chordRoot, 7);
        }else if(chordQuality.contains("Dorian")){
            //DORIAN SCALE
            rootGet = getChordForDegree(chordRoot, 10);
        }else if(chordQuality.contains("Phrygian")){
            rootGet = getChordForDegree(chordRoot, 8);
        }else if(chordQuality.contains("Aeolian") || chordQuality.contains("Minor") ){
            // Any name holding Minor stops here with offset 3, including Minor Pentatonic, Melodic
            // Minor, MinorJ and Neapolitan Minor, so Neapolitan Minor never reaches the Neapolitan
            // branch below; Hungarian minor, written in lower case, does not match here.
            rootGet = getChordForDegree(chordRoot, 3);
        }else if(chordQuality.contains("Locrian")){
            rootGet = getChordForDegree(chordRoot, 1);
        }else if(chordQuality.contains("Pelog barang")){
            rootGet = getChordForDegree(chordRoot, 10);
        }else if(chordQuality.equals("Persian") || chordQuality.contains("Neapolitan") || chordQuality.equals("Istrian")
                || chordQuality.equals("Iwato") || chordQuality.equals("Insen") || chordQuality.equals("In") ){
            // Neapolitan Major reaches this branch and takes offset 8, since it contains
            // Neapolitan and is tested before the Major branch.
            rootGet = getChordForDegree(chordRoot, 8);
        }else if(chordQuality.contains("Hirajoshi") || chordQuality.contains("Yo")){
            rootGet = getChordForDegree(chordRoot, 10);
        }else if(chordQuality.contains("Hungarian minor")){
            rootGet = getChordForDegree(chordRoot, 3);
        }else if(chordQuality.contains("Flamenco") ){
            rootGet = getChordForDegree(chordRoot, 8);
        }else if(chordQuality.contains("Algerian") ){
            rootGet = getChordForDegree(chordRoot, 3);
        }else if(chordQuality.contains("Enigmatic") ){
            rootGet = getChordForDegree(chordRoot, 1);
        }else if(chordQuality.contains("Half diminished") ){
            rootGet = getChordForDegree(chordRoot, 3);
        }else if(chordQuality.contains("Tritone") ){
            rootGet = getChordForDegree(chordRoot, 8);
        }else if(chordQuality.contains("Prometheus") ){
            rootGet = getChordForDegree(chordRoot, 7);
        }else if(chordQuality.contains("Ukrainian Dorian") ){
            rootGet = getChordForDegree(chordRoot, 10);
        }else if(chordQuality.equals("Pelog") || chordQuality.equals("Pelog bem") ){
            rootGet = getChordForDegree(chordRoot, 8);
        }else if(chordQuality.contains("Slendro") ){
            rootGet = getChordForDegree(chordRoot, 10);
        }else if(chordQuality.contains("Bebop Major") || chordQuality.contains("Major")){
            // Major Pentatonic, Bebop Major and MajorJ end here with offset 12, which gives back a
            // chord on the same note name, plain in the major table, with m in the minor and with
            // dim in the diminished table.
            rootGet = getChordForDegree(chordRoot, 12);
        }else if(chordQuality.contains("Bebop Dominant")){
            rootGet = getChordForDegree(chordRoot, 5);
        }else if(chordQuality.contains("Acoustic")){
            // Acoustic shares offset 7 with Lydian and Prometheus.
            rootGet = getChordForDegree(chordRoot, 7);
        }else if(chordRoot.contains("m")){
            //minor chords like Am, Em, Dmadd11
            rootGet = getChordForDegree(chordRoot, 3);
        }else{
            // Scale names matched by no branch, such as Blues, Gypsy, Chromatic or Harmonics, take
            // offset 3 when chordRoot contains m and offset 12 otherwise; a chord like Cdim also
            // contains m, so it takes offset 3.
            rootGet = getChordForDegree(chordRoot, 12);
        }

        return rootGet;
    }
}
