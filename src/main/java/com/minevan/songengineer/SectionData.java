/*
 * Holds one song section as a grid of beat steps shared by a harmony track, bass, vocal and guitar
 * tracks and ten drum tracks, all built together in the constructor and pointed back at this
 * section. generate() runs the full build: it clears step notes, matches the scale to the app-wide
 * song key, writes chords, and composes the melodic parts that MainActivity's per-section flags
 * enable by name. It then lays a drum groove and stores it as a space-separated bitmask in
 * harmonyTrack.drumText. makeFill, mutateNotes, mutateRhythm and merge start from copy() and
 * return the changed copy, swallowing exceptions, so a partly changed copy can come back; makeFill
 * also rewrites this section's drums and the song's last variant. Drum tracks are found by list
 * index, bit j of each bitmask stands for drumTracks index j, and toXml writes the section with
 * its harmony, vocal, bass and guitar tracks.
 */
package com.minevan.songengineer;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

/**
 * Each Instrument made for this section has its section field set to this object, and copy()
 * resets those fields so a copy's tracks point at the copy rather than at the source.
 */
public class SectionData {

    /**
     * One SongSettings per step, built by the constructor with positions 0 to count-1; the drum
     * code uses each step's position as the index into every track's steps list, so tracks need at
     * least as many steps as there are beats.
     */
    ArrayList<SongSettings> beats = new ArrayList<>();
    String name = "";
    /**
     * Gets one "- " per step in the constructor, so 4 steps give "- - - - " with the trailing
     * space kept.
     */
    String restPattern = "";
    /**
     * Step count; the constructor overwrites this default and builds this many beats and
     * restPattern entries.
     */
    int numNotes = 16;
    /**
     * Acts as steps per bar: assignBeatWeights takes i % noteType as the place in the bar,
     * applyStyle's MIXED split subtracts it, and generateGroove repeats hits from 2 * noteType
     * steps back.
     */
    int noteType = 8;
    String scaleRoot = "C";
    String scaleType = "Major";
    int bassNoteCount = 8;
    int leadNoteCount = 8;
    int guitarNoteCount = 8;
    boolean continuous = false;

    /**
     * Reset to one zero per step by generate and copy; addSnareHits reads it by beat index and
     * only adds a snare where a count is at least 4.
     */
    List<Integer> hitCounts = new ArrayList<>();
    /**
     * Order is fixed by the constructor: kick, snare, closedhats, crash, openhats, ride,
     * pedalhihat, handclap, tom1, tom2. copy() and merge() rebind the named fields by these
     * indexes, and the bitmasks give index j the value 2 to the power j, so kick plus snare is 3.
     */
    ArrayList<Instrument> drumTracks = new ArrayList<>();
    /**
     * Holds snare, tom1 and tom2; fillRange draws a random one of these for each fill segment.
     */
    ArrayList<Instrument> fillTracks = new ArrayList<>();
    /**
     * Keeps the name given at construction; variation tags are appended to this rather than to
     * name, so a tagged copy that is mutated again carries one tag, not two.
     */
    String originalName = "";
    /**
     * Starts from the song's ornamented flag and is passed as the ornament argument to
     * generateChords and regenerateChords; generate clears it when useAltScale is false for an
     * untagged name.
     */
    boolean useSongFlag = false;
    /**
     * Set by syncScale and passed to generateChords.
     */
    boolean useAltScale = true;
    /**
     * When true, mutateNotes and mutateRhythm rename their copies with a tag built from part and
     * amount, such as "MN(1,40)".
     */
    boolean tagVariationNames = false;
    /**
     * Last drum grid written by applyStyle, one decimal bitmask per step separated by single
     * spaces.
     */
    String bitmaskString = "";
    /**
     * subdivision and groupSize only matter in assignBeatWeights: an even subdivision picks the
     * four-part bar pattern, an odd one the grouped pattern.
     */
    int subdivision = 4;
    int groupSize = 4;

    /**
     * Hit thresholds for shouldHit, named by beatStrength then subBeatStrength. They are compared
     * with <= against a roll of 0 to 100, so 100 always passes and 24 passes on 25 of 101 rolls.
     */
    int chanceGroup4Step4 = 100;
    int chanceGroup4Step2 = 80;
    int chanceGroup4Step1 = 24;
    int chanceGroup4Step0 = 40;
    int chanceGroup1Step4 = 100;
    int chanceGroup1Step2 = 80;
    int chanceGroup1Step1 = 25;
    int chanceGroup1Step0 = 44;
    int chanceGroup2Step4 = 100;
    int chanceGroup2Step2 = 80;
    int chanceGroup2Step1 = 29;
    int chanceGroup2Step0 = 36;
    int chanceGroup0Step4 = 100;
    int chanceGroup0Step2 = 80;
    int chanceGroup0Step1 = 28;
    int chanceGroup0Step0 = 41;
    /**
     * Picked at random by generateGroove as "hats", "ride" or "mixed" and read by addHatHit; any
     * other value makes addHatHit add nothing.
     */
    String fillStyle = "mixed";
    /**
     * Written by fillRange with one bitmask per filled step and read back by makeFill.
     */
    String fillPattern = "";


    String cymbalNames = "chinesecymbal, crash, crash2";

    String percussionNames =
            "ride, openhats, closedhats, pedalhihat, tambourine, cowbell, ride2, " +
                    "maracas, mutetriangle, opentriangle, highwoodblock, lowwoodblock, " +
                    "claves, cabasa, lowagogo, highagogo";

    String tomNames =
            "tom1, tom2, tom3, tom4, floortom, tom5, tom6, " +
                    "hibongo, lowbongo, mutehiconga, openhiconga, lowconga, " +
                    "mutecuica, opencuica, lowtimbale, hightimbale";

    /**
     * Chord track; its harmonyText feeds the melodic tracks through setHarmony, and its drumText
     * carries the drum bitmask string.
     */
    Instrument harmonyTrack;
    Instrument bassTrack;
    Instrument vocalTrack;
    Instrument guitarTrack;
    Instrument kickTrack;
    Instrument snareTrack;
    Instrument closedHatTrack;
    Instrument crashTrack;
    Instrument openHatTrack;
    Instrument rideTrack;
    Instrument pedalHatTrack;
    Instrument handclapTrack;
    Instrument tom1Track;
    Instrument tom2Track;
    /**
     * Parent song; this class reads its ornamented flag, name, variants list and lyrics.
     */
    SongElement song;

    /**
     * songRef must not be null, since its ornamented flag is read outside any try. Harmony and
     * drum tracks pass type as their count argument, the melodic tracks pass their own note
     * counts, and the vocal is the only track given 3 instead of -1 as the last argument.
     */
    public SectionData(SongElement songRef, String n, int count, int type, String root,
            String scaleType_, int bassNotes, int leadNotes, int guitarNotes, boolean continuous) {
        beats.clear();
        song = songRef;
        name = n;
        originalName = n;
        numNotes = count;
        noteType = type;
        scaleRoot = root;
        this.scaleType = scaleType_;
        bassNoteCount = bassNotes;
        leadNoteCount = leadNotes;
        guitarNoteCount = guitarNotes;
        this.continuous = continuous;
        useSongFlag = songRef.ornamented;

        harmonyTrack = new Instrument("harmony", n, count, type, root,
                scaleType_, type, -1);
        harmonyTrack.section = this;
        // Builds count beats labelled "harmony" with positions 0 to count-1 plus the matching
        // restPattern; a count of 0 leaves both empty.
        for (int i = 0; i < count; i++) {
            restPattern = restPattern + "- ";
            SongSettings s = new SongSettings();
            s.position = i;
            s.label = "harmony";
            beats.add(s);
        }
        bassTrack = new Instrument("bass", n, count, type, root,
                scaleType_, bassNotes, -1);
        bassTrack.section = this;
        vocalTrack = new Instrument("vocal",
                n,
                count,
                type, root, scaleType_, leadNotes, 3);
        vocalTrack.section = this;
        guitarTrack = new Instrument("guitar", n, count, type, root, scaleType_, guitarNotes, -1);
        guitarTrack.section = this;
        kickTrack = new Instrument("kick", n, count, type, root, scaleType_, type, -1);
        kickTrack.section = this;
        // The add order here fixes each drum track's index, and with it its bit in every bitmask
        // and its rebinding in copy() and merge().
        drumTracks.add(kickTrack);
        snareTrack = new Instrument("snare", n, count, type, root, scaleType_, type, -1);
        snareTrack.section = this;
        drumTracks.add(snareTrack);
        // snare, tom1 and tom2 also go into fillTracks, the pool fillRange draws from.
        fillTracks.add(snareTrack);
        closedHatTrack = new Instrument("closedhats", n, count, type, root, scaleType_, type, -1);
        closedHatTrack.section = this;
        drumTracks.add(closedHatTrack);
        crashTrack = new Instrument("crash", n, count, type, root, scaleType_, type, -1);
        crashTrack.section = this;
        drumTracks.add(crashTrack);
        openHatTrack = new Instrument("openhats", n, count, type, root, scaleType_, type, -1);
        openHatTrack.section = this;
        drumTracks.add(openHatTrack);
        rideTrack = new Instrument("ride", n, count, type, root, scaleType_, type, -1);
        rideTrack.section = this;
        drumTracks.add(rideTrack);
        pedalHatTrack = new Instrument("pedalhihat", n, count, type, root, scaleType_, type, -1);
        pedalHatTrack.section = this;
        drumTracks.add(pedalHatTrack);
        handclapTrack = new Instrument("handclap", n, count, type, root, scaleType_, type, -1);
        handclapTrack.section = this;
        drumTracks.add(handclapTrack);
        tom1Track = new Instrument("tom1", n, count, type, root, scaleType_, type, -1);
        tom1Track.section = this;
        drumTracks.add(tom1Track);
        fillTracks.add(tom1Track);
        tom2Track = new Instrument("tom2", n, count, type, root, scaleType_, type, -1);
        tom2Track.section = this;
        drumTracks.add(tom2Track);
        fillTracks.add(tom2Track);

    }

