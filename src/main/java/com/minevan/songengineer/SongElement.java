/*
 * Builds one song section as an ordered list of generated SectionData blocks, and keeps a single
 * merged phrase built from them. generateSection chooses a split from the section length, the
 * tempo and the MainActivity settings. buildPhrase then splits the span recursively; at each leaf
 * it generates one prepared block and hands it to chooseVariantA, chooseVariantB or
 * chooseVariantC. Those arrangers derive altered copies, merge the copies into a pattern such as
 * AABA, and append them to variants in play order. applyVariations, transformPhrases and
 * rebuildPhrases later rework one instrument or layer across variants and rebuild the merge, and
 * syncPhraseData copies edits on the merged phrase back into the blocks. updateStrings recomputes
 * the space-joined text fields, and toXml writes the element together with each block's XML.
 */
package com.minevan.songengineer;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds one section's generation state. variants keeps the blocks in play order and phrases keeps
 * their merge. Whenever variants changes, the merge and updateStrings are redone so that the lists
 * and the text fields stay in step.
 */
public class SongElement {
    /**
     * Exact section name such as "VERSE" or "CHORUS PHRASE2". Every per-section lookup into
     * MainActivity compares it with equals, so any other spelling gets the defaults: pattern "A",
     * count 1, and scale settings left unchanged.
     */
    String name = "";
    /**
     * After generation or any rebuild this holds one merged SectionData covering the whole
     * section. generateSection leaves it empty for lengths it does not handle.
     */
    ArrayList<SectionData> phrases = new ArrayList<>();
    /**
     * durations, pitches, values, labels, timings and timingExtras are derived by updateStrings
     * from the blocks in variants. updateStrings shows which track feeds which field, and the
     * field names alone do not tell you that.
     */
    String durations = "";
    String pitches = "";
    String values = "";
    String labels = "";
    String timings = "";
    String timingExtras = "";
    /**
     * Defaults apply until the constructor or loadScaleSettings sets these. applyVariations pushes
     * these two values onto every block and track it reworks.
     */
    String scaleRoot = "C";
    String scaleType = "Major";
    /**
     * Section length in the units that generateSection switches on (32, 24, 20, 16, 12, 10, 8, 4,
     * 2 or 1). buildPhrase multiplies each leaf span by noteType to size a block, so 4 units with
     * a noteType of 16 give a 64-step block.
     */
    int length = 8;
    boolean enabled = true;
    boolean locked = false;
    int selectedIndex = -1;
    /**
     * Cached by computePhraseCount and written by toXml as the phrases attribute. It holds
     * whatever the last computePhraseCount call returned.
     */
    int phraseCount = 0;
    /**
     * Compared with each block's useSongFlag in the three arrangers. When the two differ at a leaf
     * call, the derived block takes the (F) path instead of the usual mutation table.
     */
    boolean ornamented;
    /**
     * Written unchanged by toXml as the phrasetype attribute.
     */
    String phraseType = "A";

    /**
     * Only seeds the fields. loadScaleSettings, which applyVariations calls, later replaces
     * scaleRoot, scaleType and length for any name it recognises.
     */
    public SongElement(String name, String scaleRoot, String scaleType, int length, boolean ornamented) {
        this.name = name;
        this.scaleRoot = scaleRoot;
        this.scaleType = scaleType;
        this.length = length;
        this.ornamented = ornamented;
    }

    /**
     * Returns a uniform value from min to max, both ends included. nextInt(max + 1 - min) yields 0
     * to max - min, and that is added to min, so (1, 100) draws from 100 values and (0, 100) from
     * 101. When max is below min the bound is zero or negative and nextInt throws; the catch then
     * returns min unchanged. A new Random is created on every call.
     */
    int randomInRange(int min, int max) {
        try {
            Random random = new Random();
            min += random.nextInt(max + 1 - min);
        } catch (Exception e) {
        }
        return min;
    }

