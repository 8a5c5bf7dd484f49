/*
 * Inflates each of the app's layouts under Robolectric and checks that every view id the code
 * looks up is present there as the widget class the code casts it to. A table gives one row per
 * layout: the layout id, then pairs of view id and expected class. One loop inflates each row's
 * layout and checks its pairs, using the id's resource entry name as the failure message.
 * Afterwards the spinner item layouts must inflate to a bare TextView, and control_view must carry
 * the controllayout id on its root.
 */
package com.minevan.songengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each layout inflates with the views its code looks up, as the code casts them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * All layouts are checked in one test, so the first failing view ends the run; its message
     * names which id failed.
     */
    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() {
        // The activity is built but its create step never runs, so none of its own code runs; it
        // only gives the inflater a themed context.
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(EditActivity.class).get());
        // Each row has odd length: the layout at index 0, then id/class pairs. For example, the
        // saveas_dialog row has length 3, so the only pair checked is index 1 against index 2. Ids
        // such as textnote and lyric_spinner recur across the beat rows, which is fine because
        // each row searches only its own inflated tree.
        Object[][] layouts = {
                {R.layout.activity_main, R.id.composesong, Button.class, R.id.savesong, Button.class, R.id.playsound, Button.class,
                        R.id.currentelement, TextView.class, R.id.soundload, TextView.class, R.id.tempopicker, NumberPicker.class,
                        R.id.tonality_spinner, Spinner.class, R.id.midiout_spinner, Spinner.class, R.id.elementlist, ListView.class},
                {R.layout.saveas_dialog, R.id.saveastext, TextView.class},
                {R.layout.browser, R.id.browserpath, TextView.class, R.id.browserlist, ListView.class},
                {R.layout.editactivity, R.id.layout_notesall, LinearLayout.class, R.id.layout_menu, LinearLayout.class,
                        R.id.checkbox_allselected, CheckBox.class, R.id.save, Button.class, R.id.lyrics, Button.class, R.id.back, Button.class,
                        R.id.playsoundedit, Button.class, R.id.scrollnotes, HorizontalScrollView.class, R.id.lyrictext, TextView.class},
                {R.layout.editpartactivity, R.id.layout_notesallpart, LinearLayout.class, R.id.layout_menupart, LinearLayout.class,
                        R.id.checkbox_allselectedpart, CheckBox.class, R.id.savepart, Button.class, R.id.lyricspart, Button.class,
                        R.id.backpart, Button.class, R.id.playsoundeditpart, Button.class, R.id.scrollnotespart, HorizontalScrollView.class,
                        R.id.lyrictextpart, TextView.class},
                {R.layout.customlistviewalert, R.id.colorzone, LinearLayout.class, R.id.elementlyrictext, TextView.class,
                        R.id.showmenu, ImageButton.class, R.id.element_spinner, Spinner.class, R.id.elementroot_spinner, Spinner.class,
                        R.id.elementscale_spinner, Spinner.class, R.id.elementlength_spinner, Spinner.class,
                        R.id.elementphrase_spinner, Spinner.class, R.id.text2, TextView.class},
                {R.layout.control_view, R.id.controllayout, LinearLayout.class, R.id.instrname, TextView.class,
                        R.id.checkbox_selected, CheckBox.class, R.id.soundon, Button.class},
                {R.layout.beat_view, R.id.textnote, TextView.class, R.id.checkbox_active, CheckBox.class, R.id.lyric_spinner, Spinner.class,
                        R.id.bardelimiter, LinearLayout.class},
                {R.layout.beatmelody_view, R.id.textnote, TextView.class, R.id.checkbox_active, CheckBox.class, R.id.note_spinner, Spinner.class,
                        R.id.lyric_spinner, Spinner.class, R.id.bardelimiter, LinearLayout.class, R.id.srichka, TextView.class},
                {R.layout.beatlyrics_view, R.id.textnote, TextView.class, R.id.note_spinner, Spinner.class, R.id.lyric_spinner, Spinner.class,
                        R.id.bardelimiter, LinearLayout.class, R.id.srichka, TextView.class},
                {R.layout.beatharmony_view, R.id.textnote, TextView.class, R.id.checkbox_active, CheckBox.class, R.id.chord_spinner, Spinner.class,
                        R.id.lyric_spinner, Spinner.class, R.id.bardelimiter, LinearLayout.class},
                {R.layout.beatsystem_view, R.id.textnote, TextView.class, R.id.checkbox_active, CheckBox.class, R.id.chord_spinner, Spinner.class,
                        R.id.lyric_spinner, Spinner.class, R.id.bardelimiter, LinearLayout.class},
        };
        for (Object[] layout : layouts) {
            // Inflating with a null parent drops the root's layout params, which this check does
            // not need; only the view tree is examined.
            View root = inflater.inflate((Integer) layout[0], null);
            // Stepping by 2 keeps i on an id and i + 1 on its class; an even-length row would make
            // layout[i + 1] throw ArrayIndexOutOfBoundsException on its last id.
            for (int i = 1; i < layout.length; i += 2) {
                // findViewById searches the root and all its descendants and returns null when
                // nothing matches. isInstance(null) is false, so a missing view fails the same
                // assertion as a wrong class.
                View view = root.findViewById((Integer) layout[i]);
                // The entry name, for example "savesong", becomes the assertion message, so a
                // failure names the view rather than a numeric id.
                String name = root.getResources().getResourceEntryName((Integer) layout[i]);
                // isInstance also accepts subclasses. A Button passes where TextView is expected,
                // and a CheckBox would pass where Button is expected.
                assertTrue(name, ((Class<?>) layout[i + 1]).isInstance(view));
            }
        }
        // These layouts are checked only at their root: it must itself be a TextView, with no
        // wrapping group around it.
        int[] itemLayouts = {R.layout.spinner_layout_menu, R.layout.spinner_layout_middle_menu,
                R.layout.spinner_layout_middle_singleline_menu, R.layout.spinner_layout_multiline_menu};
        for (int item : itemLayouts) {
            assertTrue(inflater.inflate(item, null) instanceof TextView);
        }
        // findViewById would also find an id set on the root. getId checks that the id sits on the
        // root element itself, not on a child.
        assertEquals(R.id.controllayout, inflater.inflate(R.layout.control_view, null).getId());
    }
}
