/*
 * Drives the colour picker dialog under Robolectric, from the note editor and from settings, then
 * checks the colours applied to views and stored with notes. pick opens the picker from a button,
 * finds its swatch GridLayout by walking the dialog's view tree with grid, clicks one swatch and
 * confirms the fragment tagged Color_Picker is gone. edit builds an editor, types a body and
 * optionally picks. savedColor reads back the note with the largest id. The expected values come
 * from two resource arrays read by the same swatch index.
 */
package com.callavio.note.premium.color.picker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;

import com.callavio.note.premium.R;
import com.callavio.note.premium.editor.EditorActivity;
import com.callavio.note.premium.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.Note;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    /**
     * Background colour for each swatch index; the editor's title area and the settings default
     * are expected to hold these values.
     */
    private final int[] bg = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.arr_background);
    /**
     * Applied colour for each swatch index, expected on the body area and in the stored note;
     * apply[i] pairs with bg[i].
     */
    private final int[] apply = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.arr_color_apply);

    /**
     * Depth-first search that returns the first GridLayout in v's subtree, or null when there is
     * none.
     */
    private static GridLayout grid(View v) {
        if (v instanceof GridLayout) return (GridLayout) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridLayout g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        return null;
    }

    /** Clicks the picker button, taps swatch index in the shown picker; the picker closes. */
    private static void pick(Activity a, int button, int index) {
        a.findViewById(button).performClick();
        // The picker is shown through a fragment transaction; without executing it,
        // findFragmentByTag would still return null.
        a.getFragmentManager().executePendingTransactions();
        ColorPickerDialog picker = (ColorPickerDialog) a.getFragmentManager().findFragmentByTag("Color_Picker");
        GridLayout swatches = grid(picker.getDialog().getWindow().getDecorView());
        swatches.getChildAt(index).performClick();
        a.getFragmentManager().executePendingTransactions();
        // Runs queued main-thread work so the dismissal has completed before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getFragmentManager().findFragmentByTag("Color_Picker"));
    }

    /** Types body into a new note's editor, picks swatch index unless it is -1, then leaves. */
    private static ActivityController<EditorActivity> edit(String body, int index) {
        ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.etBody)).setText(body);
        // An index of -1 skips picking, so the note keeps whatever default colour applies.
        if (index >= 0) pick(c.get(), R.id.imv_background_edit, index);
        return c;
    }

    /** Colour of the newest stored note, which must carry body. */
    private static int savedColor(String body) {
        Realm realm = Realm.getDefaultInstance();
        // max returns null on an empty table, so intValue needs at least one stored note.
        int id = realm.where(Note.class).max("id").intValue();
        Note note = realm.where(Note.class).equalTo("id", id).findFirst();
        assertEquals(body, note.getBodyText());
        return note.getColorValue();
    }

    private static int color(Activity a, int id) {
        // Assumes the view's background is a ColorDrawable; any other drawable type throws
        // ClassCastException.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void editorPick() {
        ActivityController<EditorActivity> c = edit("coloured note", 2);
        assertEquals(bg[2], color(c.get(), R.id.rEditTitle));
        assertEquals(apply[2], color(c.get(), R.id.rBodyLayout));
        // The note is read only after destroy, once the editor has been left.
        c.pause().stop().destroy();
        assertEquals(apply[2], savedColor("coloured note"));
    }

    @Test
    public void settingsDefault() {
        SettingsActivity s = Robolectric.setupActivity(SettingsActivity.class);
        pick(s, R.id.cardDefaultColor, 1);
        // The bg value, not the apply value, is expected under defaultColor; 0 is only the
        // fallback when the key is absent.
        assertEquals(bg[1], s.getSharedPreferences("PREFS_COLORS", 0).getInt("defaultColor", 0));

        edit("plain note", -1).pause().stop().destroy();
        // The new note had no pick of its own, so swatch 1 from settings should give apply[1] in
        // the store.
        assertEquals(apply[1], savedColor("plain note"));
    }
}