    /**
     * Empties noteValues on every beat; the loop sits in one try, so an exception stops it with
     * the earlier steps cleared and the later ones untouched.
     */
    void clearBeatSlots() {
        try {
            int i = 0;
            while (i < beats.size()) {
                SongSettings step = beats.get(i);
                step.noteValues.clear();
                i++;

            }
        } catch (Exception exception) {

        }

    }

    /**
     * The copy is taken before fillRange runs, so its drum tracks keep the old hits and only its
     * harmonyTrack.drumText gets the fill spliced in.
     */
    SectionData makeFill(int fillType) {
        SectionData data = copy();
        try {
            // Fill types 1 to 4 take the app-wide MainActivity.fillLength; every other type uses 8
            // steps.
            int fillLength = 8;
            if (fillType != 1 &&
                    fillType != 2 &&
                    fillType != 3 &&
                    fillType != 4) {
                fillLength = 8;
            } else {
                fillLength = MainActivity.fillLength;
            }

            // The roll is 1 to 100 and falls below 50 on 49 of them, so a length of 8 becomes 4 a
            // little under half the time.
            if (randomInRange(1, 100) < 50) {
                fillLength /= 2;
            }

            // fillRange runs on this section, not on the copy. It rewrites this section's drum
            // steps for the last fillLength beats and leaves their bitmasks in fillPattern, one
            // entry per step.
            fillRange(beats.size() - fillLength, beats.size() - 1);
            // When fillRange finishes normally, fillPattern has one entry per filled step, so its
            // length equals fillLength.
            String[] fillNotes = fillPattern.split(" ");
            // fillRange does not touch this section's drumText, so these are the bitmasks from the
            // last applyStyle, from before the fill.
            String[] existingNotes = harmonyTrack.drumText.split(" ");
            int totalNotes = existingNotes.length;
            String merged = "";
            String lastMerged = "";
            int idx = 0;

            while (idx < totalNotes) {
                StringBuilder sb;
                // With 16 notes and a 4-step fill, indexes 0 to 11 keep their notes and 12 to 15
                // take fill entries 0 to 3. The fill index lines up only when the fill has exactly
                // fillLength entries. Any index out of range throws before the copy's notes are
                // assigned.
                if (idx < totalNotes - fillNotes.length) {
                    sb = new StringBuilder();
                    sb.append(merged);
                    sb.append(existingNotes[idx]);
                } else {
                    sb = new StringBuilder();
                    sb.append(merged);
                    sb.append(fillNotes[idx - (totalNotes - fillLength)]);
                }
                merged = sb.append(" ").toString();
                idx++;
            }

            // Only the string changes on the copy; its drum tracks still hold the pre-fill hits.
            data.harmonyTrack.drumText = merged.trim();
            // The song's last variant gets the fill on its tail as well. With an empty variants
            // list, get(-1) throws and the copy comes back with its drumText already set.
            SectionData lastVariant =
                    data.song.variants.get(data.song.variants.size() - 1);

            // The splice happens only when the fill fits in the last variant's step count. The
            // loop reads lastNotes by step, so a drumText with fewer entries than numNotes throws
            // and the variant keeps its old text.
            if (fillNotes.length <= lastVariant.numNotes) {
                String[] lastNotes = lastVariant.harmonyTrack.drumText.split(" ");

                for (int i = 0; i < lastVariant.numNotes; i++) {
                    StringBuilder sb;
                    if (i < lastVariant.numNotes - fillNotes.length) {
                        sb = new StringBuilder();
                        sb.append(lastMerged);
                        sb.append(lastNotes[i]);
                        sb.append(" ");
                    } else {
                        sb = new StringBuilder();
                        sb.append(lastMerged);
                        sb.append(fillNotes[i - (lastVariant.numNotes - fillLength)]);
                        sb.append(" ");
                    }
                    lastMerged = sb.toString();
                }

                lastVariant.harmonyTrack.drumText = lastMerged.trim();
            }
        } catch (Exception ignored) {
        }

        return data;
    }

    /**
     * Part 0 varies bass, vocal and guitar together, 1 only bass, 2 only vocal and 3 only guitar;
     * any other part returns the copy unchanged apart from a possible tag. An amount of 1000 skips
     * the part-and-amount tag here.
     */
    SectionData mutateNotes(int part, int amount, boolean keepHarmony) {
        SectionData data = copy();
        try {
            if (amount != 1000 && tagVariationNames) {
                data.name = data.originalName + "MN(" + String.valueOf(part) + "," + String.valueOf(amount) + ")";
            }

            if (part == 0) {
                // choice runs from 1 to 10, and any amount above 100 forces 11, which sends the
                // call to the bar-based branch below.
                int choice = randomInRange(1, 10);
                if (amount > 100) {
                    choice = 11;
                }

                // Choices 1 to 4 re-hit the vocal, and 1 to 3 the bass too. The guitar is redone
                // by random hits in names containing "Bridge" or "Section4" and by recomposeLead
                // elsewhere. The name tests read this section's name, not the possibly tagged
                // copy's.
                if (choice <= 4) {
                    data.vocalTrack.generateHitsRandom(amount, true, true);
                    if (choice <= 3) {
                        data.bassTrack.generateHitsRandom(amount, false, true);
                    }

                    if (name.contains("Bridge") || name.contains("Section4")) {
                        data.guitarTrack.generateHitsRandom(amount, false, true);
                    } else {
                        data.guitarTrack.recomposeLead(amount, false);
                    }
                } else if (choice <= 8) {
                    // amount is raised to at least 2 before three separate draws from 1 to amount,
                    // so an amount of 1 becomes 2 and each part gets 1 or 2.
                    if (amount < 2) {
                        amount = 2;
                    }

                    int bassAmount = randomInRange(1, amount);
                    int vocalAmount = randomInRange(1, amount);
                    amount = randomInRange(1, amount);
                    data.bassTrack.generateHitsRandom(bassAmount, false, true);
                    data.vocalTrack.generateHitsRandom(vocalAmount, true, true);

                    if (name.contains("Bridge") || name.contains("Section4")) {
                        data.guitarTrack.generateHitsRandom(amount, false, true);
                    } else {
                        data.guitarTrack.recomposeLead(amount, false);
                    }
                } else {
                    // amounts above 100 pick the quarter of the section where the variation starts
                    int startStep;
                    // For 16 steps, choices 9 and 10 start at 8; amounts 101 to 199 start at 0,
                    // 200 to 299 at 4, 300 to 399 at 8, and 400 and above at 12.
                    if (choice <= 10) {
                        startStep = harmonyTrack.steps.size() / 2;
                    } else if (amount < 200) {
                        startStep = 0;
                    } else if (amount < 300) {
                        startStep = harmonyTrack.steps.size() / 4;
                    } else if (amount < 400) {
                        startStep = harmonyTrack.steps.size() / 2;
                    } else {
                        startStep = harmonyTrack.steps.size() * 3 / 4;
                    }

                    // Walking down from the last step, startStep moves to the latest step at or
                    // after it whose chordName is not "-". With chords at 0, 4, 8 and 12 and
                    // startStep 8, startStep becomes 12; with no chord in range it stays where it
                    // was.
                    for (int i = harmonyTrack.steps.size() - 1; i >= startStep; i--) {
                        if (!harmonyTrack.steps.get(i).chordName.equals("-")) {
                            startStep = i;
                            break;
                        }
                    }

                    boolean ornamented = useSongFlag;
                    // Harmony changes only when MainActivity.varyHarmony is on and keepHarmony is
                    // false: the copy's harmony step at startStep is checked, chords are
                    // regenerated, and the new harmonyText goes into all three melodic tracks
                    // before their notes are rebuilt below. The tag uses "MNHH(" when an amount
                    // above 100 forced this branch.
                    if (MainActivity.varyHarmony && !keepHarmony) {
                        data.harmonyTrack.steps.get(startStep).checked = true;
                        data.harmonyTrack.regenerateChords(ornamented);
                        if (tagVariationNames) {
                            data.name = data.originalName + (choice <= 10 ? "MNH(" : "MNHH(") + String.valueOf(part)
                                    + ",B" + String.valueOf(startStep) + ")";
                        }

                        data.bassTrack.setHarmony(data.harmonyTrack.harmonyText);
                        data.vocalTrack.setHarmony(data.harmonyTrack.harmonyText);
                        data.guitarTrack.setHarmony(data.harmonyTrack.harmonyText);
                    } else if (tagVariationNames) {
                        data.name = data.originalName + "MN(" + String.valueOf(part) + ",B" + String.valueOf(startStep) + ")";
                    }

                    // Bass and vocal are rebuilt from startStep on; the guitar uses
                    // recomposeWithLead from startStep, or generateHitsWithinBar in names
                    // containing "Bridge" or "Section4".
                    data.bassTrack.generateHitsWithinBar(startStep, false);
                    data.vocalTrack.generateHitsWithinBar(startStep, true);

                    if (!name.contains("Bridge") && !name.contains("Section4")) {
                        data.guitarTrack.recomposeWithLead(startStep, false);
                    } else {
                        data.guitarTrack.generateHitsWithinBar(startStep, false);
                    }
                }
            } else if (part == 1) {
                // Single-part calls pass amount straight through, with no clamping or random
                // split.
                data.bassTrack.generateHitsRandom(amount, false, true);
            } else if (part == 2) {
                data.vocalTrack.generateHitsRandom(amount, true, true);
            } else if (part == 3) {
                if (name.contains("Bridge") || name.contains("Section4")) {
                    data.guitarTrack.generateHitsRandom(amount, true, true);
                } else {
                    data.guitarTrack.recomposeLead(amount, false);
                }
            }
        } catch (Exception ignored) {
        }

        // Any failure above is swallowed, so the returned copy may be only partly changed.
        return data;
    }

