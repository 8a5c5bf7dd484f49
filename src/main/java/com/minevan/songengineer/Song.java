package com.minevan.songengineer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The whole song: one SongElement per row of the element list, in order, and the operations that
 * compose, recompose, clear, save and export them. Rows of the same section share one element.
 */
class Song {
    MainActivity activity;
    ArrayList<SongElement> sections = new ArrayList<>();
    boolean isBlank = false;
    boolean modified = false;

    Song(MainActivity activity) {
        this.activity = activity;
    }

    /** Composes every section of the rows, or lays them out empty for a blank song. */
    void compose(boolean blank) {
        isBlank = blank;
        sections.clear();
        refreshSong();
    }

    /**
     * Brings the elements in line with the rows after rows were added, moved or deleted. A section
     * that no element holds yet is composed (or laid out empty) now.
     */
    void refreshSong() {
        HashMap<String, SongElement> known = new HashMap<>();
        for (SongElement element : sections) {
            known.put(element.name, element);
        }
        sections.clear();
        for (SongPart part : MainActivity.songParts) {
            SongElement element = known.get(part.section);
            if (element == null) {
                element = new SongElement(part.section, part.key, part.scale, part.beats, false);
                element.lyrics = part;
                // A blank element is laid out in distinct blocks and then cleared, ready for editing.
                element.simple = isBlank;
                element.prepareSection();
                known.put(part.section, element);
            }
            part.track = element;
            sections.add(element);
        }
    }

    SongElement find(String name) {
        for (SongElement element : sections) {
            if (element.name.equals(name)) {
                return element;
            }
        }
        return null;
    }

    /** Composes a new harmony and every instrument of the section. */
    void recomposeSection(String name, boolean auto) {
        // A blank element is composed in full now.
        find(name).simple = false;
        find(name).prepareSection();
        modified = true;
    }

    /** Recomposes one instrument of the section: 0 piano, 1 bass, 2 lead, 3 guitar, 4 drums. */
    void recomposeInstrument(String name, int instrument, boolean auto) {
        find(name).applyVariations(instrument);
        modified = true;
    }

    /** Recomposes every instrument of the section on its present harmony. */
    void recomposeAllInstruments(String name, boolean auto) {
        for (int instrument = 0; instrument <= 4; instrument++) {
            recomposeInstrument(name, instrument, auto);
        }
    }

    /** Clears one instrument of the section, numbered as in recomposeInstrument; 10 clears all. */
    void clearInstrument(String name, int instrument) {
        SongElement element = find(name);
        for (SectionData block : element.variants) {
            if (instrument == 0 || instrument == 10) {
                // The piano falls silent; its chords stay for the other instruments.
                block.harmonyTrack.clearTexts();
            }
            if (instrument == 1 || instrument == 10) {
                block.bassTrack.clearTexts();
            }
            if (instrument == 2 || instrument == 10) {
                block.vocalTrack.clearTexts();
            }
            if (instrument == 3 || instrument == 10) {
                block.guitarTrack.clearTexts();
            }
            if (instrument == 4 || instrument == 10) {
                block.clearAllHits();
            }
        }
        element.transformPhrases(-1);
        modified = true;
    }

    /** Moves every note and chord of the song, and each section's key, by the semitones. */
    void transpose(int semitones) {
        ChordPicker picker = new ChordPicker();
        ArrayList<SongElement> done = new ArrayList<>();
        for (SongElement element : sections) {
            if (done.contains(element)) {
                continue;
            }
            done.add(element);
            element.scaleRoot = picker.transposeNote(element.scaleRoot, (semitones + 12) % 12);
            for (SectionData block : element.variants) {
                block.scaleRoot = element.scaleRoot;
                for (Instrument track : new Instrument[]{block.harmonyTrack, block.bassTrack, block.vocalTrack, block.guitarTrack}) {
                    track.scaleRoot = element.scaleRoot;
                    for (SongSettings step : track.steps) {
                        // A harmony step's rootNote holds its chord symbol.
                        step.rootNote = track == block.harmonyTrack ? transposeChord(step.rootNote, semitones) : transposeNote(step.rootNote, semitones);
                        step.bassNote = transposeNote(step.bassNote, semitones);
                        step.chordName = transposeChord(step.chordName, semitones);
                    }
                    track.rebuildStrings();
                }
            }
            element.transformPhrases(-1);
        }
        modified = true;
    }

    /** Moves a chord symbol's root and keeps the rest of the symbol; "-" and "P" stay. */
    static String transposeChord(String chord, int semitones) {
        if (chord == null || chord.equals("-") || chord.equals("P")) {
            return chord;
        }
        String chordRoot = new Chord(chord).root;
        return new ChordPicker().transposeNote(chordRoot, (semitones + 12) % 12) + chord.substring(chordRoot.length());
    }

    static String transposeNote(String note, int semitones) {
        NoteValue value = new NoteValue(note);
        return value.letter == null ? note : value.transpose(semitones).name;
    }

