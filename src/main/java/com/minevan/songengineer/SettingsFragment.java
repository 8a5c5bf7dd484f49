/*
 * Builds the app's settings screen. It inflates the preference tree from the R.xml.preferences
 * resource, then overwrites the display text of its entries with strings held in static fields of
 * MainActivity. All work happens once, in onCreate, in a fixed order: the superclass setup, then
 * the XML load, then one long straight run of lookups by key. Keys prefixed settingscategory_ get
 * only a title, and every other key gets a title and a summary from a matching pair of
 * MainActivity fields. MainActivity is the one shared source of text and is read at the moment the
 * fragment is created. A throw at any step silently ends the run at that point.
 */
package com.minevan.songengineer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * Turns off Android Lint's NewApi check for the whole class. Uses of framework APIs that Lint
 * would report as newer than the project's minimum API level, such as the platform
 * PreferenceFragment and its methods, then build without that warning. The annotation changes
 * nothing at run time and adds no version check of its own.
 */
@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

    /**
     * Called by the fragment framework when the fragment is created and before its view is built,
     * so the labels set here are in place when the list is first shown. savedInstanceState is null
     * on a fresh start and a saved bundle on re-creation, and it is only passed to the superclass.
     * On each re-creation the XML is loaded again and every label is read afresh from
     * MainActivity's current field values.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Has to come before addPreferencesFromResource. PreferenceFragment's own onCreate creates
        // the PreferenceManager that both the XML load and findPreference go through. Moving the
        // load above this call would leave it with no manager to inflate into.
        super.onCreate(savedInstanceState);

        // The catch below takes any Exception from the whole block, including one raised while
        // inflating the XML itself. In that case the screen is never set and no entries are shown.
        // In every case nothing is logged or rethrown.
        try {
            // Inflates R.xml.preferences and installs the result as this fragment's screen. Every
            // later findPreference searches only this loaded tree, descending into nested groups.
            // So each key string in this method has to appear as an android:key in that resource
            // with exactly the same spelling and case, because keys are compared exactly.
            addPreferencesFromResource(R.xml.preferences);
            // One reference is reused for every entry, and each findPreference call overwrites it.
            // The Preference objects themselves stay owned by the screen, so dropping the
            // reference loses nothing.
            Preference preference;
            // Category run: every key here starts with settingscategory_ and gets only a title,
            // never a summary. The text is whatever the named MainActivity static holds at this
            // moment. A later change to that field is not seen until the fragment is created
            // again, because nothing here listens for changes.
            preference = findPreference("settingscategory_playbacksettings");
            // findPreference returns null when no entry in the loaded tree carries the key, and
            // this setTitle call then throws a NullPointerException. So each setTitle line depends
            // on the key in the line above being present in the XML.
            preference.setTitle(MainActivity.settingsCategoryPlaybackSettingsTitle);
            preference = findPreference("settingscategory_midisettings");
            preference.setTitle(MainActivity.settingsCategoryMidiSettingsTitle);
            preference = findPreference("settingscategory_composersettings");
            preference.setTitle(MainActivity.settingsCategoryComposerSettingsTitle);
            preference = findPreference("settingscategory_chords");
            preference.setTitle(MainActivity.settingsCategoryChordsTitle);
            preference = findPreference("settingscategory_edit");
            preference.setTitle(MainActivity.settingsCategoryEditTitle);
            preference = findPreference("settingscategory_automode");
            preference.setTitle(MainActivity.settingsCategoryAutoModeTitle);
            preference = findPreference("settingscategory_surprisememode");
            preference.setTitle(MainActivity.settingsCategorySurpriseMeModeTitle);
            preference = findPreference("settingscategory_lyrics");
            preference.setTitle(MainActivity.settingsCategoryLyricsTitle);
            preference = findPreference("settingscategory_extrasettings");
            preference.setTitle(MainActivity.settingsCategoryExtraSettingsTitle);
            // settingscategory_midiout is a separate key from settingscategory_midisettings looked
            // up earlier. Both have to exist, and each takes its title from its own MainActivity
            // field.
            preference = findPreference("settingscategory_midiout");
            preference.setTitle(MainActivity.settingsCategoryMidiOutTitle);
            // instrumentvolume, instrumentranges and, a little further on, instrumentsettings are
            // three distinct category keys. They share a prefix, but lookup matches the whole key,
            // so each finds only its own entry.
            preference = findPreference("settingscategory_instrumentvolume");
            preference.setTitle(MainActivity.settingsCategoryInstrumentVolumeTitle);
            preference = findPreference("settingscategory_instrumentranges");
            preference.setTitle(MainActivity.settingsCategoryInstrumentRangesTitle);
            preference = findPreference("settingscategory_songsectionsinstruments");
            preference.setTitle(MainActivity.settingsCategorySongSectionsInstrumentsTitle);
            preference = findPreference("settingscategory_songsectionspreferrednotetype");
            preference.setTitle(MainActivity.settingsCategorySongSectionsPreferredNoteTypeTitle);
            preference = findPreference("settingscategory_instrumentsettings");
            preference.setTitle(MainActivity.settingsCategoryInstrumentSettingsTitle);
            preference = findPreference("settingscategory_melodyphrasing");
            preference.setTitle(MainActivity.settingsCategoryMelodyPhrasingTitle);
            preference = findPreference("settingscategory_melodypostprocessing");
            preference.setTitle(MainActivity.settingsCategoryMelodyPostProcessingTitle);
            preference = findPreference("settingscategory_harmony");
            preference.setTitle(MainActivity.settingsCategoryHarmonyTitle);
            preference = findPreference("settingscategory_composers");
            preference.setTitle(MainActivity.settingsCategoryComposersTitle);
            preference = findPreference("settingscategory_userdata");
            preference.setTitle(MainActivity.settingsCategoryUserDataTitle);
            preference = findPreference("settingscategory_drumsvolume");
            preference.setTitle(MainActivity.settingsCategoryDrumsVolumeTitle);
            preference = findPreference("settingscategory_bass");
            preference.setTitle(MainActivity.settingsCategoryBassTitle);
            preference = findPreference("settingscategory_lead");
            preference.setTitle(MainActivity.settingsCategoryLeadTitle);
            preference = findPreference("settingscategory_guitar");
            preference.setTitle(MainActivity.settingsCategoryGuitarTitle);
            preference = findPreference("settingscategory_leadguitar");
            preference.setTitle(MainActivity.settingsCategoryLeadGuitarTitle);
            // The basic, advanced and expert composer categories are titled here like the rest of
            // this run. The factor keys whose names begin with the same words are labeled much
            // later, in the strength-factor run. Nothing in this code links the two places.
            preference = findPreference("settingscategory_basiccomposersettings");
            preference.setTitle(MainActivity.settingsCategoryBasicComposerSettingsTitle);
            preference = findPreference("settingscategory_advancedcomposersettings");
            preference.setTitle(MainActivity.settingsCategoryAdvancedComposerSettingsTitle);
            // This is the 28th and last category key, and its title is the last one set without a
            // summary. Every lookup after this sets a summary as well.
            preference = findPreference("settingscategory_expertcomposersettings");
            preference.setTitle(MainActivity.settingsCategoryExpertComposerSettingsTitle);

            // From here on each key gets three steps: a lookup, a title and a summary. Both texts
            // come from MainActivity fields whose names echo the key, for example
            // selectedSoundNumberHarmonyPlay1Title and selectedSoundNumberHarmonyPlay1Summary for
            // selectedsoundnumberharmonyplay1. The pairing is kept only by hand, so writing one
            // key's Summary field under another key's lookup would show mixed text without any
            // error.
            preference = findPreference("selectedsoundnumberharmonyplay1");
            preference.setTitle(MainActivity.selectedSoundNumberHarmonyPlay1Title);
            preference.setSummary(MainActivity.selectedSoundNumberHarmonyPlay1Summary);
            // The play1 sound keys are separate entries from selectedsoundnumbervocal, bass,
            // guitar and harmony further down. Both sets have to exist in the XML, and each key
            // draws on its own field pair, so changing the text of one set leaves the other as it
            // was.
            preference = findPreference("selectedsoundnumbervocalplay1");
            preference.setTitle(MainActivity.selectedSoundNumberVocalPlay1Title);
            preference.setSummary(MainActivity.selectedSoundNumberVocalPlay1Summary);
            preference = findPreference("selectedsoundnumberguitarplay1");
            preference.setTitle(MainActivity.selectedSoundNumberGuitarPlay1Title);
            preference.setSummary(MainActivity.selectedSoundNumberGuitarPlay1Summary);
            preference = findPreference("selectedsoundnumberbassplay1");
            preference.setTitle(MainActivity.selectedSoundNumberBassPlay1Title);
            preference.setSummary(MainActivity.selectedSoundNumberBassPlay1Summary);
            // Instrument volume keys come first, then the drum-part volume keys from kickvolume to
            // tom2volume. Only the labels change here; the stored volume values, and whatever
            // widget the XML assigns to each key, are left untouched.
            preference = findPreference("harmonyvolume");
            preference.setTitle(MainActivity.harmonyVolumeTitle);
            preference.setSummary(MainActivity.harmonyVolumeSummary);
            // Worked failure path: if leadvolume were absent from the XML, findPreference would
            // return null and the setTitle on the next line would throw a NullPointerException.
            // Control would jump to the catch. harmonyvolume and every entry above it would show
            // MainActivity text, while guitarvolume and every entry after it would keep whatever
            // text the XML gave it.
            preference = findPreference("leadvolume");
            preference.setTitle(MainActivity.leadVolumeTitle);
            preference.setSummary(MainActivity.leadVolumeSummary);
            preference = findPreference("guitarvolume");
            preference.setTitle(MainActivity.guitarVolumeTitle);
            preference.setSummary(MainActivity.guitarVolumeSummary);
            preference = findPreference("bassvolume");
            preference.setTitle(MainActivity.bassVolumeTitle);
            preference.setSummary(MainActivity.bassVolumeSummary);
            // The drum volume run keeps the same three-step shape. Its place after the instrument
            // volumes has no effect on which entry each key finds, because findPreference goes by
            // key and not by the order of entries in the XML.
            preference = findPreference("kickvolume");
            preference.setTitle(MainActivity.kickVolumeTitle);
            preference.setSummary(MainActivity.kickVolumeSummary);
            preference = findPreference("snarevolume");
            preference.setTitle(MainActivity.snareVolumeTitle);
            preference.setSummary(MainActivity.snareVolumeSummary);
            preference = findPreference("closedhatsvolume");
            preference.setTitle(MainActivity.closedHatsVolumeTitle);
            preference.setSummary(MainActivity.closedHatsVolumeSummary);
            preference = findPreference("openhatsvolume");
            preference.setTitle(MainActivity.openHatsVolumeTitle);
            preference.setSummary(MainActivity.openHatsVolumeSummary);
            preference = findPreference("pedalhihatvolume");
            preference.setTitle(MainActivity.pedalHiHatVolumeTitle);
            preference.setSummary(MainActivity.pedalHiHatVolumeSummary);
            preference = findPreference("crashvolume");
            preference.setTitle(MainActivity.crashVolumeTitle);
            preference.setSummary(MainActivity.crashVolumeSummary);
            preference = findPreference("ridevolume");
            preference.setTitle(MainActivity.rideVolumeTitle);
            preference.setSummary(MainActivity.rideVolumeSummary);
            preference = findPreference("handclapvolume");
            preference.setTitle(MainActivity.handClapVolumeTitle);
            preference.setSummary(MainActivity.handClapVolumeSummary);
            preference = findPreference("tom1volume");
            preference.setTitle(MainActivity.tom1VolumeTitle);
            preference.setSummary(MainActivity.tom1VolumeSummary);
            preference = findPreference("tom2volume");
            preference.setTitle(MainActivity.tom2VolumeTitle);
            preference.setSummary(MainActivity.tom2VolumeSummary);
            // playelementloop, useoldsound and numloops are relabeled one after another. Nothing
            // here links numloops to the other two keys; this code only sets their text and does
            // not read, enable or disable any of them.
            preference = findPreference("playelementloop");
            preference.setTitle(MainActivity.playElementLoopTitle);
            preference.setSummary(MainActivity.playElementLoopSummary);
            preference = findPreference("useoldsound");
            preference.setTitle(MainActivity.useOldSoundTitle);
            preference.setSummary(MainActivity.useOldSoundSummary);
            preference = findPreference("numloops");
            preference.setTitle(MainActivity.numLoopsTitle);
            preference.setSummary(MainActivity.numLoopsSummary);
            // These four sound keys share their stems with the play1 keys at the top of this run
            // but lack the play1 suffix. So each lookup finds a different entry and uses a
            // different field pair.
            preference = findPreference("selectedsoundnumbervocal");
            preference.setTitle(MainActivity.selectedSoundNumberVocalTitle);
            preference.setSummary(MainActivity.selectedSoundNumberVocalSummary);
            preference = findPreference("selectedsoundnumberbass");
            preference.setTitle(MainActivity.selectedSoundNumberBassTitle);
            preference.setSummary(MainActivity.selectedSoundNumberBassSummary);
            preference = findPreference("selectedsoundnumberguitar");
            preference.setTitle(MainActivity.selectedSoundNumberGuitarTitle);
            preference.setSummary(MainActivity.selectedSoundNumberGuitarSummary);
            preference = findPreference("selectedsoundnumberharmony");
            preference.setTitle(MainActivity.selectedSoundNumberHarmonyTitle);
            preference.setSummary(MainActivity.selectedSoundNumberHarmonySummary);
            // Each instrument range is split into a min key and a max key, relabeled
            // independently; vocal, bass, guitar and lead guitar each have both. Only the two
            // labels are touched, and the range values themselves are neither read nor compared
            // here.
            preference = findPreference("vocalmelodyrangemin");
            preference.setTitle(MainActivity.vocalMelodyRangeMinTitle);
            preference.setSummary(MainActivity.vocalMelodyRangeMinSummary);
            preference = findPreference("vocalmelodyrangemax");
            preference.setTitle(MainActivity.vocalMelodyRangeMaxTitle);
            preference.setSummary(MainActivity.vocalMelodyRangeMaxSummary);
            preference = findPreference("bassmelodyrangemin");
            preference.setTitle(MainActivity.bassMelodyRangeMinTitle);
            preference.setSummary(MainActivity.bassMelodyRangeMinSummary);
            preference = findPreference("bassmelodyrangemax");
            preference.setTitle(MainActivity.bassMelodyRangeMaxTitle);
            preference.setSummary(MainActivity.bassMelodyRangeMaxSummary);
            preference = findPreference("guitarmelodyrangemin");
            preference.setTitle(MainActivity.guitarMelodyRangeMinTitle);
            preference.setSummary(MainActivity.guitarMelodyRangeMinSummary);
            preference = findPreference("guitarmelodyrangemax");
            preference.setTitle(MainActivity.guitarMelodyRangeMaxTitle);
            preference.setSummary(MainActivity.guitarMelodyRangeMaxSummary);
            preference = findPreference("leadguitarmelodyrangemin");
            preference.setTitle(MainActivity.leadGuitarMelodyRangeMinTitle);
            preference.setSummary(MainActivity.leadGuitarMelodyRangeMinSummary);
            preference = findPreference("leadguitarmelodyrangemax");
            preference.setTitle(MainActivity.leadGuitarMelodyRangeMaxTitle);
            preference.setSummary(MainActivity.leadGuitarMelodyRangeMaxSummary);
            // Presence grid: each of intro, verse, chorus, prechorus, bridge, outro and section1
            // to section4 has a vocal, a bass and a guitar key. That is ten sections times three
            // parts, 30 keys in all. Each takes text from its own field pair, for example
            // introVocalPresenceTitle and introVocalPresenceSummary for introvocalpresence.
            preference = findPreference("introvocalpresence");
            preference.setTitle(MainActivity.introVocalPresenceTitle);
            preference.setSummary(MainActivity.introVocalPresenceSummary);
            preference = findPreference("introbasspresence");
            preference.setTitle(MainActivity.introBassPresenceTitle);
            preference.setSummary(MainActivity.introBassPresenceSummary);
            preference = findPreference("introguitarpresence");
            preference.setTitle(MainActivity.introGuitarPresenceTitle);
            preference.setSummary(MainActivity.introGuitarPresenceSummary);
            preference = findPreference("versevocalpresence");
            preference.setTitle(MainActivity.verseVocalPresenceTitle);
            preference.setSummary(MainActivity.verseVocalPresenceSummary);
            preference = findPreference("versebasspresence");
            preference.setTitle(MainActivity.verseBassPresenceTitle);
            preference.setSummary(MainActivity.verseBassPresenceSummary);
            preference = findPreference("verseguitarpresence");
            preference.setTitle(MainActivity.verseGuitarPresenceTitle);
            preference.setSummary(MainActivity.verseGuitarPresenceSummary);
            // In this grid chorus comes before prechorus, while in the preferred-notes grid below
            // prechorus comes first. The order decides nothing about which entry a key finds; it
            // only decides which labels were already applied if some step throws.
            preference = findPreference("chorusvocalpresence");
            preference.setTitle(MainActivity.chorusVocalPresenceTitle);
            preference.setSummary(MainActivity.chorusVocalPresenceSummary);
            preference = findPreference("chorusbasspresence");
            preference.setTitle(MainActivity.chorusBassPresenceTitle);
            preference.setSummary(MainActivity.chorusBassPresenceSummary);
            preference = findPreference("chorusguitarpresence");
            preference.setTitle(MainActivity.chorusGuitarPresenceTitle);
            preference.setSummary(MainActivity.chorusGuitarPresenceSummary);
            preference = findPreference("prechorusvocalpresence");
            preference.setTitle(MainActivity.preChorusVocalPresenceTitle);
            preference.setSummary(MainActivity.preChorusVocalPresenceSummary);
            preference = findPreference("prechorusbasspresence");
            preference.setTitle(MainActivity.preChorusBassPresenceTitle);
            preference.setSummary(MainActivity.preChorusBassPresenceSummary);
            preference = findPreference("prechorusguitarpresence");
            preference.setTitle(MainActivity.preChorusGuitarPresenceTitle);
            preference.setSummary(MainActivity.preChorusGuitarPresenceSummary);
            preference = findPreference("bridgevocalpresence");
            preference.setTitle(MainActivity.bridgeVocalPresenceTitle);
            preference.setSummary(MainActivity.bridgeVocalPresenceSummary);
            preference = findPreference("bridgebasspresence");
            preference.setTitle(MainActivity.bridgeBassPresenceTitle);
            preference.setSummary(MainActivity.bridgeBassPresenceSummary);
            preference = findPreference("bridgeguitarpresence");
            preference.setTitle(MainActivity.bridgeGuitarPresenceTitle);
            preference.setSummary(MainActivity.bridgeGuitarPresenceSummary);
            preference = findPreference("outrovocalpresence");
            preference.setTitle(MainActivity.outroVocalPresenceTitle);
            preference.setSummary(MainActivity.outroVocalPresenceSummary);
            preference = findPreference("outrobasspresence");
            preference.setTitle(MainActivity.outroBassPresenceTitle);
            preference.setSummary(MainActivity.outroBassPresenceSummary);
            preference = findPreference("outroguitarpresence");
            preference.setTitle(MainActivity.outroGuitarPresenceTitle);
            preference.setSummary(MainActivity.outroGuitarPresenceSummary);
            // The numbered sections are looked up exactly like the named ones, with the same
            // vocal, bass and guitar suffixes. The number is part of the key string and is not
            // computed or looped over.
            preference = findPreference("section1vocalpresence");
            preference.setTitle(MainActivity.section1VocalPresenceTitle);
            preference.setSummary(MainActivity.section1VocalPresenceSummary);
            preference = findPreference("section1basspresence");
            preference.setTitle(MainActivity.section1BassPresenceTitle);
            preference.setSummary(MainActivity.section1BassPresenceSummary);
            preference = findPreference("section1guitarpresence");
            preference.setTitle(MainActivity.section1GuitarPresenceTitle);
            preference.setSummary(MainActivity.section1GuitarPresenceSummary);
            preference = findPreference("section2vocalpresence");
            preference.setTitle(MainActivity.section2VocalPresenceTitle);
            preference.setSummary(MainActivity.section2VocalPresenceSummary);
            preference = findPreference("section2basspresence");
            preference.setTitle(MainActivity.section2BassPresenceTitle);
            preference.setSummary(MainActivity.section2BassPresenceSummary);
            preference = findPreference("section2guitarpresence");
            preference.setTitle(MainActivity.section2GuitarPresenceTitle);
            preference.setSummary(MainActivity.section2GuitarPresenceSummary);
            preference = findPreference("section3vocalpresence");
            preference.setTitle(MainActivity.section3VocalPresenceTitle);
            preference.setSummary(MainActivity.section3VocalPresenceSummary);
            preference = findPreference("section3basspresence");
            preference.setTitle(MainActivity.section3BassPresenceTitle);
            preference.setSummary(MainActivity.section3BassPresenceSummary);
            preference = findPreference("section3guitarpresence");
            preference.setTitle(MainActivity.section3GuitarPresenceTitle);
            preference.setSummary(MainActivity.section3GuitarPresenceSummary);
            preference = findPreference("section4vocalpresence");
            preference.setTitle(MainActivity.section4VocalPresenceTitle);
            preference.setSummary(MainActivity.section4VocalPresenceSummary);
            preference = findPreference("section4basspresence");
            preference.setTitle(MainActivity.section4BassPresenceTitle);
            preference.setSummary(MainActivity.section4BassPresenceSummary);
            preference = findPreference("section4guitarpresence");
            preference.setTitle(MainActivity.section4GuitarPresenceTitle);
            preference.setSummary(MainActivity.section4GuitarPresenceSummary);
            // noteslockedthreshold sits between the two section grids and is labeled like any
            // other single entry. Its key carries no section or instrument part.
            preference = findPreference("noteslockedthreshold");
            preference.setTitle(MainActivity.notesLockedThresholdTitle);
            preference.setSummary(MainActivity.notesLockedThresholdSummary);
            // Preferred-notes grid: the same ten sections times vocal, bass and guitar, 30 keys,
            // now with the preferrednotes suffix. Each is paired with fields named like
            // introVocalPreferredNotesTitle and introVocalPreferredNotesSummary.
            preference = findPreference("introvocalpreferrednotes");
            preference.setTitle(MainActivity.introVocalPreferredNotesTitle);
            preference.setSummary(MainActivity.introVocalPreferredNotesSummary);
            preference = findPreference("introbasspreferrednotes");
            preference.setTitle(MainActivity.introBassPreferredNotesTitle);
            preference.setSummary(MainActivity.introBassPreferredNotesSummary);
            preference = findPreference("introguitarpreferrednotes");
            preference.setTitle(MainActivity.introGuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.introGuitarPreferredNotesSummary);
            preference = findPreference("versevocalpreferrednotes");
            preference.setTitle(MainActivity.verseVocalPreferredNotesTitle);
            preference.setSummary(MainActivity.verseVocalPreferredNotesSummary);
            preference = findPreference("versebasspreferrednotes");
            preference.setTitle(MainActivity.verseBassPreferredNotesTitle);
            preference.setSummary(MainActivity.verseBassPreferredNotesSummary);
            preference = findPreference("verseguitarpreferrednotes");
            preference.setTitle(MainActivity.verseGuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.verseGuitarPreferredNotesSummary);
            preference = findPreference("prechorusvocalpreferrednotes");
            preference.setTitle(MainActivity.preChorusVocalPreferredNotesTitle);
            preference.setSummary(MainActivity.preChorusVocalPreferredNotesSummary);
            preference = findPreference("prechorusbasspreferrednotes");
            preference.setTitle(MainActivity.preChorusBassPreferredNotesTitle);
            preference.setSummary(MainActivity.preChorusBassPreferredNotesSummary);
            preference = findPreference("prechorusguitarpreferrednotes");
            preference.setTitle(MainActivity.preChorusGuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.preChorusGuitarPreferredNotesSummary);
            preference = findPreference("chorusvocalpreferrednotes");
            preference.setTitle(MainActivity.chorusVocalPreferredNotesTitle);
            preference.setSummary(MainActivity.chorusVocalPreferredNotesSummary);
            preference = findPreference("chorusbasspreferrednotes");
            preference.setTitle(MainActivity.chorusBassPreferredNotesTitle);
            preference.setSummary(MainActivity.chorusBassPreferredNotesSummary);
            preference = findPreference("chorusguitarpreferrednotes");
            preference.setTitle(MainActivity.chorusGuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.chorusGuitarPreferredNotesSummary);
            preference = findPreference("bridgevocalpreferrednotes");
            preference.setTitle(MainActivity.bridgeVocalPreferredNotesTitle);
            preference.setSummary(MainActivity.bridgeVocalPreferredNotesSummary);
            preference = findPreference("bridgebasspreferrednotes");
            preference.setTitle(MainActivity.bridgeBassPreferredNotesTitle);
            preference.setSummary(MainActivity.bridgeBassPreferredNotesSummary);
            preference = findPreference("bridgeguitarpreferrednotes");
            preference.setTitle(MainActivity.bridgeGuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.bridgeGuitarPreferredNotesSummary);
            preference = findPreference("outrovocalpreferrednotes");
            preference.setTitle(MainActivity.outroVocalPreferredNotesTitle);
            preference.setSummary(MainActivity.outroVocalPreferredNotesSummary);
            preference = findPreference("outrobasspreferrednotes");
            preference.setTitle(MainActivity.outroBassPreferredNotesTitle);
            preference.setSummary(MainActivity.outroBassPreferredNotesSummary);
            preference = findPreference("outroguitarpreferrednotes");
            preference.setTitle(MainActivity.outroGuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.outroGuitarPreferredNotesSummary);
            preference = findPreference("section1vocalpreferrednotes");
            preference.setTitle(MainActivity.section1VocalPreferredNotesTitle);
            preference.setSummary(MainActivity.section1VocalPreferredNotesSummary);
            preference = findPreference("section1basspreferrednotes");
            preference.setTitle(MainActivity.section1BassPreferredNotesTitle);
            preference.setSummary(MainActivity.section1BassPreferredNotesSummary);
            preference = findPreference("section1guitarpreferrednotes");
            preference.setTitle(MainActivity.section1GuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.section1GuitarPreferredNotesSummary);
            preference = findPreference("section2vocalpreferrednotes");
            preference.setTitle(MainActivity.section2VocalPreferredNotesTitle);
            preference.setSummary(MainActivity.section2VocalPreferredNotesSummary);
            preference = findPreference("section2basspreferrednotes");
            preference.setTitle(MainActivity.section2BassPreferredNotesTitle);
            preference.setSummary(MainActivity.section2BassPreferredNotesSummary);
            preference = findPreference("section2guitarpreferrednotes");
            preference.setTitle(MainActivity.section2GuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.section2GuitarPreferredNotesSummary);
            preference = findPreference("section3vocalpreferrednotes");
            preference.setTitle(MainActivity.section3VocalPreferredNotesTitle);
            preference.setSummary(MainActivity.section3VocalPreferredNotesSummary);
            preference = findPreference("section3basspreferrednotes");
            preference.setTitle(MainActivity.section3BassPreferredNotesTitle);
            preference.setSummary(MainActivity.section3BassPreferredNotesSummary);
            preference = findPreference("section3guitarpreferrednotes");
            preference.setTitle(MainActivity.section3GuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.section3GuitarPreferredNotesSummary);
            preference = findPreference("section4vocalpreferrednotes");
            preference.setTitle(MainActivity.section4VocalPreferredNotesTitle);
            preference.setSummary(MainActivity.section4VocalPreferredNotesSummary);
            preference = findPreference("section4basspreferrednotes");
            preference.setTitle(MainActivity.section4BassPreferredNotesTitle);
            preference.setSummary(MainActivity.section4BassPreferredNotesSummary);
            preference = findPreference("section4guitarpreferrednotes");
            preference.setTitle(MainActivity.section4GuitarPreferredNotesTitle);
            preference.setSummary(MainActivity.section4GuitarPreferredNotesSummary);
            // notetype and usepreferrednotesnew close this part of the run. Neither key carries a
            // section or instrument, so they stand apart from the grid above.
            preference = findPreference("notetype");
            preference.setTitle(MainActivity.noteTypeTitle);
            preference.setSummary(MainActivity.noteTypeSummary);
            preference = findPreference("usepreferrednotesnew");
            preference.setTitle(MainActivity.usePreferredNotesNewTitle);
            preference.setSummary(MainActivity.usePreferredNotesNewSummary);

            // The key spells threshhold with a double h, while the MainActivity fields spell
            // Threshold. Only the key string takes part in the lookup, so it has to keep matching
            // the XML as written, whatever the Java field is called. The lead, guitar and lead
            // guitar variants below use the same spelling.
            preference = findPreference("melodyrepeatwhenrhythmrepeatthreshholdbass");
            preference.setTitle(MainActivity.melodyRepeatWhenRhythmRepeatThresholdBassTitle);
            preference.setSummary(MainActivity.melodyRepeatWhenRhythmRepeatThresholdBassSummary);
            // Phrasing keys come per instrument: bass, then lead, guitar and lead guitar. Each run
            // has a repeat threshold, a stick-to-preferred-note key, a contour key, a
            // repeat-melody key and two max-jump keys. The lead run also carries three vocal
            // threshold keys, and the guitar run adds avoidvocalinterference.
            preference = findPreference("sticktopreferrednotebass");
            preference.setTitle(MainActivity.stickToPreferredNoteBassTitle);
            preference.setSummary(MainActivity.stickToPreferredNoteBassSummary);
            preference = findPreference("usebassmelodycontour");
            preference.setTitle(MainActivity.useBassMelodyContourTitle);
            preference.setSummary(MainActivity.useBassMelodyContourSummary);
            preference = findPreference("enablerepeatmelodybass");
            preference.setTitle(MainActivity.enableRepeatMelodyBassTitle);
            preference.setSummary(MainActivity.enableRepeatMelodyBassSummary);
            // bassmaxjump and bassmaxjump2 are two distinct keys with two distinct field pairs.
            // The trailing 2 is just part of the key string and indexes nothing in this code. The
            // same holds for the lead, guitar and lead guitar max-jump pairs.
            preference = findPreference("bassmaxjump");
            preference.setTitle(MainActivity.bassMaxJumpTitle);
            preference.setSummary(MainActivity.bassMaxJumpSummary);
            preference = findPreference("bassmaxjump2");
            preference.setTitle(MainActivity.bassMaxJump2Title);
            preference.setSummary(MainActivity.bassMaxJump2Summary);
            preference = findPreference("melodyrepeatwhenrhythmrepeatthreshholdlead");
            preference.setTitle(MainActivity.melodyRepeatWhenRhythmRepeatThresholdLeadTitle);
            preference.setSummary(MainActivity.melodyRepeatWhenRhythmRepeatThresholdLeadSummary);
            preference = findPreference("sticktopreferrednotelead");
            preference.setTitle(MainActivity.stickToPreferredNoteLeadTitle);
            preference.setSummary(MainActivity.stickToPreferredNoteLeadSummary);
            // vocaldelayednotesthreshold, vocalendingnotesthreshold and vocalpickupnotesthreshold
            // sit inside the lead run, between its stick-to-preferred-note key and its contour
            // key. Their place in this sequence is free, since each lookup stands alone.
            preference = findPreference("vocaldelayednotesthreshold");
            preference.setTitle(MainActivity.vocalDelayedNotesThresholdTitle);
            preference.setSummary(MainActivity.vocalDelayedNotesThresholdSummary);
            preference = findPreference("vocalendingnotesthreshold");
            preference.setTitle(MainActivity.vocalEndingNotesThresholdTitle);
            preference.setSummary(MainActivity.vocalEndingNotesThresholdSummary);
            preference = findPreference("vocalpickupnotesthreshold");
            preference.setTitle(MainActivity.vocalPickupNotesThresholdTitle);
            preference.setSummary(MainActivity.vocalPickupNotesThresholdSummary);
            // The lead run's contour key is usevoicemelodycontour rather than a name containing
            // lead, and its fields are useVoiceMelodyContourTitle and
            // useVoiceMelodyContourSummary. Renaming only the key would break the match with the
            // XML, and renaming only the field would fail to compile.
            preference = findPreference("usevoicemelodycontour");
            preference.setTitle(MainActivity.useVoiceMelodyContourTitle);
            preference.setSummary(MainActivity.useVoiceMelodyContourSummary);
            preference = findPreference("enablerepeatmelodylead");
            preference.setTitle(MainActivity.enableRepeatMelodyLeadTitle);
            preference.setSummary(MainActivity.enableRepeatMelodyLeadSummary);
            preference = findPreference("leadmaxjump");
            preference.setTitle(MainActivity.leadMaxJumpTitle);
            preference.setSummary(MainActivity.leadMaxJumpSummary);
            preference = findPreference("leadmaxjump2");
            preference.setTitle(MainActivity.leadMaxJump2Title);
            preference.setSummary(MainActivity.leadMaxJump2Summary);
            preference = findPreference("melodyrepeatwhenrhythmrepeatthreshholdguitar");
            preference.setTitle(MainActivity.melodyRepeatWhenRhythmRepeatThresholdGuitarTitle);
            preference.setSummary(MainActivity.melodyRepeatWhenRhythmRepeatThresholdGuitarSummary);
            preference = findPreference("sticktopreferrednoteguitar");
            preference.setTitle(MainActivity.stickToPreferredNoteGuitarTitle);
            preference.setSummary(MainActivity.stickToPreferredNoteGuitarSummary);
            preference = findPreference("useguitarmelodycontour");
            preference.setTitle(MainActivity.useGuitarMelodyContourTitle);
            preference.setSummary(MainActivity.useGuitarMelodyContourSummary);
            preference = findPreference("enablerepeatmelodyguitar");
            preference.setTitle(MainActivity.enableRepeatMelodyGuitarTitle);
            preference.setSummary(MainActivity.enableRepeatMelodyGuitarSummary);
            // avoidvocalinterference is placed in the guitar run, before its max-jump keys, and is
            // looked up and labeled like the entries around it.
            preference = findPreference("avoidvocalinterference");
            preference.setTitle(MainActivity.avoidVocalInterferenceTitle);
            preference.setSummary(MainActivity.avoidVocalInterferenceSummary);
            preference = findPreference("guitarmaxjump");
            preference.setTitle(MainActivity.guitarMaxJumpTitle);
            preference.setSummary(MainActivity.guitarMaxJumpSummary);
            preference = findPreference("guitarmaxjump2");
            preference.setTitle(MainActivity.guitarMaxJump2Title);
            preference.setSummary(MainActivity.guitarMaxJump2Summary);
            // The lead guitar run repeats the guitar run's shape, with leadguitar in every key and
            // LeadGuitar in every field name, for example leadguitarmaxjump with
            // leadGuitarMaxJumpTitle and leadGuitarMaxJumpSummary.
            preference = findPreference("melodyrepeatwhenrhythmrepeatthreshholdleadguitar");
            preference.setTitle(MainActivity.melodyRepeatWhenRhythmRepeatThresholdLeadGuitarTitle);
            preference.setSummary(MainActivity.melodyRepeatWhenRhythmRepeatThresholdLeadGuitarSummary);
            preference = findPreference("sticktopreferrednoteleadguitar");
            preference.setTitle(MainActivity.stickToPreferredNoteLeadGuitarTitle);
            preference.setSummary(MainActivity.stickToPreferredNoteLeadGuitarSummary);
            preference = findPreference("useleadguitarmelodycontour");
            preference.setTitle(MainActivity.useLeadGuitarMelodyContourTitle);
            preference.setSummary(MainActivity.useLeadGuitarMelodyContourSummary);
            preference = findPreference("enablerepeatmelodyleadguitar");
            preference.setTitle(MainActivity.enableRepeatMelodyLeadGuitarTitle);
            preference.setSummary(MainActivity.enableRepeatMelodyLeadGuitarSummary);
            preference = findPreference("leadguitarmaxjump");
            preference.setTitle(MainActivity.leadGuitarMaxJumpTitle);
            preference.setSummary(MainActivity.leadGuitarMaxJumpSummary);
            preference = findPreference("leadguitarmaxjump2");
            preference.setTitle(MainActivity.leadGuitarMaxJump2Title);
            preference.setSummary(MainActivity.leadGuitarMaxJump2Summary);
            // Four general threshold keys follow, with no instrument in their names:
            // melodyrepetitionsthreshold, melodyhalfbarrepetitionsthreshold, rhythmchangethreshold
            // and longerphrasesthreshold1. The trailing 1 in the last one is part of its key.
            preference = findPreference("melodyrepetitionsthreshold");
            preference.setTitle(MainActivity.melodyRepetitionsThresholdTitle);
            preference.setSummary(MainActivity.melodyRepetitionsThresholdSummary);
            preference = findPreference("melodyhalfbarrepetitionsthreshold");
            preference.setTitle(MainActivity.melodyHalfBarRepetitionsThresholdTitle);
            preference.setSummary(MainActivity.melodyHalfBarRepetitionsThresholdSummary);
            preference = findPreference("rhythmchangethreshold");
            preference.setTitle(MainActivity.rhythmChangeThresholdTitle);
            preference.setSummary(MainActivity.rhythmChangeThresholdSummary);
            preference = findPreference("longerphrasesthreshold1");
            preference.setTitle(MainActivity.longerPhrasesThreshold1Title);
            preference.setSummary(MainActivity.longerPhrasesThreshold1Summary);
            // extraprocessing is a different key from extraprocessingclearmelody further down.
            // findPreference matches the whole key, never a prefix, so each finds its own entry.
            preference = findPreference("extraprocessing");
            preference.setTitle(MainActivity.extraProcessingTitle);
            preference.setSummary(MainActivity.extraProcessingSummary);
            // harmonychordchanges1 and harmonyrhythmratenew1 end in 1, and their text fields carry
            // the same suffixes. The key strings are matched exactly as written.
            preference = findPreference("harmonychordchanges1");
            preference.setTitle(MainActivity.harmonyChordChanges1Title);
            preference.setSummary(MainActivity.harmonyChordChanges1Summary);
            preference = findPreference("harmonyrhythmratenew1");
            preference.setTitle(MainActivity.harmonyRhythmRateNew1Title);
            preference.setSummary(MainActivity.harmonyRhythmRateNew1Summary);
            // Strength factor keys come in three tiers: basic has root, 3 and 5; advanced adds 7;
            // expert adds 7 and then 4, with 4 placed last. The lookup order here need not follow
            // the numbers, since each key is found on its own.
            preference = findPreference("basicstrongrootfactor");
            preference.setTitle(MainActivity.basicStrongRootFactorTitle);
            preference.setSummary(MainActivity.basicStrongRootFactorSummary);
            preference = findPreference("basicstrong3factor");
            preference.setTitle(MainActivity.basicStrong3FactorTitle);
            preference.setSummary(MainActivity.basicStrong3FactorSummary);
            preference = findPreference("basicstrong5factor");
            preference.setTitle(MainActivity.basicStrong5FactorTitle);
            preference.setSummary(MainActivity.basicStrong5FactorSummary);
            preference = findPreference("advancedstrongrootfactor");
            preference.setTitle(MainActivity.advancedStrongRootFactorTitle);
            preference.setSummary(MainActivity.advancedStrongRootFactorSummary);
            preference = findPreference("advancedstrong3factor");
            preference.setTitle(MainActivity.advancedStrong3FactorTitle);
            preference.setSummary(MainActivity.advancedStrong3FactorSummary);
            preference = findPreference("advancedstrong5factor");
            preference.setTitle(MainActivity.advancedStrong5FactorTitle);
            preference.setSummary(MainActivity.advancedStrong5FactorSummary);
            preference = findPreference("advancedstrong7factor");
            preference.setTitle(MainActivity.advancedStrong7FactorTitle);
            preference.setSummary(MainActivity.advancedStrong7FactorSummary);
            preference = findPreference("expertstrongrootfactor");
            preference.setTitle(MainActivity.expertStrongRootFactorTitle);
            preference.setSummary(MainActivity.expertStrongRootFactorSummary);
            preference = findPreference("expertstrong3factor");
            preference.setTitle(MainActivity.expertStrong3FactorTitle);
            preference.setSummary(MainActivity.expertStrong3FactorSummary);
            preference = findPreference("expertstrong5factor");
            preference.setTitle(MainActivity.expertStrong5FactorTitle);
            preference.setSummary(MainActivity.expertStrong5FactorSummary);
            preference = findPreference("expertstrong7factor");
            preference.setTitle(MainActivity.expertStrong7FactorTitle);
            preference.setSummary(MainActivity.expertStrong7FactorSummary);
            // expertstrong4factor follows expertstrong7factor and is the only key with 4 across
            // the three tiers.
            preference = findPreference("expertstrong4factor");
            preference.setTitle(MainActivity.expertStrong4FactorTitle);
            preference.setSummary(MainActivity.expertStrong4FactorSummary);
            // useelementphrases stands alone between the factor tiers and the chord switches.
            preference = findPreference("useelementphrases");
            preference.setTitle(MainActivity.useElementPhrasesTitle);
            preference.setSummary(MainActivity.useElementPhrasesSummary);
            // Ten chord-type keys follow in a row, from usedominantchords to usedom9chords, each
            // with its own field pair. This code sets only their text and does not read whether
            // any of them is on.
            preference = findPreference("usedominantchords");
            preference.setTitle(MainActivity.useDominantChordsTitle);
            preference.setSummary(MainActivity.useDominantChordsSummary);
            preference = findPreference("usemajor7chords");
            preference.setTitle(MainActivity.useMajor7ChordsTitle);
            preference.setSummary(MainActivity.useMajor7ChordsSummary);
            preference = findPreference("useminor7chords");
            preference.setTitle(MainActivity.useMinor7ChordsTitle);
            preference.setSummary(MainActivity.useMinor7ChordsSummary);
            preference = findPreference("usediminishedchords");
            preference.setTitle(MainActivity.useDiminishedChordsTitle);
            preference.setSummary(MainActivity.useDiminishedChordsSummary);
            preference = findPreference("useaugmentedchords");
            preference.setTitle(MainActivity.useAugmentedChordsTitle);
            preference.setSummary(MainActivity.useAugmentedChordsSummary);
            preference = findPreference("usesus2chords");
            preference.setTitle(MainActivity.useSus2ChordsTitle);
            preference.setSummary(MainActivity.useSus2ChordsSummary);
            preference = findPreference("usesus4chords");
            preference.setTitle(MainActivity.useSus4ChordsTitle);
            preference.setSummary(MainActivity.useSus4ChordsSummary);
            preference = findPreference("use6chords");
            preference.setTitle(MainActivity.use6ChordsTitle);
            preference.setSummary(MainActivity.use6ChordsSummary);
            preference = findPreference("useminor6chords");
            preference.setTitle(MainActivity.useMinor6ChordsTitle);
            preference.setSummary(MainActivity.useMinor6ChordsSummary);
            preference = findPreference("usedom9chords");
            preference.setTitle(MainActivity.useDom9ChordsTitle);
            preference.setSummary(MainActivity.useDom9ChordsSummary);
            // drawdrums is a single entry, labeled like the rest.
            preference = findPreference("drawdrums");
            preference.setTitle(MainActivity.drawDrumsTitle);
            preference.setSummary(MainActivity.drawDrumsSummary);
            // melodyhunt and concertmode come before their num counterparts, nummelodyhunt and
            // numconcertmode. This code sets up no link between a switch and its count.
            preference = findPreference("melodyhunt");
            preference.setTitle(MainActivity.melodyHuntTitle);
            preference.setSummary(MainActivity.melodyHuntSummary);
            preference = findPreference("concertmode");
            preference.setTitle(MainActivity.concertModeTitle);
            preference.setSummary(MainActivity.concertModeSummary);
            preference = findPreference("nummelodyhunt");
            preference.setTitle(MainActivity.numMelodyHuntTitle);
            preference.setSummary(MainActivity.numMelodyHuntSummary);
            preference = findPreference("numconcertmode");
            preference.setTitle(MainActivity.numConcertModeTitle);
            preference.setSummary(MainActivity.numConcertModeSummary);
            // changetempo and changetonality, and changeharmony further down, are separate keys
            // labeled the same way.
            preference = findPreference("changetempo");
            preference.setTitle(MainActivity.changeTempoTitle);
            preference.setSummary(MainActivity.changeTempoSummary);
            preference = findPreference("changetonality");
            preference.setTitle(MainActivity.changeTonalityTitle);
            preference.setSummary(MainActivity.changeTonalitySummary);
            // cleardictionary and clearwordscombinations are relabeled like the others. This
            // fragment attaches no click listener to them or to any other entry.
            preference = findPreference("cleardictionary");
            preference.setTitle(MainActivity.clearDictionaryTitle);
            preference.setSummary(MainActivity.clearDictionarySummary);
            preference = findPreference("clearwordscombinations");
            preference.setTitle(MainActivity.clearWordsCombinationsTitle);
            preference.setSummary(MainActivity.clearWordsCombinationsSummary);
            // reversesort through wordlengthvariation form a run of five keys, each relabeled from
            // its own field pair.
            preference = findPreference("reversesort");
            preference.setTitle(MainActivity.reverseSortTitle);
            preference.setSummary(MainActivity.reverseSortSummary);
            preference = findPreference("useonesyllablewordsstress");
            preference.setTitle(MainActivity.useOneSyllableWordsStressTitle);
            preference.setSummary(MainActivity.useOneSyllableWordsStressSummary);
            preference = findPreference("usepartofspeech");
            preference.setTitle(MainActivity.usePartOfSpeechTitle);
            preference.setSummary(MainActivity.usePartOfSpeechSummary);
            preference = findPreference("usetext");
            preference.setTitle(MainActivity.useTextTitle);
            preference.setSummary(MainActivity.useTextSummary);
            preference = findPreference("wordlengthvariation");
            preference.setTitle(MainActivity.wordLengthVariationTitle);
            preference.setSummary(MainActivity.wordLengthVariationSummary);
            preference = findPreference("extraprocessingclearmelody");
            preference.setTitle(MainActivity.extraProcessingClearMelodyTitle);
            preference.setSummary(MainActivity.extraProcessingClearMelodySummary);
            // usecadences, useelementcoherence and changeharmony come just before the MIDI output
            // keys and follow the same three-step shape.
            preference = findPreference("usecadences");
            preference.setTitle(MainActivity.useCadencesTitle);
            preference.setSummary(MainActivity.useCadencesSummary);
            preference = findPreference("useelementcoherence");
            preference.setTitle(MainActivity.useElementCoherenceTitle);
            preference.setSummary(MainActivity.useElementCoherenceSummary);
            preference = findPreference("changeharmony");
            preference.setTitle(MainActivity.changeHarmonyTitle);
            preference.setSummary(MainActivity.changeHarmonySummary);
            // enablemidiout and muteapponmidiout come first, then one channel key each for bass,
            // vocal, harmony and guitar. Only labels are set; channel values are not read or
            // range-checked here.
            preference = findPreference("enablemidiout");
            preference.setTitle(MainActivity.enableMidiOutTitle);
            preference.setSummary(MainActivity.enableMidiOutSummary);
            preference = findPreference("muteapponmidiout");
            preference.setTitle(MainActivity.muteAppOnMidiOutTitle);
            preference.setSummary(MainActivity.muteAppOnMidiOutSummary);
            preference = findPreference("midioutbasschannel");
            preference.setTitle(MainActivity.midiOutBassChannelTitle);
            preference.setSummary(MainActivity.midiOutBassChannelSummary);
            preference = findPreference("midioutvocalchannel");
            preference.setTitle(MainActivity.midiOutVocalChannelTitle);
            preference.setSummary(MainActivity.midiOutVocalChannelSummary);
            preference = findPreference("midioutharmonychannel");
            preference.setTitle(MainActivity.midiOutHarmonyChannelTitle);
            preference.setSummary(MainActivity.midiOutHarmonyChannelSummary);
            preference = findPreference("midioutguitarchannel");
            preference.setTitle(MainActivity.midiOutGuitarChannelTitle);
            preference.setSummary(MainActivity.midiOutGuitarChannelSummary);
            // timingcorrection is the final lookup, and the try block ends after its summary.
            // onCreate returns normally whether the run reached here or stopped at an earlier
            // throw.
            preference = findPreference("timingcorrection");
            preference.setTitle(MainActivity.timingCorrectionTitle);
            preference.setSummary(MainActivity.timingCorrectionSummary);

        } catch (Exception e) {
            // A missing preference stops the remaining labels from being applied.
        }

    }
}