    /**
     * Follows the same part, amount and keepHarmony rules as mutateNotes, using
     * generateHitsFromEnd for amount-based changes, generateHitsThinned for the bar-based branch,
     * and "MNR" tags.
     */
    SectionData mutateRhythm(int part, int amount, boolean keepHarmony) {
        SectionData data = copy();
        try {
            if (amount != 1000 && tagVariationNames) {
                data.name = data.originalName + "MNR(" + String.valueOf(part) + "," + String.valueOf(amount) + ")";
            }

            if (part == 0) {
                int choice = randomInRange(1, 10);
                if (amount > 100) {
                    choice = 11;
                }

                if (choice <= 4) {
                    data.vocalTrack.generateHitsFromEnd(amount, true);
                    if (choice <= 3) {
                        data.bassTrack.generateHitsFromEnd(amount, false);
                    }

                    if (!name.contains("Bridge") && !name.contains("Section4")) {
                        data.guitarTrack.recomposeLead(amount, false);
                    } else {
                        data.guitarTrack.generateHitsFromEnd(amount, true);
                    }
                } else if (choice <= 8) {
                    if (amount < 2) {
                        amount = 2;
                    }

                    int bassAmount = randomInRange(1, amount);
                    int vocalAmount = randomInRange(1, amount);
                    amount = randomInRange(1, amount);
                    data.bassTrack.generateHitsFromEnd(bassAmount, false);
                    data.vocalTrack.generateHitsFromEnd(vocalAmount, true);
                    if (!name.contains("Bridge")) {
                        name.contains("Section4");
                    }

                    // Unlike the other branches, the guitar call here is the same for every
                    // section name.
                    data.guitarTrack.generateHitsFromEnd(amount, false);
                } else {
                    // amounts above 100 pick the quarter of the section where the variation starts
                    int startStep;
                    // startStep is chosen exactly as in mutateNotes, including the move to the
                    // latest chord at or after it.
                    if (choice <= 10) {
                        startStep = harmonyTrack.steps.size() / 2;
                    } else if (amount < 200) {
                        startStep = 0;
                    } else if (amount < 300) {
                        startStep = harmonyTrack.steps.size() / 4;
                    } else if (amount < 400) {
                        startStep = harmonyTrack.steps.size() / 2;
                    } else {
                        startStep = harmonyTrack.steps.size() * 3 / 4;
                    }

                    for (int i = harmonyTrack.steps.size() - 1; i >= startStep; i--) {
                        if (!harmonyTrack.steps.get(i).chordName.equals("-")) {
                            startStep = i;
                            break;
                        }
                    }

                    boolean ornamented = useSongFlag;
                    // When harmony is varied the tags are "MNRH(" or "MNRHH(", otherwise "MNR("
                    // with the bar start.
                    if (MainActivity.varyHarmony && !keepHarmony) {
                        data.harmonyTrack.steps.get(startStep).checked = true;
                        data.harmonyTrack.regenerateChords(ornamented);
                        if (tagVariationNames) {
                            data.name = data.originalName + (choice <= 10 ? "MNRH(" : "MNRHH(") + String.valueOf(part)
                                    + ",B" + String.valueOf(startStep) + ")";
                        }

                        data.bassTrack.setHarmony(data.harmonyTrack.harmonyText);
                        data.vocalTrack.setHarmony(data.harmonyTrack.harmonyText);
                        data.guitarTrack.setHarmony(data.harmonyTrack.harmonyText);
                    } else if (tagVariationNames) {
                        data.name = data.originalName + "MNR(" + String.valueOf(part) + ",B" + String.valueOf(startStep) + ")";
                    }

                    // Thinning starts at startStep on the copy's bass and vocal; the guitar takes
                    // recomposeWithLead outside "Bridge" and "Section4" names.
                    data.bassTrack.generateHitsThinned(startStep, false);
                    data.vocalTrack.generateHitsThinned(startStep, true);

                    if (!name.contains("Bridge") && !name.contains("Section4")) {
                        data.guitarTrack.recomposeWithLead(startStep, false);
                    } else {
                        data.guitarTrack.generateHitsThinned(startStep, false);
                    }
                }
            } else if (part == 1) {
                // Parts 1 to 3 run with the raw amount; part 3 uses generateHitsFromEnd only for
                // "Bridge" and "Section4" names.
                data.bassTrack.generateHitsFromEnd(amount, false);
            } else if (part == 2) {
                data.vocalTrack.generateHitsFromEnd(amount, true);
            } else if (part == 3) {
                if (!name.contains("Bridge") && !name.contains("Section4")) {
                    data.guitarTrack.recomposeLead(amount, false);
                } else {
                    data.guitarTrack.generateHitsFromEnd(amount, true);
                }
            }
        } catch (Exception ignored) {
        }

        return data;
    }

    /**
     * Chords are generated before any melodic part reads harmonyText through setHarmony, and the
     * drums are laid only after all melodic work is done.
     */
    void generate() {
        clearBeatSlots();
        // syncScale runs before generateChords so the chords see this call's useAltScale.
        syncScale();
        // Tagged variant names such as "MN(1,40)" contain "(" and keep useSongFlag; only untagged
        // sections drop it when the alternate scale is off.
        if (!useAltScale && !name.contains("(")) {
            useSongFlag = false;
        }

        harmonyTrack.generateChords(useSongFlag, useAltScale);
        // hitCounts restarts at one zero per harmony step.
        hitCounts = new ArrayList<>();

        for (SongSettings step : harmonyTrack.steps) {
            hitCounts.add(0);
        }

        // Names are matched by substring, so "Verse2" follows the verse flags and a merged
        // "Intro+Verse" passes if either flag is on; "PreChorus" is kept out of the chorus test,
        // so it follows only its own flag. The guitar and bass tests below use the same rule.
        if (name.contains("Intro") && MainActivity.introVocal ||
                name.contains("Verse") && MainActivity.verseVocal ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusVocal ||
                name.contains("PreChorus") && MainActivity.preChorusVocal ||
                name.contains("Bridge") && MainActivity.bridgeVocal ||
                name.contains("Outro") && MainActivity.outroVocal ||
                name.contains("Section1") && MainActivity.section1Vocal ||
                name.contains("Section2") && MainActivity.section2Vocal ||
                name.contains("Section3") && MainActivity.section3Vocal ||
                name.contains("Section4") && MainActivity.section4Vocal) {
            vocalTrack.setHarmony(harmonyTrack.harmonyText);
            vocalTrack.composeMelody();
        }

        if (name.contains("Intro") && MainActivity.introGuitar ||
                name.contains("Verse") && MainActivity.verseGuitar ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusGuitar ||
                name.contains("PreChorus") && MainActivity.preChorusGuitar ||
                name.contains("Bridge") && MainActivity.bridgeGuitar ||
                name.contains("Outro") && MainActivity.outroGuitar ||
                name.contains("Section1") && MainActivity.section1Guitar ||
                name.contains("Section2") && MainActivity.section2Guitar ||
                name.contains("Section3") && MainActivity.section3Guitar ||
                name.contains("Section4") && MainActivity.section4Guitar) {
            guitarTrack.setHarmony(harmonyTrack.harmonyText);
            guitarTrack.composeMelody();
        }

        if (name.contains("Intro") && MainActivity.introBass ||
                name.contains("Verse") && MainActivity.verseBass ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusBass ||
                name.contains("PreChorus") && MainActivity.preChorusBass ||
                name.contains("Bridge") && MainActivity.bridgeBass ||
                name.contains("Outro") && MainActivity.outroBass ||
                name.contains("Section1") && MainActivity.section1Bass ||
                name.contains("Section2") && MainActivity.section2Bass ||
                name.contains("Section3") && MainActivity.section3Bass ||
                name.contains("Section4") && MainActivity.section4Bass) {
            bassTrack.setHarmony(harmonyTrack.harmonyText);
            bassTrack.composeMelody();
        }

        harmonyTrack.selectChordsFromRows();
        applyStyle("GROOVE");
    }