    /** The folder to write to: path, by default the app's Song_Engineer folder. */
    File folder(String path) {
        File folder = path.equals("") ? new File(activity.storageDir, "Song_Engineer") : new File(path);
        folder.mkdirs();
        return folder;
    }

    /**
     * Writes the song (or only the given element) to name.xml in path, by default the app's
     * Song_Engineer folder, and returns the message to show.
     */
    String saveSong(String path, String name, SongElement element) throws Exception {
        File file = new File(folder(path), name + ".xml");
        FileWriter writer = new FileWriter(file, false);
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<song tempo=\"" + MainActivity.tempo
                + "\" notetype=\"" + MainActivity.noteType + "\">\r\n");
        for (int i = 0; i < sections.size(); i++) {
            if (element == null || sections.get(i) == element) {
                writer.write(sections.get(i).toXml(i) + "\r\n");
            }
        }
        writer.write("</song>\r\n");
        writer.close();
        return activity.resources.getString(R.string.songsaved) + " " + file.getPath();
    }

    /**
     * Writes the element as a type 1 MIDI file: the tempo track, then piano, bass, lead, guitar and
     * drums, one track each. Returns the file's path.
     */
    String exportSong(String path, String name, SongElement element) throws Exception {
        File file = new File(folder(path), (name.equals("") ? element.name.replace(' ', '_') : name) + ".mid");
        int ticks = 64 / MainActivity.noteType;
        MidiFileWriter header = new MidiFileWriter(MainActivity.tempo, 0);
        header.writeHeader(file.getPath());
        header.close();
        int[][] channels = {{MainActivity.harmonyChannel, 0}, {MainActivity.bassChannel, 33},
                {MainActivity.vocalChannel, 80}, {MainActivity.guitarChannel, 25}, {9, 0}};
        for (int track = 0; track < 5; track++) {
            MidiFileWriter writer = new MidiFileWriter(MainActivity.tempo, channels[track][0]);
            if (track < 4) {
                writer.programChange(channels[track][1]);
            }
            int wait = 0;
            for (SectionData block : element.variants) {
                for (int step = 0; step < block.harmonyTrack.steps.size(); step++) {
                    ArrayList<Integer> notes = stepNotes(block, track, step);
                    for (int i = 0; i < notes.size(); i++) {
                        wait = flush(writer, wait);
                        writer.noteOn(i == 0 ? wait : 0, notes.get(i), 100);
                    }
                    if (notes.isEmpty()) {
                        wait += ticks;
                        continue;
                    }
                    for (int i = 0; i < notes.size(); i++) {
                        writer.noteOff(i == 0 ? ticks : 0, notes.get(i));
                    }
                    wait = 0;
                }
            }
            writer.appendTrack(file.getPath());
            writer.close();
        }
        return file.getPath();
    }

    /** Delta times are single bytes, so a long rest is passed on in silent steps of 127 ticks. */
    static int flush(MidiFileWriter writer, int wait) {
        for (; wait > 127; wait -= 127) {
            writer.noteOff(127, 0);
        }
        return wait;
    }

    static final String[] DRUMS = {"kick", "snare", "closedhats", "crash", "openhats", "ride", "pedalhihat", "handclap", "tom1", "tom2"};

    /** The MIDI notes that sound at one step of a block's track (0 piano ... 4 drums). */
    static ArrayList<Integer> stepNotes(SectionData block, int track, int step) {
        ArrayList<Integer> notes = new ArrayList<>();
        if (track == 4) {
            // The General MIDI drum notes, as Instrument.playDrum sends them.
            int[] drumNotes = {MainActivity.kickNote, MainActivity.snareNote, MainActivity.hatsNote, MainActivity.cymbalNote, 46, 51, 44, 39, 45, 47};
            for (Instrument drum : block.drumTracks) {
                int kind = Arrays.asList(DRUMS).indexOf(drum.name);
                if (kind >= 0 && drum.steps.get(step).checked) {
                    notes.add(drumNotes[kind]);
                }
            }
            return notes;
        }
        Instrument instrument = new Instrument[]{block.harmonyTrack, block.bassTrack, block.vocalTrack, block.guitarTrack}[track];
        String[] tokens = instrument.melodyText.split(" ");
        String token = step < tokens.length ? tokens[step].trim() : "-";
        if (token.equals("-") || token.equals("P") || token.equals("")) {
            return notes;
        }
        // The harmony's chords, and the guitar's "*" chords as Instrument.playStep sounds them.
        if (track == 0 || token.startsWith("*")) {
            int octave = track == 0 || token.contains("C") || token.contains("D") ? 3 : 2;
            for (String tone : new Chord(token.replace("*", ""), 1, octave).noteNames) {
                notes.add(MainActivity.songRhythm.noteNumber(tone));
            }
        } else {
            notes.add(MainActivity.songRhythm.noteNumber(token));
        }
        return notes;
    }
}
