/*
 * Checks the text editor's rules for saving, its view and edit modes, link spans, the flags it
 * keeps and undo and redo. open builds EditorActivity into the editor field, and text and stored
 * read a field of the screen and a note from the default Realm. Existing notes are seeded through
 * MainScreenTest.store, so a note stored with id 5 has modified time 1005 until the editor writes
 * it again.
 */
package com.callavio.note.premium.editor;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.*;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;

import com.callavio.note.premium.R;
import com.callavio.note.premium.main.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import app.model.Note;
import io.realm.Realm;

// The text note editor and its EditTextUndoManager (its widget refresh is in WidgetTest).
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<EditorActivity> editor;

    private void open(long id, boolean editMode) {
        Intent intent = new Intent(app, EditorActivity.class);
        // For a new note both extras are left out, so the editMode argument has no effect when id
        // is negative.
        if (id >= 0) intent.putExtra("position_id", id).putExtra("is_edit_mode", editMode);
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
    }

    private static Note stored(long id) {
        return Realm.getDefaultInstance().where(Note.class).equalTo("id", id).findFirst();
    }

    private EditText text(int id) {
        return editor.get().findViewById(id);
    }

    @Test
    public void newNoteSavedOnlyWithBodyInSetFont() {
        // Font setting 4 is expected to select the huge editor text size checked below.
        app.getSharedPreferences("PREFS_FONT", 0).edit().putInt("defaultFont", 4).commit();
        open(-1, true);
        int huge = app.getResources().getDimensionPixelSize(R.dimen.text_size_editor_huge);
        assertEquals(huge, text(R.id.etBody).getTextSize(), 0.01);
        text(R.id.etTitle).setText("only a title");
        editor.pause().stop().destroy();
        // A title alone is not enough for the note to be stored.
        assertEquals(0, Realm.getDefaultInstance().where(Note.class).findAll().size());

        open(-1, true);
        text(R.id.etTitle).setText("Shopping");
        text(R.id.etBody).setText("milk");
        // A rotation saves the note once; the rebuilt screen goes on with it.
        editor.recreate();
        editor.pause().stop().destroy();
        assertEquals(1, Realm.getDefaultInstance().where(Note.class).findAll().size());
        // The first stored note gets id 1.
        assertEquals("Shopping", stored(1).getTitle());
        assertEquals("milk", stored(1).getBodyText());
    }

    @Test
    public void existingNoteOpensInViewModeWithLiveLinks() {
        MainScreenTest.store(5, "see https://example.com", false, false);
        app.getSharedPreferences("PREFS_AUTO_LINK", 0).edit().putBoolean("isAutoLink", true).commit();
        open(5, false);
        EditText body = text(R.id.etBody);
        View editIcon = editor.get().findViewById(R.id.imv_edit_mode);
        assertEquals(View.VISIBLE, editIcon.getVisibility());
        assertFalse(body.isFocusableInTouchMode());
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class).length);
        editIcon.performClick();
        assertEquals(View.GONE, editIcon.getVisibility());
        assertTrue(body.isFocusableInTouchMode());
        // Unchanged: not rewritten.
        editor.pause().stop().destroy();
        // 1005 is the modified time store gave note 5 (1000 + 5); seeing it unchanged shows the
        // note was not written again.
        assertEquals(1005, stored(5).getModifiedTimeValue());
    }

    @Test
    public void editedNoteKeepsItsFlags() {
        // Both flag arguments are true, which store passes to updatePinned and updateFavorite.
        MainScreenTest.store(Realm.getDefaultInstance(), 5, "", "hello", 1005, true, true);
        byte[] iv = {1, 2, 3};
        // The bytes set through updateThumbnail must also survive the editor's save.
        Realm.getDefaultInstance().executeTransaction(r -> stored(5).updateThumbnail(iv));
        open(5, true);
        text(R.id.etBody).getText().append(" world");
        editor.pause().stop().destroy();
        assertEquals("hello world", stored(5).getBodyText());
        assertTrue(stored(5).realmGet$pinned());
        assertTrue(stored(5).isFavoriteFlag());
        assertArrayEquals(iv, stored(5).getThumbnailData());
    }

    @Test
    public void undoAndRedoBodyEdits() {
        MainScreenTest.store(5, "hello", false, false);
        open(5, true);
        EditText body = text(R.id.etBody);
        body.getText().append(" big");
        body.getText().append(" world");
        View undo = editor.get().findViewById(R.id.imv_undo_edit);
        View redo = editor.get().findViewById(R.id.imv_redo_edit);
        undo.performClick();
        assertEquals("hello big", body.getText().toString());
        // This second undo goes back to hello.
        undo.performClick();
        // The loaded text is not an edit: undo stops there.
        undo.performClick();
        assertEquals("hello", body.getText().toString());
        redo.performClick();
        redo.performClick();
        assertEquals("hello big world", body.getText().toString());
    }
}