    /**
     * applyStyle swallows errors while building the groove but not in its bitmask loop, which
     * throws when a drum track has fewer steps than beats; this wrapper catches that as well.
     */
    void regenerateGroove() {
        try {
            applyStyle("GROOVE");
        } catch (Exception ignored) {
        }
    }

    /**
     * Kick falls on beatStrength 4 or 2 with a strong subBeatStrength. Snare falls on beatStrength 1
     * or 0 with subBeatStrength 4, falling back to a tom. Other weak positions only get an
     * occasional hat.
     */
    void fillBeat(SongSettings step) {
        // Reads the weights set by assignBeatWeights; a beatStrength other than 4, 1, 2 or 0 adds
        // nothing.
        int noteA = step.beatStrength;
        int noteB = step.subBeatStrength;
        int currentLevel = randomInRange(0, 100);

        if (noteA == 4) {
            if (noteB == 4) {
                // Kick tests use <= against the track's hitChance fields while tom tests use <, so
                // at equal chances the kick passes on one more of the 101 rolls.
                if (randomInRange(0, 100) <= kickTrack.hitChance0) {
                    setHit(kickTrack, step);
                }

                currentLevel = randomInRange(0, 100);
                // One roll picks between hat (0 to 49), cymbal (50 to 69) and nothing (70 to 100).
                if (currentLevel < 50) {
                    addHatHit(step);
                } else if (currentLevel < 70) {
                    addCymbalHit(step);
                }

                if (randomInRange(0, 100) < tom1Track.hitChance0) {
                    addTomHit(step);
                }
            } else if (noteB == 2) {
                if (randomInRange(0, 100) <= kickTrack.hitChance1) {
                    setHit(kickTrack, step);
                }

                if (randomInRange(0, 100) < 50) {
                    addHatHit(step);
                }

                if (randomInRange(0, 100) < tom1Track.hitChance1) {
                    addTomHit(step);
                }
            } else if (noteB < 2 && randomInRange(0, 100) < 30) {
                addHatHit(step);
            }
        } else if (noteA == 1) {
            // On a sub-beat strength of 4, a missed snare roll falls back to a tom, so this step
            // always gets one of the two.
            if (noteB == 4) {
                if (randomInRange(0, 100) < snareTrack.hitChance4) {
                    setHit(snareTrack, step);
                } else {
                    addTomHit(step);
                }

                if (randomInRange(0, 100) < 70) {
                    addHatHit(step);
                }
            } else if (noteB == 2) {
                if (randomInRange(0, 100) < snareTrack.hitChance5) {
                    setHit(snareTrack, step);
                }

                if (randomInRange(0, 100) < 50) {
                    addHatHit(step);
                }
            } else if (noteB < 2 && randomInRange(0, 100) < 20) {
                addHatHit(step);
            }
        } else if (noteA == 2) {
            if (noteB == 4) {
                if (randomInRange(0, 100) <= kickTrack.hitChance8) {
                    setHit(kickTrack, step);
                }

                currentLevel = randomInRange(0, 100);
                if (currentLevel < 50) {
                    addHatHit(step);
                } else if (currentLevel < 70) {
                    addCymbalHit(step);
                }

                if (randomInRange(0, 100) < tom1Track.hitChance8) {
                    addTomHit(step);
                }
            } else if (noteB == 2) {
                if (randomInRange(0, 100) <= kickTrack.hitChance9) {
                    setHit(kickTrack, step);
                }

                if (randomInRange(0, 100) < 50) {
                    addHatHit(step);
                }

                if (randomInRange(0, 100) < tom1Track.hitChance9) {
                    addTomHit(step);
                }
            } else if (noteB < 2 && randomInRange(0, 100) < 30) {
                addHatHit(step);
            }
        } else if (noteA == 0) {
            // In this branch one roll decides every test: with subBeatStrength 4 a roll below
            // hitChance12 gives snare and any other roll a tom.
            currentLevel = randomInRange(0, 100);
            if (noteB == 4) {
                if (currentLevel < snareTrack.hitChance12) {
                    setHit(snareTrack, step);
                } else {
                    addTomHit(step);
                }

                if (randomInRange(0, 100) < 70) {
                    addHatHit(step);
                }
            } else if (noteB == 2) {
                if (currentLevel < 50) {
                    addHatHit(step);
                }
            } else if (noteB < 2) {
                if (currentLevel < 20) {
                    addHatHit(step);
                }
            }
        }

    }

    /**
     * "GROOVE" and "FILL" rebuild every step and "MIXED" splits them; any other style leaves the
     * drum tracks as they are and only recomputes the bitmask.
     */
    void applyStyle(String style) {
        try {
            if (style.equals("GROOVE")) {
                generateGroove(0, numNotes - 1);
            } else if (style.equals("FILL")) {
                fillRange(0, numNotes - 1);
            } else if (style.equals("MIXED")) {
                // The fill covers the last noteType steps but never more than half: numNotes 16
                // with noteType 4 gives groove 0 to 11 and fill 12 to 15, while 8 steps with
                // noteType 8 gives 0 here, raised to 4.
                int midPoint = numNotes - noteType;
                if (midPoint < numNotes / 2) {
                    midPoint = numNotes / 2;
                }

                generateGroove(0, midPoint - 1);
                fillRange(midPoint, numNotes - 1);
            }
        } catch (Exception ignored) {
        }

        bitmaskString = "";

        // each step is written as a bitmask of the drum tracks hit on it
        for (int i = 0; i < beats.size(); i++) {
            int sum = 0;

            for (int j = 0; j < drumTracks.size(); j++) {
                boolean active = drumTracks.get(j).steps.get(i).checked;
                // For example kick (index 0) plus closedhats (index 2) gives 1 + 4 = 5; with ten
                // tracks a step's value tops out at 1023.
                sum += (int) ((active ? 1 : 0) * Math.pow(2.0, j));
            }

            bitmaskString = bitmaskString + String.valueOf(sum) + " ";
        }

        // The trailing space is removed so the string splits into exactly one entry per beat.
        bitmaskString = bitmaskString.trim();
        // The drum bitmask replaces whatever harmonyTrack.drumText held, which is why generate calls
        // this after harmonyTrack.selectChordsFromRows.
        harmonyTrack.drumText = bitmaskString;
    }

