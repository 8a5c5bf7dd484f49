/*
 * Robolectric tests of lyrics: a stress-coded dictionary and a plain text are loaded through the
 * file browser, then lyrics are composed in the element editor and in the part editor. The helpers
 * write files into the browser's folder and run the menu item, the browser pick, its confirmation
 * and the hand-back of the result. A row check then walks each lyric row word by word against the
 * stress digits of its cells. One test follows saved lyrics to the main list row and back into a
 * reopened editor. The other turns on pair rules, so neighbouring words must be pairs found in the
 * text, and checks the ordering of each cell's word choices.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Lyrics: a dictionary and a text chosen in the file browser, and the lyric composer in the editors. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    /** Writes a file into the folder the file browser opens. */
    static File write(MainActivity main, String name, String text) throws IOException {
        // Writes into the app's external files folder, where the browser opens, so the file shows
        // in its list.
        File file = new File(main.getExternalFilesDir(null), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    /** Picks the menu item, taps the file in the browser it opens, confirms, and hands the choice back. */
    static void choose(MainActivity main, int menuItem, File file, String doneMessage) {
        shadowOf(main).clickMenuItem(menuItem);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Browser browser = Robolectric.buildActivity(Browser.class, request.intent).setup().get();
        ListView list = browser.findViewById(R.id.browserlist);
        // The file's index in the browser's entries serves as both position and id of the clicked
        // item.
        int position = browser.entries.indexOf(file);
        list.performItemClick(null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(browser.isFinishing());
        // The browser's result is handed to the main activity by hand, and the wait ends only when
        // the expected toast appears, which marks loading as done.
        shadowOf(main).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        TestApp.waitFor(() -> doneMessage.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The words of a lyric row, each checked syllable by syllable against the stresses of the notes it covers. */
    static List<String> words(Instrument track) {
        List<String> words = new ArrayList<>();
        LyricWord word = null;
        String stresses = "";
        int syllable = 0;
        for (NoteView cell : track.beatRows) {
            // Empty and "-" cells carry no syllable and are skipped.
            if (cell.lyricText.equals("-") || cell.lyricText.equals("")) {
                continue;
            }
            // A cell with a lyricPart starts a new word; before switching, the previous word's
            // stress code must equal the digits collected from its cells, so "hap:py" with code 10
            // needs lyricIndex 1 and then 0.
            if (cell.lyricPart != null) {
                assertTrue(word == null || word.code.equals(stresses));
                word = cell.lyricPart;
                words.add(word.name);
                stresses = "";
                syllable = 0;
            }
            // Each later cell must show the word's next syllable, both in its lyricText and in its
            // srichka text view.
            assertEquals(word.segments.get(syllable++).text, cell.lyricText);
            assertEquals(cell.lyricText, ((TextView) cell.findViewById(R.id.srichka)).getText().toString());
            stresses += cell.lyricIndex;
        }
        assertTrue(word != null && word.code.equals(stresses));
        return words;
    }

    @Test
    public void aDictionaryChosenInTheBrowserGivesWordsThatFitTheStressesOfTheNotes() throws IOException {
        MainActivity main = TestApp.start();
        TestApp.finishLoadingSounds();
        // word;stress code, with ':' between the syllables
        File dictionary = write(main, "words.txt", "love;1\nnight;1\nsun;1\nthe;0\nin;0\nmy;0\nhap:py;10\nsun:shine;10\n"
                + "a:way;01\nto:night;01\nbeau:ti:ful;100\nto:mor:row;010\n");
        // The twelve dictionary lines give the toast's count of 12.
        choose(main, R.id.loaddictionary, dictionary, "Dictionary loaded.\nWords number:12");
        assertEquals(12, MainActivity.dictionary.size());
        // Entry 6 is hap:py, split at ':' into two syllable segments.
        assertEquals("hap:py", MainActivity.dictionary.get(6).segments.get(0).text + ":" + MainActivity.dictionary.get(6).segments.get(1).text);

        EditorTest.compose(main);
        ((ListView) main.findViewById(R.id.elementlist)).performItemClick(null, 0, 0);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.idle();
        Instrument vocal = EditActivity.melodyTracks.get(0);
        edit.findViewById(R.id.lyrics).performClick();
        TestApp.idle();
        List<String> words = words(vocal);
        // A pause ends a line of the lyrics.
        assertEquals(String.join(" ", words), vocal.wordsText.replace(" \n", " "));
        assertEquals(vocal.wordsText, ((TextView) edit.findViewById(R.id.lyrictext)).getText().toString());

        // SAVE keeps them in the song and shows them in the row on the main screen.
        edit.findViewById(R.id.save).performClick();
        // The first row's comment holds the saved lyrics, and its lyric text view becomes visible
        // with them.
        assertEquals(vocal.wordsText, MainActivity.songParts.get(0).comment);
        TextView rowLyrics = MainActivity.elementAdapter.getView(0, null, MainActivity.elementListView).findViewById(R.id.elementlyrictext);
        assertEquals(View.VISIBLE, rowLyrics.getVisibility());
        assertEquals(vocal.wordsText, rowLyrics.getText().toString());
        // and the element opens with them again.
        List<String> cells = new ArrayList<>();
        // Records each cell's syllable plus the word's name where a word starts, to compare with
        // the cells after reopening.
        for (NoteView cell : vocal.beatRows) {
            cells.add(cell.lyricText + (cell.lyricPart == null ? "" : " " + cell.lyricPart.name));
        }
        ((ListView) main.findViewById(R.id.elementlist)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestApp.idle();
        // The reopened editor must give the same syllables and word starts cell by cell.
        for (NoteView cell : EditActivity.melodyTracks.get(0).beatRows) {
            assertEquals(cells.remove(0), cell.lyricText + (cell.lyricPart == null ? "" : " " + cell.lyricPart.name));
        }
    }

    @Test
    public void aTextsWordPairsGuideThePartsLyricsAndTheRhymeSortOrdersTheChoices() throws IOException {
        // Set before the app starts; the ordering of word choices checked at the end depends on
        // this preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("reversesort", true).commit();
        MainActivity main = TestApp.start();
        TestApp.finishLoadingSounds();
        choose(main, R.id.loaddictionary, write(main, "words.txt", "day;1\nlove;1\nnight;1\nsun;1\nthe;0\na;0\nmy;0\n"),
                "Dictionary loaded.\nWords number:7");
        // Every pair of two different words but "my", which the text never uses; "love the" and
        // "the sun" twice. "you" is no dictionary word.
        StringBuilder text = new StringBuilder("I love you.\nLove the night, the sun!\n");
        String[] used = {"day", "love", "night", "sun", "the", "a"};
        // Every ordered pair of distinct words from the six used gives 6 × 5 = 30 sentences, which
        // together with the two sentences above fill the text's three lines.
        for (String first : used) {
            for (String second : used) {
                text.append(first.equals(second) ? "" : first + " " + second + ". ");
            }
        }
        choose(main, R.id.loadtext, write(main, "text.txt", text.toString()), "Text loaded.\nRows number:3");
        assertEquals(30, MainActivity.wordCombinations.size());
        assertEquals(2, (int) MainActivity.wordCombinations.get("love the"));
        assertEquals(2, (int) MainActivity.wordCombinations.get("the sun"));
        // "night the" counts 1 even though "night, the" appears above, so the comma keeps those
        // two words from forming a pair.
        assertEquals(1, (int) MainActivity.wordCombinations.get("night the"));
        // The pairs are also written under Song_Engineer in storageDir, one "pair<TAB>count" per
        // line, to a file named after the text.
        List<String> saved = Files.readAllLines(new File(main.storageDir, "Song_Engineer/text.txt_wordcombinations.txt").toPath());
        assertEquals(30, saved.size());
        assertTrue(saved.contains("love the\t2"));

        EditorTest.compose(main);
        EditorTest.chooseEdit(main, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        EditPartActivity edit = Robolectric.buildActivity(EditPartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.idle();
        MainActivity.usePairRules = true;
        // usePairRules is static, so it is reset in finally, which keeps the other tests clear of
        // it even if the click throws.
        try {
            edit.findViewById(R.id.lyricspart).performClick();
        } finally {
            MainActivity.usePairRules = false;
        }
        TestApp.idle();
        Instrument vocal = edit.part.vocalTrack;
        List<String> words = words(vocal);
        assertEquals(vocal.wordsText, ((TextView) edit.findViewById(R.id.lyrictextpart)).getText().toString());
        assertFalse(words.contains("my"));
        // Each neighbouring pair of composed words must be a pair counted from the text.
        for (int i = 1; i < words.size(); i++) {
            assertTrue(MainActivity.wordCombinations.containsKey(words.get(i - 1) + " " + words.get(i)));
        }

        // Each word's cell offers the words that fit there, sorted by their endings; choosing
        // another one puts it in the lyrics.
        NoteView choice = null;
        boolean reordered = false;
        for (NoteView cell : vocal.beatRows) {
            if (cell.lyricItems.size() > 1) {
                List<String> rhymed = new ArrayList<>(cell.lyricItems);
                // Each cell's choices must already be in order of NoteView.reverse of each word,
                // and the spinner's first item must be the first of them.
                rhymed.sort((a, b) -> NoteView.reverse(a).compareTo(NoteView.reverse(b)));
                assertEquals(rhymed, cell.lyricItems);
                assertEquals(rhymed.get(0), ((Spinner) cell.findViewById(R.id.lyric_spinner)).getAdapter().getItem(0));
                Collections.sort(rhymed);
                // Plain alphabetical order must differ in at least one cell, which proves that the
                // choices are not simply sorted by spelling.
                reordered |= !rhymed.equals(cell.lyricItems);
                choice = choice == null ? cell : choice;
            }
        }
        // Takes the first choice unless it is the cell's current word, otherwise the second, so
        // the selection always changes the word.
        String other = choice.lyricItems.get(choice.lyricItems.get(0).equals(choice.lyricPart.name) ? 1 : 0);
        ((Spinner) choice.findViewById(R.id.lyric_spinner)).setSelection(choice.lyricItems.indexOf(other));
        TestApp.idle();
        assertEquals(other, choice.lyricPart.name);
        assertEquals(other, choice.lyricText);
        assertTrue(((TextView) edit.findViewById(R.id.lyrictextpart)).getText().toString().contains(other));
        assertTrue(reordered);
    }
}