    /**
     * Lyric holder whose titleText, subtitle and comment are blanked when applyVariations
     * regenerates vocals. While it is null, that blanking throws and the empty catch swallows the
     * exception.
     */
    SongPart lyrics;
    // Splits the section recursively until each part fits the target length.
    SectionData buildPhrase(int depth, String sectionName, int targetFit, int totalPartitions, int songLength, int fitFactor, int noteType, String scale, String tonalMode, int bassNotes, int leadNotes, int guitarNotes) {
        // At the top level the caller's targetFit and split count are replaced whenever the
        // section's repeat count is positive. The count becomes the split and targetFit becomes
        // fitFactor / count; length 16 with a count of 4 gives four parts with a targetFit of 4.
        // The values passed in by generateSection only take effect when computePhraseCount returns
        // zero or less.
        if (depth == 0 && computePhraseCount() > 0) {
            totalPartitions = computePhraseCount();
            targetFit = fitFactor / computePhraseCount();
        }
        // A span larger than targetFit is split again. A span that fits becomes a leaf, which
        // builds the actual blocks.
        if (fitFactor > targetFit) {
            int factorA;
            // Below the top level the split is 4, 2 or 1, depending on how many whole targetFit
            // spans fit into this span. A span holding 6 targetFits splits into 4, and one holding
            // 3 splits into 2.
            if (depth > 0) {
                int lengthFactor = fitFactor / targetFit;
                if (lengthFactor >= 4) {
                    factorA = 4;
                }
                else {
                    if (lengthFactor >= 2)
                        factorA = 2;
                    else
                        factorA = 1;
                }
            }
            else
                factorA = totalPartitions;
            // The child gets the same targetFit and a span of fitFactor / factorA. Trace for
            // length 32 with a count of 2: the top level has fitFactor 32 and targetFit 16 and
            // splits by 2. The child has fitFactor 16, which equals targetFit, so it becomes a
            // two-part leaf that returns the merge of two 16-unit blocks.
            SectionData returnPhrase = buildPhrase(depth + 1, sectionName, targetFit, factorA, songLength, fitFactor / factorA, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes);
            // generateSection passes length as both songLength and fitFactor, so the top-level
            // call always returns the child's result directly. The pairing below only wraps
            // intermediate spans.
            if (fitFactor == songLength)
                return returnPhrase;
            else if (totalPartitions == 2) {
                return chooseVariantA(returnPhrase, false);
            } else if (totalPartitions == 4) {
                return chooseVariantC(returnPhrase, false);
            } else {
                return returnPhrase;
            }
        } else {
            // Leaf: a single prepared block is generated and arranged according to the split
            // count. Counts 2, 3 and 4 use the two-, three- and four-block arrangers directly.
            // Larger counts chain several arrangements of the same prepared block, and Java
            // evaluates each receiver before its argument, so the order of blocks in variants
            // matches the merge order.
            if (totalPartitions == 2) {
                // Each leaf builds one prepared block of length fitFactor times noteType (for
                // example 4 × 16 = 64) and arranges it. The "_A" at the end of the name is what
                // chooseVariantB and chooseVariantC rewrite to "_B" for the contrasting block.
                SectionData atp = new SectionData(this, sectionName + "_S2_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                return chooseVariantA(atp, true);
            } else if (totalPartitions == 3) {
                SectionData atp = new SectionData(this, sectionName + "_S3_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                return chooseVariantB(atp, true);
            } else if (totalPartitions == 4) {
                SectionData atp = new SectionData(this, sectionName + "_S4_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                return chooseVariantC(atp, true);
            } else if (totalPartitions == 5) {
                SectionData atp = new SectionData(this, sectionName + "_S5_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                // Five parts: a four-block arrangement followed by one more copy of the prepared
                // block. That gives five entries in variants, in play order.
                return chooseVariantC(atp, true).merge(copyPhrase(atp, true));
            } else if (totalPartitions == 6) {
                SectionData atp = new SectionData(this, sectionName + "_S8_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                // Six parts: a four-block arrangement and then a two-block one. Each arranger
                // makes its own random draws, so the two groups can differ even though they share
                // the prepared block.
                return chooseVariantC(atp, true).merge(chooseVariantA(atp, true));
            } else if (totalPartitions == 8) {
                SectionData atp = new SectionData(this, sectionName + "_S8_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                // Eight parts: two separate four-block arrangements of one prepared block. The
                // first arrangement's blocks are appended to variants before the second's.
                return chooseVariantC(atp, true).merge(chooseVariantC(atp, true));
            } else if (totalPartitions == 10) {
                SectionData atp = new SectionData(this, sectionName + "_S10_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                // Ten parts: 4 + 4 + 2 blocks, appended to variants in that order.
                return chooseVariantC(atp, true).merge(chooseVariantC(atp, true)).merge(chooseVariantA(atp, true));
            } else if (totalPartitions == 12) {
                SectionData atp = new SectionData(this, sectionName + "_S12_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                // Twelve parts: three four-block arrangements, which add twelve entries to
                // variants.
                return chooseVariantC(atp, true).merge(chooseVariantC(atp, true)).merge(chooseVariantC(atp, true));
            } else if (totalPartitions == 16) {
                SectionData atp = new SectionData(this, sectionName + "_S16_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                // Sixteen parts: four four-block arrangements. For a 16-unit section with a count
                // of 16, that makes sixteen blocks of noteType steps each.
                return chooseVariantC(atp, true).merge(chooseVariantC(atp, true)).merge(chooseVariantC(atp, true)).merge(chooseVariantC(atp, true));
            } else if (totalPartitions == 1) {
                SectionData atp = new SectionData(this, sectionName + "_S1_A", fitFactor * noteType, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes, false);
                atp.generate();
                // A single part keeps the prepared block alone, recorded in variants through
                // copyPhrase.
                return copyPhrase(atp, true);
            }
        }
        // Only a leaf with a split count that has no branch above, such as 7 or 9, reaches this
        // and returns null.
        return null;
    }

    /**
     * Appends a copy of the block to variants and returns that same copy. The entry in variants
     * and the block that takes part in the merge are therefore one object.
     */
    SectionData copyPhrase(SectionData s, boolean copy) {
        SectionData atp = s.copy();
        variants.add(atp);
        return atp;
    }

    /**
     * Regenerates this section from its exact name. Each name maps to a display prefix used to
     * start the block names, and to its family's primary, secondary and tertiary values, which
     * generateSection receives as bassNotes, leadNotes and guitarNotes. Phrase names such as VERSE
     * PHRASE3 share their family's values, and unknown names generate nothing.
     */
    void prepareSection() {
        // Incremented before the limit check, so calls that end up skipped are counted too.
        MainActivity.generationCount++;
        // with limited generations only the first four calls generate a section
        if (!MainActivity.limitGenerations || MainActivity.generationCount <= 4) {
            if (name.equals("VERSE")) {
                generateSection("Verse", MainActivity.noteType, scaleRoot, scaleType, MainActivity.versePrimaryValue, MainActivity.verseSecondaryValue, MainActivity.verseTertiaryValue);
            } else if (name.equals("CHORUS")) {
                generateSection("Chorus", MainActivity.noteType, scaleRoot, scaleType, MainActivity.chorusPrimaryValue, MainActivity.chorusSecondaryValue, MainActivity.chorusTertiaryValue);
            } else if (name.equals("PRE-CHORUS")) {
                generateSection("PreChorus", MainActivity.noteType, scaleRoot, scaleType, MainActivity.preChorusPrimaryValue, MainActivity.preChorusSecondaryValue, MainActivity.preChorusTertiaryValue);
            } else if (name.equals("BRIDGE")) {
                generateSection("Bridge", MainActivity.noteType, scaleRoot, scaleType, MainActivity.bridgePrimaryValue, MainActivity.bridgeSecondaryValue, MainActivity.bridgeTertiaryValue);
            } else if (name.equals("INTRO")) {
                generateSection("Intro", MainActivity.noteType, scaleRoot, scaleType, MainActivity.introPrimaryValue, MainActivity.introSecondaryValue, MainActivity.introTertiaryValue);
            } else if (name.equals("OUTRO")) {
                generateSection("Outro", MainActivity.noteType, scaleRoot, scaleType, MainActivity.outroPrimaryValue, MainActivity.outroSecondaryValue, MainActivity.outroTertiaryValue);
            } else if (name.equals("SECTION1")) {
                generateSection("Section1", MainActivity.noteType, scaleRoot, scaleType, MainActivity.section1PrimaryValue, MainActivity.section1SecondaryValue, MainActivity.section1TertiaryValue);
            } else if (name.equals("SECTION2")) {
                generateSection("Section2", MainActivity.noteType, scaleRoot, scaleType, MainActivity.section2PrimaryValue, MainActivity.section2SecondaryValue, MainActivity.section2TertiaryValue);
            } else if (name.equals("SECTION3")) {
                generateSection("Section3", MainActivity.noteType, scaleRoot, scaleType, MainActivity.section3PrimaryValue, MainActivity.section3SecondaryValue, MainActivity.section3TertiaryValue);
            } else if (name.equals("SECTION4")) {
                generateSection("Section4", MainActivity.noteType, scaleRoot, scaleType, MainActivity.section4PrimaryValue, MainActivity.section4SecondaryValue, MainActivity.section4TertiaryValue);
            } else if (name.equals("VERSE PHRASE1")) {
                generateSection("VersePhrase1", MainActivity.noteType, scaleRoot, scaleType, MainActivity.versePrimaryValue, MainActivity.verseSecondaryValue, MainActivity.verseTertiaryValue);
            } else if (name.equals("VERSE PHRASE2")) {
                generateSection("VersePhrase2", MainActivity.noteType, scaleRoot, scaleType, MainActivity.versePrimaryValue, MainActivity.verseSecondaryValue, MainActivity.verseTertiaryValue);
            } else if (name.equals("VERSE PHRASE3")) {
                generateSection("VersePhrase3", MainActivity.noteType, scaleRoot, scaleType, MainActivity.versePrimaryValue, MainActivity.verseSecondaryValue, MainActivity.verseTertiaryValue);
            } else if (name.equals("VERSE PHRASE4")) {
                generateSection("VersePhrase4", MainActivity.noteType, scaleRoot, scaleType, MainActivity.versePrimaryValue, MainActivity.verseSecondaryValue, MainActivity.verseTertiaryValue);
            } else if (name.equals("CHORUS PHRASE1")) {
                generateSection("ChorusPhrase1", MainActivity.noteType, scaleRoot, scaleType, MainActivity.chorusPrimaryValue, MainActivity.chorusSecondaryValue, MainActivity.chorusTertiaryValue);
            } else if (name.equals("CHORUS PHRASE2")) {
                generateSection("ChorusPhrase2", MainActivity.noteType, scaleRoot, scaleType, MainActivity.chorusPrimaryValue, MainActivity.chorusSecondaryValue, MainActivity.chorusTertiaryValue);
            } else if (name.equals("CHORUS PHRASE3")) {
                generateSection("ChorusPhrase3", MainActivity.noteType, scaleRoot, scaleType, MainActivity.chorusPrimaryValue, MainActivity.chorusSecondaryValue, MainActivity.chorusTertiaryValue);
            } else if (name.equals("CHORUS PHRASE4")) {
                generateSection("ChorusPhrase4", MainActivity.noteType, scaleRoot, scaleType, MainActivity.chorusPrimaryValue, MainActivity.chorusSecondaryValue, MainActivity.chorusTertiaryValue);
            } else if (name.equals("PRE-CHORUS PHRASE1")) {
                generateSection("PreChorusPhrase1", MainActivity.noteType, scaleRoot, scaleType, MainActivity.preChorusPrimaryValue, MainActivity.preChorusSecondaryValue, MainActivity.preChorusTertiaryValue);
            } else if (name.equals("PRE-CHORUS PHRASE2")) {
                generateSection("PreChorusPhrase2", MainActivity.noteType, scaleRoot, scaleType, MainActivity.preChorusPrimaryValue, MainActivity.preChorusSecondaryValue, MainActivity.preChorusTertiaryValue);
            } else if (name.equals("PRE-CHORUS PHRASE3")) {
                generateSection("PreChorusPhrase3", MainActivity.noteType, scaleRoot, scaleType, MainActivity.preChorusPrimaryValue, MainActivity.preChorusSecondaryValue, MainActivity.preChorusTertiaryValue);
            } else if (name.equals("PRE-CHORUS PHRASE4")) {
                generateSection("PreChorusPhrase4", MainActivity.noteType, scaleRoot, scaleType, MainActivity.preChorusPrimaryValue, MainActivity.preChorusSecondaryValue, MainActivity.preChorusTertiaryValue);
            } else if (name.equals("BRIDGE PHRASE1")) {
                generateSection("BridgePhrase1", MainActivity.noteType, scaleRoot, scaleType, MainActivity.bridgePrimaryValue, MainActivity.bridgeSecondaryValue, MainActivity.bridgeTertiaryValue);
            } else if (name.equals("BRIDGE PHRASE2")) {
                generateSection("BridgePhrase2", MainActivity.noteType, scaleRoot, scaleType, MainActivity.bridgePrimaryValue, MainActivity.bridgeSecondaryValue, MainActivity.bridgeTertiaryValue);
            } else if (name.equals("BRIDGE PHRASE3")) {
                generateSection("BridgePhrase3", MainActivity.noteType, scaleRoot, scaleType, MainActivity.bridgePrimaryValue, MainActivity.bridgeSecondaryValue, MainActivity.bridgeTertiaryValue);
            } else if (name.equals("BRIDGE PHRASE4")) {
                generateSection("BridgePhrase4", MainActivity.noteType, scaleRoot, scaleType, MainActivity.bridgePrimaryValue, MainActivity.bridgeSecondaryValue, MainActivity.bridgeTertiaryValue);
            } else if (name.equals("INTRO PHRASE1")) {
                generateSection("IntroPhrase1", MainActivity.noteType, scaleRoot, scaleType, MainActivity.introPrimaryValue, MainActivity.introSecondaryValue, MainActivity.introTertiaryValue);
            } else if (name.equals("INTRO PHRASE2")) {
                generateSection("IntroPhrase2", MainActivity.noteType, scaleRoot, scaleType, MainActivity.introPrimaryValue, MainActivity.introSecondaryValue, MainActivity.introTertiaryValue);
            } else if (name.equals("INTRO PHRASE3")) {
                generateSection("IntroPhrase3", MainActivity.noteType, scaleRoot, scaleType, MainActivity.introPrimaryValue, MainActivity.introSecondaryValue, MainActivity.introTertiaryValue);
            } else if (name.equals("INTRO PHRASE4")) {
                generateSection("IntroPhrase4", MainActivity.noteType, scaleRoot, scaleType, MainActivity.introPrimaryValue, MainActivity.introSecondaryValue, MainActivity.introTertiaryValue);
            } else if (name.equals("OUTRO PHRASE1")) {
                generateSection("OutroPhrase1", MainActivity.noteType, scaleRoot, scaleType, MainActivity.outroPrimaryValue, MainActivity.outroSecondaryValue, MainActivity.outroTertiaryValue);
            } else if (name.equals("OUTRO PHRASE2")) {
                generateSection("OutroPhrase2", MainActivity.noteType, scaleRoot, scaleType, MainActivity.outroPrimaryValue, MainActivity.outroSecondaryValue, MainActivity.outroTertiaryValue);
            } else if (name.equals("OUTRO PHRASE3")) {
                generateSection("OutroPhrase3", MainActivity.noteType, scaleRoot, scaleType, MainActivity.outroPrimaryValue, MainActivity.outroSecondaryValue, MainActivity.outroTertiaryValue);
            } else if (name.equals("OUTRO PHRASE4")) {
                generateSection("OutroPhrase4", MainActivity.noteType, scaleRoot, scaleType, MainActivity.outroPrimaryValue, MainActivity.outroSecondaryValue, MainActivity.outroTertiaryValue);
            }
        }
        // In simple mode the six transforms run in this fixed order on whatever variants holds,
        // whether or not generation ran above. Each transform rebuilds phrases. transformPhrases
        // catches its own failures, so a failing step does not stop the later ones.
        try {
            if (simple) {
                // Type 0 runs first, on the freshly generated harmony. Types 1 to 4 then clear the
                // bass, vocal, guitar and harmony texts, and type 5 clears the hits last.
                transformPhrases(0);
                transformPhrases(1);
                transformPhrases(2);
                transformPhrases(3);
                transformPhrases(4);
                transformPhrases(5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies one change to every block and replaces phrases with their merge. Type 0 leaves the
     * harmony only the scale's first chord on step 0, 1 clears bass, 2 vocal, 3 guitar and 4 harmony
     * notes, and 5 clears hits. Any other value only merges the blocks again.
     */
    void transformPhrases(int type) {
        // Stays null when variants is empty; phrases then ends up holding a single null entry.
        SectionData merged = null;
        try {
            int totalPasses = 0;
            for (SectionData currentPhrase : variants) {
                // Scans earlier entries for an equal name; the first match supplies a copy, and
                // that copy is given the same change again. A first occurrence is the object
                // stored in variants and is changed in place. A repeat therefore starts from the
                // already transformed first occurrence, and the copy is never stored back into
                // variants.
                for (int startPasses = 0; startPasses < totalPasses; startPasses++) {
                    if (variants.get(startPasses).name.equals(currentPhrase.name)) {
                        currentPhrase = variants.get(startPasses).copy();
                        break;
                    }
                }
                if (type == 1) {
                    currentPhrase.bassTrack.clearTexts();
                } else if (type == 2) {
                    currentPhrase.vocalTrack.clearTexts();
                } else if (type == 3) {
                    currentPhrase.guitarTrack.clearTexts();
                } else if (type == 4) {
                    currentPhrase.harmonyTrack.clearTexts();
                } else if (type == 5) {
                    currentPhrase.clearAllHits();
                } else if (type == 0) {
                    currentPhrase.harmonyTrack.randomizeChord();
                }
                // The first block seeds the merge with a copy rather than with the entry in
                // variants. Later blocks are merged on in list order, so the phrase follows the
                // order of variants.
                if (totalPasses == 0) {
                    merged = currentPhrase.copy();
                } else {
                    merged = merged.merge(currentPhrase);
                }
                totalPasses++;
            }
            // The previous contents of phrases are dropped, so the list always holds just this one
            // merge, and the text fields are then rebuilt from variants.
            phrases.clear();
            phrases.add(merged);
            updateStrings();
        } catch (Exception e) {
        }
    }

    /**
     * The section's blocks in play order. One SectionData object can appear at several positions,
     * for example twice for an AA pattern. Later passes treat an equal name as a repeat of its
     * first occurrence, and a name that contains an earlier name as a variation of it.
     */
    ArrayList<SectionData> variants = new ArrayList<>();

    /**
     * Clears both lists, then picks a target part size and a split count from the length, a roll
     * from 0 to 100, MainActivity.tempo and MainActivity.longPhraseChance. It builds the phrase
     * tree and adds the result, after makeFill, as the only phrase. Block names begin with
     * sectionName plus the length, such as Verse_16. Lengths not listed leave both lists empty,
     * and updateStrings then sets every text field to an empty string.
     */
    void generateSection(String sectionName, int noteType, String scale, String tonalMode, int bassNotes, int leadNotes, int guitarNotes) {
        try {
            phrases.clear();
        } catch (Exception e) {
        }
        try {
            variants.clear();
        } catch (Exception e) {
        }
        // The roll covers 0 to 100 inclusive, so a longPhraseChance of 30 takes the first branch
        // on 31 of the 101 possible values.
        int rnd;
        if (length == 32) {
            rnd = randomInRange(0, 100);
            // Tempos of 180 and above always use the two-way split with the longest parts. The
            // same holds for every length from 32 down to 8 below.
            if (MainActivity.tempo < 180) {
                // For length 32 the roll is split three ways. With a longPhraseChance of 40, rolls
                // 0 to 40 give parts of 16, rolls up to 40 + (100 - 40) / 2 = 70 give parts of 8,
                // and the rest give parts of 4. buildPhrase replaces these choices with the repeat
                // count whenever that count is positive.
                if (rnd <= MainActivity.longPhraseChance) {
                    // The makeFill argument depends on the length: 4 for 32, 16, 12 and 10; 1 for
                    // 24, 20 and 4; 2 for 8. Lengths 2 and 1 skip makeFill.
                    phrases.add(buildPhrase(0, sectionName + "_32", 16, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                } else if (rnd <= MainActivity.longPhraseChance + ((100 - MainActivity.longPhraseChance) / 2)) {
                    phrases.add(buildPhrase(0, sectionName + "_32", 8, 4, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                } else {
                    phrases.add(buildPhrase(0, sectionName + "_32", 4, 8, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                }
            } else {
                phrases.add(buildPhrase(0, sectionName + "_32", 16, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
            }
        } else if (length == 24) {
            rnd = randomInRange(0, 100);
            if (MainActivity.tempo < 180) {
                if (rnd <= MainActivity.longPhraseChance) {
                    // A slow length 24 splits into 3 parts of 8 or 6 parts of 4, and both counts
                    // have leaf branches in buildPhrase.
                    phrases.add(buildPhrase(0, sectionName + "_24", 8, 3, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
                } else {
                    phrases.add(buildPhrase(0, sectionName + "_24", 4, 6, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
                }
            } else {
                phrases.add(buildPhrase(0, sectionName + "_24", 12, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
            }
        } else if (length == 20) {
            rnd = randomInRange(0, 100);
            if (MainActivity.tempo < 180) {
                if (rnd <= MainActivity.longPhraseChance) {
                    // A slow length 20 splits into 2 parts of 10 on a low roll, otherwise into 5
                    // parts of 4.
                    phrases.add(buildPhrase(0, sectionName + "_20", 10, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
                } else {
                    phrases.add(buildPhrase(0, sectionName + "_20", 4, 5, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
                }
            } else {
                phrases.add(buildPhrase(0, sectionName + "_20", 10, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
            }
        } else if (length == 16) {
            rnd = randomInRange(0, 100);
            if (MainActivity.tempo < 180) {
                if (rnd <= MainActivity.longPhraseChance) {
                    phrases.add(buildPhrase(0, sectionName + "_16", 8, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                } else {
                    phrases.add(buildPhrase(0, sectionName + "_16", 4, 4, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                }
            } else {
                phrases.add(buildPhrase(0, sectionName + "_16", 8, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
            }
        } else if (length == 12) {
            rnd = randomInRange(0, 100);
            if (MainActivity.tempo < 180) {
                if (rnd <= MainActivity.longPhraseChance) {
                    phrases.add(buildPhrase(0, sectionName + "_12", 6, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                } else {
                    phrases.add(buildPhrase(0, sectionName + "_12", 4, 3, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                }
            } else {
                phrases.add(buildPhrase(0, sectionName + "_12", 6, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
            }
        } else if (length == 10) {
            rnd = randomInRange(0, 100);
            if (MainActivity.tempo < 180) {
                if (rnd <= MainActivity.longPhraseChance) {
                    // A slow length 10 splits into 2 parts of 5 on a low roll, otherwise into 5
                    // parts of 2.
                    phrases.add(buildPhrase(0, sectionName + "_10", 5, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                } else {
                    phrases.add(buildPhrase(0, sectionName + "_10", 2, 5, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
                }
            } else {
                phrases.add(buildPhrase(0, sectionName + "_10", 5, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(4));
            }
        } else if (length == 8) {
            rnd = randomInRange(0, 100);
            if (MainActivity.tempo < 180) {
                if (rnd <= MainActivity.longPhraseChance) {
                    phrases.add(buildPhrase(0, sectionName + "_8", 4, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(2));
                } else {
                    phrases.add(buildPhrase(0, sectionName + "_8", 2, 4, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(2));
                }
            } else {
                phrases.add(buildPhrase(0, sectionName + "_8", 4, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(2));
            }
        } else if (length == 4) {
            rnd = randomInRange(0, 100);
            // Length 4 ignores tempo and compares the roll with longPhraseChance - 70. A chance
            // below 70 never picks the single four-unit part, 70 picks it only on a roll of 0, and
            // 80 picks it on rolls 0 to 10, which is 11 of 101 values.
            if (rnd <= MainActivity.longPhraseChance - 70) {
                phrases.add(buildPhrase(0, sectionName + "_4", 4, 1, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
            } else {
                phrases.add(buildPhrase(0, sectionName + "_4", 2, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes).makeFill(1));
            }
        } else if (length == 2) {
            // Lengths 2 and 1 need no roll and are added without makeFill.
            phrases.add(buildPhrase(0, sectionName + "_2", 1, 2, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes));
        } else if (length == 1) {
            phrases.add(buildPhrase(0, sectionName + "_1", 1, 1, length, length, noteType, scale, tonalMode, bassNotes, leadNotes, guitarNotes));
        }
        // The arrangers have appended their blocks to variants by now, so the text fields can be
        // rebuilt from them.
        updateStrings();
    }

    /**
     * Derives a second block atp2 from atp, then arranges the blocks into a two-part phrase by
     * getPattern. With bInsert set, the blocks are appended to variants in play order. It returns
     * null when the pattern contains A but is none of AA, AB or AA'.
     */
    SectionData chooseVariantA(SectionData atp, boolean bInsert) {
        SectionData atp2;
        // rnd chooses mutateRhythm when it is below variationChance and mutateNotes otherwise,
        // and innerRnd picks the kind. Both run 1 to 100 inclusive, so a variationChance of 1 or
        // less never picks mutateRhythm.
        int rnd = randomInRange(1, 100);
        int innerRnd = randomInRange(1, 100);
        // The normal path runs for intermediate calls (bInsert false) and whenever the block's
        // useSongFlag equals ornamented. Otherwise the (F) path below flags and alters the copy.
        if (!bInsert || atp.useSongFlag == ornamented) {
            if (rnd < MainActivity.variationChance) {
                // innerRnd table: below 10, 10 to 19 and 20 to 29 give mutation kinds 1, 2 and 3.
                // 30 to 39 regenerate a copy marked (M), 40 to 59 refresh a copy marked (R), 60 to
                // 79 give kind 401, and 80 to 99 regenerate a copy marked (C). Exactly 100
                // refreshes, as 40 to 59 do.
                if (innerRnd < 10) {
                    atp2 = atp.mutateRhythm(0, 1, false);
                } else if (innerRnd < 20) {
                    atp2 = atp.mutateRhythm(0, 2, false);
                } else if (innerRnd < 30) {
                    atp2 = atp.mutateRhythm(0, 3, false);
                } else {
                    if (innerRnd >= 40) {
                        if (innerRnd < 60) {
                            atp2 = atp.copy();
                            atp2.refreshAll();
                            atp2.name += "(R)";
                        } else if (innerRnd < 80) {
                            atp2 = atp.mutateRhythm(0, 401, false);
                        } else {
                            if (innerRnd < 100) {
                                atp2 = atp.copy();
                                atp2.generate();
                                atp2.name += "(C)";
                            } else {
                                atp2 = atp.copy();
                                atp2.refreshAll();
                                atp2.name += "(R)";
                            }
                        }
                    } else {
                        atp2 = atp.copy();
                        atp2.name += "(M)";
                        atp2.generate();
                    }
                }
            } else {
                // When rnd reaches variationChance, the same innerRnd table selects note mutations
                // instead, with the same kind numbers.
                if (innerRnd < 10) {
                    atp2 = atp.mutateNotes(0, 1, false);
                } else if (innerRnd < 20) {
                    atp2 = atp.mutateNotes(0, 2, false);
                } else if (innerRnd < 30) {
                    atp2 = atp.mutateNotes(0, 3, false);
                } else {
                    if (innerRnd >= 40) {
                        if (innerRnd < 60) {
                            atp2 = atp.copy();
                            atp2.refreshAll();
                            atp2.name += "(R)";
                        } else if (innerRnd < 80) {
                            atp2 = atp.mutateNotes(0, 401, false);
                        } else {
                            if (innerRnd < 100) {
                                atp2 = atp.copy();
                                atp2.generate();
                                atp2.name += "(C)";
                            } else {
                                atp2 = atp.copy();
                                atp2.refreshAll();
                                atp2.name += "(R)";
                            }
                        }
                    } else {
                        atp2 = atp.copy();
                        atp2.name += "(M)";
                        atp2.generate();
                    }
                }
            }
        } else {
            // (F) path, taken only for leaf calls when useSongFlag differs from ornamented. The
            // copy is flagged and marked (F). An innerRnd below 20 regenerates it in place; 20 to
            // 39, 40 to 59 and 60 to 100 replace it with note mutations of kinds 201, 301 and 401.
            atp2 = atp.copy();
            atp2.useSongFlag = true;
            atp2.name += "(F)";
            if (innerRnd < 20) {
                atp2.generate();
            } else {
                if (innerRnd < 40) {
                    atp2 = atp2.mutateNotes(0, 201, false);
                } else if (innerRnd < 60) {
                    atp2 = atp2.mutateNotes(0, 301, false);
                } else {
                    atp2 = atp2.mutateNotes(0, 401, false);
                }
            }
        }
        SectionData result = null;
        // Pattern branch: any pattern that contains A and is not the plain A. atp2 is renamed to
        // atp's name plus a prime, so applyVariations later finds atp's name inside it and treats
        // it as a variation of atp.
        if (getPattern().contains("A") && !getPattern().equals("A")) {
            atp2.name = atp.name + "'";
            if (getPattern().equals("AA")) {
                // AA merges the block with itself. With bInsert, the same object is appended
                // twice, and later passes see the second entry's equal name and treat it as a
                // repeat.
                result = atp.merge(atp);
                result.name += "[AA]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                }
            } else if (getPattern().equals("AB")) {
                // AB discards the mutated atp2 and uses a freshly regenerated copy whose name
                // swaps _A for _B. That name no longer contains atp's name, so later passes
                // regenerate the block on its own.
                atp2 = atp.copy();
                atp2.generate();
                atp2.name = atp.name.replace("_A", "_B");
                result = atp.merge(atp2);
                result.name += "[AB]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp2);
                }
            } else if (getPattern().equals("AA'")) {
                result = atp.merge(atp2);
                result.name += "[AA']";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp2);
                }
            }
        } else {
            // Fallback for the plain pattern A or a pattern without A. selector runs from 1 to 10:
            // 8, 9 and 10 (30%) give AA, and the rest pair atp with the mutated atp2 under the
            // label [AB].
            if (!simple) {
                int selector = randomInRange(1, 10);
                if (selector > 7) {
                    result = atp.merge(atp);
                    result.name += "[AA]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp);
                    }
                } else {
                    result = atp.merge(atp2);
                    result.name += "[AB]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp2);
                    }
                }
            } else {
                // Simple mode ignores bInsert and always appends two copies, renamed with _A and
                // _B suffixes. Because the names differ, later passes handle both as first
                // occurrences. The merge is taken after the second rename, and atp keeps the _B
                // name afterwards.
                String oldName = atp.name;
                atp.name = oldName + "_A";
                variants.add(atp.copy());
                atp.name = oldName + "_B";
                result = atp.merge(atp);
                variants.add(atp.copy());
                result.name += "[AB]";
            }
        }
        return result;
    }

    /**
     * Writes an element tag whose attributes hold the name, the length, the scale, the phrase
     * count and type, and the title and subtitle of MainActivity.songParts at loadIndex. Each
     * block's XML follows on its own line. Any exception, such as an out-of-range loadIndex, makes
     * it return an empty string, because resXML is assigned only after the end tag is written.
     */
    String toXml(int loadIndex) {
        String resXML = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "element");
            serializer.attribute("", "name", name);
            serializer.attribute("", "length", String.valueOf(length));
            serializer.attribute("", "scaleroot", scaleRoot);
            serializer.attribute("", "scaletype", scaleType);
            serializer.attribute("", "phrases", String.valueOf(phraseCount));
            serializer.attribute("", "phrasetype", String.valueOf(phraseType));
            SongPart sp = MainActivity.songParts.get(loadIndex);
            // String.valueOf turns a null title or subtitle into the text null instead of failing.
            serializer.attribute("", "lyrics", String.valueOf(sp.titleText));
            serializer.attribute("", "words", String.valueOf(sp.subtitle));
            // The flush pushes the serializer's pending output, the open tag with its attributes,
            // into the writer before block XML is appended directly. That block text bypasses the
            // serializer and is not escaped.
            serializer.flush();
            writer.append("\r\n");
            for (SectionData v : variants) {
                writer.append(v.toXml());
                writer.append("\r\n");
            }
            // The end tag follows the appended blocks. The second flush makes sure it reaches the
            // writer before the writer is read.
            serializer.endTag("", "element");
            serializer.flush();
            resXML = writer.toString();
        } catch (Exception e) {
        }
        return resXML;
    }

    /**
     * Clears bass, vocal, guitar and harmony for the first occurrence of each block name and
     * reuses a copy of it for repeats. It then stores the merge of all blocks as the single
     * phrase. First occurrences are changed in place inside variants. With no variants, phrases
     * holds one null entry.
     */
    void rebuildPhrases() {
        SectionData merged = null;
        int passCount = 0;
        for (SectionData currentPhrase : variants) {
            boolean fetched = false;
            // An equal name reuses a copy of the earlier entry, which has already been cleared.
            // Each distinct block is cleared once, and repeats inherit that state.
            for (int i = 0; i < passCount; i++) {
                if (variants.get(i).name.equals(currentPhrase.name)) {
                    currentPhrase = variants.get(i).copy();
                    fetched = true;
                    break;
                }
            }
            if (!fetched) {
                currentPhrase.bassTrack.clearTexts();
                currentPhrase.vocalTrack.clearTexts();
                currentPhrase.guitarTrack.clearTexts();
                currentPhrase.harmonyTrack.clearTexts();
                currentPhrase.harmonyTrack.clearHarmony();
                currentPhrase.harmonyTrack.rebuildMelodyText();
            }
            // Blocks are merged in list order, with a copy of the first as the seed, so the single
            // phrase plays the blocks in the order variants holds them.
            if (passCount == 0)
                merged = currentPhrase.copy();
            else
                merged = merged.merge(currentPhrase);
            passCount++;
        }
        phrases.clear();
        phrases.add(merged);
        updateStrings();
    }

    /**
     * Three-part counterpart of chooseVariantA, with the same mutation and (F) tables. For
     * patterns containing A it also regenerates a copy, atp3, named with _B as the contrasting
     * block. It builds AAA, ABA, AAB, AA'A and AAA'; any other pattern containing A returns null.
     */
    SectionData chooseVariantB(SectionData atp, boolean bInsert) {
        SectionData atp2;
        int rnd = randomInRange(1, 100);
        int innerRnd = randomInRange(1, 100);
        if (!bInsert || atp.useSongFlag == ornamented) {
            if (rnd < MainActivity.variationChance) {
                if (innerRnd < 10) {
                    atp2 = atp.mutateRhythm(0, 1, false);
                } else if (innerRnd < 20) {
                    atp2 = atp.mutateRhythm(0, 2, false);
                } else if (innerRnd < 30) {
                    atp2 = atp.mutateRhythm(0, 3, false);
                } else {
                    if (innerRnd >= 40) {
                        if (innerRnd < 60) {
                            atp2 = atp.copy();
                            atp2.refreshAll();
                            atp2.name += "(R)";
                        } else if (innerRnd < 80) {
                            atp2 = atp.mutateRhythm(0, 401, false);
                        } else {
                            if (innerRnd < 100) {
                                atp2 = atp.copy();
                                atp2.generate();
                                atp2.name += "(C)";
                            } else {
                                atp2 = atp.copy();
                                atp2.refreshAll();
                                atp2.name += "(R)";
                            }
                        }
                    } else {
                        atp2 = atp.copy();
                        atp2.name += "(M)";
                        atp2.generate();
                    }
                }
            } else {
                if (innerRnd < 10) {
                    atp2 = atp.mutateNotes(0, 1, false);
                } else if (innerRnd < 20) {
                    atp2 = atp.mutateNotes(0, 2, false);
                } else if (innerRnd < 30) {
                    atp2 = atp.mutateNotes(0, 3, false);
                } else {
                    if (innerRnd >= 40) {
                        if (innerRnd < 60) {
                            atp2 = atp.copy();
                            atp2.refreshAll();
                            atp2.name += "(R)";
                        } else if (innerRnd < 80) {
                            atp2 = atp.mutateNotes(0, 401, false);
                        } else {
                            if (innerRnd < 100) {
                                atp2 = atp.copy();
                                atp2.generate();
                                atp2.name += "(C)";
                            } else {
                                atp2 = atp.copy();
                                atp2.refreshAll();
                                atp2.name += "(R)";
                            }
                        }
                    } else {
                        atp2 = atp.copy();
                        atp2.name += "(M)";
                        atp2.generate();
                    }
                }
            }
        } else {
            atp2 = atp.copy();
            atp2.useSongFlag = true;
            atp2.name += "(F)";
            if (innerRnd < 20) {
                atp2.generate();
            } else {
                if (innerRnd < 40) {
                    atp2 = atp2.mutateNotes(0, 201, false);
                } else if (innerRnd < 60) {
                    atp2 = atp2.mutateNotes(0, 301, false);
                } else {
                    atp2 = atp2.mutateNotes(0, 401, false);
                }
            }
        }
        SectionData result = null;
        if (getPattern().contains("A") && !getPattern().equals("A")) {
            // atp3 is freshly regenerated. Swapping _A for _B in its name makes later passes treat
            // it as a separate first occurrence, while atp2's primed name marks it as a variation
            // of atp.
            SectionData atp3 = atp.copy();
            atp3.generate();
            atp3.name = atp.name.replace("_A", "_B");
            atp2.name = atp.name + "'";
            if (getPattern().equals("AAA")) {
                result = atp.merge(atp).merge(atp);
                result.name += "[AAA]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp);
                }
            } else if (getPattern().equals("ABA")) {
                result = atp.merge(atp3).merge(atp);
                result.name += "[ABA]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp3);
                    variants.add(atp);
                }
            } else if (getPattern().equals("AAB")) {
                result = atp.merge(atp).merge(atp3);
                result.name += "[AAB]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp3);
                }
            } else if (getPattern().equals("AA'A")) {
                result = atp.merge(atp2).merge(atp);
                result.name += "[AA'A]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp2);
                    variants.add(atp);
                }
            } else if (getPattern().equals("AAA'")) {
                result = atp.merge(atp).merge(atp2);
                result.name += "[AAA']";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp2);
                }
            }
        } else {
            // This fallback builds two blocks. selector 9 or 10 (20%) repeats atp; otherwise atp
            // is paired with the mutated atp2 under [AB].
            if (!simple) {
                int selector = randomInRange(1, 10);
                if (selector > 8) {
                    result = atp.merge(atp);
                    result.name += "[AA]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp);
                    }
                } else {
                    result = atp.merge(atp2);
                    result.name += "[AB]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp2);
                    }
                }
            } else {
                // Simple mode appends two renamed copies regardless of bInsert, just as
                // chooseVariantA does.
                String oldName = atp.name;
                atp.name = oldName + "_A";
                variants.add(atp.copy());
                atp.name = oldName + "_B";
                result = atp.merge(atp);
                variants.add(atp.copy());
                result.name += "[AB]";
            }
        }
        return result;
    }

    /**
     * Pushes edits made on the merged phrase back into the blocks. The merged phrase's tracks are
     * rebuilt first. Then each block step takes root, bass note, checked flag and chord name for
     * harmony, bass, guitar and vocal, plus drum checks and a drum mask, from the merged step at
     * the same overall position. This relies on the merge being the blocks of variants
     * concatenated in order, and any exception outside the drum guards abandons the rest,
     * including updateStrings.
     */
    void syncPhraseData() {
        try {
            int passCount = 0;
            for (SectionData phrase : phrases) {
                phrase.harmonyTrack.rebuildStrings();
                phrase.harmonyTrack.setHarmony(phrase.harmonyTrack.harmonyText);
                phrase.bassTrack.rebuildStrings();
                phrase.guitarTrack.rebuildStrings();
                phrase.vocalTrack.rebuildStrings();
                boolean vocRef = phrase.vocalTrack.hasLyrics;
                Iterator<SectionData> var = variants.iterator();
                while (var.hasNext()) {
                    SectionData mp = var.next();
                    mp.harmonyTrack.drumText = "";
                    // passCount keeps counting across blocks, so it is the overall step index.
                    // With two 64-step blocks, the second block's step 0 reads merged step 64.
                    // Each block's harmony step count sets how many merged steps it consumes. An
                    // object sitting at two positions is written twice and keeps the values from
                    // its later position.
                    int innerPassCount = 0;
                    for (SongSettings ss : mp.harmonyTrack.steps) {
                        mp.harmonyTrack.steps.get(innerPassCount).rootNote = phrase.harmonyTrack.steps.get(passCount).rootNote;
                        mp.harmonyTrack.steps.get(innerPassCount).bassNote = phrase.harmonyTrack.steps.get(passCount).bassNote;
                        mp.harmonyTrack.steps.get(innerPassCount).checked = phrase.harmonyTrack.steps.get(passCount).checked;
                        mp.harmonyTrack.steps.get(innerPassCount).chordName = phrase.harmonyTrack.steps.get(passCount).chordName;
                        try {
                            // Drum masks are taken word by word from the merged phrase's
                            // space-separated drumText at the same index. A missing word throws,
                            // and that cell simply adds no mask.
                            mp.harmonyTrack.drumText = mp.harmonyTrack.drumText + phrase.harmonyTrack.drumText.split(" ")[passCount] + " ";
                        } catch (Exception e) {
                        }
                        mp.bassTrack.steps.get(innerPassCount).rootNote = phrase.bassTrack.steps.get(passCount).rootNote;
                        mp.bassTrack.steps.get(innerPassCount).bassNote = phrase.bassTrack.steps.get(passCount).bassNote;
                        mp.bassTrack.steps.get(innerPassCount).checked = phrase.bassTrack.steps.get(passCount).checked;
                        mp.bassTrack.steps.get(innerPassCount).chordName = phrase.bassTrack.steps.get(passCount).chordName;
                        mp.guitarTrack.steps.get(innerPassCount).rootNote = phrase.guitarTrack.steps.get(passCount).rootNote;
                        mp.guitarTrack.steps.get(innerPassCount).bassNote = phrase.guitarTrack.steps.get(passCount).bassNote;
                        mp.guitarTrack.steps.get(innerPassCount).checked = phrase.guitarTrack.steps.get(passCount).checked;
                        mp.guitarTrack.steps.get(innerPassCount).chordName = phrase.guitarTrack.steps.get(passCount).chordName;
                        mp.vocalTrack.steps.get(innerPassCount).rootNote = phrase.vocalTrack.steps.get(passCount).rootNote;
                        mp.vocalTrack.steps.get(innerPassCount).bassNote = phrase.vocalTrack.steps.get(passCount).bassNote;
                        mp.vocalTrack.steps.get(innerPassCount).checked = phrase.vocalTrack.steps.get(passCount).checked;
                        mp.vocalTrack.steps.get(innerPassCount).chordName = phrase.vocalTrack.steps.get(passCount).chordName;
                        boolean curVal = mp.vocalTrack.hasLyrics;
                        // Drum steps are copied inside their own guard. A missing drum step stops
                        // the drum copy for that one step only, and both counters still advance
                        // below.
                        try {
                            mp.kickTrack.steps.get(innerPassCount).checked = phrase.kickTrack.steps.get(passCount).checked;
                            mp.snareTrack.steps.get(innerPassCount).checked = phrase.snareTrack.steps.get(passCount).checked;
                            mp.closedHatTrack.steps.get(innerPassCount).checked = phrase.closedHatTrack.steps.get(passCount).checked;
                            mp.crashTrack.steps.get(innerPassCount).checked = phrase.crashTrack.steps.get(passCount).checked;
                            mp.openHatTrack.steps.get(innerPassCount).checked = phrase.openHatTrack.steps.get(passCount).checked;
                            mp.rideTrack.steps.get(innerPassCount).checked = phrase.rideTrack.steps.get(passCount).checked;
                            mp.pedalHatTrack.steps.get(innerPassCount).checked = phrase.pedalHatTrack.steps.get(passCount).checked;
                            mp.handclapTrack.steps.get(innerPassCount).checked = phrase.handclapTrack.steps.get(passCount).checked;
                            mp.tom1Track.steps.get(innerPassCount).checked = phrase.tom1Track.steps.get(passCount).checked;
                            mp.tom2Track.steps.get(innerPassCount).checked = phrase.tom2Track.steps.get(passCount).checked;
                        } catch (Exception e) {
                        }
                        passCount++;
                        innerPassCount++;
                    }
                    // Each block's tracks are rebuilt only after all its cells are written. The
                    // trailing space left by the mask loop is trimmed here.
                    mp.harmonyTrack.rebuildStrings();
                    mp.harmonyTrack.setHarmony(mp.harmonyTrack.harmonyText);
                    mp.bassTrack.rebuildStrings();
                    mp.guitarTrack.rebuildStrings();
                    mp.vocalTrack.rebuildStrings();
                    boolean curVal = mp.vocalTrack.hasLyrics;
                    mp.harmonyTrack.drumText = mp.harmonyTrack.drumText.trim();
                    mp.kickTrack.rebuildStrings();
                    mp.snareTrack.rebuildStrings();
                    mp.closedHatTrack.rebuildStrings();
                    mp.crashTrack.rebuildStrings();
                    mp.openHatTrack.rebuildStrings();
                    mp.rideTrack.rebuildStrings();
                    mp.pedalHatTrack.rebuildStrings();
                    mp.handclapTrack.rebuildStrings();
                    mp.tom1Track.rebuildStrings();
                    mp.tom2Track.rebuildStrings();
                }
            }
            updateStrings();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a RecomposeInstrumentTask for this element and the given instrument index. From
     * Honeycomb on, a plain execute runs AsyncTasks one after another on a single background
     * thread, so the thread pool executor is requested to let several recompositions run at the
     * same time. Earlier releases already ran execute on a pool.
     */
    void startTask(int inst) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        RecomposeInstrumentTask cn = new RecomposeInstrumentTask(SongElement.this);
        // Set before execution starts, since the task begins work on another thread as soon as it
        // is executed.
        cn.instrument = inst;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            cn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            cn.execute();
        }
    }

    /**
     * Four-part arranger with its own mutation table, more patterns, and the prime chain
     * AA'A''A''' built from successive note mutations. As in the other arrangers, blocks are
     * appended in play order only when bInsert is set, except in simple mode. Any pattern
     * containing A that is not listed returns null.
     */
    SectionData chooseVariantC(SectionData atp, boolean bInsert) {
        SectionData atp2;
        int rnd = randomInRange(1, 100);
        int innerRnd = randomInRange(1, 100);
        if (!bInsert || atp.useSongFlag == ornamented) {
            if (rnd < MainActivity.variationChance) {
                // innerRnd table: below 10 gives kind 1, 10 to 19 kind 2, 20 to 29 kind 3, 30 to
                // 39 kind 4 and 40 to 49 kind 5. 50 to 69 give a refreshed copy (R), 70 to 99 a
                // regenerated copy (C), and exactly 100 gives kind 2.
                if (innerRnd < 10) {
                    atp2 = atp.mutateRhythm(0, 1, false);
                } else if (innerRnd >= 20) {
                    if (innerRnd < 30) {
                        atp2 = atp.mutateRhythm(0, 3, false);
                    } else if (innerRnd < 40) {
                        atp2 = atp.mutateRhythm(0, 4, false);
                    } else if (innerRnd < 50) {
                        atp2 = atp.mutateRhythm(0, 5, false);
                    } else if (innerRnd < 70) {
                        atp2 = atp.copy();
                        atp2.refreshAll();
                        atp2.name += "(R)";
                    } else {
                        if (innerRnd < 100) {
                            atp2 = atp.copy();
                            atp2.generate();
                            atp2.name += "(C)";
                        } else {
                            atp2 = atp.mutateRhythm(0, 2, false);
                        }
                    }
                } else {
                    atp2 = atp.mutateRhythm(0, 2, false);
                }
            } else {
                // When rnd reaches variationChance, the same table selects note mutations with the
                // same kinds.
                if (innerRnd < 10) {
                    atp2 = atp.mutateNotes(0, 1, false);
                } else if (innerRnd >= 20) {
                    if (innerRnd < 30) {
                        atp2 = atp.mutateNotes(0, 3, false);
                    } else if (innerRnd < 40) {
                        atp2 = atp.mutateNotes(0, 4, false);
                    } else if (innerRnd < 50) {
                        atp2 = atp.mutateNotes(0, 5, false);
                    } else if (innerRnd < 70) {
                        atp2 = atp.copy();
                        atp2.refreshAll();
                        atp2.name += "(R)";
                    } else {
                        if (innerRnd < 100) {
                            atp2 = atp.copy();
                            atp2.generate();
                            atp2.name += "(C)";
                        } else {
                            atp2 = atp.mutateNotes(0, 2, false);
                        }
                    }
                } else {
                    atp2 = atp.mutateNotes(0, 2, false);
                }
            }
        } else {
            atp2 = atp.copy();
            atp2.useSongFlag = true;
            atp2.name += "(F)";
            if (innerRnd < 20) {
                atp2.generate();
            } else {
                if (innerRnd < 40) {
                    atp2 = atp2.mutateNotes(0, 201, false);
                } else if (innerRnd < 60) {
                    atp2 = atp2.mutateNotes(0, 301, false);
                } else {
                    atp2 = atp2.mutateNotes(0, 401, false);
                }
            }
        }
        SectionData result = null;
        if (getPattern().contains("A") && !getPattern().equals("A")) {
            atp2.name = atp.name + "'";
            SectionData atp3 = atp.copy();
            atp3.generate();
            atp3.name = atp.name.replace("_A", "_B");
            if (getPattern().equals("ABAB")) {
                result = atp.merge(atp3).merge(atp).merge(atp3);
                result.name += "[ABAB]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp3);
                    variants.add(atp);
                    variants.add(atp3);
                }
            } else if (getPattern().equals("AABB")) {
                result = atp.merge(atp).merge(atp3).merge(atp3);
                result.name += "[AABB]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp3);
                    variants.add(atp3);
                }
            } else if (getPattern().equals("AABA")) {
                result = atp.merge(atp).merge(atp3).merge(atp);
                result.name += "[AABA]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp3);
                    variants.add(atp);
                }
            } else if (getPattern().equals("ABAA")) {
                result = atp.merge(atp3).merge(atp).merge(atp);
                result.name += "[ABAA]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp3);
                    variants.add(atp);
                    variants.add(atp);
                }
            } else if (getPattern().equals("AAAB")) {
                result = atp.merge(atp).merge(atp).merge(atp3);
                result.name += "[AAAB]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp3);
                }
            } else if (getPattern().equals("AAAA")) {
                result = atp.merge(atp).merge(atp).merge(atp);
                result.name += "[AAAA]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp);
                }
            } else if (getPattern().equals("AA'AA'")) {
                result = atp.merge(atp2).merge(atp).merge(atp2);
                result.name += "[AA'AA']";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp2);
                    variants.add(atp);
                    variants.add(atp2);
                }
            } else if (getPattern().equals("AAA'A'")) {
                result = atp.merge(atp).merge(atp2).merge(atp2);
                result.name += "[AAA'A']";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp2);
                    variants.add(atp2);
                }
            } else if (getPattern().equals("AAA'A")) {
                result = atp.merge(atp).merge(atp2).merge(atp);
                result.name += "[AAA'A]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp2);
                    variants.add(atp);
                }
            } else if (getPattern().equals("AA'AA")) {
                result = atp.merge(atp2).merge(atp).merge(atp);
                result.name += "[AA'AA]";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp2);
                    variants.add(atp);
                    variants.add(atp);
                }
            } else if (getPattern().equals("AAAA'")) {
                result = atp.merge(atp).merge(atp).merge(atp2);
                result.name += "[AAAA']";
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp);
                    variants.add(atp2);
                }
            } else if (getPattern().equals("AA'A''A'''")) {
                // Each further prime is a kind-2 note mutation of the previous block, so A''' is
                // three mutations removed from A. atp4 and atp5 keep whatever names mutateNotes
                // gives them, because only atp2 was renamed above.
                SectionData atp4 = atp2.mutateNotes(0, 2, false);
                SectionData atp5 = atp4.mutateNotes(0, 2, false);
                result = atp.merge(atp2).merge(atp4).merge(atp5);
                if (bInsert) {
                    variants.add(atp);
                    variants.add(atp2);
                    variants.add(atp4);
                    variants.add(atp5);
                }
                // This label is added after the blocks are appended, unlike in the other patterns.
                // That makes no difference, because result itself is never placed in variants.
                result.name += "[AA'A''A''']";
            }
        } else {
            if (!simple) {
                // Fallback selector runs from 0 to 9. 9 gives AAAA (10%), 8 AAAB, 7 ABAA, 6 AABA,
                // 4 or 5 AABB (20%), and 0 to 3 ABAB (40%). The mutated atp2 stands in for B.
                int selector = randomInRange(0, 9);
                if (selector > 8) {
                    result = atp.merge(atp).merge(atp).merge(atp);
                    result.name += "[AAAA]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp);
                        variants.add(atp);
                        variants.add(atp);
                    }
                } else if (selector > 7) {
                    result = atp.merge(atp).merge(atp).merge(atp2);
                    result.name += "[AAAB]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp);
                        variants.add(atp);
                        variants.add(atp2);
                    }
                } else if (selector > 6) {
                    result = atp.merge(atp2).merge(atp).merge(atp);
                    result.name += "[ABAA]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp2);
                        variants.add(atp);
                        variants.add(atp);
                    }
                } else if (selector > 5) {
                    result = atp.merge(atp).merge(atp2).merge(atp);
                    result.name += "[AABA]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp);
                        variants.add(atp2);
                        variants.add(atp);
                    }
                } else if (selector > 3) {
                    result = atp.merge(atp).merge(atp2).merge(atp2);
                    result.name += "[AABB]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp);
                        variants.add(atp2);
                        variants.add(atp2);
                    }
                } else {
                    result = atp.merge(atp2).merge(atp).merge(atp2);
                    result.name += "[ABAB]";
                    if (bInsert) {
                        variants.add(atp);
                        variants.add(atp2);
                        variants.add(atp);
                        variants.add(atp2);
                    }
                }
            } else {
                // Simple mode appends four copies renamed _A to _D regardless of bInsert, and
                // merges atp onto itself four times. atp keeps the _D name afterwards.
                String oldName = atp.name;
                atp.name = oldName + "_A";
                variants.add(atp.copy());
                atp.name = oldName + "_B";
                result = atp.merge(atp);
                variants.add(atp.copy());
                atp.name = oldName + "_C";
                result = result.merge(atp);
                variants.add(atp.copy());
                atp.name = oldName + "_D";
                result = result.merge(atp);
                variants.add(atp.copy());
                result.name += "[ABCD]";
            }
        }
        return result;
    }

    /**
     * Copies root, scale and length for this exact name from MainActivity; unknown names keep
     * their current values. Phrase-level names read their own per-phrase settings here, while
     * prepareSection gives them their family's note values.
     */
    void loadScaleSettings() {
        if (name.equals("INTRO")) {
            scaleRoot = MainActivity.introRoot;
            scaleType = MainActivity.introScale;
            length = MainActivity.introLength;
        } else if (name.equals("VERSE")) {
            scaleRoot = MainActivity.verseRoot;
            scaleType = MainActivity.verseScale;
            length = MainActivity.verseLength;
        } else if (name.equals("CHORUS")) {
            scaleRoot = MainActivity.chorusRoot;
            scaleType = MainActivity.chorusScale;
            length = MainActivity.chorusLength;
        } else if (name.equals("PRE-CHORUS")) {
            scaleRoot = MainActivity.preChorusRoot;
            scaleType = MainActivity.preChorusScale;
            length = MainActivity.preChorusLength;
        } else if (name.equals("BRIDGE")) {
            scaleRoot = MainActivity.bridgeRoot;
            scaleType = MainActivity.bridgeScale;
            length = MainActivity.bridgeLength;
        } else if (name.equals("OUTRO")) {
            scaleRoot = MainActivity.outroRoot;
            scaleType = MainActivity.outroScale;
            length = MainActivity.outroLength;
        } else if (name.equals("SECTION1")){
            scaleRoot = MainActivity.section1Root;
            scaleType = MainActivity.section1Scale;
            length = MainActivity.section1Length;
        } else if (name.equals("SECTION2")){
            scaleRoot = MainActivity.section2Root;
            scaleType = MainActivity.section2Scale;
            length = MainActivity.section2Length;
        } else if (name.equals("SECTION3")){
            scaleRoot = MainActivity.section3Root;
            scaleType = MainActivity.section3Scale;
            length = MainActivity.section3Length;
        } else if (name.equals("SECTION4")){
            scaleRoot = MainActivity.section4Root;
            scaleType = MainActivity.section4Scale;
            length = MainActivity.section4Length;
        } else if (name.equals("VERSE PHRASE1")) {
            scaleRoot = MainActivity.versePhrase1Root;
            scaleType = MainActivity.versePhrase1Scale;
            length = MainActivity.versePhrase1Length;
        } else if (name.equals("VERSE PHRASE2")) {
            scaleRoot = MainActivity.versePhrase2Root;
            scaleType = MainActivity.versePhrase2Scale;
            length = MainActivity.versePhrase2Length;
        } else if (name.equals("VERSE PHRASE3")) {
            scaleRoot = MainActivity.versePhrase3Root;
            scaleType = MainActivity.versePhrase3Scale;
            length = MainActivity.versePhrase3Length;
        } else if (name.equals("VERSE PHRASE4")) {
            scaleRoot = MainActivity.versePhrase4Root;
            scaleType = MainActivity.versePhrase4Scale;
            length = MainActivity.versePhrase4Length;
        } else if (name.equals("CHORUS PHRASE1")) {
            scaleRoot = MainActivity.chorusPhrase1Root;
            scaleType = MainActivity.chorusPhrase1Scale;
            length = MainActivity.chorusPhrase1Length;
        } else if (name.equals("CHORUS PHRASE2")) {
            scaleRoot = MainActivity.chorusPhrase2Root;
            scaleType = MainActivity.chorusPhrase2Scale;
            length = MainActivity.chorusPhrase2Length;
        } else if (name.equals("CHORUS PHRASE3")) {
            scaleRoot = MainActivity.chorusPhrase3Root;
            scaleType = MainActivity.chorusPhrase3Scale;
            length = MainActivity.chorusPhrase3Length;
        } else if (name.equals("CHORUS PHRASE4")) {
            scaleRoot = MainActivity.chorusPhrase4Root;
            scaleType = MainActivity.chorusPhrase4Scale;
            length = MainActivity.chorusPhrase4Length;
        } else if (name.equals("PRE-CHORUS PHRASE1")) {
            scaleRoot = MainActivity.preChorusPhrase1Root;
            scaleType = MainActivity.preChorusPhrase1Scale;
            length = MainActivity.preChorusPhrase1Length;
        } else if (name.equals("PRE-CHORUS PHRASE2")) {
            scaleRoot = MainActivity.preChorusPhrase2Root;
            scaleType = MainActivity.preChorusPhrase2Scale;
            length = MainActivity.preChorusPhrase2Length;
        } else if (name.equals("PRE-CHORUS PHRASE3")) {
            scaleRoot = MainActivity.preChorusPhrase3Root;
            scaleType = MainActivity.preChorusPhrase3Scale;
            length = MainActivity.preChorusPhrase3Length;
        } else if (name.equals("PRE-CHORUS PHRASE4")) {
            scaleRoot = MainActivity.preChorusPhrase4Root;
            scaleType = MainActivity.preChorusPhrase4Scale;
            length = MainActivity.preChorusPhrase4Length;
        } else if (name.equals("BRIDGE PHRASE1")) {
            scaleRoot = MainActivity.bridgePhrase1Root;
            scaleType = MainActivity.bridgePhrase1Scale;
            length = MainActivity.bridgePhrase1Length;
        } else if (name.equals("BRIDGE PHRASE2")) {
            scaleRoot = MainActivity.bridgePhrase2Root;
            scaleType = MainActivity.bridgePhrase2Scale;
            length = MainActivity.bridgePhrase2Length;
        } else if (name.equals("BRIDGE PHRASE3")) {
            scaleRoot = MainActivity.bridgePhrase3Root;
            scaleType = MainActivity.bridgePhrase3Scale;
            length = MainActivity.bridgePhrase3Length;
        } else if (name.equals("BRIDGE PHRASE4")) {
            scaleRoot = MainActivity.bridgePhrase4Root;
            scaleType = MainActivity.bridgePhrase4Scale;
            length = MainActivity.bridgePhrase4Length;
        } else if (name.equals("INTRO PHRASE1")) {
            scaleRoot = MainActivity.introPhrase1Root;
            scaleType = MainActivity.introPhrase1Scale;
            length = MainActivity.introPhrase1Length;
        } else if (name.equals("INTRO PHRASE2")) {
            scaleRoot = MainActivity.introPhrase2Root;
            scaleType = MainActivity.introPhrase2Scale;
            length = MainActivity.introPhrase2Length;
        } else if (name.equals("INTRO PHRASE3")) {
            scaleRoot = MainActivity.introPhrase3Root;
            scaleType = MainActivity.introPhrase3Scale;
            length = MainActivity.introPhrase3Length;
        } else if (name.equals("INTRO PHRASE4")) {
            scaleRoot = MainActivity.introPhrase4Root;
            scaleType = MainActivity.introPhrase4Scale;
            length = MainActivity.introPhrase4Length;
        } else if (name.equals("OUTRO PHRASE1")) {
            scaleRoot = MainActivity.outroPhrase1Root;
            scaleType = MainActivity.outroPhrase1Scale;
            length = MainActivity.outroPhrase1Length;
        } else if (name.equals("OUTRO PHRASE2")) {
            scaleRoot = MainActivity.outroPhrase2Root;
            scaleType = MainActivity.outroPhrase2Scale;
            length = MainActivity.outroPhrase2Length;
        } else if (name.equals("OUTRO PHRASE3")) {
            scaleRoot = MainActivity.outroPhrase3Root;
            scaleType = MainActivity.outroPhrase3Scale;
            length = MainActivity.outroPhrase3Length;
        } else if (name.equals("OUTRO PHRASE4")) {
            scaleRoot = MainActivity.outroPhrase4Root;
            scaleType = MainActivity.outroPhrase4Scale;
            length = MainActivity.outroPhrase4Length;
        }
    }

    /**
     * Reworks one instrument across the blocks, then rebuilds variants and the merged phrase.
     * Current scale settings are reloaded and pushed onto every block. Each block then falls into
     * one of three cases by comparing its name with earlier entries: an equal name reuses a copy,
     * a name containing an earlier name is mutated as a variation, and anything else is a first
     * occurrence that is regenerated.
     */
    void applyVariations(int iInst) {
        // Instrument index: 0 is harmony, 1 bass, 2 vocal, 3 guitar, 4 drums. Harmony and drums
        // always run. Bass, vocal and guitar run only when this section family's Vary flag is set,
        // via isVariantOne, isVariantThree and isVariantTwo respectively.
        if (iInst == 0 || iInst == 4 || (iInst == 2 && isVariantThree()) || (iInst == 1 && isVariantOne()) || (iInst == 3 && isVariantTwo())) {
            SectionData merged = null;
            // Results go into a separate list and replace variants only after the loop. Adding to
            // variants while the for-each runs over it would throw
            // ConcurrentModificationException, and the name scan needs the entries as they were
            // before this pass.
            ArrayList<SectionData> newVariants = new ArrayList<>();
            loadScaleSettings();
            // With no blocks, nothing beyond loadScaleSettings happens; phrases and the text
            // fields stay as they were.
            if (variants.size() > 0) {
                int passCount = 0;
                for (SectionData currentPhrase : variants) {
                    currentPhrase.scaleRoot = scaleRoot;
                    currentPhrase.scaleType = scaleType;
                    boolean fetched = false;
                    // Earlier entries are scanned from the start, and the first match of either
                    // kind wins. For blocks named X_A, X_A', X_A, X_A', the second is a variation
                    // of the first and the third a copy of the first. The fourth finds X_A before
                    // X_A', so it is mutated afresh from the first instead of copying the second.
                    for (int i = 0; i < passCount; i++) {
                        if (variants.get(i).name.equals(currentPhrase.name)) {
                            currentPhrase = variants.get(i).copy();
                            fetched = true;
                            break;
                        } else if (currentPhrase.name.contains(variants.get(i).name)) {
                            // A variation first takes a copy of the base block's track for the
                            // chosen instrument and sets that track to the current scale. Drums
                            // (4) copy no track and go straight to mutation.
                            if (iInst == 1) {
                                currentPhrase.bassTrack = variants.get(i).bassTrack.copy();
                                currentPhrase.bassTrack.scaleRoot = scaleRoot;
                                currentPhrase.bassTrack.scaleType = scaleType;
                            } else if (iInst == 2) {
                                currentPhrase.vocalTrack = variants.get(i).vocalTrack.copy();
                                currentPhrase.vocalTrack.scaleRoot = scaleRoot;
                                currentPhrase.vocalTrack.scaleType = scaleType;
                            } else if (iInst == 3) {
                                currentPhrase.guitarTrack = variants.get(i).guitarTrack.copy();
                                currentPhrase.guitarTrack.scaleRoot = scaleRoot;
                                currentPhrase.guitarTrack.scaleType = scaleType;
                            } else if (iInst == 0) {
                                currentPhrase.harmonyTrack = variants.get(i).harmonyTrack.copy();
                                currentPhrase.harmonyTrack.scaleRoot = scaleRoot;
                                currentPhrase.harmonyTrack.scaleType = scaleType;
                            }
                            // rnd below variationChance picks a rhythm mutation, otherwise a note
                            // mutation. innerRnd picks the kind: below 20 kind 1, 20 to 39 kind 2,
                            // 40 to 59 kind 3, 60 to 69 kind 4, 70 to 79 kind 5, 80 to 89 kind 6,
                            // 90 to 99 kind 8, and 100 kind 2. The instrument index is passed
                            // through, and the trailing argument is true here where the arrangers
                            // pass false.
                            int rnd = randomInRange(1, 100);
                            int innerRnd = randomInRange(1, 100);
                            if (rnd < MainActivity.variationChance) {
                                if (innerRnd < 20) {
                                    currentPhrase = currentPhrase.mutateRhythm(iInst, 1, true);
                                } else if (innerRnd >= 40) {
                                    if (innerRnd < 60) {
                                        currentPhrase = currentPhrase.mutateRhythm(iInst, 3, true);
                                    } else if (innerRnd >= 70) {
                                        if (innerRnd < 80) {
                                            currentPhrase = currentPhrase.mutateRhythm(iInst, 5, true);
                                        } else if (innerRnd < 90) {
                                            currentPhrase = currentPhrase.mutateRhythm(iInst, 6, true);
                                        } else {
                                            if (innerRnd >= 100) {
                                                currentPhrase = currentPhrase.mutateRhythm(iInst, 2, true);
                                            } else {
                                                currentPhrase = currentPhrase.mutateRhythm(iInst, 8, true);
                                            }
                                        }
                                    } else {
                                        currentPhrase = currentPhrase.mutateRhythm(iInst, 4, true);
                                    }
                                } else {
                                    currentPhrase = currentPhrase.mutateRhythm(iInst, 2, true);
                                }
                            } else {
                                if (innerRnd < 20) {
                                    currentPhrase = currentPhrase.mutateNotes(iInst, 1, true);
                                } else if (innerRnd >= 40) {
                                    if (innerRnd < 60) {
                                        currentPhrase = currentPhrase.mutateNotes(iInst, 3, true);
                                    } else if (innerRnd >= 70) {
                                        if (innerRnd < 80) {
                                            currentPhrase = currentPhrase.mutateNotes(iInst, 5, true);
                                        } else if (innerRnd < 90) {
                                            currentPhrase = currentPhrase.mutateNotes(iInst, 6, true);
                                        } else {
                                            if (innerRnd >= 100) {
                                                currentPhrase = currentPhrase.mutateNotes(iInst, 2, true);
                                            } else {
                                                currentPhrase = currentPhrase.mutateNotes(iInst, 8, true);
                                            }
                                        }
                                    } else {
                                        currentPhrase = currentPhrase.mutateNotes(iInst, 4, true);
                                    }
                                } else {
                                    currentPhrase = currentPhrase.mutateNotes(iInst, 2, true);
                                }
                            }
                            fetched = true;
                            break;
                        }
                    }
                    // A first occurrence restarts its hit counts at zero, one entry per harmony
                    // step, and then regenerates the chosen instrument in the current scale. Drums
                    // regenerate the groove without any scale setting.
                    if (!fetched) {
                        try {
                            currentPhrase.hitCounts = new ArrayList<>();
                            for (SongSettings s : currentPhrase.harmonyTrack.steps)
                                currentPhrase.hitCounts.add(0);
                        } catch (Exception e) {
                        }
                        if (iInst == 1) {
                            currentPhrase.bassTrack.scaleRoot = scaleRoot;
                            currentPhrase.bassTrack.scaleType = scaleType;
                            currentPhrase.syncBassTracks();
                        } else if (iInst == 2) {
                            currentPhrase.vocalTrack.scaleRoot = scaleRoot;
                            currentPhrase.vocalTrack.scaleType = scaleType;
                            currentPhrase.syncVocalTracks();
                            // Regenerating vocals also blanks the lyric holder's title, subtitle
                            // and comment.
                            try {
                                lyrics.titleText = "";
                                lyrics.subtitle = "";
                                lyrics.comment = "";
                            } catch (Exception e) {
                            }
                        } else if (iInst == 3) {
                            currentPhrase.guitarTrack.scaleRoot = scaleRoot;
                            currentPhrase.guitarTrack.scaleType = scaleType;
                            currentPhrase.syncGuitarTracks();
                        } else if (iInst == 0) {
                            currentPhrase.harmonyTrack.scaleRoot = scaleRoot;
                            currentPhrase.harmonyTrack.scaleType = scaleType;
                            currentPhrase.syncHarmony();
                        } else if (iInst == 4) {
                            currentPhrase.regenerateGroove();
                        }
                    }
                    // The merge is rebuilt from the processed blocks in list order, seeded with a
                    // copy of the first.
                    if (passCount == 0) {
                        merged = currentPhrase.copy();
                    } else {
                        merged = merged.merge(currentPhrase);
                    }
                    passCount++;
                    newVariants.add(currentPhrase.copy());
                }
                variants.clear();
                for (SectionData atp : newVariants) {
                    variants.add(atp);
                }
                phrases.clear();
                phrases.add(merged);
                updateStrings();
            }
        }
    }

    /**
     * Rebuilds six space-joined strings from the blocks in variants, one group per block in order.
     * durations comes from bass melody text and pitches from vocal melody text. timings and
     * timingExtras come from the guitar's two melody texts, values from harmony text, and labels
     * from harmony melody text. Empty variants give empty strings, and because the reset happens
     * inside the try, an exception leaves partial untrimmed text.
     */
    void updateStrings() {
        try {
            durations =  "";
            pitches =  "";
            values =  "";
            timings =  "";
            timingExtras = "";
            labels =  "";
            // Two blocks whose bass texts are "a b" and "c" give durations "a b c " before the
            // trim and "a b c" after it.
            for (SectionData atp : variants) {
                durations += atp.bassTrack.melodyText + " ";
                pitches += atp.vocalTrack.melodyText + " ";
                timings += atp.guitarTrack.melodyText + " ";
                timingExtras += atp.guitarTrack.melodyText2 + " ";
                values += atp.harmonyTrack.harmonyText + " ";
                labels += atp.harmonyTrack.melodyText + " ";
            }
            durations = durations.trim();
            pitches = pitches.trim();
            values = values.trim();
            timings = timings.trim();
            timingExtras = timingExtras.trim();
            labels = labels.trim();
        } catch (Exception e) {
        }
    }

    /**
     * When set, the arrangers' fallbacks produce fixed renamed copies and prepareSection runs all
     * six transforms. It is false by default.
     */
    boolean simple = false;
    /**
     * Returns the repeat count configured for this exact name, or 1 for unknown names, and caches
     * it in phraseCount. buildPhrase uses this count at the top level as the number of parts.
     */
    int computePhraseCount() {
        int c = 1;
        if (name.equals("INTRO")) {
            c = MainActivity.introRepeat;
        } else if (name.equals("VERSE")) {
            c = MainActivity.verseRepeat;
        } else if (name.equals("CHORUS")) {
            c = MainActivity.chorusRepeat;
        } else if (name.equals("PRE-CHORUS")) {
            c = MainActivity.preChorusRepeat;
        } else if (name.equals("BRIDGE")) {
            c = MainActivity.bridgeRepeat;
        } else if (name.equals("OUTRO")) {
            c = MainActivity.outroRepeat;
        } else if (name.equals("SECTION1")) {
            c = MainActivity.section1Repeat;
        } else if (name.equals("SECTION2")) {
            c = MainActivity.section2Repeat;
        } else if (name.equals("SECTION3")) {
            c = MainActivity.section3Repeat;
        } else if (name.equals("SECTION4")) {
            c = MainActivity.section4Repeat;
        } else if (name.equals("VERSE PHRASE1")) {
            c = MainActivity.versePhrase1Repeat;
        } else if (name.equals("VERSE PHRASE2")) {
            c = MainActivity.versePhrase2Repeat;
        } else if (name.equals("VERSE PHRASE3")) {
            c = MainActivity.versePhrase3Repeat;
        } else if (name.equals("VERSE PHRASE4")) {
            c = MainActivity.versePhrase4Repeat;
        } else if (name.equals("CHORUS PHRASE1")) {
            c = MainActivity.chorusPhrase1Repeat;
        } else if (name.equals("CHORUS PHRASE2")) {
            c = MainActivity.chorusPhrase2Repeat;
        } else if (name.equals("CHORUS PHRASE3")) {
            c = MainActivity.chorusPhrase3Repeat;
        } else if (name.equals("CHORUS PHRASE4")) {
            c = MainActivity.chorusPhrase4Repeat;
        } else if (name.equals("PRE-CHORUS PHRASE1")) {
            c = MainActivity.preChorusPhrase1Repeat;
        } else if (name.equals("PRE-CHORUS PHRASE2")) {
            c = MainActivity.preChorusPhrase2Repeat;
        } else if (name.equals("PRE-CHORUS PHRASE3")) {
            c = MainActivity.preChorusPhrase3Repeat;
        } else if (name.equals("PRE-CHORUS PHRASE4")) {
            c = MainActivity.preChorusPhrase4Repeat;
        } else if (name.equals("BRIDGE PHRASE1")) {
            c = MainActivity.bridgePhrase1Repeat;
        } else if (name.equals("BRIDGE PHRASE2")) {
            c = MainActivity.bridgePhrase2Repeat;
        } else if (name.equals("BRIDGE PHRASE3")) {
            c = MainActivity.bridgePhrase3Repeat;
        } else if (name.equals("BRIDGE PHRASE4")) {
            c = MainActivity.bridgePhrase4Repeat;
        } else if (name.equals("INTRO PHRASE1")) {
            c = MainActivity.introPhrase1Repeat;
        } else if (name.equals("INTRO PHRASE2")) {
            c = MainActivity.introPhrase2Repeat;
        } else if (name.equals("INTRO PHRASE3")) {
            c = MainActivity.introPhrase3Repeat;
        } else if (name.equals("INTRO PHRASE4")) {
            c = MainActivity.introPhrase4Repeat;
        } else if (name.equals("OUTRO PHRASE1")) {
            c = MainActivity.outroPhrase1Repeat;
        } else if (name.equals("OUTRO PHRASE2")) {
            c = MainActivity.outroPhrase2Repeat;
        } else if (name.equals("OUTRO PHRASE3")) {
            c = MainActivity.outroPhrase3Repeat;
        } else if (name.equals("OUTRO PHRASE4")) {
            c = MainActivity.outroPhrase4Repeat;
        }
        phraseCount = c;
        return c;
    }

    /**
     * Returns the letter pattern configured for this exact name, or A for unknown names. The
     * arrangers call this repeatedly and compare the result with exact strings, so a configured
     * pattern must match one of their spellings, such as AA' or AABA, to be used.
     */
    String getPattern() {
        String p = "A";
        if (name.equals("INTRO")) {
            p = MainActivity.introVariant;
        } else if (name.equals("VERSE")) {
            p = MainActivity.verseVariant;
        } else if (name.equals("CHORUS")) {
            p = MainActivity.chorusVariant;
        } else if (name.equals("PRE-CHORUS")) {
            p = MainActivity.preChorusVariant;
        } else if (name.equals("BRIDGE")) {
            p = MainActivity.bridgeVariant;
        } else if (name.equals("OUTRO")) {
            p = MainActivity.outroVariant;
        } else if (name.equals("SECTION1")) {
            p = MainActivity.section1Variant;
        } else if (name.equals("SECTION2")) {
            p = MainActivity.section2Variant;
        } else if (name.equals("SECTION3")) {
            p = MainActivity.section3Variant;
        } else if (name.equals("SECTION4")) {
            p = MainActivity.section4Variant;
        } else if (name.equals("VERSE PHRASE1")) {
            p = MainActivity.versePhrase1Variant;
        } else if (name.equals("VERSE PHRASE2")) {
            p = MainActivity.versePhrase2Variant;
        } else if (name.equals("VERSE PHRASE3")) {
            p = MainActivity.versePhrase3Variant;
        } else if (name.equals("VERSE PHRASE4")) {
            p = MainActivity.versePhrase4Variant;
        } else if (name.equals("CHORUS PHRASE1")) {
            p = MainActivity.chorusPhrase1Variant;
        } else if (name.equals("CHORUS PHRASE2")) {
            p = MainActivity.chorusPhrase2Variant;
        } else if (name.equals("CHORUS PHRASE3")) {
            p = MainActivity.chorusPhrase3Variant;
        } else if (name.equals("CHORUS PHRASE4")) {
            p = MainActivity.chorusPhrase4Variant;
        } else if (name.equals("PRE-CHORUS PHRASE1")) {
            p = MainActivity.preChorusPhrase1Variant;
        } else if (name.equals("PRE-CHORUS PHRASE2")) {
            p = MainActivity.preChorusPhrase2Variant;
        } else if (name.equals("PRE-CHORUS PHRASE3")) {
            p = MainActivity.preChorusPhrase3Variant;
        } else if (name.equals("PRE-CHORUS PHRASE4")) {
            p = MainActivity.preChorusPhrase4Variant;
        } else if (name.equals("BRIDGE PHRASE1")) {
            p = MainActivity.bridgePhrase1Variant;
        } else if (name.equals("BRIDGE PHRASE2")) {
            p = MainActivity.bridgePhrase2Variant;
        } else if (name.equals("BRIDGE PHRASE3")) {
            p = MainActivity.bridgePhrase3Variant;
        } else if (name.equals("BRIDGE PHRASE4")) {
            p = MainActivity.bridgePhrase4Variant;
        } else if (name.equals("INTRO PHRASE1")) {
            p = MainActivity.introPhrase1Variant;
        } else if (name.equals("INTRO PHRASE2")) {
            p = MainActivity.introPhrase2Variant;
        } else if (name.equals("INTRO PHRASE3")) {
            p = MainActivity.introPhrase3Variant;
        } else if (name.equals("INTRO PHRASE4")) {
            p = MainActivity.introPhrase4Variant;
        } else if (name.equals("OUTRO PHRASE1")) {
            p = MainActivity.outroPhrase1Variant;
        } else if (name.equals("OUTRO PHRASE2")) {
            p = MainActivity.outroPhrase2Variant;
        } else if (name.equals("OUTRO PHRASE3")) {
            p = MainActivity.outroPhrase3Variant;
        } else if (name.equals("OUTRO PHRASE4")) {
            p = MainActivity.outroPhrase4Variant;
        }
        return p;
    }

    /**
     * True when the section family's VaryBass flag is set. Matching uses contains, so phrase names
     * such as VERSE PHRASE2 follow their family. The CHORUS test excludes names containing
     * PRE-CHORUS, because that name also contains CHORUS, so PRE-CHORUS PHRASE1 consults only
     * preChorusVaryBass.
     */
    boolean isVariantOne() {
        boolean b = false;
        if ((name.contains("INTRO") && MainActivity.introVaryBass) || (name.contains("VERSE") && MainActivity.verseVaryBass) || (name.contains("CHORUS") && !name.contains("PRE-CHORUS") && MainActivity.chorusVaryBass) || (name.contains("PRE-CHORUS") && MainActivity.preChorusVaryBass) || (name.contains("BRIDGE") && MainActivity.bridgeVaryBass) || (name.contains("OUTRO") && MainActivity.outroVaryBass) || (name.contains("SECTION1") && MainActivity.section1VaryBass) || (name.contains("SECTION2") && MainActivity.section2VaryBass) || (name.contains("SECTION3") && MainActivity.section3VaryBass) || (name.contains("SECTION4") && MainActivity.section4VaryBass)) {
            b = true;
        }
        return b;
    }

    /**
     * Same name matching as isVariantOne, but using the VaryGuitar flags; applyVariations consults
     * it for instrument 3.
     */
    boolean isVariantTwo() {
        boolean b = false;
        if ((name.contains("INTRO") && MainActivity.introVaryGuitar) || (name.contains("VERSE") && MainActivity.verseVaryGuitar) || (name.contains("CHORUS") && !name.contains("PRE-CHORUS") && MainActivity.chorusVaryGuitar) || (name.contains("PRE-CHORUS") && MainActivity.preChorusVaryGuitar) || (name.contains("BRIDGE") && MainActivity.bridgeVaryGuitar) || (name.contains("OUTRO") && MainActivity.outroVaryGuitar) || (name.contains("SECTION1") && MainActivity.section1VaryGuitar) || (name.contains("SECTION2") && MainActivity.section2VaryGuitar) || (name.contains("SECTION3") && MainActivity.section3VaryGuitar) || (name.contains("SECTION4") && MainActivity.section4VaryGuitar)) {
            b = true;
        }
        return b;
    }

    /**
     * Same name matching as isVariantOne, but using the VaryVocal flags; applyVariations consults
     * it for instrument 2.
     */
    boolean isVariantThree() {
        boolean b = false;
        if ((name.contains("INTRO") && MainActivity.introVaryVocal) || (name.contains("VERSE") && MainActivity.verseVaryVocal) || (name.contains("CHORUS") && !name.contains("PRE-CHORUS") && MainActivity.chorusVaryVocal) || (name.contains("PRE-CHORUS") && MainActivity.preChorusVaryVocal) || (name.contains("BRIDGE") && MainActivity.bridgeVaryVocal) || (name.contains("OUTRO") && MainActivity.outroVaryVocal) || (name.contains("SECTION1") && MainActivity.section1VaryVocal) || (name.contains("SECTION2") && MainActivity.section2VaryVocal) || (name.contains("SECTION3") && MainActivity.section3VaryVocal) || (name.contains("SECTION4") && MainActivity.section4VaryVocal)) {
            b = true;
        }
        return b;
    }

}