    /**
     * Appends source after this section on a copy: texts are joined with one space, source steps
     * are shifted by this section's numNotes, and drum tracks are paired by index. A failure
     * part-way returns a partly merged copy.
     */
    SectionData merge(SectionData source) {
        SectionData output = copy();

        try {
            // Names chain with "+", so merging "Verse" with "Chorus" gives "Verse+Chorus", which
            // the name tests in generate and refreshAll then match for both parts.
            output.name = output.name + "+" + source.name;

            // Each text is trimmed before joining so exactly one space separates the halves.
            output.bassTrack.setMelody(output.bassTrack.melodyText.trim() + " " +
                                               source.bassTrack.melodyText.trim());

            output.bassTrack.setHarmony(output.bassTrack.harmonyText.trim() + " " +
                                                source.bassTrack.harmonyText.trim());

            output.vocalTrack.setMelody(output.vocalTrack.melodyText.trim() + " " +
                                                source.vocalTrack.melodyText.trim());

            output.vocalTrack.setHarmony(output.vocalTrack.harmonyText.trim() + " " +
                                                 source.vocalTrack.harmonyText.trim());

            output.guitarTrack.setMelodyPair(output.guitarTrack.melodyText.trim() + " " +
                                                 source.guitarTrack.melodyText.trim(), output.guitarTrack.melodyText2.trim() + " " +
                                                 source.guitarTrack.melodyText2.trim());

            output.guitarTrack.setHarmony(output.guitarTrack.harmonyText.trim() + " " +
                                                  source.guitarTrack.harmonyText.trim());

            output.harmonyTrack.drumText = output.harmonyTrack.drumText.trim() + " " +
                    source.harmonyTrack.drumText.trim();

            output.harmonyTrack.harmonyText = output.harmonyTrack.harmonyText.trim() + " " +
                    source.harmonyTrack.harmonyText.trim();

            output.harmonyTrack.melodyText = output.harmonyTrack.melodyText.trim() + " " +
                    source.harmonyTrack.melodyText.trim();

            output.numNotes += source.numNotes;
            output.bassTrack.noteCount += source.bassTrack.noteCount;
            output.vocalTrack.noteCount = output.vocalTrack.noteCount + source.vocalTrack.noteCount;
            output.guitarTrack.noteCount = output.guitarTrack.noteCount + source.guitarTrack.noteCount;
            output.harmonyTrack.noteCount = output.harmonyTrack.noteCount + source.harmonyTrack.noteCount;

            for (SongSettings step : source.beats) {
                // The offset uses this section's numNotes, which the += above did not change, so
                // with 16 steps here a source step at position 3 lands at 19.
                SongSettings merged = step.copyWithPosition(numNotes + step.position);
                output.beats.add(merged);
            }

            for (SongSettings step : source.bassTrack.steps) {
                SongSettings merged = step.copyWithPosition(numNotes + step.position);
                output.bassTrack.steps.add(merged);
            }

            for (SongSettings step : source.vocalTrack.steps) {
                SongSettings merged = step.copyWithPosition(numNotes + step.position);
                output.vocalTrack.steps.add(merged);
            }

            for (SongSettings step : source.guitarTrack.steps) {
                SongSettings merged = step.copyWithPosition(numNotes + step.position);
                output.guitarTrack.steps.add(merged);
            }

            for (SongSettings step : source.harmonyTrack.steps) {
                SongSettings merged = step.copyWithPosition(numNotes + step.position);
                output.harmonyTrack.steps.add(merged);
            }

            // Source drum track i is appended to output drum track i, adding one to noteCount per
            // step; a source with more drum tracks than the output throws here.
            for (int i = 0; i < source.drumTracks.size(); i++) {
                Instrument sourceTrack = source.drumTracks.get(i);
                Instrument destinationTrack = output.drumTracks.get(i);

                for (SongSettings step : sourceTrack.steps) {
                    SongSettings merged = step.copyWithPosition(numNotes + step.position);
                    destinationTrack.steps.add(merged);
                    destinationTrack.noteCount++;
                }
            }

            output.fillTracks.clear();

            for (int i = 0; i < output.drumTracks.size(); i++) {
                if (output.drumTracks.get(i).name.equals("snare") ||
                        output.drumTracks.get(i).name.equals("tom1") ||
                        output.drumTracks.get(i).name.equals("tom2")) {
                    output.fillTracks.add(output.drumTracks.get(i));
                }
            }

            // Rebinding by indexes 0 to 9 depends on the constructor's drumTracks order.
            output.kickTrack = output.drumTracks.get(0);
            output.snareTrack = output.drumTracks.get(1);
            output.closedHatTrack = output.drumTracks.get(2);
            output.crashTrack = output.drumTracks.get(3);
            output.openHatTrack = output.drumTracks.get(4);
            output.rideTrack = output.drumTracks.get(5);
            output.pedalHatTrack = output.drumTracks.get(6);
            output.handclapTrack = output.drumTracks.get(7);
            output.tom1Track = output.drumTracks.get(8);
            output.tom2Track = output.drumTracks.get(9);
            // numNotes becomes the merged harmony track's noteCount, replacing the sum made above;
            // useSongFlag is taken from source.
            output.numNotes = output.harmonyTrack.noteCount;
            output.useSongFlag = source.useSongFlag;
        } catch (Exception ignored) {
        }

        return output;
    }

    /**
     * Builds a fresh section from the same settings, then swaps in copies of the bass, vocal,
     * guitar and harmony tracks and of every drum track, pointing each one at the new section. The
     * constructor's own tracks stay in place only where a failure stops the swap early.
     */
    SectionData copy() {
        // The constructor sets useSongFlag from the song; it is overwritten with this section's
        // value below.
        SectionData copy = new SectionData(song, name, numNotes, noteType, scaleRoot,
                scaleType, bassNoteCount, leadNoteCount, guitarNoteCount, continuous);

        try {
            copy.originalName = originalName;
            copy.bassTrack = bassTrack.copy();
            copy.vocalTrack = vocalTrack.copy();
            copy.guitarTrack = guitarTrack.copy();
            copy.harmonyTrack = harmonyTrack.copy();
            copy.useSongFlag = useSongFlag;
            copy.bassTrack.section = copy;
            copy.vocalTrack.section = copy;
            copy.guitarTrack.section = copy;
            copy.harmonyTrack.section = copy;
            // The constructor's drum tracks are dropped and replaced by copies in the same order,
            // so indexes and bits match the source.
            copy.drumTracks.clear();

            for (int i = 0; i < drumTracks.size(); i++) {
                Instrument clone = drumTracks.get(i).copy();
                clone.section = copy;
                copy.drumTracks.add(clone);
            }

            // fillTracks is rebuilt by name from the copied drum tracks; keeping the constructor's
            // entries would leave the fill pool pointing at tracks that are no longer in
            // drumTracks.
            copy.fillTracks.clear();

            for (int i = 0; i < copy.drumTracks.size(); i++) {
                if (copy.drumTracks.get(i).name.equals("snare") ||
                        copy.drumTracks.get(i).name.equals("tom1") ||
                        copy.drumTracks.get(i).name.equals("tom2")) {
                    copy.fillTracks.add(copy.drumTracks.get(i));
                }
            }

            // Named fields are rebound to the copies by index; a source with fewer than ten drum
            // tracks throws part-way, and the later fields keep the constructor's tracks, which
            // are no longer in drumTracks.
            copy.kickTrack = copy.drumTracks.get(0);
            copy.snareTrack = copy.drumTracks.get(1);
            copy.closedHatTrack = copy.drumTracks.get(2);
            copy.crashTrack = copy.drumTracks.get(3);
            copy.openHatTrack = copy.drumTracks.get(4);
            copy.rideTrack = copy.drumTracks.get(5);
            copy.pedalHatTrack = copy.drumTracks.get(6);
            copy.handclapTrack = copy.drumTracks.get(7);
            copy.tom1Track = copy.drumTracks.get(8);
            copy.tom2Track = copy.drumTracks.get(9);
            copy.hitCounts = new ArrayList<>();

            // Only position, rootNote and chordName carry over. noteValues, beatStrength and
            // subBeatStrength keep constructor values. The copy starts with numNotes beats, so a
            // source with more beats throws here and the partly built copy is returned.
            for (int i = 0; i < beats.size(); i++) {
                copy.beats.get(i).position = beats.get(i).position;
                copy.beats.get(i).rootNote = beats.get(i).rootNote;
                copy.beats.get(i).chordName = beats.get(i).chordName;
                copy.hitCounts.add(0);
            }

            // Both paths return the same object, built as far as copying got.
            return copy;
        } catch (Exception ignored) {
            return copy;
        }
    }

    /**
     * Clears the drums in the range, splits it into random segments that each get hits from one
     * random fill track plus matching kick hits, then records the range as bitmasks in
     * fillPattern. start and end are both inclusive for the segments and the pattern.
     */
    void fillRange(int start, int end) {
        int i = start;

        // An index that throws ends the clearing loop rather than the whole fill.
        while (i < end) {
            try {
                for (int j = 0; j < drumTracks.size(); j++) {
                    drumTracks.get(j).steps.get(i).checked = false;
                }

                i++;
                continue;
            } catch (Exception exception) {
            }

            break;
        }

        // i now holds the range length, which sizes the segments below.
        i = end - start + 1;
        int quartersSplitter = 3;
        int halvesRemainder = 2;
        int quartersRemainder = 6;

        try {
            // The segment count lies between max(length / 6, 2) and max(length / 2, 2), with the
            // upper bound raised to the lower one if needed: a length of 8 allows 2 to 4 segments,
            // a length of 4 exactly 2. From here quartersSplitter is the segment count,
            // halvesRemainder the segment index and quartersRemainder the chosen fill track's
            // index.
            quartersSplitter = i / 6;
            if (quartersSplitter < 2) {
                quartersSplitter = 2;
            }
            halvesRemainder = i / 2;
            if (halvesRemainder >= 2) {
                quartersRemainder = halvesRemainder;
            } else {
                quartersRemainder = 2;
            }
            if (quartersRemainder < quartersSplitter) {
                quartersRemainder = quartersSplitter;
            }
        } catch (Exception exception) {
        }

        try {
            quartersSplitter = randomInRange(quartersSplitter, quartersRemainder);
            halvesRemainder = 0;

            // split the range into segments, each filled by a random snare or tom track
            for (; halvesRemainder < quartersSplitter; halvesRemainder++) {
                try {
                    quartersRemainder = randomInRange(0, fillTracks.size() - 1);
                    Instrument firstTrack = fillTracks.get(quartersRemainder);
                    // Segments are length / count steps each, and the last one runs to end. With
                    // start 8, end 15 and 3 segments each is 2 steps: 8 to 9, 10 to 11, then 12 to
                    // 15.
                    int firstIndex = i / quartersSplitter * halvesRemainder + start;
                    int secondIndex = (halvesRemainder + 1) * (i / quartersSplitter) + start - 1;

                    if (halvesRemainder == quartersSplitter - 1) {
                        secondIndex = end;
                    }

                    if (firstIndex < start) {
                        firstIndex = start;
                    }

                    if (secondIndex > end) {
                        secondIndex = end;
                    }

                    if (firstIndex > end) {
                        break;
                    }

                    // The chosen fill track gets random hits over the segment, then the kick gets
                    // applyRange over the same steps. Each segment has its own try, so one failing
                    // segment does not stop the rest.
                    firstTrack.randomizeHits(firstIndex, secondIndex);
                    Iterator cursor = drumTracks.iterator();

                    while (cursor.hasNext()) {
                        Instrument track = (Instrument) cursor.next();
                        if (track.name.equals("kick")) {
                            track.applyRange(firstIndex, secondIndex);
                        }
                    }

                } catch (Exception exception) {
                }
            }

            // Built over start to end inclusive with the same encoding as applyStyle, so a 4-step
            // fill yields the four entries that makeFill splices in.
            fillPattern = "";

            for (i = start; i <= end; i++) {
                int bits = 0;

                for (int j = 0; j < drumTracks.size(); j++) {
                    boolean active = drumTracks.get(j).steps.get(i).checked;
                    bits += (int) ((active ? 1 : 0) * Math.pow(2.0, j));
                }

                fillPattern = fillPattern + String.valueOf(bits) + " ";
            }

            fillPattern = fillPattern.trim();
        } catch (Exception exception) {
        }
    }

    /**
     * Rebuilds the melodic parts that the app-wide flags enable for this name, then the harmony,
     * then the drums; refreshPartial does the same without the drums.
     */
    void refreshAll() {
        if (name.contains("Intro") && MainActivity.introVocal ||
                name.contains("Verse") && MainActivity.verseVocal ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusVocal ||
                name.contains("PreChorus") && MainActivity.preChorusVocal ||
                name.contains("Bridge") && MainActivity.bridgeVocal ||
                name.contains("Outro") && MainActivity.outroVocal ||
                name.contains("Section1") && MainActivity.section1Vocal ||
                name.contains("Section2") && MainActivity.section2Vocal ||
                name.contains("Section3") && MainActivity.section3Vocal ||
                name.contains("Section4") && MainActivity.section4Vocal) {
            // A vocal flag resyncs vocals and clears the song's vocal cache.
            syncVocalTracks();

            // If song.lyrics is null the exception is swallowed after the vocal has already been
            // rebuilt.
            try {
                this.song.lyrics.titleText = "";
                this.song.lyrics.subtitle = "";
                this.song.lyrics.comment = "";
            } catch (Exception exception) {
            }
        }

        if (name.contains("Intro") && MainActivity.introGuitar ||
                name.contains("Verse") && MainActivity.verseGuitar ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusGuitar ||
                name.contains("PreChorus") && MainActivity.preChorusGuitar ||
                name.contains("Bridge") && MainActivity.bridgeGuitar ||
                name.contains("Outro") && MainActivity.outroGuitar ||
                name.contains("Section1") && MainActivity.section1Guitar ||
                name.contains("Section2") && MainActivity.section2Guitar ||
                name.contains("Section3") && MainActivity.section3Guitar ||
                name.contains("Section4") && MainActivity.section4Guitar) {
            syncGuitarTracks();
        }

        if (name.contains("Intro") && MainActivity.introBass ||
                name.contains("Verse") && MainActivity.verseBass ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusBass ||
                name.contains("PreChorus") && MainActivity.preChorusBass ||
                name.contains("Bridge") && MainActivity.bridgeBass ||
                name.contains("Outro") && MainActivity.outroBass ||
                name.contains("Section1") && MainActivity.section1Bass ||
                name.contains("Section2") && MainActivity.section2Bass ||
                name.contains("Section3") && MainActivity.section3Bass ||
                name.contains("Section4") && MainActivity.section4Bass) {
            syncBassTracks();
        }

        // Harmony is resynced after the melodic parts and before the groove, which then rewrites
        // harmonyTrack.drumText.
        syncHarmony();
        regenerateGroove();
    }

    /**
     * configure and the compose step sit in separate tries, so a failed configure still lets the
     * harmony be recomposed from its own harmonyText.
     */
    void syncHarmony() {
        try {
            harmonyTrack.configure();
        } catch (Exception exception) {
        }

        try {
            harmonyTrack.setHarmony(harmonyTrack.harmonyText);
            harmonyTrack.composeHarmony();
        } catch (Exception exception) {
        }
    }

    /**
     * Does nothing unless MainActivity.useSongKey is set, and even then only decides useAltScale;
     * scaleRoot and scaleType stay as they are.
     */
    void syncScale() {
        try {
            if (MainActivity.useSongKey) {
                String keyCode;
                // The key code is two characters when the song key has "#", otherwise one: "F#m"
                // gives "F#" in Minor, "Am" gives "A" in Minor, "C" gives "C" in Major. An empty
                // key throws in substring and leaves useAltScale unchanged.
                if (MainActivity.songKey.contains("#")) {
                    keyCode = MainActivity.songKey.substring(0, 2);
                } else {
                    keyCode = MainActivity.songKey.substring(0, 1);
                }

                String keyMode;
                // Any lowercase "m" in the key string selects Minor.
                if (MainActivity.songKey.contains("m")) {
                    keyMode = "Minor";
                } else {
                    keyMode = "Major";
                }

                // A root equal to the key keeps useAltScale true; a different root turns it off
                // only when ChordPicker maps the first chord of each scale to the same mode root
                // chord.
                if (!scaleRoot.equals(keyCode)) {
                    ChordPicker picker = new ChordPicker();
                    String firstRoot = picker.getScaleChords(keyCode, keyMode).get(0);
                    String secondRoot = picker.getScaleChords(scaleRoot, scaleType).get(0);
                    if (picker.getModeRootChord(firstRoot, keyMode)
                            .equals(picker.getModeRootChord(secondRoot, scaleType))) {
                        useAltScale = false;
                    } else {
                        useAltScale = true;
                    }
                } else {
                    useAltScale = true;
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Clears and rebuilds the drum hits for steps start to end with a freshly chosen fillStyle,
     * then may add extra kick, hat and snare hits; an exception at any point ends the pass with
     * what was built so far.
     */
    void generateGroove(int start, int end) {
        // length is one less than the step count: a range of 0 to 15 gives 15.
        int length = end - start;

        try {
            boolean largeTimeSignature = false;
            // Ranges longer than MainActivity.fillLength copy earlier bars instead of rolling
            // every step.
            if (length > MainActivity.fillLength) {
                largeTimeSignature = true;
            } else {
                largeTimeSignature = false;
            }

            // Beat weights are refreshed first because shouldHit and fillBeat read them.
            assignBeatWeights();
            // A roll below 40 gives "hats", 40 to 79 "ride", and 80 to 100 "mixed".
            int styleSeed = randomInRange(0, 100);
            if (styleSeed < 40) {
                fillStyle = "hats";
            } else if (styleSeed < 80) {
                fillStyle = "ride";
            } else {
                fillStyle = "mixed";
            }

            int groupedStepCount = this.noteType;
            Iterator beatsIterator = beats.iterator();
            int position = 0;

            while (beatsIterator.hasNext()) {
                SongSettings step = (SongSettings) beatsIterator.next();
                // shiftB is reset on every beat, including beats outside the range.
                step.shiftB = 0;
                if (step.position >= start && step.position <= end) {
                    for (int trackIndex = 0; trackIndex < drumTracks.size(); trackIndex++) {
                        drumTracks.get(trackIndex).steps.get(step.position).checked = false;
                    }

                    // The test reduces to a long range with position at least repeatDistance; with
                    // noteType 8 the distance is 16, so step 20 copies the hits of step 4, while
                    // steps 0 to 15 go through shouldHit.
                    int repeatDistance = groupedStepCount * 2;
                    // long ranges repeat the hits from two bars earlier
                    if (largeTimeSignature && (!largeTimeSignature || position >= repeatDistance)) {
                        for (int trackIndex = 0; trackIndex < drumTracks.size(); trackIndex++) {
                            Instrument currentTrack = drumTracks.get(trackIndex);
                            boolean checked = currentTrack.steps.get(position - repeatDistance).checked;
                            currentTrack.steps.get(position).checked = checked;
                        }
                    } else if (shouldHit(step)) {
                        fillBeat(step);
                    }
                }

                position++;
            }

            // Extra kicks on steps where the bass has priority 4 or more come on 20 of 101 rolls.
            if (randomInRange(0, 100) < 20) {
                addKickHits(start, end);
            }

            // A single roll decides both extras, so hat and snare additions happen together or not
            // at all.
            int additionalHitSeed = randomInRange(0, 100);
            if (additionalHitSeed < 30) {
                addHatHits(start, end);
            }

            if (additionalHitSeed < 30) {
                addSnareHits(start, end);
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Picks the chance field for the step's beatStrength and subBeatStrength; any strength other
     * than 4, 2, 1 or 0 returns false.
     */
    boolean shouldHit(SongSettings step) {
        boolean shouldHit = false;
        int groupA = step.beatStrength;
        int groupB = step.subBeatStrength;
        int odds = randomInRange(0, 100);

        if (groupA == 4) {
            if (groupB == 4) {
                shouldHit = odds <= chanceGroup4Step4;
            } else if (groupB == 2) {
                shouldHit = odds <= chanceGroup4Step2;
            } else if (groupB == 1) {
                shouldHit = odds <= chanceGroup4Step1;
            } else if (groupB == 0) {
                shouldHit = odds <= chanceGroup4Step0;
            }
        } else if (groupA == 1) {
            if (groupB == 4) {
                shouldHit = odds <= chanceGroup1Step4;
            } else if (groupB == 2) {
                shouldHit = odds <= chanceGroup1Step2;
            } else if (groupB == 1) {
                shouldHit = odds <= chanceGroup1Step1;
            } else if (groupB == 0) {
                shouldHit = odds <= chanceGroup1Step0;
            }
        } else if (groupA == 2) {
            if (groupB == 4) {
                shouldHit = odds <= chanceGroup2Step4;
            } else if (groupB == 2) {
                shouldHit = odds <= chanceGroup2Step2;
            } else if (groupB == 1) {
                shouldHit = odds <= chanceGroup2Step1;
            } else if (groupB == 0) {
                shouldHit = odds <= chanceGroup2Step0;
            }
        } else if (groupA == 0) {
            if (groupB == 4) {
                shouldHit = odds <= chanceGroup0Step4;
            } else if (groupB == 2) {
                shouldHit = odds <= chanceGroup0Step2;
            } else if (groupB == 1) {
                shouldHit = odds <= chanceGroup0Step1;
            } else if (groupB == 0) {
                shouldHit = odds <= chanceGroup0Step0;
            }
        }

        return shouldHit;
    }

    /**
     * Clears the guitar steps, then rebuilds the guitar from the harmony pattern. Each stage
     * has its own try, so one failure does not stop the next.
     */
    void syncGuitarTracks() {
        try {
            guitarTrack.unlinkNotes();
        } catch (Exception exception) {
        }

        try {
            // configure only runs when MainActivity.reseedOnRegenerate is on; otherwise the guitar
            // is recomposed with its existing setup.
            if (MainActivity.reseedOnRegenerate) {
                guitarTrack.configure();
            }
        } catch (Exception exception) {
        }

        try {
            guitarTrack.setHarmony(harmonyTrack.harmonyText);
            guitarTrack.composeMelody();
        } catch (Exception exception) {
        }
    }

    /**
     * Clears the bass steps, then rebuilds the bass from the harmony pattern.
     */
    void syncBassTracks() {
        try {
            bassTrack.unlinkNotes();
        } catch (Exception exception) {
        }

        try {
            if (MainActivity.reseedOnRegenerate) {
                bassTrack.configure();
            }
        } catch (Exception exception) {
        }

        try {
            bassTrack.setHarmony(harmonyTrack.harmonyText);
            bassTrack.composeMelody();
        } catch (Exception exception) {
        }
    }

    /**
     * Clears the vocal steps, then rebuilds the vocal from the harmony pattern.
     */
    void syncVocalTracks() {
        try {
            vocalTrack.unlinkNotes();
        } catch (Exception exception) {
        }

        try {
            if (MainActivity.reseedOnRegenerate) {
                vocalTrack.configure();
            }
        } catch (Exception exception) {
        }

        try {
            vocalTrack.setHarmony(harmonyTrack.harmonyText);
            vocalTrack.composeMelody();
        } catch (Exception exception) {
        }
    }

    /**
     * Same as refreshAll without regenerateGroove, so the drum tracks are not regenerated.
     */
    void refreshPartial() {
        if (name.contains("Intro") && MainActivity.introVocal ||
                name.contains("Verse") && MainActivity.verseVocal ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusVocal ||
                name.contains("PreChorus") && MainActivity.preChorusVocal ||
                name.contains("Bridge") && MainActivity.bridgeVocal ||
                name.contains("Outro") && MainActivity.outroVocal ||
                name.contains("Section1") && MainActivity.section1Vocal ||
                name.contains("Section2") && MainActivity.section2Vocal ||
                name.contains("Section3") && MainActivity.section3Vocal ||
                name.contains("Section4") && MainActivity.section4Vocal) {
            syncVocalTracks();

            try {
                this.song.lyrics.titleText = "";
                this.song.lyrics.subtitle = "";
                this.song.lyrics.comment = "";
            } catch (Exception exception) {
            }
        }

        if (name.contains("Intro") && MainActivity.introGuitar ||
                name.contains("Verse") && MainActivity.verseGuitar ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusGuitar ||
                name.contains("PreChorus") && MainActivity.preChorusGuitar ||
                name.contains("Bridge") && MainActivity.bridgeGuitar ||
                name.contains("Outro") && MainActivity.outroGuitar ||
                name.contains("Section1") && MainActivity.section1Guitar ||
                name.contains("Section2") && MainActivity.section2Guitar ||
                name.contains("Section3") && MainActivity.section3Guitar ||
                name.contains("Section4") && MainActivity.section4Guitar) {
            syncGuitarTracks();
        }

        if (name.contains("Intro") && MainActivity.introBass ||
                name.contains("Verse") && MainActivity.verseBass ||
                name.contains("Chorus") && !name.contains("PreChorus") && MainActivity.chorusBass ||
                name.contains("PreChorus") && MainActivity.preChorusBass ||
                name.contains("Bridge") && MainActivity.bridgeBass ||
                name.contains("Outro") && MainActivity.outroBass ||
                name.contains("Section1") && MainActivity.section1Bass ||
                name.contains("Section2") && MainActivity.section2Bass ||
                name.contains("Section3") && MainActivity.section3Bass ||
                name.contains("Section4") && MainActivity.section4Bass) {
            syncBassTracks();
        }

        syncHarmony();
    }

    /**
     * Sets beatStrength from each step's place in the bar and subBeatStrength from a shorter
     * repeating cycle, for every beat, using the app-wide weights.
     */
    void assignBeatWeights() {
        // These app-wide weights end up in beatStrength and subBeatStrength. fillBeat and shouldHit
        // only act on the values 4, 2, 1 and 0.
        int strongBeat = MainActivity.firstBeatWeight;
        int mediumBeat = MainActivity.secondBeatWeight;
        int weakBeatA = MainActivity.thirdBeatWeight;
        int weakBeatB = MainActivity.fourthBeatWeight;
        int subWeakBeatA = MainActivity.firstSubBeatWeight;
        int subWeakBeatB = MainActivity.secondSubBeatWeight;
        int subWeakBeatC = MainActivity.thirdSubBeatWeight;
        int subWeakBeatD = MainActivity.fourthSubBeatWeight;

        // Each step has its own try, so an error on one step leaves that step's old weights and
        // moves on to the next.
        for (int i = 0; i < beats.size(); i++) {
            try {
                if (subdivision % 2 == 0) {
                    // With an even subdivision and noteType above 4, the bar is split into
                    // quarters: noteType 8 makes steps 0 and 1 strong, 2 and 3 medium, 4 and 5
                    // weakBeatA, and 6 and 7 weakBeatB in each bar of 8.
                    if (noteType > 4) {
                        if (i % noteType < noteType / 4) {
                            beats.get(i).beatStrength = strongBeat;
                        } else if (i % noteType < noteType * 2 / 4) {
                            beats.get(i).beatStrength = mediumBeat;
                        } else if (i % noteType < noteType * 3 / 4) {
                            beats.get(i).beatStrength = weakBeatA;
                        } else if (i % noteType < noteType * 4 / 4) {
                            beats.get(i).beatStrength = weakBeatB;
                        }
                    } else if (noteType == 4) {
                        if (i % noteType == 0) {
                            beats.get(i).beatStrength = strongBeat;
                        } else if (i % noteType == 1) {
                            beats.get(i).beatStrength = mediumBeat;
                        } else if (i % noteType == 2) {
                            beats.get(i).beatStrength = weakBeatA;
                        } else {
                            beats.get(i).beatStrength = weakBeatB;
                        }
                    } else if (noteType == 2) {
                        if (i % noteType == 0) {
                            beats.get(i).beatStrength = strongBeat;
                        } else {
                            beats.get(i).beatStrength = weakBeatA;
                        }
                    } else if (noteType == 1) {
                        beats.get(i).beatStrength = strongBeat;
                    }
                } else if (noteType > groupSize) {
                    if (i % (subdivision * noteType / groupSize) < noteType / groupSize) {
                        beats.get(i).beatStrength = strongBeat;
                    } else {
                        beats.get(i).beatStrength = weakBeatB;
                    }
                } else if (i % (subdivision * noteType / groupSize) == 0) {
                    beats.get(i).beatStrength = strongBeat;
                } else {
                    beats.get(i).beatStrength = weakBeatB;
                }

                // noteType 5 to 7 and 9 to 15 leave subBeatStrength as it was. Under even subdivision,
                // noteType 3 leaves beatStrength as it was.
                if (noteType >= 16) {
                    // With noteType 16 or more the sub-beat weights cycle every 4 steps in the
                    // order A, B, C, D.
                    if (i % 4 == 0) {
                        beats.get(i).subBeatStrength = subWeakBeatA;
                    } else if (i % 4 == 2) {
                        beats.get(i).subBeatStrength = subWeakBeatC;
                    } else if (i % 4 == 1) {
                        beats.get(i).subBeatStrength = subWeakBeatB;
                    } else {
                        beats.get(i).subBeatStrength = subWeakBeatD;
                    }
                } else if (noteType == 8) {
                    if (i % 2 == 0) {
                        beats.get(i).subBeatStrength = subWeakBeatA;
                    } else {
                        beats.get(i).subBeatStrength = subWeakBeatC;
                    }
                } else if (noteType <= 4) {
                    beats.get(i).subBeatStrength = subWeakBeatA;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Resets drumText to one "-" per beat, "- - - -" for four beats, and unchecks every drum step.
     * An error leaves drumText untrimmed, with only the steps done so far cleared.
     */
    void clearAllHits() {
        try {
            harmonyTrack.drumText = "";

            for (int i = 0; i < beats.size(); i++) {
                harmonyTrack.drumText += "- ";

                for (int j = 0; j < drumTracks.size(); j++) {
                    drumTracks.get(j).steps.get(i).checked = false;
                }
            }

            harmonyTrack.drumText = harmonyTrack.drumText.trim();
        } catch (Exception exception) {
        }
    }

    /**
     * Puts a kick on every in-range step whose bass step at the same position has priority 4 or
     * more.
     */
    void addKickHits(int start, int end) {
        try {
            int spread = end - start;
            int seed = MainActivity.fillLength;

            for (SongSettings step : beats) {
                if (step.position >= start && step.position <= end &&
                        bassTrack.steps.get(step.position).priority >= 4) {
                    setHit(kickTrack, step);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Same rule for hats, keyed on a vocal step priority of 2 or more; each match goes through
     * addHatHit, so the hat track chosen depends on fillStyle.
     */
    void addHatHits(int start, int end) {
        try {
            for (SongSettings step : beats) {
                if (step.position >= start && step.position <= end &&
                        vocalTrack.steps.get(step.position).priority >= 2) {
                    addHatHit(step);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * A crash is only possible when the parent song's name, not this section's, contains "CHORUS"
     * in capitals: then 0 to 59 gives crash, 60 to 79 ride and the rest closed hat. Otherwise 0 to
     * 79 gives ride and the rest closed hat.
     */
    void addCymbalHit(SongSettings step) {
        int value = randomInRange(0, 100);
        Instrument trackRef = null;

        if (song.name.contains("CHORUS")) {
            if (value < 60) {
                trackRef = crashTrack;
                setHit(trackRef, step);
                return;
            }

            if (value < 80) {
                trackRef = rideTrack;
                setHit(trackRef, step);
                return;
            }

            trackRef = closedHatTrack;
            setHit(trackRef, step);
            return;
        }

        if (value < 80) {
            trackRef = rideTrack;
            setHit(trackRef, step);
            return;
        }

        trackRef = closedHatTrack;
        setHit(trackRef, step);
    }

    /**
     * index follows the beats order so hitCounts and beats stay aligned; only steps with
     * beatStrength below 2 qualify.
     */
    void addSnareHits(int start, int end) {
        try {
            int index = 0;
            for (SongSettings step : beats) {
                if (step.position >= start && step.position <= end &&
                        hitCounts.get(index) >= 4 && step.beatStrength < 2) {
                    setHit(snareTrack, step);
                }
                index++;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * In "mixed", closed hat takes 65 of 101 rolls (0 to 59 and 80 to 84), ride 20 and pedal hat
     * 16. In "hats", closed hat takes 85 and pedal hat 16. "ride" always uses the ride track.
     */
    void addHatHit(SongSettings step) {
        int value = randomInRange(0, 100);
        Instrument trackRef = null;

        if (fillStyle.equals("mixed")) {
            if (value < 60) {
                trackRef = closedHatTrack;
            } else if (value < 80) {
                trackRef = rideTrack;
            } else if (value < 85) {
                trackRef = closedHatTrack;
            } else {
                trackRef = pedalHatTrack;
            }
        } else if (fillStyle.equals("hats")) {
            if (value < 80) {
                trackRef = closedHatTrack;
            } else if (value < 85) {
                trackRef = closedHatTrack;
            } else {
                trackRef = pedalHatTrack;
            }
        } else if (fillStyle.equals("ride")) {
            trackRef = rideTrack;
        } else {
            return;
        }

        setHit(trackRef, step);
    }

    /**
     * tom1 gets rolls 0 to 59, 60 of 101, and tom2 the rest.
     */
    void addTomHit(SongSettings step) {
        int pick = randomInRange(0, 100);
        Instrument selected = null;
        if (pick < 60) {
            selected = tom1Track;
        } else {
            selected = tom2Track;
        }
        setHit(selected, step);
    }

    /**
     * Marks the track's step at step.position; a track with fewer steps throws
     * IndexOutOfBoundsException, which every shown caller catches further up.
     */
    void setHit(Instrument track, SongSettings step) {
        track.steps.get(step.position).checked = true;
        if (track.name.equals("kick")) {
        } else if (track.name.equals("snare")) {
        } else if (track.name.equals("closedhats")) {
        } else if (track.name.equals("crash")) {
        } else if (track.name.equals("openhats")) {
        } else if (track.name.equals("ride")) {
        } else if (track.name.equals("pedalhihat")) {
        } else if (track.name.equals("handclap")) {
        } else if (track.name.equals("tom1")) {
        } else if (track.name.equals("tom2")) {
        }
    }

    /**
     * Returns a value from min to max inclusive: (0, 100) has 101 possible results and (5, 5)
     * always gives 5. When max is below min, nextInt rejects the bound and min comes back
     * unchanged, so (0, -1) on an empty fill pool returns 0.
     */
    int randomInRange(int min, int max) {

        try {
            Random generator = new Random();
            min += generator.nextInt(max + 1 - min);
        } catch (Exception exception) {
        }

        return min;
    }

    /**
     * Writes a part element holding the section's settings as attributes, then the harmony, vocal,
     * bass and guitar tracks' XML in that order; this method does not write the drum tracks. Any
     * failure returns an empty string.
     */
    String toXml() {
        String xml = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            // No startDocument call is made, so the output has no XML declaration.
            serializer.startTag("", "part");
            serializer.attribute("", "name", name);
            serializer.attribute("", "notetype", String.valueOf(noteType));
            serializer.attribute("", "numnotes", String.valueOf(numNotes));
            serializer.attribute("", "scaleroot", scaleRoot);
            serializer.attribute("", "scaletype", scaleType);
            serializer.attribute("", "bassnotes", String.valueOf(bassNoteCount));
            serializer.attribute("", "leadnotes", String.valueOf(leadNoteCount));
            serializer.attribute("", "guitarnotes", String.valueOf(guitarNoteCount));
            // flush closes the pending start tag, so the raw track XML appended to the writer
            // lands inside the part element, after its closing bracket.
            serializer.flush();
            writer.append("\r\n");
            // Track XML goes straight into the writer past the serializer, so it is inserted
            // unescaped, one track per piece, separated by CRLF.
            writer.append(harmonyTrack.toXml());
            writer.append("\r\n");
            writer.append(vocalTrack.toXml());
            writer.append("\r\n");
            writer.append(bassTrack.toXml());
            writer.append("\r\n");
            writer.append(guitarTrack.toXml());
            // endTag and the second flush write the closing part tag after the appended track
            // text.
            serializer.endTag("", "part");
            serializer.flush();
            xml = writer.toString();
        } catch (Exception exception) {
        }

        return xml;
    }
}
